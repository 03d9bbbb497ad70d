/*
 * Exposes API settings and error dialogs from native Android code to React Native JavaScript.
 * getConstants builds the OnError action codes, an Environment table, the device SDK level and the
 * current environment code read from stored preferences. fetchAuthCredential answers a JS callback
 * with the stored access token. displayDialogForError turns an action code into a system alert
 * dialog on the home activity. The JS callback learns the result as true or false from the button
 * pressed.
 */
package com.lanravo.react.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.OAuthApi;
import com.lanravo.storage.LanravoPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered under SKZAPIManager, the name that getName also returns and that JavaScript uses to
 * find the module.
 */
@ReactModule(name=LanravoAPIManagerModule.SKZAPIMANAGER)
public class LanravoAPIManagerModule extends ReactContextBaseJavaModule {

    public static final String SKZAPIMANAGER = "SKZAPIManager";

    /**
     * Each action code has a string key under which JS sees it in the OnError constant. The ints
     * must stay distinct because displayDialogForError switches on them.
     */
    private static final String ON_ERROR = "OnError";
    private static final int kSKZFailSilentlyAction = 0;
    private static final String FAIL_SILENTLY = "failSilently";
    private static final int kSKZRetryPromptAction = 1;
    private static final String PROMPT_RETRY = "promptRetry";
    private static final int kSKZMajorErrorAction = 2;
    private static final String MAJOR_ERROR = "majorError";
    private static final int kSKZErrorDialogueAction = 3;
    private static final String SIMPLE_ERROR = "simpleError";
    private static final int kSKZRetryNoCancelAction = 4;
    private static final String PROMPT_RETRY_WITHOUT_CANCEL = "promptRetryWithoutCancel";

    /**
     * CurrentEnvironment in the constants holds one of these codes.
     */
    public static final int SKZDevelopmentQA = 0;
    public static final int SKZDevelopmentSDK = 1;
    public static final int SKZProduction = 2;
    public static final int SKZStaging = 3;
    public static final int SKZSandbox = 4;
    public static final int SKZLocal = 5;
    public static final int SKZCustom = 6;
    public static final int SKZNone = 6;

    private static final String ENVIRONMENT = "Environment";
    private static final String QA = "QA";
    private static final String SANDBOX = "Sandbox";
    private static final String STAGING = "Staging";
    private static final String PRODUCTION = "Production";
    private static final String DEVELOPMENT = "Development";
    private static final String CUSTOM = "Custom";
    private static final String PROD = "Prod";
    private static final String OS_VERSION = "OSVersion";
    private static final String CURRENT_ENVIRONMENT = "CurrentEnvironment";

    @Override
    public Map<String, Object> getConstants() {
        // JS reads these as, for example, OnError.promptRetry, which is 1. It passes that value
        // back as the type argument of displayDialogForError.
        Map<String, Object> onErrorParameters = new HashMap<>();
        onErrorParameters.put(FAIL_SILENTLY, kSKZFailSilentlyAction);
        onErrorParameters.put(PROMPT_RETRY, kSKZRetryPromptAction);
        onErrorParameters.put(MAJOR_ERROR, kSKZMajorErrorAction);
        onErrorParameters.put(SIMPLE_ERROR, kSKZErrorDialogueAction);
        onErrorParameters.put(PROMPT_RETRY_WITHOUT_CANCEL, kSKZRetryNoCancelAction);

        // The values are action codes, but they equal the environment codes numerically: Prod 2,
        // QA 0, Sandbox 4, Staging 3 and Custom 6.
        Map<String, Object> environmentParameters = new HashMap<>();
        environmentParameters.put(PROD, kSKZMajorErrorAction);
        environmentParameters.put(QA, kSKZFailSilentlyAction);
        environmentParameters.put(SANDBOX, kSKZRetryNoCancelAction);
        environmentParameters.put(STAGING, kSKZErrorDialogueAction);
        environmentParameters.put(CUSTOM, SKZCustom);

        // Any stored name without a case keeps this default of 0, the same value that Development
        // sets.
        int environment = SKZDevelopmentQA;
        LanravoPreferences preferences = LanravoPreferences.instance(getReactApplicationContext());
        String environmentName = preferences.getEnvironmentName();
        // String switch over the stored environment name. Matching is exact and case-sensitive, so
        // Production gives 2 but production stays at 0.
        switch (environmentName) {
            case DEVELOPMENT:
                environment = SKZDevelopmentQA;
                break;
            case SANDBOX:
                environment = SKZSandbox;
                break;
            case STAGING:
                environment = SKZStaging;
                break;
            case PRODUCTION:
                environment = SKZProduction;
                break;
            case CUSTOM:
                environment = SKZCustom;
                break;
        }
        Map<String, Object> constants = new HashMap<>();
        constants.put(ON_ERROR, onErrorParameters);
        constants.put(ENVIRONMENT, environmentParameters);
        // The device API level as an int, for example 33 on an Android 13 device.
        constants.put(OS_VERSION, Build.VERSION.SDK_INT);
        constants.put(CURRENT_ENVIRONMENT, environment);
        return constants;
    }

    public LanravoAPIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return SKZAPIMANAGER;
    }

    @ReactMethod
    public void fetchAuthCredential(Callback callback) {
        // The callback is invoked exactly once. It gets the grant's access token, or an empty
        // string when no grant is stored.
        LanravoPreferences preferences = LanravoPreferences.instance(getReactApplicationContext());
        OAuthApi.Grant grant = preferences.getGrant();
        if (grant != null) {
            callback.invoke(grant.accessToken);
        } else {
            callback.invoke("");
        }
    }

    @ReactMethod
    public void recordClickWithType(String type) {}

    @ReactMethod
    public void displayDialogForError(String message, int type, Callback callback) {
        // Only a null message is replaced. An empty string is still shown as is.
        if (message == null) {
            message = "Uh oh! Doesn't look like that worked. Please try again.";
        }
        // Chooses the dialog shape from the action code. Fail-silently shows nothing and answers
        // false at once.
        switch (type) {
            case kSKZFailSilentlyAction:
                callback.invoke(false);
                break;
            case kSKZRetryPromptAction:
                // Two buttons: Okay answers false and Retry answers true.
                displayDialogForError(callback, message, "Okay", "Retry");
                break;
            case kSKZMajorErrorAction:
                // The major-error and simple-error codes build the same one-button dialog. It
                // answers false when dismissed with Okay.
                displayDialogForError(callback, message, "Okay", false);
                break;
            case kSKZErrorDialogueAction:
                displayDialogForError(callback, message, "Okay", false);
                break;
            case kSKZRetryNoCancelAction:
                // A single Retry button that answers true, so the user cannot decline.
                displayDialogForError(callback, message, "Retry", true);
                break;
            default:
                // Unknown codes, such as 7, drop the caller's message and show the generic text
                // with one Okay button.
                displayDialogForError(
                        callback,
                        "Uh oh! Doesn't look like that worked. Please try again.",
                        "Okay",
                        false);
                break;
        }
    }

    /**
     * Two-button variant. The negative button reports false and the positive button reports true,
     * so JS can tell retry from cancel.
     */
    private void displayDialogForError(final Callback callback, String message, String negative, String positive) {
        HomeActivity activity = HomeActivity.getHomeActivity();
        // With no home activity, no dialog is shown and the callback is not invoked.
        if (activity == null) return;

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(negative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The callback is checked before use because a caller may pass
                                // null.
                                if (callback != null) {
                                    callback.invoke(false);
                                }
                            }
                        })
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (callback != null) {
                                    callback.invoke(true);
                                }
                            }
                        })
                .create()
                .show();
    }

    /**
     * One-button variant. Whatever the button, the callback gets the boolean fixed at build time.
     */
    private void displayDialogForError(final Callback callback, String message, String positive, final boolean shouldCallbackResult) {
        HomeActivity activity = HomeActivity.getHomeActivity();
        // As in the two-button variant, a missing home activity means nothing is shown and no
        // result is reported.
        if (activity == null) return;

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (callback != null) {
                                    callback.invoke(shouldCallbackResult);
                                }
                            }
                        })
                .create()
                .show();
    }
}
