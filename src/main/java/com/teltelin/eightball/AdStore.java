/*
 * Saves each ad as a JSON string with image, description and link fields under its key in the
 * private "ads" preferences file, and rebuilds an AdItem from that string on get. get returns null
 * for a key never stored or cleared. If a stored string lacks any of the three fields, getString
 * throws JSONException.
 */
package com.teltelin.eightball;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps in-app ads by key across starts. Putting null clears the key.
 */
class AdStore {

    private final SharedPreferences prefs;

    AdStore(Context context) {
        prefs = context.getSharedPreferences("ads", Context.MODE_PRIVATE);
    }

    AdItem get(String key) throws JSONException {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        JSONObject o = new JSONObject(json);
        return new AdItem(o.getString("image"), o.getString("description"), o.getString("link"));
    }

    void put(String key, AdItem ad) throws JSONException {
        if (ad == null) {
            prefs.edit().remove(key).apply();
        } else {
            // JSONObject.put drops a key whose value is null, so an ad with a null field is saved
            // without it and a later get throws.
            prefs.edit().putString(key, new JSONObject().put("image", ad.getImageUrl())
                    .put("description", ad.getDescription()).put("link", ad.getLink()).toString()).apply();
        }
    }
}
