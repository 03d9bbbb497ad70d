package com.lanravo.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.storage.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Class for handling Marshmallow runtime permission requests.
 */
@Singleton
public class PermissionUtils {
    public static final String TAG = "PERMISSION_UTILS";
    /**
     * Request code used when the settings screen is opened from the go-to-settings prompt.
     */
    public static final int SETTINGS_REQUEST_CODE = 151;
    /**
     * Holds one observer per permission. A second request for the same permission replaces the
     * first observer, which then gets no result.
     */
    private Map<String, PermissionObserver> mObservers = new HashMap<>();

    /**
     * Set only when the user is sent to the settings screen.
     */
    public String settingPermissionToCheck;

    /**
     * Incremented only when the settings screen actually launched.
     */
    public int comingBackFromSettingsCount = 0;

    @Inject
    @NonNull
    Context mContext;
    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;
    @Inject
    @NonNull
    PreferencesManager.LanravoManager mPreferencesManager;
    @Inject @Nullable
    @Named("Current")
    Provider<Activity> mActivity;

    @Inject
    PermissionUtils() {
    }

    public interface PermissionObserver {
        void onPermissionResult(String permission, boolean successful);
    }

    /**
     * Short form: shows no rationale or settings prompt and goes straight to the system request.
     */
    @SuppressLint("NewApi")
    public void requestPermission(@NonNull final String permission, @NonNull final PermissionObserver observer) {
        // if we already have the permission send a success
        if (hasPermission(permission)) {
            observer.onPermissionResult(permission, true);
            return;
        }
        // If we get here we don't yet have the permission
        doRequestPermission(permission, observer);
    }

    /**
     * Checks run in this order: already granted reports true, and no current activity reports
     * false. Then the system may ask for a rationale, which shows the rationale dialog. A
     * permission the user declined in that dialog gets the go-to-settings prompt. Anything else
     * gets the system request.
     */
    @SuppressLint("NewApi")
    public void requestPermission(@NonNull final String permission,
                                  final String title,
                                  final String rationale,
                                  final String notAllowedMessage,
                                  @NonNull final PermissionObserver observer) {

        // If we already have the permission send a success
        if (hasPermission(permission)) {
            observer.onPermissionResult(permission, true);
            return;
        }

        //Checks to see if the activity is null or not
        if (mActivity.get() == null) {
            observer.onPermissionResult(permission, false);
            return;
        }

        // If we get here we don't yet have the permission
        if (mActivity.get().shouldShowRequestPermissionRationale(permission)) {
            // Show a dialog with some understanding of why the application is asking for this permission.
            showSoftPromptWithRational(permission, title, rationale, observer);
        } else {
            // This flag is set by the negative button of the rationale dialog.
            if (mLanravoPreferences.hasDeniedPermission(permission)){
                showSoftPromptWithGoToSettings(permission, notAllowedMessage, observer);
            }
            else {
                doRequestPermission(permission, observer);
            }
        }
    }

    /**
     * Shows a dialog with some understanding of why the application is asking for this
     * permission.
     */
    @SuppressLint("NewApi")
    private void showSoftPromptWithRational(@NonNull final String permission,
                                            final String title,
                                            final String rationale,
                                            @NonNull final PermissionObserver observer) {
        // Let's check if we actually have a rationale to give if not lets just skip to the request
        if ( rationale == null || rationale.length() == 0 ) {
            doRequestPermission(permission, observer);
            return;
        }

        GeneralAlertDialog alertDialog = GeneralAlertDialog.newInstance(title, rationale, "OK");

        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                doRequestPermission(permission, observer);
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                observer.onPermissionResult(permission, false);
                mLanravoPreferences.setHasDeniedPermission(permission);
            }
        });

        // The cast expects an AppCompatActivity. If the activity is null, no dialog is shown and
        // the observer is not called.
        AppCompatActivity appCompatActivity = (AppCompatActivity) mActivity.get();
        //Checks to see if the activity is null or not
        if (appCompatActivity != null) {
            alertDialog.show(appCompatActivity.getSupportFragmentManager());
        }
    }

    private void showSoftPromptWithGoToSettings(@NonNull final String permission,
                                                final String rationale,
                                                @NonNull final PermissionObserver observer) {

        GeneralAlertDialog alertDialog = GeneralAlertDialog.newInstance(rationale, true, true);
        alertDialog.setOkButtonText(HomeActivity.getHomeActivity().getResources().getString(R.string.settings));

        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                // Opens this app's details page in system settings. The observer stays registered
                // and the permission is remembered so a result can be given on return.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + mContext.getPackageName());
                intent.setData(uri);
                intent.putExtra("Permission", permission);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                addObserver(permission, observer);
                settingPermissionToCheck = permission;
                try {
                    // If no settings screen exists, the error is swallowed, the counter is not
                    // raised and the observer stays registered.
                    mActivity.get().startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    comingBackFromSettingsCount++;
                } catch (ActivityNotFoundException e) {
                    //ignore error to avoid crash
                }

            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                observer.onPermissionResult(permission, false);
            }
        });
        AppCompatActivity appCompatActivity = (AppCompatActivity) mActivity.get();
        //Checks to see if the activity is null or not
        if (appCompatActivity != null) {
            alertDialog.show(appCompatActivity.getSupportFragmentManager());
        }
    }

    /**
     * Reports false whenever there is no current activity, whatever the real grant state.
     */
    public boolean hasPermission(String permission) {
        //Checks to see if the activity is null or not
        if (mActivity.get() == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(mActivity.get(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void doRequestPermission(@NonNull final String permission,
                                     @NonNull final PermissionObserver observer) {
        // first lets make sure the user hasn't granted permission since the last time we queried
        if (hasPermission(permission)) {
            observer.onPermissionResult(permission, true);
            return;
        }

        //Checks to see if the activity is null or not
        if (mActivity.get() == null) {
            observer.onPermissionResult(permission, false);
            return;
        }

        // add the observer so we can retrieve it when permission result comes back
        addObserver(permission, observer);

        // call on the support lib because it back ports this behavior for us
        ActivityCompat.requestPermissions(mActivity.get(), new String[]{permission}, 0);
    }

    private synchronized void addObserver(String permission, PermissionObserver observer) {
        mObservers.put(permission, observer);
    }

    private synchronized void removeObserver(String permission) {
        mObservers.remove(permission);
    }


    /**
     * Ignores requestCode and pairs each permission with the grant result at the same index.
     * Permissions with no observer are skipped. An empty result, as from an interrupted request,
     * calls nobody and leaves observers registered.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        int index = 0;

        for (String permission : permissions) {

            PermissionObserver observer = mObservers.get(permission);

            if (observer != null) {
                observer.onPermissionResult(permission, grantResults[index] == PackageManager.PERMISSION_GRANTED);
                // remove the observer so we can't get multiple callbacks
                removeObserver(permission);
            }

            index++;
        }

    }
}
