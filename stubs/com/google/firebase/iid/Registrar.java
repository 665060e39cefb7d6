// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), whose tokens come from Google Play services,
// which this machine does not have: registered as the library's manifest registers it, it gives Firebase Messaging
// (through the served firebase-iid-interop) the device's push token, computed from an id made once per install and
// the app's sender id. Deleting the token renews it: the next one differs, and the listeners (FirebaseMessaging,
// which hands it to the app's messaging service's onNewToken) are told of it.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new InstanceId(container.get(FirebaseApp.class)))
                .build());
    }

    /** The install's instance id and its token for the app's sender. */
    static final class InstanceId implements FirebaseInstanceIdInternal {
        private final SharedPreferences store;
        private final String senderId;
        private final List<NewTokenListener> listeners = new CopyOnWriteArrayList<>();

        InstanceId(FirebaseApp app) {
            store = app.getApplicationContext().getSharedPreferences("com.google.firebase.iid.standin", Context.MODE_PRIVATE);
            senderId = app.getOptions().getGcmSenderId();
        }

        @Override
        public synchronized String getId() {
            String id = store.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
                store.edit().putString("id", id).commit();
            }
            return id;
        }

        /** The id, then a digest of the id, the sender and how often the token was renewed. */
        @Override
        public synchronized String getToken() {
            String id = getId();
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                        (id + "|" + senderId + "|" + store.getInt("renewals", 0)).getBytes(StandardCharsets.UTF_8));
                return id + ":APA91b" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        @Override
        public void deleteToken(String senderId, String scope) {
            String renewed;
            synchronized (this) {
                store.edit().putInt("renewals", store.getInt("renewals", 0) + 1).commit();
                renewed = getToken();
            }
            for (NewTokenListener listener : listeners) {
                listener.onNewToken(renewed);
            }
        }

        @Override
        public void addNewTokenListener(NewTokenListener listener) {
            listeners.add(listener);
        }
    }
}
