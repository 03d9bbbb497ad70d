/*
 * Shows a game's view on an off-screen presentation display and copies each frame of that display
 * to a visible SurfaceView, optionally also to a video encoder surface. On a suitable device the
 * content view set by the game is moved into a Presentation shown on a VirtualDisplay whose
 * Surface is backed by a SurfaceTexture. A dedicated HandlerThread owns the EGL context, receives
 * frame-available callbacks and blits every latched frame to the window surface and, while
 * recording, to the encoder surface. Input reaching the activity is forwarded to the game view
 * holder, with touch coordinates scaled by a matrix derived from the input device's motion ranges.
 * When pass-through is chosen in onCreate, nearly every override defers to the plain
 * NativeActivity behaviour instead.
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
import android.view.LayoutInflater;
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

/**
 * Implements the frame listener so the virtual display's SurfaceTexture can call back on the
 * render thread, and the layout listener so the game view follows the SurfaceView's bounds.
 */
public class LanravoBaseNativeActivity extends NativeActivity implements SurfaceTexture.OnFrameAvailableListener, View.OnLayoutChangeListener {
    private static final String TAG = "LanravoActivity";
    private static final String TAG_REPLAY = "REPLAY";
    private static final String REPLAY_NEW_RECORDING_SURFACE = "com.lanravo.replay.recording.new_recording_surface";
    private static final String REPLAY_STOP_RECORDING_SERVICE = "com.lanravo.replay.recording.stop_recording_service";
    private static final String SURFACE = "surface";
    private static final String SURFACE_SIZE = "surface_size";
    public static final String TRANSIENT_ACTIVITY_FLAG = "com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG";
    public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
    public static final String EXIT_MATCH_INTENT_EXTRA = "com.lanravo.sdk.EXIT_MATCH";
    public static final String RECORD_REPLAY_ENABLED = "com.lanravo.sdk.RECORD_REPLAY_ENABLED";

    static NativeActivity dummy;

    private EglCore mEglCore;
    private VirtualDisplay mVirtualDisplay;
    private WindowSurface mOutputGLSurface;
    private IntentFilter mIntentFilter;
    private WindowSurface mEncoderGLSurface;
    /**
     * Written on the render thread and by the broadcast receiver on the main thread, and read in
     * drawFrame, so volatile keeps each thread seeing the latest value.
     */
    private volatile boolean mIsRecording;
    private volatile boolean mIsDrawing;
    private Handler mHandler;
    private Surface mRecordingSurface;
    private Surface mVDSurface;
    private SurfaceTexture mVDSurfaceTexture;
    private ActivityBroadcastReceiver mBroadcastReceiver;
    private boolean mIsPaused;
    private GamePresentation mGamePresentation;
    private int mHeightPixels;
    private int mWidthPixels;
    private int mPhysicalHeight;
    private int mPhysicalWidth;
    private int mTextureId;
    private FullFrameRect mFullFrameBlit;
    private long mFrameNum; // how many frames we have drawn
    private long mRefreshPeriodNanos;
    private long mPauseTime;
    /**
     * Total nanoseconds spent between onPause and onRestart while recording, subtracted from
     * encoder timestamps so the video has no gap for the time away; reset to zero when recording
     * stops.
     */
    private long mPresentationTimeDelta;
    private int mVideoWidth;
    private int mVideoHeight;
    private double mDisplayFps;
    private ViewGroup mSurfaceViewHolder;
    private SurfaceView mSurfaceView;
    private ViewGroup mGameViewHolder;
    private View mGameView;
    /**
     * Scale-only matrix applied to every touch event before forwarding; it stays the identity
     * until createVirtualDisplay finds an input device with motion ranges.
     */
    private Matrix mEventMatrix = new Matrix();
    private View mContentView;
    private View mPauseOverlay;
    /**
     * When true, the activity behaves as a plain NativeActivity: no virtual display, no render
     * thread and no event redirection; decided once in onCreate.
     */
    protected boolean mPassThrough = false;

    /**
     * Static, so the sync-match flag and overlay outlive a single activity instance and can be set
     * before the activity is created.
     */
    private static boolean mIsSyncMatchInProgress;
    private static View mSyncOverlayView;
    private static boolean sIsPortraitOrientation;

    /**
     * Reused each frame to receive the SurfaceTexture transform, avoiding an allocation per frame.
     */
    private final float[] mTempMatrix = new float[16];
    private SurfaceListener mSurfaceListener = new SurfaceListener();

    protected LanravoBaseNativeActivity() {}

    /**
     * Reacts to the visible SurfaceView's lifecycle: on a size change it creates the virtual
     * display and the GL output, and on destruction it releases the window surface on the render
     * thread.
     */
    class SurfaceListener implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {}

        /**
         * Runs on the main thread; the GL setup is posted to the render thread and the
         * Presentation is then posted back to the main thread, so the GL surfaces exist before the
         * game's view is shown.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            if (mPassThrough) {
                return;
            }
            // Set before posting so setupOpenGL, which returns early while this is false, does its
            // work.
            mIsDrawing = true;
            mHeightPixels = height;
            ContraUtils.log(TAG_REPLAY, "i", "Surface Changed: width: " + width + " height: " + height);
            if (mVirtualDisplay == null) {
                ContraUtils.log(TAG_REPLAY, "i", "Surface Changed, create display");
                // Orientation comes from the new surface size, for example 2340 by 1080 gives
                // landscape; the display is created only once, and mVDSurface may still be null
                // here until setupOpenGL attaches it with setSurface.
                final boolean landscape = width > height;
                createVirtualDisplay(landscape);
            }

            // Aligns the top of the game view holder with the SurfaceView's y position in the
            // window.
            final int[] output = new int[2];
            mSurfaceView.getLocationInWindow(output);
            mGameViewHolder.setTop(output[1]);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupOpenGL(holder.getSurface());
                    // Creating and showing a Presentation is UI work, so it goes back to the main
                    // thread through the SurfaceView's queue.
                    mSurfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            // This will only create the presentation once
                            if (mGamePresentation == null && mVirtualDisplay.getDisplay() != null) {
                                mGamePresentation = new GamePresentation(LanravoBaseNativeActivity.this, mVirtualDisplay.getDisplay());
                                mGamePresentation.show();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Clears the drawing flag at once so onFrameAvailable stops drawing, then releases the
         * window surface on the render thread that owns the EGL context.
         */
        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            if (mPassThrough) {
                return;
            }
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
     * Registered on the SurfaceView; copies its vertical bounds to the game view holder and sizes
     * the game view to the same width and height, for example left 0, right 1080 gives a width of
     * 1080.
     */
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        mGameViewHolder.setTop(top);
        mGameViewHolder.setBottom(bottom);

        mGameView.setRight(right - left);
        mGameView.setBottom(bottom - top);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPassThrough) {
            return super.dispatchTouchEvent(ev);
        }
        // Touch coordinates are scaled in place by mEventMatrix, then the event goes to the game
        // view holder; returning true marks it consumed whatever the holder does with it.
        ev.transform(mEventMatrix);
        mGameViewHolder.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (mPassThrough) {
            return super.dispatchKeyEvent(ev);
        }
        // Key events bypass the activity's own handling and go straight to the game view holder;
        // the three input dispatchers here follow the same pattern.
        mGameViewHolder.dispatchKeyEvent(ev);
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (mPassThrough) {
            return super.dispatchGenericMotionEvent(ev);
        }
        mGameViewHolder.dispatchGenericMotionEvent(ev);
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        if (mPassThrough) {
            return super.dispatchTrackballEvent(ev);
        }
        mGameViewHolder.dispatchTrackballEvent(ev);
        return true;
    }


    /**
     * Decides between pass-through and the virtual display path, then starts the render thread and
     * registers for recording broadcasts; later code relies on mHandler being set only when
     * pass-through is false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once here and read by the static isPortraitOrientation, so it reflects the
        // orientation requested when the last instance was created.
        sIsPortraitOrientation = isPortrait();

        // Inflated even in pass-through mode because onPause and onResume add and remove it in
        // every mode.
        mPauseOverlay = View.inflate(this, R.layout.background, null);

        if (mPassThrough) {
            return;
        }

        // Pass through on LG-H9 devices, before Lollipop, and for transient activities under appium
        boolean passThrough = true;
        // Empty branches keep passThrough true: an LG-H9 model or a pre-Lollipop device stays in
        // pass-through, a non-transient activity switches it off, and a transient one switches it
        // off unless the package name contains the marker string.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("LGE") && android.os.Build.MODEL.startsWith("LG-H9")) {
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        } else if (!getIntent().getBooleanExtra(TRANSIENT_ACTIVITY_FLAG, false)) {
            passThrough = false;
        } else if (getPackageName().contains("appium")) {
        } else {
            passThrough = false;
        }

        mPassThrough = passThrough;

        if (mPassThrough) {
            return;
        }


        mBroadcastReceiver = new ActivityBroadcastReceiver();
        // Both recording actions are delivered through LocalBroadcastManager, so only broadcasts
        // from within this app reach the receiver.
        mIntentFilter = new IntentFilter(REPLAY_NEW_RECORDING_SURFACE);
        mIntentFilter.addAction(REPLAY_STOP_RECORDING_SERVICE);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mBroadcastReceiver, mIntentFilter);

        // The render thread is created once; its first task creates the EGL context so later
        // posted GL work finds it ready.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("com.lanravo.LanravoActivity");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkEGLCore();
                }
            });
        }

    }

    /**
     * Computes pixel sizes, refresh period and the touch scale, then creates a presentation-only
     * virtual display that shows only its own content; it does nothing in pass-through mode or
     * when a display already exists.
     */
    private void createVirtualDisplay(boolean landscape) {
        if (mVirtualDisplay == null && !mPassThrough) {
            DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            Display defaultDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);

            Point size = new Point();
            defaultDisplay.getRealSize(size);
            mWidthPixels = size.x;
            mHeightPixels = size.y;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);
            mDisplayFps = defaultDisplay.getRefreshRate();
            // Integer nanoseconds per second over the refresh rate in Hz, for example 60 Hz gives
            // 16666666.67 rounded to 16666667.
            mRefreshPeriodNanos = Math.round(1000000000 / mDisplayFps);

            // TODO this will need to take into account hardware resolution and take into account issues if the device is held differently
            if (landscape) {
                // Picks the longer screen side as width in landscape and the shorter in portrait,
                // for example metrics of 1080 by 2340 give 2340 by 1080 in landscape and 1080 by
                // 2340 in portrait.
                mPhysicalWidth = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
            } else {
                mPhysicalWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
            }
            mWidthPixels = mPhysicalWidth;
            if (landscape) {
                mPhysicalHeight = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
            } else {
                mPhysicalHeight = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
            }

            mHeightPixels = mPhysicalHeight;
            // The device whose ranges set the touch scale is the first touchscreen found, else the
            // first device with any motion range; with neither, the scale stays unchanged.
            int deviceIds[] = InputDevice.getDeviceIds();

            InputDevice inputDevice;
            inputDevice = findTouchScreenDevice(deviceIds);
            if (inputDevice == null) { //If no device that is designated as a touch screen, get the first with motion ranges, nominally Gamepad or keyboard.
                inputDevice = findDeviceWithMotionRanges(deviceIds);
            }
            if (inputDevice != null) {

                InputDevice.MotionRange xMotionRange;
                InputDevice.MotionRange yMotionRange;

                // Treats the larger-ranged axis as the long side: in landscape the larger axis
                // maps to x, in portrait to y, so a panel that reports its axes rotated is still
                // matched correctly.
                if (landscape) {
                    if (inputDevice.getMotionRange(MotionEvent.AXIS_X).getMax() > inputDevice.getMotionRange(MotionEvent.AXIS_Y).getMax()) {
                        xMotionRange = inputDevice.getMotionRange(MotionEvent.AXIS_X);
                        yMotionRange = inputDevice.getMotionRange(MotionEvent.AXIS_Y);
                    } else {
                        xMotionRange = inputDevice.getMotionRange(MotionEvent.AXIS_Y);
                        yMotionRange = inputDevice.getMotionRange(MotionEvent.AXIS_X);
                    }
                } else {
                    if (inputDevice.getMotionRange(MotionEvent.AXIS_Y).getMax() > inputDevice.getMotionRange(MotionEvent.AXIS_X).getMax()) {
                        xMotionRange = inputDevice.getMotionRange(MotionEvent.AXIS_X);
                        yMotionRange = inputDevice.getMotionRange(MotionEvent.AXIS_Y);
                    } else {
                        xMotionRange = inputDevice.getMotionRange(MotionEvent.AXIS_Y);
                        yMotionRange = inputDevice.getMotionRange(MotionEvent.AXIS_X);
                    }
                }

                // Float division maps a raw range onto pixels, for example width 1080 with an x
                // max of 1079 gives 1.0, while an x max of 4095 gives 1080 over 4096, about 0.264.
                float xScale = mWidthPixels / (xMotionRange.getMax() + 1);
                float yScale = mHeightPixels / (yMotionRange.getMax() + 1);
                mEventMatrix.setScale(xScale, yScale);
            }

            // The display renders into mVDSurface, whose SurfaceTexture feeds onFrameAvailable;
            // the presentation flag lets a Presentation be shown on it.
            mVirtualDisplay = displayManager.createVirtualDisplay("lanravo", mPhysicalWidth, mPhysicalHeight, displayMetrics.densityDpi, mVDSurface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
        }
    }


    /**
     * Returns the first device that is a touchscreen source and has at least one motion range,
     * logging each one that does not qualify; null when none does.
     */
    private InputDevice findTouchScreenDevice(int[] deviceIds){
        InputDevice device = null;
        for (int deviceId : deviceIds) {
            device = InputDevice.getDevice(deviceId);
            if ((device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != 0 && device.getMotionRanges() != null && !device.getMotionRanges().isEmpty()){
                ContraUtils.log(TAG_REPLAY, "i", "InputDevice passed TouchScreen and MotionRange Test: " + device.toString());
                return device;
            }

            ContraUtils.log(TAG_REPLAY, "i", "InputDevice failed TouchScreen Test: " + device.toString());

        }
        return null;
    }


    /**
     * Fallback search returning the first device with any motion range at all, regardless of its
     * source type.
     */
    private InputDevice findDeviceWithMotionRanges(int[] deviceIds){
        InputDevice device;
        for (int deviceId : deviceIds) {
            device = InputDevice.getDevice(deviceId);
            if (device.getMotionRanges() != null && !device.getMotionRanges().isEmpty()) {
                return device;
            }
        }
        return null;
    }

    /**
     * Must be called before setContentViewDelegate for the sync overlay and analytics to start
     * there, and before the lifecycle callbacks for pause and resume to reach YojimboSyncBridge.
     */
    public static void setSyncMatchInProgress() {
        mIsSyncMatchInProgress = true;
    }

    /**
     * Clears the static sync state, hides the overlay if one was created and drops the overlay
     * singleton.
     */
    public static void cleanupSyncMatchState() {
        mIsSyncMatchInProgress = false;
        if (mSyncOverlayView != null) {
            mSyncOverlayView.setVisibility(View.GONE);
        }
        SyncOverlayView.clearInstance();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();

        // Removes the overlay that onPause placed over the decor view.
        ViewUtils.removeFromDecorView(this, mPauseOverlay);

        mIsPaused = false;

        if (mIsSyncMatchInProgress) {
            YojimboSyncBridge.onActivityResumed();
        }

        ContraUtils.log(TAG,"d","RESUME");
    }

    /**
     * Synchronized on the activity, like onFrameAvailable, so the pause time and paused flag are
     * not changed in the middle of a frame draw.
     */
    @Override
    protected synchronized void onPause() {

        // Added before super.onPause, so the overlay already covers the window when the activity
        // is paused.
        ViewUtils.addToDecorView(this, mPauseOverlay);
        super.onPause();

        mPauseTime = System.nanoTime();
        mIsPaused = true;

        if (mIsSyncMatchInProgress) {
            YojimboSyncBridge.onActivityPaused();
        }
        ContraUtils.log(TAG,"d","PAUSE");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onRestart() {
        super.onRestart();

        if (mPassThrough) {
            return;
        }

        // Adds this pause's length to the running offset, for example a 2-second pause adds
        // 2000000000 ns, which drawFrame subtracts from encoder timestamps.
        mPresentationTimeDelta = mPresentationTimeDelta + (System.nanoTime() - mPauseTime);

    }

    /**
     * Entry point for the game's content: instead of showing the view directly it wraps it in a
     * holder for the presentation and shows an empty SurfaceView in its place, which receives the
     * mirrored frames.
     */
    public void setContentViewDelegate(View view) {
        if (mPassThrough) {
            setContentViewInternal(view);
            return;
        }
        mGameView = view;

        // The SurfaceView is the visible target; the game view holder is shown later on the
        // virtual display by GamePresentation.onCreate.
        mSurfaceViewHolder = new FrameLayout(this);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(mSurfaceListener);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(params);

        frameLayout.addView(view);
        mGameViewHolder = frameLayout;

        // The overlay is attached to the game view holder, so it appears inside the mirrored
        // frames, and only when the stored analytics status is positive.
        if (mIsSyncMatchInProgress) {
            if (LanravoPreferences.instance().getSyncAnalyticsStatus() > 0) {
                mSyncOverlayView = SyncOverlayView.getInstance(this, frameLayout);
                YojimboSyncBridge.startAnalytics();
            }
        }

        mSurfaceViewHolder.addView(mSurfaceView);
        // The layout listener is added after the SurfaceView is in the hierarchy so its bounds are
        // copied on every layout that follows.
        setContentViewInternal(mSurfaceViewHolder);
        mSurfaceView.addOnLayoutChangeListener(this);
        GameUtils.gameIsReady();
    }

    /**
     * Inflates with a null parent so the root view can be wrapped by the view overload without
     * already belonging to another parent.
     */
    public void setContentViewDelegate(int layoutResID) {
        if (mPassThrough) {
            setContentViewInternal(layoutResID);
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(layoutResID, null);
        setContentViewDelegate(view);
    }

    public void setContentViewInternal(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Runs on the render thread; the recordable flag asks for an EGL config that encoder input
     * surfaces can use.
     */
    private void checkEGLCore() {
        if (mEglCore == null) {
            mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        }
    }

    /**
     * Dismisses the presentation on the main thread, then posts the release of all GL and display
     * resources to the render thread that created them and stops its looper last.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPassThrough) {
            return;
        }

        if (mGamePresentation != null) {
            mGamePresentation.dismiss();
            mGamePresentation = null;
        }

        mGameViewHolder = null;
        mSurfaceView = null;

        // when running under appium something may not have been set up, so don't access
        // any null references
        if (mHandler == null && getPackageName().contains("appium")) {
            return;
        }

        if (mHandler != null) {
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
                    // unregister the receiver
                    LocalBroadcastManager.getInstance(LanravoBaseNativeActivity.this).unregisterReceiver(mBroadcastReceiver);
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

                    // Quitting the looper ends the render thread, so this must be the last task;
                    // work posted after it is not run.
                    mHandler.getLooper().quit();
                }
            });
        }
    }

    /**
     * Runs on the render thread; it is idempotent, creating only what is missing, so repeated
     * surfaceChanged calls and resetOpengl can call it again.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupOpenGL(Surface surface) {
        // Returns when the visible surface is gone, since a window surface cannot be built without
        // it.
        if (!mIsDrawing) {
            return;
        }

        checkEGLCore();

        // this may be called again when the surfaceView is changed, so only create what is missing
        if (mOutputGLSurface == null) {
            try {
                mOutputGLSurface = new WindowSurface(mEglCore, surface, false);
                mOutputGLSurface.makeCurrent();
            } catch (java.lang.RuntimeException e) {
                ContraUtils.log(TAG, "i", "instantiating mOutputGLSurface failed");
            }
        }
        // The external-texture program, its texture, the SurfaceTexture and the virtual display's
        // Surface are created together, and the Surface is then attached to a display that may
        // have been created without one.
        if (mFullFrameBlit == null) {
            try {
                mFullFrameBlit = new FullFrameRect(
                        new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                mTextureId = mFullFrameBlit.createTextureObject();
                mVDSurfaceTexture = new SurfaceTexture(mTextureId);
                mVDSurfaceTexture.setDefaultBufferSize(mWidthPixels, mPhysicalHeight);
                // Passing mHandler makes frame callbacks arrive on the render thread, where the
                // EGL context is current.
                mVDSurfaceTexture.setOnFrameAvailableListener(this, mHandler);

                mVDSurface = new Surface(mVDSurfaceTexture);

                if (mVirtualDisplay != null) {
                    mVirtualDisplay.setSurface(mVDSurface);
                }
            } catch (java.lang.RuntimeException e) {
                ContraUtils.log(TAG, "i", "instantiating mFullFrameBlit failed");
            }
        }

        // A recording surface that arrived before the EGL context existed is wrapped here instead
        // of in the receiver.
        if (mRecordingSurface != null) {
            mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
            mRecordingSurface = null;
            mIsRecording = true;
        }
    }

    /**
     * Recovery path after a GL failure in drawFrame: releases the EGL context and virtual display,
     * drops the GL objects, then rebuilds them and shows a new presentation on the main thread.
     */
    private void resetOpengl() {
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
        mIsRecording = false;
        mEncoderGLSurface = null;
        ContraUtils.log(TAG_REPLAY, "i", "createVirtualDisplay: resetOpenGl: " + "mHeightPixels: " + mHeightPixels + " mWidthPixels: " + mWidthPixels);
        // The orientation is taken from the current pixel sizes, for example width 2340 and height
        // 1080 rebuild a landscape display.
        createVirtualDisplay(mHeightPixels < mWidthPixels);
        setupOpenGL(mSurfaceView.getHolder().getSurface());
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                Display presentDisplay = mVirtualDisplay.getDisplay();
                mGamePresentation = new GamePresentation(LanravoBaseNativeActivity.this, presentDisplay);
                mGamePresentation.show();
                // Gives the game view focus again after the new presentation is shown so key input
                // reaches it.
                mGameView.requestFocus();
            }
        });
    }

    /**
     * Called on the render thread; while hidden or paused the frame is still latched with
     * updateTexImage so the virtual display can keep producing frames, but nothing is drawn.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (!mIsDrawing || mIsPaused) {
            surfaceTexture.updateTexImage();
        } else {
            drawFrame(surfaceTexture);
        }
    }

    private void drawFrame(SurfaceTexture surfaceTexture) {
        // The viewport height follows the SurfaceView's current height while the width comes from
        // the virtual display's width.
        int height = mSurfaceView.getHeight();

        try {
            // Latch the next frame from the virtual display.
            mOutputGLSurface.makeCurrent();

            // Must run with the output surface current, because it updates the external texture
            // bound in this context.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(mTempMatrix);

            // Draw frame to our output surface.
            GLES20.glViewport(0, 0, mWidthPixels, height);
            mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
            mOutputGLSurface.setPresentationTime(surfaceTexture.getTimestamp());

            if (!mOutputGLSurface.swapBuffers()) {
                // Failed to swap buffers -- assume the surface went away.
                GlUtil.checkGlError("swapBuffers");
            }

            // Below 48 Hz every frame is encoded; at 48 Hz and above only odd-numbered frames are,
            // so a 120 Hz display yields about 60 encoded frames per second.
            if (mIsRecording) {
                // Send it to the video encoder; on high refresh rate displays only every other frame.
                if (mDisplayFps < 48.0 || (mFrameNum & 1) != 0) {
                    if (mEncoderGLSurface != null) {
                        // While the RTP socket reports throttling, encoder frames are skipped but
                        // the screen is still drawn.
                        if (!RtpSocket.isThrottled()) {
                            mEncoderGLSurface.makeCurrent();
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
                            mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);
                            // The shift keeps encoder timestamps continuous across pauses, for
                            // example a frame at 10 s after a 2-second pause is stamped 8 s.
                            mEncoderGLSurface.setPresentationTime(surfaceTexture.getTimestamp() - mPresentationTimeDelta);
                            if (!mEncoderGLSurface.swapBuffers()) {
                                // Failed to swap buffers -- assume the surface went away.
                                GlUtil.checkGlError("swapBuffers");
                            }
                        }
                    }
                }
            }
            // Counted whether or not a frame went to the encoder, which keeps the odd and even
            // alternation above regular.
            mFrameNum++;

        } catch (java.lang.RuntimeException e) {
            // Any runtime failure during drawing rebuilds the whole GL and display pipeline on
            // this thread.
            resetOpengl();
        }
    }

    private static void drawExtra(long frameNum, int width, int height, int top) {
        // We "draw" with the scissor rect and clear calls.  Note this uses window coordinates.
        if (((frameNum >> 29) % 4) == 0) {
            return;
        }
        GLES20.glClearColor(.78f, 0.0f, .0f, 1.0f);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(height / 2, top - (int) (height * 1.5), width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * Dialog shown on the virtual display that hosts the game view holder; its key callbacks are
     * routed back through the activity so pass-through and forwarding rules still apply.
     */
    private class GamePresentation extends Presentation {
        public GamePresentation(Context context, Display display) {
            super(context, display);

        }

        /**
         * Returning true marks every key event handled so the dialog does not act on it itself.
         */
        @Override
        public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
            LanravoBaseNativeActivity.this.dispatchKeyEvent(event);
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseNativeActivity.this.onKeyDown(keyCode, event);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
            LanravoBaseNativeActivity.this.onKeyUp(keyCode, event);
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // A view can have only one parent, so the holder is detached from any earlier parent,
            // such as a previous presentation, before being set here.
            ViewParent viewParent = mGameViewHolder.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mGameViewHolder);
            }

            setContentView(mGameViewHolder);

            // Sizes the holder to the visible SurfaceView so the game's layout matches the area
            // that shows the mirrored frames.
            mGameViewHolder.setTop(0);
            mGameViewHolder.setBottom(mSurfaceView.getHeight());
            mGameViewHolder.setRight(mSurfaceView.getWidth());
            // Not cancelable, so the back key cannot dismiss the dialog and leave the virtual
            // display empty.
            setCancelable(false);
        }

    }

    /**
     * Handles the start and stop recording broadcasts registered in onCreate; the encoder surface
     * work runs on the render thread because it needs the EGL context.
     */
    private class ActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals(REPLAY_NEW_RECORDING_SURFACE)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mRecordingSurface = intent.getParcelableExtra(SURFACE);
                            Point size = intent.getParcelableExtra(SURFACE_SIZE);
                            // Keeps the requested width and derives the height from the
                            // SurfaceView's aspect ratio, for example width 720 with a 1080 by
                            // 2340 view gives 1560.
                            size.y = (int) ((((double)size.x) * mSurfaceView.getHeight()) / mSurfaceView.getWidth());
                            // Rounds the height to the nearest multiple of 16, for example 1560
                            // over 16 is 97.5, Math.round gives 98, so the height becomes 1568.
                            size.y = ((int) Math.round(size.y / 16.0)) * 16;
                            mVideoWidth = size.x;
                            mVideoHeight = size.y;
                            // Without an EGL context the surface stays in mRecordingSurface and
                            // setupOpenGL wraps it later.
                            if (mEglCore != null) {
                                mEncoderGLSurface = new WindowSurface(mEglCore, mRecordingSurface, false);
                                mRecordingSurface = null;
                                mIsRecording = true;
                            }
                        } catch (java.lang.RuntimeException e) {
                            ContraUtils.log(TAG,"e",e,"starting a replay recording");
                        }
                    }
                });
            } else if (intent.getAction().equals(REPLAY_STOP_RECORDING_SERVICE)) {
                // The flag is cleared on the main thread at once so drawFrame stops encoding
                // before the surface is released on the render thread.
                if (!mIsRecording) {
                    return;
                }
                mIsRecording = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Locks the activity, as onPause and onFrameAvailable do, so the timing
                        // offsets and encoder surface are not cleared while a frame is being
                        // drawn.
                        synchronized (LanravoBaseNativeActivity.this) {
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
     * Layout params are dropped outside pass-through mode; the view goes through the
     * single-argument overload.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (mPassThrough) {
            super.setContentView(view, layoutParams);
            return;
        }
        setContentView(view);
    }

    /**
     * Inflates the layout with no parent so the resulting view can be set and later moved by
     * postSetContentView.
     */
    public void setContentView(int layoutResID) {
        if (mPassThrough) {
            super.setContentView(layoutResID);
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        if (mPassThrough) {
            super.setContentView(view);
            return;
        }
        mContentView = view;

        // Sets the view now, then sets it again on the next pass of the main looper through
        // postSetContentView.
        super.setContentView(mContentView);
        mContentView.invalidate();
        // set the content view again on the next loop iteration
        new Handler().postDelayed(new Runnable() {
            // The Handler built with no arguments uses the calling thread's looper, so this runs
            // later on the same main thread.
            @Override
            public void run() {
                postSetContentView();
            }
        }, 0);
    }

    /**
     * Detaches the view from its content parent and sets it again; the parent cast assumes the
     * earlier setContentView call has attached the view.
     */
    private void postSetContentView() {
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        parent.removeView(mContentView);
        super.setContentView(mContentView);
    }


    /**
     * Exposes the plain activity lookup, bypassing any override of findViewById.
     */
    public View findViewByIdInternal(int id) {
        return super.findViewById(id);
    }

    /**
     * Calls the framework setter directly, skipping the wrapping and re-set logic of the overrides
     * above.
     */
    public void setContentViewInternal(View view) {
        super.setContentView(view);
    }

    /**
     * Only the four landscape orientations return false; every other requested value, including
     * unspecified or sensor-based, counts as portrait.
     */
    private boolean isPortrait() {
        int orientation = this.getRequestedOrientation();
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE: {
                return false;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * @return true if the activity has started in portrait orientation.
     */
    public static boolean isPortraitOrientation() {
        return sIsPortraitOrientation;
    }
}
