// Stand-in for the Firebase Realtime Database client, used because the hosted database is not served here.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** One node of the tree: maps, lists, Long, Double, String, Boolean or null. */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A missing child gives a snapshot whose value is null; "a/b" walks two levels. */
    public DataSnapshot child(String path) {
        Object node = value;
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return new DataSnapshot(node);
    }

    public Object getValue() {
        return value;
    }

    static Object convert(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = convert(object.opt(key));
                if (child != null) map.put(key, child);
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(convert(array.opt(i)));
            return list;
        }
        if (json instanceof Integer || json instanceof Long) return ((Number) json).longValue();
        if (json instanceof Number) return ((Number) json).doubleValue();
        if (json == JSONObject.NULL) return null;
        return json;
    }
}
