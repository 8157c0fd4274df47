// Stand-in internals of the Firebase Realtime Database: the in-memory tree seeded from firebase-database.json,
// Firebase ordering, push keys, and listener events posted to the main thread after each write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

final class Repo {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    // Integer-like keys first, numerically, then the other keys as strings
    static final Comparator<String> KEYS = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) {
            return Long.compare(x, y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean single;
        Object last;
        boolean active = true;

        Registration(Query query, Object listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;
    // null, or a SortedMap (never empty) whose leaves are String, Long, Double or Boolean
    private Object root;

    Repo() {
        try (InputStream in = Repo.class.getResourceAsStream("/firebase-database.json")) {
            root = Mapper.toData(fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Cannot read firebase-database.json: " + e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    static Long intKey(String key) {
        if (!key.matches("-?(0|[1-9]\\d{0,9})") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }

    static String join(String base, String path) {
        StringBuilder joined = new StringBuilder(base);
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            joined.append(joined.length() > 0 ? "/" : "").append(segment);
        }
        return joined.toString();
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    // The children of a node in query order: by key, by value or by the value at a child path
    static List<Map.Entry<String, Object>> sorted(Map<String, Object> children, String orderBy) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>(children.entrySet());
        if (orderBy != null && !orderBy.equals("$key")) {
            // stable: equal values stay in key order
            entries.sort((a, b) -> compare(index(a.getValue(), orderBy), index(b.getValue(), orderBy)));
        }
        return entries;
    }

    private static Object index(Object node, String orderBy) {
        if (!orderBy.equals("$value")) {
            for (String segment : segments(orderBy)) {
                node = children(node).get(segment);
            }
        }
        return node;
    }

    private static int rank(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value == null ? 0 : value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }

    // null, false, true, numbers, strings, objects
    static int compare(Object a, Object b) {
        int result = Integer.compare(rank(a), rank(b));
        if (result == 0 && a instanceof Number) {
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (result == 0 && a instanceof String) {
            result = ((String) a).compareTo((String) b);
        }
        return result;
    }

    // 8 characters of time, then 12 random ones raised by one within the same millisecond
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            lastPushTime = now;
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = random.nextInt(64);
            }
        }
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(id);
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = children(node).get(segment);
        }
        return node;
    }

    synchronized void set(String path, Object data) {
        root = put(root, segments(path), 0, data);
        for (Registration registration : new ArrayList<>(registrations)) {
            String watched = registration.query.path;
            if (!registration.single && (watched.isEmpty() || path.isEmpty() || watched.equals(path)
                    || watched.startsWith(path + "/") || path.startsWith(watched + "/"))) {
                Object now = get(watched);
                if (!Objects.equals(now, registration.last)) {
                    events(registration, registration.last, now);
                    registration.last = now;
                }
            }
        }
    }

    // Copies the maps along the path, so snapshots already taken never change; empty maps go away
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int i, Object data) {
        if (i == path.length) {
            return data;
        }
        TreeMap<String, Object> map = node instanceof Map
            ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEYS);
        Object child = put(map.get(path[i]), path, i + 1, data);
        if (child == null) {
            map.remove(path[i]);
        } else {
            map.put(path[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    synchronized void listen(Query query, Object listener, boolean single) {
        Registration registration = new Registration(query, listener, single);
        registration.last = get(query.path);
        registrations.add(registration);
        events(registration, null, registration.last);
    }

    // Through a plain reference the listener goes from every query at the location
    synchronized void unlisten(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener.equals(listener) && registration.query.path.equals(query.path)
                    && (query.orderBy == null || query.orderBy.equals(registration.query.orderBy))) {
                registration.active = false;
                it.remove();
            }
        }
    }

    // As the SDK raises them: removed, added, moved, changed (each in query order), or the value
    private void events(Registration registration, Object before, Object now) {
        String orderBy = registration.query.orderBy;
        if (registration.listener instanceof ValueEventListener) {
            ValueEventListener listener = (ValueEventListener) registration.listener;
            DataSnapshot snapshot = new DataSnapshot(key(registration.query.path), now, orderBy);
            post(registration, () -> listener.onDataChange(snapshot));
            return;
        }
        ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> old = children(before);
        Map<String, Object> current = children(now);
        for (Map.Entry<String, Object> child : sorted(old, orderBy)) {
            if (!current.containsKey(child.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), null);
                post(registration, () -> listener.onChildRemoved(snapshot));
            }
        }
        List<Map.Entry<String, Object>> children = sorted(current, orderBy);
        boolean indexed = orderBy != null && !orderBy.equals("$key");
        for (int pass = 0; pass < 3; pass++) {
            String previous = null;
            for (Map.Entry<String, Object> child : children) {
                Object was = old.get(child.getKey());
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), null);
                String previousName = previous;
                previous = child.getKey();
                if (pass == 0 && was == null) {
                    post(registration, () -> listener.onChildAdded(snapshot, previousName));
                } else if (was != null && !was.equals(child.getValue())) {
                    if (pass == 1 && indexed
                            && compare(index(was, orderBy), index(child.getValue(), orderBy)) != 0) {
                        post(registration, () -> listener.onChildMoved(snapshot, previousName));
                    } else if (pass == 2) {
                        post(registration, () -> listener.onChildChanged(snapshot, previousName));
                    }
                }
            }
        }
    }

    // Delivered later on the main thread, unless the listener was removed meanwhile
    private void post(Registration registration, Runnable event) {
        main.post(() -> {
            if (!registration.active) {
                return;
            }
            if (registration.single) {
                registration.active = false;
                synchronized (this) {
                    registrations.remove(registration);
                }
            }
            event.run();
        });
    }

    void transact(DatabaseReference reference, Transaction.Handler handler) {
        Transaction.Result result = handler.doTransaction(new MutableData(get(reference.path)));
        if (result.success) {
            set(reference.path, result.data);
        }
        DataSnapshot snapshot = new DataSnapshot(reference.getKey(), get(reference.path), null);
        main.post(() -> handler.onComplete(null, result.success, snapshot));
    }
}
