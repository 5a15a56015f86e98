/*
 * Receives the end of a login: credentials on success, otherwise an MRGSError such as a cancel.
 */
package ru.pelraro.mrgservice.authentication;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.authentication.internal.Credentials;

public interface MRGSLoginCallback {
    void onSuccess(Credentials credentials);

    void onError(MRGSError error);
}
