package ru.pelraro.mrgservice.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import ru.pelraro.mrgservice.MRGSMap;

public final class MRGSJson {
    /**
     * A JSON object as a map, nested objects as maps too; null when the text is no JSON object.
     */
    public static MRGSMap mapWithString(String text) {
        try {
            return map(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    private static MRGSMap map(JSONObject object) throws JSONException {
        final MRGSMap map = new MRGSMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            final Object value = object.get(key);
            map.put(key, value instanceof JSONObject ? map((JSONObject) value) : value);
        }
        return map;
    }
}
