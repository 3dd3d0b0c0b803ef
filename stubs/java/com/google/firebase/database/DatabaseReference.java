// Stand-in for the Firebase Realtime Database SDK's DatabaseReference: a single-value read is a GET of
// <base><path>.json, where <base> is the "firebase.url" system property, ending in "/" (default
// http://localhost:8080/firebase/); the JSON is turned into plain Java values and the result is
// reported on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final String DEFAULT_BASE = "http://localhost:8080/firebase/";

    private final String path;

    DatabaseReference(String path) {
        this.path = path == null ? "" : path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final String url = buildUrl();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Object value;
                try {
                    value = toJava(new JSONTokener(fetch(url)).nextValue());
                } catch (Exception e) {
                    final DatabaseError error = new DatabaseError("Reading " + url + " failed: " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(error);
                        }
                    });
                    return;
                }
                final DataSnapshot snapshot = new DataSnapshot(value);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataChange(snapshot);
                    }
                });
            }
        }, "firebase-stand-in-read");
        worker.setDaemon(true);
        worker.start();
    }

    private String buildUrl() {
        return System.getProperty("firebase.url", DEFAULT_BASE) + path + ".json";
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status >= 400) {
                String body = readAll(connection.getErrorStream());
                throw new IOException("HTTP " + status + (body.isEmpty() ? "" : ": " + body));
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static Object toJava(Object json) throws org.json.JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // Numbers stay as org.json parsed them, so a small integer comes out as Integer here,
        // whereas the Firebase SDK gives Long for integers and Double for other numbers.
        return json;
    }
}
