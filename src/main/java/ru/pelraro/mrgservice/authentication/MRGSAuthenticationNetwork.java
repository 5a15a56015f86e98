/*
 * Sign-in networks; MRGSAuthInfo parcels a value by its constant name.
 */
package ru.pelraro.mrgservice.authentication;

public enum MRGSAuthenticationNetwork {
    MY_GAMES
}
