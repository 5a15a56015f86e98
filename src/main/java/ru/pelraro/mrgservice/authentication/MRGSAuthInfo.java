/*
 * Immutable sign-in result: the network, the access and refresh tokens, and the access token's
 * expiry. As a Parcelable it can be passed between Android components.
 */
package ru.pelraro.mrgservice.authentication;

import android.os.Parcel;
import android.os.Parcelable;

public final class MRGSAuthInfo implements Parcelable {
    public static final Creator<MRGSAuthInfo> CREATOR = new Creator<MRGSAuthInfo>() {
        @Override
        public MRGSAuthInfo createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow writeToParcel's
            // order: network name, access token, refresh token, expiry. A name that is not an enum
            // constant makes valueOf throw.
            return new MRGSAuthInfo(MRGSAuthenticationNetwork.valueOf(in.readString()), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public MRGSAuthInfo[] newArray(int size) {
            return new MRGSAuthInfo[size];
        }
    };

    private final MRGSAuthenticationNetwork network;
    private final String accessToken;
    private final String refreshToken;
    private final long expirationDate;

    /**
     * @param expirationDate when the access token expires, in Unix seconds.
     */
    public MRGSAuthInfo(MRGSAuthenticationNetwork network, String accessToken, String refreshToken, long expirationDate) {
        this.network = network;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expirationDate = expirationDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The network is written by its constant name, so it must be non-null when the object is
        // parceled.
        dest.writeString(network.name());
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeLong(expirationDate);
    }
}
