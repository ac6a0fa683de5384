// Stand-in for the Getui push SDK (com.igexin.sdk), which no package registry serves.
// No push server is reached: it starts the app's own services and hands the intent service a
// client id, a random id made once and kept in the app's preferences.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "push_stand_in";
    private static final String KEY_CLIENT_ID = "client_id";
    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> intentServiceClass) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        context.startService(intent);
    }
}
