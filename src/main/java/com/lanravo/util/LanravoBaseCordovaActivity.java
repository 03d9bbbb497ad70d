/*
 * Hosts a Cordova activity's game UI on an off-screen virtual display and redraws it onto a
 * visible SurfaceView with OpenGL ES, copying frames into a recording surface received by local
 * broadcast while recording. setContentViewDelegate wraps the game view in a holder that a
 * Presentation moves onto the virtual display. The virtual display renders into a SurfaceTexture,
 * and onFrameAvailable blits its frames to the SurfaceView and, while recording, to the encoder
 * surface. Touch, key, generic-motion and trackball events reaching the activity are redirected to
 * that holder, with touches first scaled by mEventMatrix. GL setup, drawing and release are posted
 * to one HandlerThread behind mHandler, while Presentation creation goes back to the UI thread;
 * when mPassThrough is true the overrides defer to normal CordovaActivity behaviour.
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
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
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

import org.apache.cordova.CordovaActivity;

/*
 * Responsible for game view layouting, input transforms and pass-through game surfaces
 */
public class LanravoBaseCordovaActivity extends CordovaActivity implements SurfaceTexture.OnFrameAvailableListener, View.OnLayoutChangeListener {
    public static final String RECORD_REPLAY_ENABLED = "com.lanravo.sdk.RECORD_REPLAY_ENABLED";
    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
    public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";
    public static final String TRANSIENT_ACTIVITY_FLAG = "com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG";
    private static final String TAG = "LanravoActivity";
    static NativeActivity dummy;
    /**
     * Shared across instances; set only when a sync match is running with analytics enabled, and
     * hidden by cleanupSyncMatchState.
     */
    private static View mSyncOverlayView;
    /**
     * Static flag raised by setSyncMatchInProgress; while it is true, onResume and onPause notify
     * YojimboSyncBridge and setContentViewDelegate may add the sync overlay.
     */
    private static boolean mIsSyncMatchInProgress;
    /**
     * Captured in onCreate from the requested orientation and read through isPortraitOrientation.
     */
    private static boolean sIsPortraitOrientation;
    /**
     * Protected so a subclass can set it before onCreate; true means no virtual display, no GL
     * pipeline and no input redirection.
     */
    protected boolean mPassThrough = false;
    private GamePresentation mGamePresentation;
    private ViewGroup mSurfaceViewHolder;
    private SurfaceView mSurfaceView;
    private View mGameView;
    private View mContentView;
    private ViewGroup mGameViewHolder;
    private WindowSurface mOutputGLSurface;
    private WindowSurface mEncoderGLSurface;
    private EglCore mEglCore;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Maps raw touch coordinates into display pixels; it stays the identity until
     * createVirtualDisplay finds an input device with motion ranges.
     */
    private Matrix mEventMatrix = new Matrix();
    private FullFrameRect mFullFrameBlit;
    private ActivityBroadcastReceiver mBroadcastReceiver;
    private Surface mRecordingSurface;
    /**
     * mPauseTime holds System.nanoTime at the last pause; onRestart adds the time since then to
     * mPresentationTimeDelta, which drawFrame subtracts from encoder timestamps so paused time
     * does not appear in the recording.
     */
    private long mPauseTime;
    private long mPresentationTimeDelta;
    private int mTextureId;
    private SurfaceTexture mVDSurfaceTexture;
    private Surface mVDSurface;
    /**
     * Volatile because the UI thread and the broadcast receiver write these flags while the GL
     * thread reads them in drawFrame and setupOpenGL.
     */
    private volatile boolean mIsRecording;
    private volatile boolean mIsDrawing;
    /**
     * Encoder frame size, set from the new-recording broadcast; the height follows the
     * SurfaceView's aspect ratio.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mWidthPixels;
    private int mHeightPixels;
    private int mPhysicalWidth;
    private int mPhysicalHeight;
    private IntentFilter mIntentFilter;
    private Handler mHandler;

    /**
     * Derived from the display refresh rate in createVirtualDisplay; mDisplayFps also decides
     * whether drawFrame encodes every frame or every other one.
     */
    private long mRefreshPeriodNanos;
    private double mDisplayFps;
    /**
     * Counts frames drawn; on displays of 48 Hz and above its low bit selects which frames reach
     * the encoder.
     */
    private long mFrameNum;
    /**
     * Reused each frame for the SurfaceTexture transform so the draw loop does not allocate.
     */
    private final float[] mTempMatrix = new float[16];
    private boolean mIsPaused;
    /**
     * Inflated in onCreate in every mode, added over the decor view in onPause and removed in
     * onResume.
     */
    private View mPauseOverlay;

    private SurfaceListener mSurfaceListener = new SurfaceListener();

    protected LanravoBaseCordovaActivity() {
        super();
    }

    /**
     * Registered on mSurfaceView, so the game holder's vertical bounds track the surface view,
     * while the game view's right and bottom become the surface's width and height relative to its
     * own origin; bounds 0,120,1080,2400 give the holder top 120 and bottom 2400, and the game
     * view right 1080 and bottom 2280.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        mGameViewHolder.setTop(top);
        mGameViewHolder.setBottom(bottom);
        mGameView.setRight((right - left));
        mGameView.setBottom((bottom - top));
    }

    /**
     * MotionEvent.transform changes ev in place, so the holder receives coordinates already scaled
     * from the touch device's range to display pixels; returning true marks every event as
     * consumed even if the game view ignores it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPassThrough) return super.dispatchTouchEvent(ev);
        ev.transform(mEventMatrix);
        mGameViewHolder.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Keys skip the activity's normal handling and go straight to the holder on the virtual
     * display; GamePresentation routes its own key events back here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mPassThrough) return super.dispatchKeyEvent(event);
        mGameViewHolder.dispatchKeyEvent(event);
        return true;
    }

    /**
     * Generic motion events are forwarded unscaled, unlike touches.
     */
    @Override
    public boolean dispatchGenericMotionEvent(@NonNull MotionEvent ev) {
        if (mPassThrough) return super.dispatchGenericMotionEvent(ev);
        mGameViewHolder.dispatchGenericMotionEvent(ev);
        return true;
    }

    /**
     * Trackball events are also forwarded without the touch scale.
     */
    @Override
    public boolean dispatchTrackballEvent(@NonNull MotionEvent ev) {
        if (mPassThrough) return super.dispatchTrackballEvent(ev);
        mGameViewHolder.dispatchTrackballEvent(ev);
        return true;
    }

    /**
     * The pause overlay is inflated before any early return, so onPause and onResume work in
     * pass-through mode too.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsPortraitOrientation = isPortrait();
        mPauseOverlay = View.inflate(this, R.layout.background, null);
        // A subclass that set mPassThrough before calling this keeps it and gets no receiver and
        // no GL thread.
        if (mPassThrough)
            return;
        // One device model family and platforms below Lollipop always pass through, and an
        // activity launched without TRANSIENT_ACTIVITY_FLAG always renders through the virtual
        // display. Only a flagged activity whose package name contains a particular substring
        // passes through; a flagged activity with any other package keeps the current value, which
        // is false here.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("LGE") && android.os.Build.MODEL.startsWith("LG-H9")) {
            mPassThrough = true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mPassThrough = true;
        } else if (!this.getIntent().getBooleanExtra(TRANSIENT_ACTIVITY_FLAG, false)) {
            mPassThrough = false;
        } else if (this.getPackageName().contains("appium")) {
            mPassThrough = true;
        }
        if (mPassThrough)
            return;
        // The receiver listens for a new encoder surface and for the recording stop; onDestroy
        // unregisters it on the GL thread.
        mBroadcastReceiver = new ActivityBroadcastReceiver();
        mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, mIntentFilter);
        // The HandlerThread becomes the single GL thread, and creating the EGL context there first
        // gives later setupOpenGL, drawFrame and release tasks the same thread as the context.
        if (mHandler == null) {
            HandlerThread localHandlerThread = new HandlerThread("com.lanravo.LanravoActivity");
            localHandlerThread.start();
            mHandler = new Handler(localHandlerThread.getLooper());
            mHandler.post(this::checkEGLCore);
        }
    }

    /**
     * Called from surfaceChanged and resetOpengl, where isWidthMax asks for landscape dimensions:
     * with metrics 1080x2400 the display is 2400x1080 when it is true and 1080x2400 when it is
     * false. mVDSurface may still be null on the first call; setupOpenGL attaches the
     * SurfaceTexture's surface later with setSurface.
     */
    private void createVirtualDisplay(boolean isWidthMax) {
        if (mVirtualDisplay != null || mPassThrough)
            return;
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        Point point = new Point();
        display.getRealSize(point);
        mWidthPixels = point.x;
        mHeightPixels = point.y;
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        // getRefreshRate returns a float that is widened to double, so the division is floating
        // point: 60 Hz gives 16666666.67, rounded to 16666667 ns.
        mDisplayFps = display.getRefreshRate();
        mRefreshPeriodNanos = Math.round(1000000000L / mDisplayFps);
        // The values taken from getRealSize above are replaced here by the metrics arranged in the
        // requested orientation.
        mPhysicalWidth = isWidthMax ? Math.max(dm.heightPixels, dm.widthPixels) : Math.min(dm.heightPixels, dm.widthPixels);
        mWidthPixels = mPhysicalWidth;
        mPhysicalHeight = isWidthMax ? Math.min(dm.heightPixels, dm.widthPixels) : Math.max(dm.heightPixels, dm.widthPixels);
        mHeightPixels = mPhysicalHeight;

        // Touch screens with motion ranges are preferred; otherwise any device reporting motion
        // ranges is used, and when none is found mEventMatrix keeps its previous scale.
        int[] devices = InputDevice.getDeviceIds();

        InputDevice device = findTouchScreenDevice(devices);
        if (device == null) {
            device = findDeviceWithMotionRanges(devices);
        }
        if (device != null) {
            InputDevice.MotionRange rangeX, rangeY;
            final InputDevice.MotionRange rangeForAxisX = device.getMotionRange(MotionEvent.AXIS_X);
            final InputDevice.MotionRange rangeForAxisY = device.getMotionRange(MotionEvent.AXIS_Y);

            // The axis with the larger range is paired with the longer screen side, so a panel
            // reporting in its native orientation still maps correctly when the display is
            // rotated.
            if (isWidthMax) {
                if (rangeForAxisX.getMax() > rangeForAxisY.getMax()) {
                    rangeX = device.getMotionRange(MotionEvent.AXIS_X);
                    rangeY = device.getMotionRange(MotionEvent.AXIS_Y);
                } else {
                    rangeX = device.getMotionRange(MotionEvent.AXIS_Y);
                    rangeY = device.getMotionRange(MotionEvent.AXIS_X);
                }
            } else {
                if (rangeForAxisY.getMax() > rangeForAxisX.getMax()) {
                    rangeX = device.getMotionRange(MotionEvent.AXIS_X);
                    rangeY = device.getMotionRange(MotionEvent.AXIS_Y);
                } else {
                    rangeX = device.getMotionRange(MotionEvent.AXIS_Y);
                    rangeY = device.getMotionRange(MotionEvent.AXIS_X);
                }
            }
            // The scale maps 0..max onto the pixel count: a range max of 4095 on a 2400-pixel side
            // gives 2400 / 4096 = 0.586, so raw 4095 becomes about 2399.4.
            float scaleX = mWidthPixels / (rangeX.getMax() + 1.0f);
            float scaleY = mHeightPixels / (rangeY.getMax() + 1.0f);
            mEventMatrix.setScale(scaleX, scaleY);
        }
        // The presentation flag lets GamePresentation target this display, and own-content-only
        // keeps other displays from being mirrored onto it.
        mVirtualDisplay = displayManager.createVirtualDisplay("lanravo", mPhysicalWidth, mPhysicalHeight, dm.densityDpi, mVDSurface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
    }

    /**
     * Returns the first device with the touchscreen source bit and a non-empty motion range list,
     * logging each rejected device.
     */
    private InputDevice findTouchScreenDevice(int[] devices) {
        InputDevice device;
        for (int id : devices) {
            device = InputDevice.getDevice(id);
            if ((device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != 0 && device.getMotionRanges() != null && !device.getMotionRanges().isEmpty()) {
                ContraUtils.log("REPLAY", "i", "InputDevice passed TouchScreen and MotionRange Test: " + device.toString());
                return device;
            }
            ContraUtils.log("REPLAY", "i", "InputDevice failed TouchScreen Test: " + device.toString());

        }
        return null;
    }

    /**
     * Fallback that ignores the source type; the first device with any motion range wins.
     */
    private InputDevice findDeviceWithMotionRanges(int[] devices) {
        InputDevice device;
        for (int id : devices) {
            device = InputDevice.getDevice(id);
            if (device.getMotionRanges() != null && !device.getMotionRanges().isEmpty()) {
                return device;
            }
        }
        return null;
    }

    /**
     * Must run before setContentViewDelegate for the overlay and analytics to start, since that
     * method reads the flag only once.
     */
    public static void setSyncMatchInProgress() {
        mIsSyncMatchInProgress = true;
    }

    /**
     * Clears the flag, hides the shared overlay if there is one and drops the SyncOverlayView
     * instance.
     */
    public static void cleanupSyncMatchState() {
        mIsSyncMatchInProgress = false;
        if (mSyncOverlayView != null) {
            mSyncOverlayView.setVisibility(View.GONE);
        }
        SyncOverlayView.clearInstance();
    }

    /**
     * Runs in both modes; removing the overlay and clearing mIsPaused lets onFrameAvailable draw
     * again.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.removeFromDecorView(this, mPauseOverlay);
        mIsPaused = false;
        if (mIsSyncMatchInProgress) {
            YojimboSyncBridge.onActivityResumed();
        }
        ContraUtils.log(TAG, "d", "RESUME");
    }

    /**
     * Synchronized on the activity, the same monitor as onFrameAvailable; the overlay is added
     * before super.onPause, and once mIsPaused is set, later frames are latched without being
     * drawn.
     */
    @Override
    protected synchronized void onPause() {
        ViewUtils.addToDecorView(this, mPauseOverlay);
        super.onPause();
        mPauseTime = System.nanoTime();
        mIsPaused = true;
        if (mIsSyncMatchInProgress) {
            YojimboSyncBridge.onActivityPaused();
        }
        ContraUtils.log(TAG, "d", "PAUSE");
    }

    /**
     * Only the time from pause to restart is added, so a pause followed by a plain resume leaves
     * the delta unchanged; restarting 3 s after a pause moves later encoder timestamps back by
     * 3,000,000,000 ns.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPassThrough)
            return;
        mPresentationTimeDelta += System.nanoTime() - mPauseTime;
    }

    /**
     * Builds the non-pass-through hierarchy: the activity shows only a FrameLayout holding the
     * SurfaceView, while the game view goes into gameViewHolder, which GamePresentation later
     * reparents onto the virtual display. mSurfaceListener is attached before the SurfaceView is
     * shown so that surfaceChanged starts the pipeline.
     */
    public void setContentViewDelegate(View baseLayout) {
        if (mPassThrough) {
            setContentViewInternal(baseLayout);
            return;
        }
        mGameView = baseLayout;
        mSurfaceViewHolder = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(mSurfaceListener);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout gameViewHolder = new FrameLayout(this);
        gameViewHolder.setLayoutParams(layoutParams);
        gameViewHolder.addView(baseLayout);
        mGameViewHolder = gameViewHolder;
        // Overlay and analytics start only when a sync match was flagged and the stored analytics
        // status is positive.
        if (mIsSyncMatchInProgress && LanravoPreferences.instance().getSyncAnalyticsStatus() > 0) {
            mSyncOverlayView = SyncOverlayView.getInstance(this, gameViewHolder);
            YojimboSyncBridge.startAnalytics();
        }
        mSurfaceViewHolder.addView(mSurfaceView);
        setContentViewInternal(mSurfaceViewHolder);
        // From here on, layout changes of the surface view resize the game holder through
        // onLayoutChange.
        mSurfaceView.addOnLayoutChangeListener(this);
        GameUtils.gameIsReady();
    }

    /**
     * The layout is inflated with no parent so it can be wrapped in the holder.
     */
    public void setContentViewDelegate(int layoutResID) {

        if (mPassThrough) {
            setContentViewInternal(layoutResID);
            return;
        }
        setContentViewDelegate(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * Goes straight to the base class and skips the override below that reattaches views.
     */
    public void setContentViewInternal(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Creates a context only when none exists, so repeated calls from onCreate's post and from
     * setupOpenGL share one; the recordable flag asks for a config that encoder window surfaces
     * can also use.
     */
    private void checkEGLCore() {
        if (mEglCore == null) {
            mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        }
    }

    /**
     * The Presentation is dismissed here on the UI thread, and GL objects are released by a task
     * on the GL thread because they belong to the context created there.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPassThrough)
            return;
        if (mGamePresentation != null) {
            mGamePresentation.dismiss();
            mGamePresentation = null;
        }
        mGameViewHolder = null;
        mSurfaceView = null;

        // The release task is skipped when the package name contains the same substring that
        // onCreate checks.
        if (mHandler != null && !this.getPackageName().contains("appium")) {
            Handler handler = mHandler;
            if (handler != null)
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOutputGLSurface != null) {
                            mOutputGLSurface.release();
                            mOutputGLSurface = null;
                        }
                        if (mVirtualDisplay != null) {
                            mVirtualDisplay.release();
                        }
                        LocalBroadcastManager.getInstance(LanravoBaseCordovaActivity.this).unregisterReceiver(mBroadcastReceiver);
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
                        // Quitting the looper ends the GL thread, so tasks posted after this one
                        // do not run.
                        mHandler.getLooper().quit();
                    }
                });
        }
    }

    /**
     * Runs on the GL thread and does nothing once surfaceDestroyed has cleared mIsDrawing. Each
     * part is created only while its field is null, so a failed step is logged, left null and
     * retried on the next call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupOpenGL(Surface surface) {
        if (!mIsDrawing)
            return;
        checkEGLCore();

        if (mOutputGLSurface == null) {
            try {
                // Making the output surface current gives the texture and program creation below a
                // current context.
                mOutputGLSurface = new WindowSurface(mEglCore, surface, false);
                mOutputGLSurface.makeCurrent();
            } catch (RuntimeException e) {
                ContraUtils.log(TAG, "i", "instantiating mOutputGLSurface failed");
            }
        }
        if (mFullFrameBlit == null) {
            try {
                mFullFrameBlit = new FullFrameRect(
                        new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                // The external texture receives the virtual display's frames, and frame callbacks
                // go to mHandler so onFrameAvailable runs on this thread.
                mTextureId = mFullFrameBlit.createTextureObject();
                mVDSurfaceTexture = new SurfaceTexture(mTextureId);
                mVDSurfaceTexture.setDefaultBufferSize(mWidthPixels, mPhysicalHeight);
                mVDSurfaceTexture.setOnFrameAvailableListener(LanravoBaseCordovaActivity.this, mHandler);
                mVDSurface = new Surface(mVDSurfaceTexture);
                // Attaches the new surface when the display was created before this surface
                // existed.
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.setSurface(mVDSurface);
                }

            } catch (RuntimeException e) {
                ContraUtils.log(TAG, "i", "instantiating mFullFrameBlit failed");
            }
        }
        // A recording surface that arrived before the EGL context existed is picked up here.
        if (mRecordingSurface != null) {
            mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
            mRecordingSurface = null;
            mIsRecording = true;
        }
    }

    /**
     * Called from drawFrame on the GL thread when a GL call throws. Tears down the encoder
     * surface, EGL context and virtual display, then rebuilds the display as landscape when
     * mHeightPixels < mWidthPixels and sets up GL again. A Presentation for the new display is
     * created on the UI thread, and the game view gets focus again.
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
        mOutputGLSurface = null;
        mFullFrameBlit = null;
        mRecordingSurface = null;
        ContraUtils.log("REPLAY", "i", "createVirtualDisplay: resetOpenGl: mHeightPixels: " + mHeightPixels + " mWidthPixels: " + mWidthPixels);
        createVirtualDisplay(mHeightPixels < mWidthPixels);
        setupOpenGL(mSurfaceView.getHolder().getSurface());

        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                Display display = mVirtualDisplay.getDisplay();
                mGamePresentation = new GamePresentation(LanravoBaseCordovaActivity.this, display);
                mGamePresentation.show();
                mGameView.requestFocus();
            }
        });
    }

    /**
     * Called on the GL thread for each virtual display frame. While paused or without an output
     * surface the frame is still latched with updateTexImage, so the queued buffer is consumed and
     * later frames can follow.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (!mIsDrawing || mIsPaused) {
            surfaceTexture.updateTexImage();
            return;
        }
        drawFrame(surfaceTexture);
    }

    /**
     * Blits the latest frame to the SurfaceView at full width and the view's height, then, while
     * recording, draws the same texture and transform into the encoder surface at the video size.
     * Below 48 fps every frame is encoded; at 90 Hz only frames with an odd mFrameNum (1, 3, 5)
     * are, giving 45 per second. Any RuntimeException from the GL calls triggers resetOpengl.
     */
    private void drawFrame(@NonNull SurfaceTexture st) {
        int viewHeight = mSurfaceView.getHeight();
        try {
            mOutputGLSurface.makeCurrent();
            st.updateTexImage();
            st.getTransformMatrix(mTempMatrix);
            GLES20.glViewport(0, 0, mWidthPixels, viewHeight);
            mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
            // The screen output keeps the SurfaceTexture timestamp unchanged.
            mOutputGLSurface.setPresentationTime(st.getTimestamp());
            if (!mOutputGLSurface.swapBuffers()) {
                GlUtil.checkGlError("swapBuffers");
            }
            // On high refresh rate displays only every other frame goes to the encoder
            if (mIsRecording && (mDisplayFps < 48 || (mFrameNum & 1) != 0) && mEncoderGLSurface != null && !RtpSocket.isThrottled()) {
                mEncoderGLSurface.makeCurrent();
                // Clearing to black first fills any area outside the video viewport.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
                mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
                // Paused time is removed: a timestamp of 10 s with a 3 s delta is recorded as 7 s.
                mEncoderGLSurface.setPresentationTime(st.getTimestamp() - mPresentationTimeDelta);
                if (!mEncoderGLSurface.swapBuffers()) {
                    GlUtil.checkGlError("swapBuffers");
                }
            }
            mFrameNum++;

        } catch (RuntimeException e) {
            resetOpengl();
        }
    }

    /**
     * Draws a scissored red bar when frameNum >> 29 is not a multiple of 4; in GL's bottom-left
     * coordinates the bar starts size / 2 from the left edge and spans from 1.5 * size to 0.5 *
     * size below the top.
     */
    private static void drawExtra(long frameNum, int width, int size, int height) {
        long t = frameNum >> 29;
        if (t % 4 != 0) {
            GLES20.glClearColor(0.78f, 0.0f, 0.0f, 1.0f);
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(size / 2, height - (int) (size * 1.5), width, size);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }

    /**
     * Detaches mContentView from its current parent and sets it as the content again; it relies on
     * the view still having a ViewGroup parent.
     */
    private void postSetContentView() {
        ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        super.setContentView(mContentView);
    }

    /**
     * Records the view, sets it at once and posts the reattach to the calling thread's looper, so
     * the reattach runs after the current message has been handled.
     */
    @Override
    public void setContentView(final View view) {
        if (mPassThrough) {
            super.setContentView(view);
            return;
        }
        mContentView = view;
        super.setContentView(view);

        mContentView.invalidate();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postSetContentView();
            }
        }, 0);

    }

    /**
     * In non-pass-through mode the layout params are dropped and the view is set as in the
     * single-argument form.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (mPassThrough) {
            super.setContentView(view, layoutParams);
            return;
        }
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (mPassThrough) {
            super.setContentView(layoutResID);
            return;
        }
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public View findViewByIdInternal(int id) {
        return super.findViewById(id);
    }
    /*
        -------------------------------------------------------------
        -                       internal apis                       -
        -------------------------------------------------------------
    */

    private boolean isPortrait() {
        // Any requested orientation other than the four landscape constants counts as portrait,
        // unspecified included.
        final int orientation = this.getRequestedOrientation();
        return orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
                orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE &&
                orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE &&
                orientation != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    /*
        -------------------------------------------------------------
        -                     static interfaces                     -
        -------------------------------------------------------------
     */

    public static boolean isPortraitOrientation() {
        // Static, so it reports the orientation of the most recently created instance.
        return sIsPortraitOrientation;
    }

    public void setContentViewInternal(final View baseLayout) {
        super.setContentView(baseLayout);
    }

    /**
     * Drives the GL pipeline from the SurfaceView lifecycle; surfaceCreated does nothing, so setup
     * starts at the first surfaceChanged.
     */
    class SurfaceListener implements SurfaceHolder.Callback {

        public SurfaceListener() {
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void surfaceCreated(@NonNull final SurfaceHolder holder) {
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void surfaceChanged(@NonNull final SurfaceHolder holder, int format, final int width, final int height) {
            if (mPassThrough)
                return;
            // mIsDrawing must be set before the posted setupOpenGL runs, because that method
            // returns early otherwise.
            mIsDrawing = true;
            mHeightPixels = height;
            ContraUtils.log("REPLAY", "i", "Surface Changed: width: " + width + " height: " + height);
            // The orientation comes from this surface's shape, and the display is built only once;
            // later size changes only update mHeightPixels.
            if (mVirtualDisplay == null) {
                ContraUtils.log("REPLAY", "i", "Surface Changed, create display");
                createVirtualDisplay(width > height);
            }
            int[] viewLocation = new int[2];
            mSurfaceView.getLocationInWindow(viewLocation);
            // Aligns the holder's top with the SurfaceView's vertical position in the window.
            mGameViewHolder.setTop(viewLocation[1]);
            // GL setup runs on the GL thread, and then the Presentation is created back on the UI
            // thread, only if none exists yet and the virtual display has a Display.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupOpenGL(holder.getSurface());
                    mSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGamePresentation == null && mVirtualDisplay.getDisplay() != null) {
                                mGamePresentation = new GamePresentation(LanravoBaseCordovaActivity.this, mVirtualDisplay.getDisplay());
                                mGamePresentation.show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            if (mPassThrough)
                return;
            // Clearing the flag at once makes onFrameAvailable only latch frames; the output
            // surface is released later on the GL thread.
            mIsDrawing = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOutputGLSurface != null) {
                        mOutputGLSurface.release();
                        mOutputGLSurface = null;
                    }
                }
            });
        }
    }

    /**
     * Registered through LocalBroadcastManager, and it moves GL work to mHandler.
     */
    private class ActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The surface is kept in mRecordingSurface so setupOpenGL can adopt it
                            // if the EGL context does not exist yet.
                            mRecordingSurface = intent.getParcelableExtra("surface");
                            Point point = intent.getParcelableExtra("surface_size");
                            // The video height keeps the SurfaceView's aspect ratio and is rounded
                            // to a multiple of 16: width 720 with a 1080x2340 view gives 1560, and
                            // 1560 / 16 = 97.5 rounds to 98, so the height is 1568.
                            point.y = (int) ((double) point.x * mSurfaceView.getHeight() / mSurfaceView.getWidth());
                            point.y = ((int) Math.round(point.y / 16.0)) * 16;
                            mVideoWidth = point.x;
                            mVideoHeight = point.y;
                            if (mEglCore != null) {
                                mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
                                mRecordingSurface = null;
                                mIsRecording = true;
                            }
                        } catch (RuntimeException e) {
                            ContraUtils.log(TAG, "e", e, "starting a replay recording");
                        }
                    }

                });
            } else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
                // A stop while not recording is ignored.
                if (!mIsRecording) {
                    return;
                }
                // Clearing the flag before posting stops drawFrame from encoding before the
                // surface is released on the GL thread.
                mIsRecording = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Holds the activity monitor, the same one as onFrameAvailable and
                        // onPause; both timing fields are reset so the next recording starts
                        // without a pause offset.
                        synchronized (LanravoBaseCordovaActivity.this) {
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

    /**
     * Presentation shown on the virtual display; it hosts mGameViewHolder so the game draws there,
     * and hands key events back to the activity, which forwards them to the holder.
     */
    private class GamePresentation extends Presentation {

        public GamePresentation(Context context, Display display) {
            super(context, display);
        }

        /**
         * Returning true keeps the dialog from handling keys itself.
         */
        @Override
        public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
            LanravoBaseCordovaActivity.this.dispatchKeyEvent(event);
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseCordovaActivity.this.onKeyDown(keyCode, event);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseCordovaActivity.this.onKeyUp(keyCode, event);
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // A view can have only one parent, so the holder is removed from wherever it sits
            // before it becomes this dialog's content.
            ViewParent parent = mGameViewHolder.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mGameViewHolder);
            }
            this.setContentView(mGameViewHolder);
            // The holder is sized to the SurfaceView, so the game lays out at the size its frames
            // are shown.
            mGameViewHolder.setTop(0);
            mGameViewHolder.setBottom(mSurfaceView.getHeight());
            mGameViewHolder.setRight(mSurfaceView.getWidth());
            // Not cancelable, so the Back key cannot dismiss the dialog.
            setCancelable(false);
        }
    }
}
