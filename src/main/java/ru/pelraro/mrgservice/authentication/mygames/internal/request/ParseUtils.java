/*
 * Builds an MRGSUser from the "user" map of a parsed response.
 */
package ru.pelraro.mrgservice.authentication.mygames.internal.request;

import java.util.Objects;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.authentication.MRGSUser;

final class ParseUtils {
    /**
     * The player from the response's "user" object.
     */
    static MRGSUser parseUser(MRGSMap userMap) {
        // A missing key gives null, and a non-string value becomes its text, so a numeric id 42
        // gives "42".
        return new MRGSUser(Objects.toString(userMap.get("id"), null), Objects.toString(userMap.get("nick"), null));
    }
}
