/*
 * Helpers for the sign-in URLs: one reads a redirect's query into a Bundle, the other form-encodes
 * a value.
 */
package ru.pelraro.mrgservice.authentication.internal;

import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Utility {
    /**
     * The URL's query parameters, decoded.
     */
    public static Bundle parseResponseUri(String url) {
        final Uri uri = Uri.parse(url);
        final Bundle bundle = new Bundle();
        // Only the query is read, not a fragment. A URL with no query gives an empty Bundle, and a
        // repeated name keeps its first value.
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        return bundle;
    }

    public static String encodeUrl(String text) {
        try {
            // Form encoding turns "a b&c" into "a+b%26c". UTF-8 is always supported, so the catch
            // cannot run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
