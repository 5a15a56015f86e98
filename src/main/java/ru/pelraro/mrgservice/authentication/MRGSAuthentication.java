/*
 * Holds the callback through which a user request reports either the player or an MRGSError.
 */
package ru.pelraro.mrgservice.authentication;

import ru.pelraro.mrgservice.MRGSError;

public interface MRGSAuthentication {
    interface UserCallback {
        void onSuccess(MRGSUser user);

        void onError(MRGSError error);
    }
}
