/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which no
 * reachable registry serves: a small working in-memory store with only the members the app calls.
 * Each start of the app begins from the first nodes in firebase-database.properties, shipped with
 * the main code; every answer to a listener is posted to the main looper, as Firebase does.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Application application;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private FirebaseDatabase(Application application) {
        this.application = application;
        Properties firstNodes = new Properties();
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.properties")) {
            firstNodes.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("firebase-database.properties cannot be read", e);
        }
        for (String node : firstNodes.stringPropertyNames()) {
            values.put(node, firstNodes.getProperty(node));
        }
    }

    /** One database a running app: a new start of the app begins again from the first nodes. */
    public static FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.application != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    void write(String path, Object value) {
        values.put(path, value);
        for (ValueEventListener listener : listeners.getOrDefault(path, new ArrayList<>())) {
            answer(path, listener, value, true);
        }
    }

    void listen(String path, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
        }
        answer(path, listener, values.get(path), keep);
    }

    void forget(String path, ValueEventListener listener) {
        listeners.getOrDefault(path, new ArrayList<>()).remove(listener);
    }

    void transact(String path, Transaction.Handler handler) {
        Object value = handler.doTransaction(new MutableData(values.get(path))).value;
        write(path, value);
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(null, true, new DataSnapshot(value)));
    }

    /** A kept listener that has been removed meanwhile gets no answer. */
    private void answer(String path, ValueEventListener listener, Object value, boolean kept) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!kept || listeners.get(path).contains(listener)) {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
