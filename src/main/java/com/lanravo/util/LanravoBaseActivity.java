/*
 * Shows an activity's game view through an off-screen virtual display, copies each of its frames
 * with OpenGL ES onto a SurfaceView that fills the window and, while a replay recording is active,
 * onto an encoder surface as well. The game view sits in a holder shown by a Presentation on the
 * virtual display, and the activity forwards its own input events to that holder. Calls must come
 * in order: onCreate decides pass-through mode and starts the GL handler thread, then
 * setContentViewDelegate builds the views, and the surface callbacks build the display, GL objects
 * and presentation. All EGL objects are created, drawn with and released on that one handler
 * thread. In pass-through mode nearly every override falls back to the plain activity behaviour.
 */
package com.lanravo.util;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.GlUtil;
import com.android.grafika.gles.Texture2dProgram;
import com.android.grafika.gles.WindowSurface;
import com.lanravo.R;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.sync.YojimboSyncBridge;

import net.majorkernelpanic.streaming.rtp.RtpSocket;

/**
 * Activity for playing a game through Lanravo.
 *
 * If you would like an Activity with a well-configured Lanravo SurfaceView,
 * extend your Activity from this class.
 */
public class LanravoBaseActivity extends AppCompatActivity implements SurfaceTexture.OnFrameAvailableListener,
        View.OnLayoutChangeListener {
  public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
  public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";
  /**
   * Read in onCreate; when this extra is absent or false, the package-name check is skipped and
   * rendering through the virtual display stays enabled.
   */
  public static final String TRANSIENT_ACTIVITY_FLAG = "com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG";
  public static final String RECORD_REPLAY_ENABLED = "com.lanravo.sdk.RECORD_REPLAY_ENABLED";

  private static final String TAG = "LanravoActivity";

  static NativeActivity dummy = null;

  /**
   * Static, so it holds the value computed by whichever instance ran onCreate last.
   */
  private static boolean sIsPortraitOrientation;
  /**
   * Static across activity instances; it gates the sync bridge calls in onResume and onPause and
   * the overlay set up in setContentViewDelegate.
   */
  private static boolean mIsSyncMatchInProgress = false;
  private static View mSyncOverlayView;
  /**
   * Maps raw coordinates from the chosen input device's motion range to virtual-display pixels; it
   * stays the identity when no suitable device is found.
   */
  private Matrix mEventMatrix = new Matrix();

  /**
   * Protected so a subclass can set it before onCreate, which then returns early and leaves every
   * override behaving like a plain activity.
   */
  protected boolean mPassThrough = false;
  private SurfaceView mSurfaceView;

  // Surface handed over by the replay recorder
  private Surface mRecordingSurface;
  /**
   * At most one is created per virtual display, and it hosts mGameViewHolder on that display.
   */
  private GamePresentation mGamePresentation;
  /**
   * Wraps the game view; it is moved into the presentation window and receives all forwarded
   * input.
   */
  private ViewGroup mGameViewHolder;
  private ViewGroup mSurfaceViewHolder;
  private View mGameView;

  /**
   * Virtual display size in pixels; mWidthPixels is also the width of the on-screen GL viewport,
   * and surfaceChanged overwrites mHeightPixels with the surface height.
   */
  private int mWidthPixels;
  private int mHeightPixels;
  private int mPhysicalWidth;
  private int mPhysicalHeight;
  /**
   * Encoder viewport size, taken from the recording broadcast after its height has been adjusted.
   */
  private int mVideoWidth;
  private int mVideoHeight;

  /**
   * One EGL context shared by the on-screen window surface and the encoder window surface.
   */
  private EglCore mEglCore;
  private FullFrameRect mFullFrameBlit;
  private WindowSurface mOutputGLSurface;
  private WindowSurface mEncoderGLSurface;

  private View mPauseOverlay;
  /**
   * Volatile because the UI thread writes these flags and the handler thread reads them while
   * drawing.
   */
  private volatile boolean mIsDrawing;
  private volatile boolean mIsRecording;
  private boolean mIsPaused;
  /**
   * The time of the last onPause; onRestart adds the stopped interval to mPresentationTimeDelta,
   * which is subtracted from encoder timestamps.
   */
  private long mPauseTime;
  private long mPresentationTimeDelta;

  private int mTextureId;
  /**
   * Producer side of mVDSurfaceTexture, handed to the virtual display so its frames land in the
   * external texture mTextureId.
   */
  private Surface mVDSurface;
  private SurfaceTexture mVDSurfaceTexture;

  private VirtualDisplay mVirtualDisplay;
  private double mDisplayFps;
  private long mRefreshPeriodNanos;
  /**
   * Counts successfully drawn frames; its parity halves the recording rate on fast displays.
   */
  private long mFrameNum;
  private SurfaceListener mSurfaceListener;
  /**
   * Reused for each frame's texture transform, so the per-frame path allocates no new array.
   */
  private final float[] mTempMatrix = new float[16];
  private IntentFilter mIntentFilter;
  private ActivityBroadcastReceiver mBroadcastReceiver;
  private View mContentView;

  /**
   * Handler on a dedicated HandlerThread; frame callbacks, GL setup, recording start/stop and
   * teardown all run here, and onDestroy quits its looper.
   */
  private Handler mHandler;

  protected LanravoBaseActivity() {
    // Created here so the callback already exists when setContentViewDelegate attaches it to the
    // SurfaceView holder.
    mSurfaceListener = new SurfaceListener();
  }

  /**
   * Key events that reach the presentation window are sent back through the activity's own key
   * methods, which forward them to mGameViewHolder, and are always reported as handled.
   */
  private class GamePresentation extends Presentation {
    public GamePresentation(Context outerContext, Display display) {
      super(outerContext, display);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
      LanravoBaseActivity.this.dispatchKeyEvent(event);
      return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
      LanravoBaseActivity.this.onKeyDown(keyCode, event);
      return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
      LanravoBaseActivity.this.onKeyUp(keyCode, event);
      return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      // A view can have only one parent, so the holder is detached from any earlier window, such
      // as a presentation replaced by resetOpengl, before being set as content.
      if (mGameViewHolder.getParent() instanceof ViewGroup) {
        ((ViewGroup) mGameViewHolder.getParent()).removeView(mGameViewHolder);
      }
      setContentView(mGameViewHolder);
      // Sizing the holder to the SurfaceView keeps the game layout the same size as the on-screen
      // copy of it.
      mGameViewHolder.setTop(0);
      mGameViewHolder.setBottom(mSurfaceView.getHeight());
      mGameViewHolder.setRight(mSurfaceView.getWidth());
      // Keeps the back key from dismissing the presentation and with it the game view.
      setCancelable(false);
    }
  }


  class SurfaceListener implements SurfaceHolder.Callback {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
      if (mPassThrough) {
        return;
      }
      // Must be set before posting, because setupOpenGL returns early while this flag is false.
      mIsDrawing = true;

      mHeightPixels = height;

      ContraUtils.log("REPLAY", "i", "Surface Changed: width: " + width + " height: " + height);

      // Built only once; a 2400x1080 surface gives width > height, so the display is created
      // landscape. mVDSurface is still null on the first pass, and setupOpenGL attaches it
      // afterwards through setSurface.
      if (mVirtualDisplay == null) {
        ContraUtils.log("REPLAY", "i", "Surface Changed, create display");
        createVirtualDisplay(width > height);
      }
      final int locationArray[] = new int[2];
      // Aligns the holder's top with the SurfaceView's vertical position in the window.
      mSurfaceView.getLocationInWindow(locationArray);
      // TODO this should be bottom too
      mGameViewHolder.setTop(locationArray[1]);
      // GL setup runs on the handler thread first; only then is the presentation shown, back on
      // the UI thread that owns the views.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          setupOpenGL(holder.getSurface());
          mSurfaceView.post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
              // getDisplay can be null, and this check also stops a second presentation from being
              // created on later surface changes.
              if (mGamePresentation == null &&
                  mVirtualDisplay.getDisplay() != null) {
                mGamePresentation = new GamePresentation(LanravoBaseActivity.this,
                    mVirtualDisplay.getDisplay());
                mGamePresentation.show();
              }
            }
          });
        }
      });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

      if (mPassThrough) {
        return;
      }
      // Cleared first so frames arriving from now on are only latched, not drawn to a dying
      // surface.
      mIsDrawing = false;
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          // Only the on-screen surface is released; the display, texture and blit remain, so the
          // next surfaceChanged rebuilds just this surface.
          if (mOutputGLSurface != null) {
            mOutputGLSurface.release();
            mOutputGLSurface = null;
          }
        }
      });
    }
  }


  // keep the game views matched to the surface view's layout
  @Override
  public void onLayoutChange(View v,
                             int left,
                             int top,
                             int right,
                             int bottom,
                             int oldLeft,
                             int oldTop,
                             int oldRight,
                             int oldBottom) {
    // The holder takes the SurfaceView's vertical bounds, and the game view gets its width and
    // height as bounds inside the holder: left 0, top 100, right 1080, bottom 2000 give the game
    // view right 1080 and bottom 1900.
    mGameViewHolder.setTop(top);
    mGameViewHolder.setBottom(bottom);
    mGameView.setRight(right - left);
    mGameView.setBottom(bottom - top);
  }

  /**
   * Starts and stops recording when the two local broadcast actions registered in onCreate arrive.
   */
  private class ActivityBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
      if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // Any RuntimeException, for example from a missing extra or a failed window surface,
            // is logged and recording does not start.
            try {
              mRecordingSurface = intent.getParcelableExtra("surface");
              Point videoSize = intent.getParcelableExtra("surface_size");
              // match the video height to the surface view's aspect ratio
              videoSize.y = (int) ((double) videoSize.x * mSurfaceView.getHeight() / mSurfaceView.getWidth());
              // round the height to a multiple of 16 for the encoder
              videoSize.y = (int) Math.round((double) videoSize.y / 16) * 16;

              mVideoWidth = videoSize.x;
              mVideoHeight = videoSize.y;

              // Without an EGL context the surface stays in mRecordingSurface, and setupOpenGL
              // adopts it once the context exists.
              if (mEglCore != null) {
                mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
                mRecordingSurface = null;
                mIsRecording = true;
              }
            } catch (RuntimeException re) {
              ContraUtils.log(TAG, "e", re, "starting a replay recording");
            }
          }
        });
      } else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
        // A stop request while not recording is ignored.
        if (!mIsRecording) {
          return;
        }
        // Cleared at once on the receiving thread, so drawFrame stops touching the encoder surface
        // before it is released on the handler thread.
        mIsRecording = false;

        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // Uses the same lock as onFrameAvailable and onPause, so the release never overlaps a
            // frame being drawn; the pause bookkeeping is reset for the next recording.
            synchronized (LanravoBaseActivity.this) {
              mPauseTime = 0;
              mPresentationTimeDelta = 0;
              if (mEncoderGLSurface != null) {
                mEncoderGLSurface.release();
              }
              mEncoderGLSurface = null;
            }
          }
        });
      }
    }
  }

  public static boolean isPortraitOrientation() {
    return sIsPortraitOrientation;
  }

  /**
   * The display is created only when none exists and pass-through is off. Its size comes from the
   * real display metrics ordered by orientation: 1080x2400 metrics with isLandscape true give
   * 2400x1080. It has the presentation and own-content-only flags, so it shows only what is placed
   * on it.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void createVirtualDisplay(boolean isLandscape) {
    // The game is rendered into a virtual display whose frames are drawn onto
    // the SurfaceView and, while recording, into the encoder surface.
    if (mVirtualDisplay == null && !mPassThrough) {
      DisplayManager mgr = (DisplayManager) getSystemService(DISPLAY_SERVICE);
      Display display = mgr.getDisplay(Display.DEFAULT_DISPLAY);
      Point size = new Point();
      display.getRealSize(size);
      mWidthPixels = size.x;
      mHeightPixels = size.y;
      DisplayMetrics metrics = new DisplayMetrics();
      display.getRealMetrics(metrics);
      mDisplayFps = display.getRefreshRate();
      mRefreshPeriodNanos = Math.round(1000000000.0 / mDisplayFps);
      mPhysicalWidth = isLandscape ? Math.max(metrics.heightPixels, metrics.widthPixels)
              : Math.min(metrics.heightPixels, metrics.widthPixels);
      mWidthPixels = mPhysicalWidth;
      mPhysicalHeight = isLandscape ? Math.min(metrics.heightPixels, metrics.widthPixels)
              : Math.max(metrics.heightPixels, metrics.widthPixels);
      mHeightPixels = mPhysicalHeight;

      // A touchscreen device is preferred; any device reporting motion ranges is the fallback.
      int[] devices = InputDevice.getDeviceIds();
      InputDevice device = findTouchScreenDevice(devices);

      if (device == null) {
        device = findDeviceWithMotionRanges(devices);
      }

      if (device != null) {
        InputDevice.MotionRange xMotionRange;
        InputDevice.MotionRange yMotionRange;
        // Whichever axis has the larger maximum is treated as the long side, so the device axes
        // are swapped when their orientation differs from the display's.
        if (isLandscape) {
          if (device.getMotionRange(MotionEvent.AXIS_X).getMax() > device.getMotionRange(MotionEvent.AXIS_Y).getMax()) {
            xMotionRange = device.getMotionRange(MotionEvent.AXIS_X);
            yMotionRange = device.getMotionRange(MotionEvent.AXIS_Y);
          } else {
            xMotionRange = device.getMotionRange(MotionEvent.AXIS_Y);
            yMotionRange = device.getMotionRange(MotionEvent.AXIS_X);
          }
        } else {
          if (device.getMotionRange(MotionEvent.AXIS_Y).getMax() > device.getMotionRange(MotionEvent.AXIS_X).getMax()) {
            xMotionRange = device.getMotionRange(MotionEvent.AXIS_X);
            yMotionRange = device.getMotionRange(MotionEvent.AXIS_Y);
          } else {
            xMotionRange = device.getMotionRange(MotionEvent.AXIS_Y);
            yMotionRange = device.getMotionRange(MotionEvent.AXIS_X);
          }
        }

        // Range maximums are inclusive, hence the +1: a digitizer with max 4095 on a
        // 2400-pixel-wide display scales x by 2400/4096, about 0.586.
        float scaleX = mWidthPixels / (xMotionRange.getMax() + 1);
        float scaleY = mHeightPixels / (yMotionRange.getMax() + 1);
        mEventMatrix.setScale(scaleX, scaleY);
      }
      mVirtualDisplay = mgr.createVirtualDisplay("lanravo", mPhysicalWidth, mPhysicalHeight, metrics.densityDpi,
          mVDSurface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
    }

  }

  /**
   * Returns the first device that has the touchscreen source bit and non-empty motion ranges, or
   * null; device is reset to null after each failed candidate, so a loop with no match ends with
   * null.
   */
  private InputDevice findTouchScreenDevice(int[] devices) {
    InputDevice device = null;
    for (int i : devices) {
      device = InputDevice.getDevice(i);

      // check for the "touch screen" mask off of SOURCE_CLASS_POINTER,
      //(Android shorthand for "something that has (x,y) coordinates")
      if ((device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != 0 &&
              device.getMotionRanges() != null &&
              !device.getMotionRanges().isEmpty()) {
        ContraUtils.log("REPLAY", "i", "InputDevice passed TouchScreen and MotionRange Test: " + device.toString());
        break;
      } else {
        ContraUtils.log("REPLAY", "i", "InputDevice failed TouchScreen Test: " + device.toString());
      }
      device = null;
    }
    return device;
  }

  /**
   * Same search as findTouchScreenDevice without the source check, so it returns the first device
   * with any motion ranges, or null.
   */
  private InputDevice findDeviceWithMotionRanges(int[] devices) {
    InputDevice device = null;
    for (int i : devices) {
      device = InputDevice.getDevice(i);
      if (device.getMotionRanges() != null &&
              !device.getMotionRanges().isEmpty()) {
        break;
      }
      device = null;
    }
    return device;
  }

  public static void setSyncMatchInProgress() {
    mIsSyncMatchInProgress = true;
  }

  /**
   * Also hides the static overlay view and clears the overlay singleton, which can outlive the
   * activity that created them.
   */
  public static void cleanupSyncMatchState() {
    mIsSyncMatchInProgress = false;
    if (mSyncOverlayView != null) {
      mSyncOverlayView.setVisibility(View.GONE);
    }
    SyncOverlayView.clearInstance();
  }

  /*
    true unless the requested orientation is one of the landscape ones
   */
  private boolean isPortrait() {
    // Unspecified, sensor and all other non-landscape values count as portrait.
    int orientation = this.getRequestedOrientation();
    return !(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
  }

  @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sIsPortraitOrientation = isPortrait();
    // Inflated before the pass-through check, because onPause and onResume use this overlay in
    // both modes.
    mPauseOverlay = View.inflate(this, R.layout.background, null);

    if(mPassThrough){
      return;
    }

    // Pass-through is forced for one manufacturer/model prefix and below Lollipop, and also when
    // the transient flag is set and the package name contains the test marker.
    if (Build.MANUFACTURER.equalsIgnoreCase("LGE") && Build.MODEL.startsWith("LG-H9")) {
      mPassThrough = true;
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
      // IMPORTANT: Lollipop feature - skip below Lollipop
      mPassThrough = true;
    } else if (!getIntent().getBooleanExtra(TRANSIENT_ACTIVITY_FLAG, false)) {
      // IMPORTANT: Lollipop feature - skip for non-lanravo match activities
      mPassThrough = false;
    } else if (getPackageName().contains("appium")) {
      // IMPORTANT: Lollipop feature - skip while running appium
      mPassThrough = true;
    }

    if(mPassThrough){
      return;
    }
    mBroadcastReceiver = new ActivityBroadcastReceiver();
    // register receiver that handles the recording if replay recording is turned on.
    mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
    mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");
    // Registered on the application context; onDestroy unregisters it from the handler thread.
    LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mBroadcastReceiver, mIntentFilter);

    //FYI: EGL and VD get created once the surface in created.

    if (mHandler == null) {
      HandlerThread t = new HandlerThread("com.lanravo.LanravoActivity");
      t.start();
      mHandler = new Handler(t.getLooper());
      // Posting EGL creation first puts the context on the handler thread ahead of any setupOpenGL
      // or recording work posted later; the recordable flag lets its surfaces feed an encoder.
      mHandler.post(() -> checkEGLCore());
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  protected void onResume() {
    super.onResume();
    // Clearing mIsPaused lets onFrameAvailable resume drawing instead of only latching frames.
    ViewUtils.removeFromDecorView(this, mPauseOverlay);
    mIsPaused = false;
    if (mIsSyncMatchInProgress) {
      YojimboSyncBridge.onActivityResumed();
    }
    ContraUtils.log(TAG, "d", "RESUME");
  }

  @Override
  synchronized protected void onPause() {
    ViewUtils.addToDecorView(this, mPauseOverlay);
    super.onPause();
    mPauseTime = System.nanoTime();
    mIsPaused = true;
    if (mIsSyncMatchInProgress) {
      YojimboSyncBridge.onActivityPaused();
    }
    ContraUtils.log(TAG, "d", "PAUSE");
  }

  // these functions pass through standard events close to the top of the view hierarchy

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (mPassThrough) {
      return super.dispatchTouchEvent(event);
    }
    // transform changes the event in place, moving it into virtual-display coordinates before the
    // game view sees it.
    event.transform(mEventMatrix);
    mGameViewHolder.dispatchTouchEvent(event);
    // Returning true without calling super keeps the activity's own views, which only show the
    // mirrored image, from receiving the event.
    return true;
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    if (mPassThrough) {
      return super.dispatchKeyEvent(event);
    }
    // Key, generic motion and trackball events are forwarded without a coordinate change.
    mGameViewHolder.dispatchKeyEvent(event);
    return true;
  }

  public boolean dispatchGenericMotionEvent(MotionEvent event) {
    if (mPassThrough) {
      return super.dispatchGenericMotionEvent(event);
    }
    mGameViewHolder.dispatchGenericMotionEvent(event);
    return true;
  }

  public boolean dispatchTrackballEvent(MotionEvent ev) {
    if (mPassThrough) {
      return super.dispatchTrackballEvent(ev);
    }
    mGameViewHolder.dispatchTrackballEvent(ev);
    return true;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  protected void onRestart() {
    super.onRestart();
    // Paused at 10 s and restarted at 13 s, the delta grows by 3 s, so encoder timestamps close
    // the gap the stop would leave in the video.
    if (!mPassThrough) {
      // exclude the time spent in the background from recorded timestamps
      mPresentationTimeDelta += System.nanoTime() - mPauseTime;
    }
  }

  /**
   * <p>Method wrapping the Activity method.
   * Places the game view into a holder that is shown on the virtual display, and
   * sets a SurfaceView as the activity content onto which the virtual display's
   * frames are drawn.
   *
   * @param gameView the game view being added to the content inside the LanravoActivity<br>
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void setContentViewDelegate(View gameView) {
    // Must run after onCreate, which settles mPassThrough.
    if (mPassThrough) {
      setContentViewInternal(gameView);
      return;
    }

    mGameView = gameView;
    // The SurfaceView becomes the visible content; the game view goes into a separate holder that
    // GamePresentation.onCreate later moves onto the virtual display.
    mSurfaceViewHolder = new FrameLayout(this);
    // Create a SurfaceView from which to grab the surface
    mSurfaceView = new SurfaceView(this);
    // Listen for surface changes to set up the openGL rendering
    mSurfaceView.getHolder().addCallback(mSurfaceListener);

    // Set up the View to contain your content
    FrameLayout.LayoutParams matchParentLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    FrameLayout gameViewHolder = new FrameLayout(this);
    gameViewHolder.setLayoutParams(matchParentLayoutParams);
    gameViewHolder.addView(gameView);
    mGameViewHolder = gameViewHolder;

    // The sync overlay is attached only during a sync match with analytics status above zero.
    if (mIsSyncMatchInProgress) {
      if (LanravoPreferences.instance().getSyncAnalyticsStatus() > 0) {
        mSyncOverlayView = SyncOverlayView.getInstance(this, gameViewHolder);
        YojimboSyncBridge.startAnalytics();
      }
    }

    // Add the surface view
    mSurfaceViewHolder.addView(mSurfaceView);

    // Set the view of the activity
    setContentViewInternal(mSurfaceViewHolder);

    // Keeps the holder and game view sized to the SurfaceView whenever its layout changes.
    mSurfaceView.addOnLayoutChangeListener(this);

    // Signal that the game is ready
    GameUtils.gameIsReady();
  }

  /**
   * <p>Wrapping the int based Activity method.<br>
   * calls setContentViewDelegate().
   *
   * @param layoutResID the int of the resource layout to pass to the super
   *                    implementation of setContentView.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void setContentViewDelegate(int layoutResID) {
    if (mPassThrough) {
      setContentViewInternal(layoutResID);
      return;
    }
    // Create a layout to inflate
    View inflatedView = getLayoutInflater().inflate(layoutResID, null);

    // Set content view
    setContentViewDelegate(inflatedView);
  }

  /**
   * <p>Wrapping the int based SDK Activity method.
   *
   * @param layoutResID the int of the resource layout to pass to the super implementation of
   *                    setContentView.
   */
  public void setContentViewInternal(int layoutResID) {
    // Calls the activity implementation directly, bypassing the overrides below.
    super.setContentView(layoutResID);
  }

  /***
   * This method lazy-initializes the EGLCore.
   */
  private void checkEGLCore() {
    // Runs only on the handler thread: posted from onCreate and called from setupOpenGL.
    if (mEglCore == null) {
      mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  protected void onDestroy() {
    super.onDestroy();

    if(mPassThrough){
      return;
    }

    // The presentation is dismissed on the UI thread; GL teardown is posted to the handler thread.
    if (mGamePresentation != null) {
      mGamePresentation.dismiss();
      mGamePresentation = null;
    }

    mGameViewHolder = null;
    mSurfaceView = null;

    if (mHandler == null && getPackageName().contains("appium")) {
      return;
    }

    if (mHandler != null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          // Window surfaces are released before the EGL context they belong to.
          if (mOutputGLSurface != null) {
            mOutputGLSurface.release();
            mOutputGLSurface = null;
          }
          if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
          }

          LocalBroadcastManager.getInstance(LanravoBaseActivity.this).unregisterReceiver(mBroadcastReceiver);

          if (mEncoderGLSurface != null) {
            mEncoderGLSurface.release();
            mEncoderGLSurface = null;
            mIsRecording = false;
          }

          if (mFullFrameBlit != null) {
            mFullFrameBlit.release(false);
            mFullFrameBlit = null;
          }
          if (mVDSurface != null) {
            mVDSurface.release();
            mVDSurface = null;
          }
          if (mEglCore != null) {
            mEglCore.release();
          }
          mEglCore = null;
          // Quitting the looper ends the handler thread; runnables posted after this never run.
          mHandler.getLooper().quit();
        }
      });
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void setupOpenGL(Surface surface) {
    // Returns early when the surface has been destroyed after this setup was posted.
    if (!mIsDrawing) {
      return;
    }
    checkEGLCore();
    if (mOutputGLSurface == null) {
      try {
        // Made current at once so the blit program and texture below are created in this context.
        mOutputGLSurface = new WindowSurface(mEglCore, surface, false);
        mOutputGLSurface.makeCurrent();
      } catch (RuntimeException e) {
        ContraUtils.log(TAG, "i", "instantiating mOutputGLSurface failed");
      }
    }

    // Built once per EGL context; resetOpengl nulls the field so it is rebuilt on a new context.
    if (mFullFrameBlit == null) {
      try {
        mFullFrameBlit = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        mTextureId = mFullFrameBlit.createTextureObject();
        mVDSurfaceTexture = new SurfaceTexture(mTextureId);
        // Note .setDefaultBufferSize() is designed to provide a raw buffer size
        mVDSurfaceTexture.setDefaultBufferSize(mWidthPixels, mPhysicalHeight);
        // Frame callbacks arrive on mHandler, the thread that owns the context.
        mVDSurfaceTexture.setOnFrameAvailableListener(this, mHandler);
        mVDSurface = new Surface(mVDSurfaceTexture);
        // Initially tie the virtual display to this surfaceTexture
        if (mVirtualDisplay != null) {
          mVirtualDisplay.setSurface(mVDSurface);
        }
      } catch (RuntimeException e) {
        ContraUtils.log(TAG, "i", "instantiating mFullFrameBlit failed");
      }
    }

    // Adopts a recording surface that arrived before the EGL context existed.
    if (mRecordingSurface != null) {
      mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
      mRecordingSurface = null;
      mIsRecording = true;
    }
  }

  /**
   * Called from drawFrame after a GL failure on the handler thread. It tears down recording, the
   * context and the virtual display, then rebuilds them with the orientation taken from the stored
   * size. Recording stays off until another surface broadcast.
   */
  private void resetOpengl() {
    if (mEncoderGLSurface != null) {
      mEncoderGLSurface.release();
      mEncoderGLSurface = null;
      mIsRecording = false;
    }
    if (mEglCore != null) {
      mEglCore.release();
    }
    mEglCore = null;

    if (mVirtualDisplay != null) {
      mVirtualDisplay.release();
    }
    mVirtualDisplay = null;

    // Set to null so setupOpenGL rebuilds them on the new EGL context.
    mOutputGLSurface = null;
    mFullFrameBlit = null;
    mRecordingSurface = null;

    ContraUtils.log("REPLAY", "i", "createVirtualDisplay: resetOpenGl: mHeightPixels: " + mHeightPixels + " mWidthPixels: " + mWidthPixels);
    createVirtualDisplay(mHeightPixels < mWidthPixels);
    setupOpenGL(mSurfaceView.getHolder().getSurface());

    mSurfaceView.post(new Runnable() {
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public void run() {
        // The new presentation shows the same holder; GamePresentation.onCreate detaches it from
        // the previous window first.
        mGamePresentation = new GamePresentation(LanravoBaseActivity.this, mVirtualDisplay.getDisplay());
        mGamePresentation.show();
        mGameView.requestFocus();
      }
    });
  }


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  synchronized public void onFrameAvailable(SurfaceTexture st) {
    st.getTimestamp();

    // while paused or without a surface, only consume the frame
    if (mIsDrawing && !mIsPaused) {
      drawFrame(st);
    } else {
      // The frame is still latched so the virtual display can keep producing frames.
      st.updateTexImage();
    }
  }


  private void drawFrame(SurfaceTexture st) {
    int h = mSurfaceView.getHeight();

    try {
      mOutputGLSurface.makeCurrent();
      st.updateTexImage();
      st.getTransformMatrix(mTempMatrix);
      // The viewport uses the display width and the current SurfaceView height.
      GLES20.glViewport(0, 0, mWidthPixels, h);
      mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
      mOutputGLSurface.setPresentationTime(st.getTimestamp());
      if (!mOutputGLSurface.swapBuffers()) {
        GlUtil.checkGlError("swapBuffers");
      }
        /*
         * at high refresh rates, only every other frame
         * goes to the replay video
         */
      if (mIsRecording && (mDisplayFps < 48.0 || (mFrameNum & 1) != 0) && mEncoderGLSurface != null &&
              !RtpSocket.isThrottled()) {
        mEncoderGLSurface.makeCurrent();
        // Cleared to black because the video's adjusted height can leave areas the blit does not
        // cover.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
        mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
        // Subtracting the accumulated stopped time keeps recorded timestamps continuous.
        mEncoderGLSurface.setPresentationTime(st.getTimestamp() - mPresentationTimeDelta);

        if (!mEncoderGLSurface.swapBuffers()) {
          GlUtil.checkGlError("swapBuffers");
        }
      }
      mFrameNum++;
    } catch (RuntimeException e) {
      // Any GL failure rebuilds the whole pipeline.
      resetOpengl();
    }
  }


  private static void drawExtra(long frameNum, int width, int cellSize, int height) {
    if (((frameNum >> 29) % 4) == 0) { // 1/4th of the time
      return;
    }

    GLES20.glClearColor(0.78f, 0.0f, 0.0f, 1.0f);
    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
    // GL's origin is bottom-left: with cellSize 40 and height 1080 the strip covers rows 1020 to
    // 1059, 20 to 60 pixels below the top, starting 20 pixels from the left.
    GLES20.glScissor(cellSize / 2, height - (int) (cellSize * 1.5), width, cellSize);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
  }

  /*
    Detaches the content view and sets it again; posted from setContentView().
  */
  private void postSetContentView() {
    ((ViewGroup) mContentView.getParent()).removeView(mContentView);
    // The view is detached first because it is still attached from the earlier call.
    super.setContentView(mContentView);
  }

  @Override
  public void setContentView(View view) {
    if (mPassThrough) {
      super.setContentView(view);
      return;
    }
    // The view is set now and again on a later pass of the calling thread's looper through
    // postSetContentView.
    mContentView = view;
    super.setContentView(mContentView);
    mContentView.invalidate();
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        postSetContentView();
      }
    }, 0);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    if (mPassThrough) {
      super.setContentView(view, params);
      return;
    }
    // The layout params are dropped in this mode.
    this.setContentView(view);
  }

  @Override
  public void setContentView(int id) {
    if (mPassThrough) {
      super.setContentView(id);
      return;
    }
    // Inflated with a null parent, then handled like a view.
    View inflatedView = getLayoutInflater().inflate(id, null);
    this.setContentView(inflatedView);
  }

  public View findViewByIdInternal(int id) {
    return super.findViewById(id);
  }

  /**
   * Bypasses the override, so no delayed second set happens; setContentViewDelegate uses this one.
   */
  public void setContentViewInternal(View view) {
    super.setContentView(view);
  }
}
