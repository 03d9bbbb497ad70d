/*
 * Checks at startup that the host app is wired up correctly. verify() first walks the superclass
 * chain of the game activity named in the manifest and reports any failure to the listener. Only
 * when that passes does it check the Auto Backup rules: it reads the app's fullBackupContent XML
 * through the asset manager and requires the "ota" file to be excluded. A failed activity check
 * returns false. A failed backup rule throws out of verify().
 */
package com.lanravo.util;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.lanravo.LanravoControlCenter;
import com.lanravo.model.FullBackupContent;
import com.lanravo.storage.LanravoAssetManager;

import java.io.IOException;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class IntegrationVerification {
    @Inject
    Context mContext;

    @Inject
    LanravoAssetManager mAssetManager;

    private static final String FILE = "file";

    @Inject
    IntegrationVerification() {
    }

    /**
     * Returns true if there are no integration level errors.  If there are errors, reports them to the listener and
     * returns false.
     * @return true if no errors
     */
    public boolean verify(LanravoControlCenter.InitializationListener initializationListener) {
        // Returning here means the backup rules are checked only for an app whose activity check
        // passed.
        if (!verifyActivity(initializationListener)) {
            return false;
        }
        // This call can throw a RuntimeException from verifyBackupRules, because that exception
        // type is not in its catch list.
        verifyManifest();
        return true;
    }

    private boolean verifyActivity(LanravoControlCenter.InitializationListener initializationListener) {
        boolean verified = verifyIsLanravoActivity(initializationListener);
        if (!verified) {
            return false;
        }
        // can add more verifications as desired
        return true;
    }

    /**
     * Returns true only if the activity class or one of its ancestors below android.app.Activity
     * has a name starting with "com.lanravo.".
     */
    private boolean verifyIsLanravoActivity(LanravoControlCenter.InitializationListener initializationListener) {
        Class activityClass = null;
        try {
            // A class-name lookup or load failure is only printed, which leaves activityClass null
            // and leads to the error report below.
            activityClass = Class.forName(GameUtils.getGameActivityClassName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activityClass == null) {
            initializationListener.onError("Integration Error:\nLanravo game activity cannot be found in application's manifest file", LanravoConstants.AppDisabledMode.INTEGRATION_ERROR);
            return false;
        }

        // Example: for MyGame extends LanravoActivity extends Activity, MyGame matches neither
        // test, then LanravoActivity starts with "com.lanravo." and passes. A direct subclass of
        // Activity reaches "android.app.Activity" and fails.
        Class current = activityClass;
        Class parent = current.getSuperclass();
        while(parent != null) {
            // Stopping at Activity means classes above it are never examined. The loop also ends
            // before java.lang.Object, whose parent is null.
            if (current.getName().equals("android.app.Activity")) {
                break;
            }
            if (current.getName().startsWith("com.lanravo.")) {
                // succeed
                return true;
            }
            current = parent;
            parent = current.getSuperclass();
        }

        initializationListener.onError(String.format(Locale.getDefault(), "Integration Error:\nThe %s class must inherit from LanravoActivity or LanravoNativeActivity instead of Activity", activityClass.getSimpleName()),
                                       LanravoConstants.AppDisabledMode.INTEGRATION_ERROR);
        return false;
    }

    private void verifyManifest() {
        // can add more manual verifications as desired
        verifyBackupRules();
    }

    private void verifyBackupRules() {
        // The check is skipped below API 23, and the method then returns without reading any XML.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            // Reads the int field fullBackupContent on the app's ApplicationInfo by reflection and
            // passes it to the asset manager as a resource id to parse.
            int fullBackupContentResourceId = Class.forName("android.content.pm.ApplicationInfo").getDeclaredField("fullBackupContent").getInt(mContext.getApplicationInfo());
            FullBackupContent backupContentXml = mAssetManager.getResourceFileData(fullBackupContentResourceId, FullBackupContent.class);
            if (!verifyFullBackupContent(backupContentXml)) {
                // This is not one of the caught exception types, so it propagates out of verify().
                throw new RuntimeException("Integration Error: Please follow the minimum Auto Backup rules matching res/xml/backup_rules.xml in your fullBackupContent file");
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException
                | InstantiationException | IOException | XmlPullParserException ex) {
            ex.printStackTrace();
        }
    }

    private boolean verifyFullBackupContent(@Nullable FullBackupContent fullBackupContent) {
        // A null result means no parsed backup content, and that counts as passing.
        if (fullBackupContent == null) return true;
        boolean includesOTAFile = fullBackupContent.getIncludes().contains(FILE, "ota");
        boolean excludesOTAFile = fullBackupContent.getExcludes().contains(FILE, "ota");
        // Passes only when "ota" is excluded and not included. Excluded only gives true, listed in
        // both gives false, and listed in neither gives false.
        return !includesOTAFile && excludesOTAFile;
    }
}
