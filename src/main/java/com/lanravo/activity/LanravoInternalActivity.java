/*
 * Base activity for the app's screens. On creation it sets up injection, the shared layout, user
 * preferences and an application-wide lifecycle monitor, and it removes that monitor on destroy.
 * Permission results are forwarded to the shared PermissionUtils, both from the system dialog and
 * from a return trip to the settings screen that is detected across resumes. Back presses are
 * gated by a preference, a fixed eight-press volume-key pattern opens a debug menu, and subclasses
 * supply navigation through navigateTo.
 */
package com.lanravo.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoControlCenter;
import com.lanravo.fragment.DebugMenuFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ApplicationBackgroundMonitor;
import com.lanravo.util.KeySequence;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.ViewUtils;

import javax.inject.Inject;

/**
 * Base activity that injects its dependencies through Dagger and registers an
 * {@link ApplicationBackgroundMonitor} for activity lifecycle status keeping.
 */
public abstract class LanravoInternalActivity extends AppCompatActivity {

  @Inject
  @NonNull
  PermissionUtils mPermissions;

  @Inject
  @NonNull
  LanravoControlCenter mControlCenter;

  @Inject
  @Nullable
  PreferencesManager.LanravoManager mLanravoPreferencesManager;

  public LanravoUserPreferences mLanravoUserPreferences;
  /**
   * Kept as a field so onDestroy can unregister the exact instance registered in onCreate.
   */
  private ApplicationBackgroundMonitor backgroundMonitor;

  /**
   * Store the last key-sequence user provided on the device. default supported key sequence is
   * VOLUME_UP, VOLUME_UP, VOLUME_DOWN, VOLUME_DOWN, VOLUME_UP, VOLUME_DOWN, VOLUME_UP, VOLUME_DOWN
   */
  private KeySequence lastKeySequence = new KeySequence(8);

  /**
   * Inject dependencies, set the content view and register the background monitor.
   *
   * @param savedInstanceState can restore the fragment from a previous session.
   */
  @SuppressWarnings({"ConstantConditions"})
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Dagger is initialised right after super.onCreate, before any injected field below is read.
    LanravoApplicationDelegate.initDagger(this);

    setContentView(R.layout.lanravo_activity);
    mLanravoUserPreferences = LanravoUserPreferences.instance(this);

    backgroundMonitor = new ApplicationBackgroundMonitor();
    // Registered on the Application, so the monitor sees lifecycle events of every activity, not
    // only this one.
    getApplication().registerActivityLifecycleCallbacks(backgroundMonitor);
    // The manager is optional here, so the fresh-install update is skipped when injection leaves
    // it null.
    if (mLanravoPreferencesManager != null) {
      mLanravoPreferencesManager.updateIsFreshInstall(getApplicationContext(), getPackageName());
    }
  }

  /**
   * Register this activity with the application delegate.
   */
  @Override
  protected void onStart() {
    super.onStart();
    // Paired with the unregister call in onStop, so this activity stays registered only while it
    // is started.
    LanravoApplicationDelegate.registerDaggerActivity(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    LanravoApplicationDelegate.unregisterDaggerActivity(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Without this, the Application would keep a reference to this destroyed activity's monitor
    // and keep calling it.
    getApplication().unregisterActivityLifecycleCallbacks(backgroundMonitor);
  }

  /**
   * When returning from the settings screen, re-checks the pending permission and reports the
   * result as a permission request result.
   */
  @Override
  protected void onResume() {
    super.onResume();

    // Falls back to the delegate's instance when injection has not filled the field, since the
    // code below dereferences it.
    if (mPermissions == null) {
      mPermissions = LanravoApplicationDelegate.getPermissionUtils();
    }

    // Two-step counter: a resume that finds 1 only advances it to 2, and nothing is reported yet.
    if (mPermissions.comingBackFromSettingsCount == 1) {
      ++mPermissions.comingBackFromSettingsCount;
    } else if (mPermissions.comingBackFromSettingsCount == 2) {
      String[] permission = new String[]{mPermissions.settingPermissionToCheck};
      int[] result = new int[]{
          mPermissions.hasPermission(mPermissions.settingPermissionToCheck) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED
      };

      mPermissions.onRequestPermissionsResult(PermissionUtils.SETTINGS_REQUEST_CODE, permission, result);

      // Reset to 0 so later resumes do not report the same settings check again.
      mPermissions.comingBackFromSettingsCount = 0;
    }
  }

  @Override
  public void onBackPressed() {
    // Back is ignored entirely unless the preference allows exiting.
    if (mLanravoPreferencesManager.isExitAllowed()) {
      super.onBackPressed();
    }
  }

  public LanravoUserPreferences prefs() {
    //noinspection ConstantConditions
    return mLanravoUserPreferences;
  }

  public abstract void navigateTo(Fragment newFragment);

  @NonNull
  public <T extends View> T byId(int id) {
    return ViewUtils.byId(this, id);
  }

  @NonNull
  public <T extends View> T byId(View view, int id) {
    return ViewUtils.byId(view, id);
  }

  public void toggleLoadingIndicator(boolean show) {
    if (show) {
      ProgressModalDialog.show(getSupportFragmentManager());
    } else {
      ProgressModalDialog.dismiss(getSupportFragmentManager());
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    lastKeySequence.addKeyPress(keyCode);
    // When the recorded keys match this pattern, the debug menu replaces the main container.
    if (lastKeySequence.equals(new Integer[]{
        KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_VOLUME_DOWN,
        KeyEvent.KEYCODE_VOLUME_DOWN,
        KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_VOLUME_DOWN,
        KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_VOLUME_DOWN})) {
      final String debugMenuTag = "item";
      Fragment f = new DebugMenuFragment();
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.contents_container, f, debugMenuTag)
          .addToBackStack(debugMenuTag)
          .commitAllowingStateLoss();
    }

    // Always passes the event on, so the volume keys keep their normal effect.
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // Forwards every request code, including SETTINGS_REQUEST_CODE results produced in onResume.
    mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
