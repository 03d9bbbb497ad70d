/*
 * Sends the device's push token to the backend user API for the stored user, on an IntentService
 * worker thread. Callers use either register overload, which puts the token in an intent extra and
 * starts the service. onCreate loads the preference singletons that onHandleIntent then reads for
 * the user. Nothing is sent without both a user and a token, and failures are logged rather than
 * thrown.
 */
package com.lanravo.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

public class PushRegistrationService extends IntentService {
    public static final String EXTRA_PUSH_TOKEN = "push_token";
    private LanravoPreferences prefGlobal;
    private LanravoUserPreferences prefs;
    private User user;

    public PushRegistrationService() {
        // The name labels the worker thread that IntentService creates.
        super("gcm");
    }

    static public void register(Context c){
        try {
            // Probes for the Firebase class so that a build without it lands in the catch and
            // logs. A null token still starts the service, but with no extra, and onHandleIntent
            // then does nothing.
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            register(c, FirebaseInstanceId.getInstance().getToken());
        }catch (Exception e){
            ContraUtils.log("PushRegistrationService", "d", "No Firebase integrated");
        }
    }

    static public void register(Context c, String pushToken){
        try {
            Intent intent = new Intent(c, PushRegistrationService.class);
            if (pushToken != null) intent.putExtra(EXTRA_PUSH_TOKEN, pushToken);
            c.startService(intent);
        }catch (Exception e){
            ContraUtils.log("PushRegistrationService", "d", "Cannot register token (Amazon devices)");
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();
        prefGlobal =  LanravoPreferences.instance(this);
        prefs      =  LanravoUserPreferences.instance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        user = prefs.getUser();
        String token = intent.hasExtra(EXTRA_PUSH_TOKEN) ? intent.getStringExtra(EXTRA_PUSH_TOKEN) : null;

        if (user != null && token != null) {
            try {
                // There is one attempt only. A failed call is logged and not retried.
                LanravoApplicationDelegate.getApiClient().user().registerPushToken(user.getId(), new PushToken(token));
                ContraUtils.log(getClass().getSimpleName(), "d", "Push token registered");
            }catch (Exception e){
                ContraUtils.log(getClass().getSimpleName(),"e", "Failed to register push token");
            }
        }
    }


}
