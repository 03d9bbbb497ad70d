/*
 * Runs a Unity game and, when replay recording is enabled, sends the game's rendering into an
 * offscreen SurfaceTexture instead of the window. On a background handler thread, each frame is
 * then copied to the real window surface, and every other frame also goes to a recording surface
 * that arrives by local broadcast. Reflection replaces the SurfaceView's internal holder with
 * LanravoSurfaceHolder, which forwards surface events to the callbacks it took over and hands out
 * the texture surface. The EGL work is posted to one handler thread, and the receiver and surface
 * callbacks lock on the activity. The usual order is: the start hooks set mShouldRecord and create
 * the EGL core, surfaceCreated builds the GL objects, a broadcast attaches the recording surface,
 * and a stop broadcast releases it and marks the activity so onStop tears GL down.
 */
package com.lanravo.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;
import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.MatchInfo;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.ViewUtils;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.majorkernelpanic.streaming.rtp.RtpSocket;

public class UnityGameActivity extends UnityPlayerActivity
{
    /**
     * Comes from the intent extra in processIntent and is recomputed in onStart; it is read
     * through isUsingRecordingSurface and decides whether the game draws offscreen. onStop clears
     * it after a stop broadcast.
     */
    boolean mShouldRecord = false;
    /**
     * Set only when a stop broadcast arrives while recording; onStop then posts releaseOpenGL, and
     * it is cleared on every onStop.
     */
    boolean mIsExiting;

    /**
     * Added to the decor view in onPause and removed in onResume.
     */
    private View mPauseOverlay;

    // Recording Variables
    private Point mRecordingSize;
    /**
     * Holds a recording surface that arrived before mEglCore existed; initOpenGL attaches it and
     * setupRecordingSurface clears it.
     */
    private Surface mRecordingSurface;
    /**
     * The window's real surface, captured in surfaceCreated; initOpenGL wraps it in
     * mOutputEGLSurface as the on-screen draw target.
     */
    private Surface mOutputSurface;
    /**
     * Wraps mSurfaceTexture and is what getSurface hands to the game while recording; it stays
     * null until initOpenGL runs.
     */
    private Surface mSurfaceTextureSurface;
    private EGLSurface mRecordingEGLSurface;
    private EGLSurface mOutputEGLSurface;
    /**
     * Bound to mTextureId; the game's frames land here and onFrameAvailable copies them out.
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * Looper of a HandlerThread created lazily in initRecordingSurface; all EGL and GL calls are
     * posted here so they share one thread.
     */
    private Handler mHandler;

    private EglCore mEglCore;
    /**
     * Created once per GL lifetime in initOpenGL and nulled by releaseOpenGL; its null state
     * decides whether initOpenGL rebuilds the texture pipeline.
     */
    private FullFrameRect mFrameBlit;
    private int mTextureId;
    /**
     * Reused every frame to hold the SurfaceTexture transform.
     */
    private float[] mTempMatrix = new float[16];
    /**
     * Recording viewport size, derived in setupRecordingSurface.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private int mWidth;
    private int mHeight;

    /**
     * True from surfaceCreated until the surface is destroyed; volatile because it is written on
     * the UI thread and read on the handler thread.
     */
    volatile boolean mIsDrawing;


    static final String TAG = "UnityGameActivity";

    BroadcastReceiver mBroadcastReceiver;
    IntentFilter mIntentFilter;
    /**
     * Set once a recording EGL surface exists and cleared by the stop broadcast; it gates both
     * recording draws and stop handling.
     */
    private boolean mIsRecording;
    /**
     * Counts frames actually drawn to the window; its parity picks which ones are recorded.
     */
    private int mFrameNum;
    private SurfaceView mSurfaceView;
    private LanravoSurfaceHolder mSurfaceHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered and the intent processed before super.onCreate. Unity's setup
        // there can reach setContentView and surface callbacks, which read mShouldRecord and
        // mHandler.
        mBroadcastReceiver = new ActivityBroadcastReceiver();
        mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, mIntentFilter);

        processIntent(getIntent());
        mPauseOverlay = View.inflate(this, R.layout.background, null);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on mHandler after surfaceCreated and needs mEglCore, which an earlier runnable on the
     * same looper creates. The blit program, texture and SurfaceTexture are built only when
     * mFrameBlit is null, so a recreated window reuses them and only the window EGL surface is
     * renewed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initOpenGL() {
        ContraUtils.log(TAG, "d", "OpenGL INITED");
        mOutputEGLSurface = mEglCore.createWindowSurface(mOutputSurface);
        mEglCore.makeCurrent(mOutputEGLSurface);

        if(mFrameBlit == null) {
            mFrameBlit = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mTextureId = mFrameBlit.createTextureObject();
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            mSurfaceTexture = new SurfaceTexture(mTextureId);
            // Frame callbacks go to the wrapper on mHandler, so drawing happens on the thread that
            // owns the EGL context.
            mSurfaceTexture.setOnFrameAvailableListener(mSurfaceHolder, mHandler);
            mSurfaceTextureSurface = new Surface(mSurfaceTexture);
        }

        // Attaches a recording surface that was received before EGL was ready.
        if(mRecordingSurface != null) {
            setupRecordingSurface(mRecordingSurface, mRecordingSize);
        }
    }

    /**
     * Tears down GL objects but keeps mEglCore, so a later initOpenGL can rebuild on the same
     * context.
     */
    private synchronized void releaseOpenGL() {
        if(mEglCore == null) {
            return;
        }

        ContraUtils.log(TAG, "d", "OpenGL RELEASED");
        if (mOutputEGLSurface != null) {
            mEglCore.releaseSurface(mOutputEGLSurface);
        }
        mOutputEGLSurface = null;


        if(mSurfaceTextureSurface != null) {
            mSurfaceTextureSurface.release();
        }
        mSurfaceTextureSurface = null;

        if(mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = null;

        mTextureId = 0;

        if(mFrameBlit != null) {
            mFrameBlit.release(false);
        }
        mFrameBlit = null;

        // Must release the recording surface
        if(mRecordingEGLSurface != null) {
            mEglCore.releaseSurface(mRecordingEGLSurface);
        }
        // Only the reference is dropped; the window surface belongs to the SurfaceView.
        mOutputSurface = null;
        mRecordingEGLSurface = null;
    }


    /**
     * Depth-first search that returns the first SurfaceView in child order, or null if there is
     * none.
     */
    private SurfaceView findSurfaceView(View rootView) {
        if(rootView instanceof SurfaceView) {
            return (SurfaceView)rootView;
        } else if (rootView instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)rootView;
            for(int i =0; i < parent.getChildCount(); i++) {
                SurfaceView child = findSurfaceView(parent.getChildAt(i));
                if(child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    // Swaps the SurfaceView's internal holder for a wrapper so the game can render into an offscreen texture.
    private void setupSurfaceView() {
        View decorView = findViewById(android.R.id.content);
        ContraUtils.log(TAG, "d", "SETUP SURFACE");

        mSurfaceView = findSurfaceView(decorView);

        // Does nothing when no SurfaceView exists yet; onPostCreate tries again.
        if (mSurfaceView != null) {
            try {
                // Reads the platform's private holder field by reflection; any failure is only
                // printed, which leaves the original holder in place so the game draws straight to
                // the window.
                Field surfaceHolder = SurfaceView.class.getDeclaredField("mSurfaceHolder");
                surfaceHolder.setAccessible(true);
                SurfaceHolder surfaceHolderInstance = (SurfaceHolder) surfaceHolder.get(mSurfaceView);


                mSurfaceHolder = new LanravoSurfaceHolder(surfaceHolderInstance);

                Field callbacks = SurfaceView.class.getDeclaredField("mCallbacks");
                callbacks.setAccessible(true);

                ArrayList<SurfaceHolder.Callback> existingCallbacks = (ArrayList<SurfaceHolder.Callback>) callbacks.get(mSurfaceView);

                // Iterates over a copy because removeCallback changes the list being read. Each
                // registered callback moves to the wrapper, so it only sees events the wrapper
                // re-dispatches.
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(existingCallbacks)) {
                    surfaceHolderInstance.removeCallback(callback);
                    mSurfaceHolder.addCallback(callback);
                }

                // The wrapper becomes the real holder's callback and then replaces the field, so
                // getHolder on the view returns the wrapper.
                surfaceHolderInstance.addCallback(mSurfaceHolder);
                surfaceHolder.set(mSurfaceView, mSurfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the handler thread and replaces any earlier recording EGL surface.
     */
    private synchronized void setupRecordingSurface(final Surface surface, final Point surfaceSize) {

        ContraUtils.log(TAG, "d", "Recording STARTED");
        if(mRecordingEGLSurface != null) {
            mEglCore.releaseSurface(mRecordingEGLSurface);
        }

        mRecordingEGLSurface = mEglCore.createWindowSurface(surface);


        // Height follows the view's aspect ratio and is rounded to a multiple of 16. For example,
        // width 720 on a 1080x2340 view gives 1560; 1560/16 = 97.5 rounds to 98, so the height is
        // 1568. The caller's Point is modified.
        surfaceSize.y = (int)((double)surfaceSize.x * mSurfaceView.getHeight() / mSurfaceView.getWidth());
        surfaceSize.y = (int)(Math.round(surfaceSize.y / 16.0) * 16);


        mVideoWidth = surfaceSize.x;
        mVideoHeight = surfaceSize.y;

        // Clearing the pending surface stops initOpenGL from attaching it again.
        mRecordingSurface = null;
        mIsRecording = true;
    }

    @Override
    public void setContentView(View view) {
        // Each content change repeats the holder swap on the new view tree.
        super.setContentView(view);
        setupSurfaceView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupSurfaceView();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mSurfaceView == null) {
            setupSurfaceView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        // The extra defaults to false; onStart recomputes the flag from match state afterwards.
        mShouldRecord = intent.getBooleanExtra("com.lanravo.sdk.RECORD_REPLAY", false);
        ContraUtils.log(TAG, "d", "Intent PROCESSED: Should Record: " + mShouldRecord);
        initRecordingSurface();
    }

    /**
     * Does nothing unless recording. The thread and the recordable EGL core are each created once,
     * so repeated calls from onCreate, onNewIntent and onStart add nothing new.
     */
    private void initRecordingSurface() {
        if(isUsingRecordingSurface()) {
            if(mHandler == null) {
                HandlerThread handlerThread = new HandlerThread("com.lanravo.LanravoActivity");
                handlerThread.start();
                mHandler = new Handler(handlerThread.getLooper());
            }

            mHandler.post(new Runnable() {
                public void run() {
                    if(mEglCore == null) {
                        mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                    }
                }
            });
        }
    }

    private class ActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Both actions are ignored while recording is off.
            if(!isUsingRecordingSurface()) {
                return;
            }

            synchronized (UnityGameActivity.this) {
                if(intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {
                    final Surface surface = intent.getParcelableExtra("surface");
                    final Point size = intent.getParcelableExtra("surface_size");
                    // Before the EGL core exists, the surface is stashed for initOpenGL; otherwise
                    // it is attached on the handler thread.
                    if(mEglCore == null) {
                        mRecordingSurface = surface;
                        mRecordingSize = size;
                    } else {
                        mHandler.post(new Runnable() {
                            public void run() {
                                setupRecordingSurface(surface, size);
                            }
                        });
                    }
                } else if(intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
                    // A stop that arrives without an active recording changes nothing, so onStop
                    // will not tear GL down.
                    if(!mIsRecording) {
                        return;
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mRecordingEGLSurface != null) {
                                mEglCore.releaseSurface(mRecordingEGLSurface);
                            }
                            mRecordingEGLSurface = null;
                        }
                    });

                    ContraUtils.log(TAG, "d", "Recording STOPPED");
                    mIsRecording = false;
                    // Makes the next onStop release GL and turn recording off.
                    mIsExiting = true;
                }
            }
        }
    }

    private boolean isUsingRecordingSurface() {
        return mShouldRecord;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The match must be in progress and replay recording enabled for the current match and
        // tournament.
        mShouldRecord = Lanravo.isMatchInProgress() && ReplayUtil.isReplayRecordingEnabled(this, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament(), true);
        ContraUtils.log(TAG, "d", "Unity Game Activity started. Recording replay: " + mShouldRecord);
        initRecordingSurface();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.removeFromDecorView(this, mPauseOverlay);

        // The sync bridge is told only when a match is current and its info asks for server sync.
        if(LanravoContext.getCurrentMatch() != null && shouldMakeYojimboCall())
        {
            ContraUtils.log(TAG, "d", "onResume, notifying sync bridge");
            YojimboSyncBridge.onActivityResumed();
        }
    }

    @Override
    protected void onPause() {
        // The overlay is attached before super.onPause runs.
        ViewUtils.addToDecorView(this, mPauseOverlay);
        super.onPause();

        if(LanravoContext.getCurrentMatch() != null && shouldMakeYojimboCall()) {
            ContraUtils.log(TAG, "d", "onPause, notifying sync bridge");

            YojimboSyncBridge.onActivityPaused();
        }
    }

    private boolean shouldMakeYojimboCall() {
        MatchInfo matchInfo = Lanravo.getMatchInfo(this);
        // False when there is no match info.
        return matchInfo != null && matchInfo.isLanravoServerSync();
    }

    @Override
    protected void onStop() {

        // Teardown is posted to the handler thread after any GL work already queued. Clearing
        // mShouldRecord makes getSurface return the real window surface from then on.
        if(mIsExiting) {
            mHandler.post(new Runnable() {
                public void run() {
                    releaseOpenGL();
                }
            });

            mShouldRecord = false;
        }
        mIsExiting = false;

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onBackPressed() {
        // Back presses are swallowed unless the preferences allow exit.
        if (LanravoPreferences.instance(this).isExitAllowed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent)
    {

        return super.onTouchEvent(touchevent);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent)
    {

        return super.onGenericMotionEvent(motionEvent);
    }

    /**
     * Forwards sizing, format and canvas calls to the real holder. It keeps its own callback list,
     * registers as the real holder's callback, and also listens for texture frames.
     */
    class LanravoSurfaceHolder implements SurfaceHolder, SurfaceHolder.Callback, SurfaceTexture.OnFrameAvailableListener {

        SurfaceHolder mTarget;
        /**
         * Guarded by its own lock because UI-thread dispatch loops read it while callers add or
         * remove entries; addCallback skips duplicates.
         */
        final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();

        LanravoSurfaceHolder(SurfaceHolder holder) {
            mTarget = holder;
        }

        @Override
        public void addCallback(Callback callback) {
            synchronized (mCallbacks) {
                if (!mCallbacks.contains(callback)) {
                    mCallbacks.add(callback);
                }
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            synchronized (mCallbacks) {
                mCallbacks.remove(callback);
            }
        }

        @Override
        public boolean isCreating() {
            return mTarget.isCreating();
        }

        @Override
        public void setType(int type) {
            mTarget.setType(type);
        }

        @Override
        public void setFixedSize(int width, int height) {
            mTarget.setFixedSize(width, height);
        }

        @Override
        public void setSizeFromLayout() {
            mTarget.setSizeFromLayout();
        }

        @Override
        public void setFormat(int format) {
            mTarget.setFormat(format);
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            mTarget.setKeepScreenOn(screenOn);
        }

        @Override
        public Canvas lockCanvas() {
            return mTarget.lockCanvas();
        }

        @Override
        public Canvas lockCanvas(Rect rect) {
            return mTarget.lockCanvas(rect);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mTarget.unlockCanvasAndPost(canvas);
        }

        @Override
        public Rect getSurfaceFrame() {
            return mTarget.getSurfaceFrame();
        }

        @Override
        public Surface getSurface() {
            // Returns the real surface when not recording; while recording it returns the texture
            // surface, which is null until initOpenGL has run.
            return isUsingRecordingSurface() ? mSurfaceTextureSurface : mTarget.getSurface();
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder)
        {
            ContraUtils.log(TAG, "d", "Surface CREATED");
            // The real surface must be captured before initOpenGL wraps it.
            mOutputSurface = mTarget.getSurface();
            mIsDrawing = true;

            if (!isUsingRecordingSurface()) {
                postSurfaceCreated();
            } else {
                // The game's surfaceCreated is dispatched only after initOpenGL, so getSurface
                // already returns a non-null texture surface.
                mHandler.post(new Runnable() {
                    public void run() {
                        initOpenGL();
                        postSurfaceCreated();
                    }
                });
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, final int format, final int width, final int height)
        {
            ContraUtils.log(TAG, "d", "Surface CHANGED");


            if(!isUsingRecordingSurface()) {
                postSurfaceChanged(format, width, height);
            } else {
                // The texture buffer takes the window size so the game renders at full resolution.
                // The listener is registered again because surfaceDestroyed cleared it, and
                // initOpenGL only sets it when rebuilding.
                mHandler.post(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void run() {
                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.setDefaultBufferSize(width, height);
                        }

                        mWidth = width;
                        mHeight = height;
                        postSurfaceChanged(format, width, height);
                        mSurfaceTexture.setOnFrameAvailableListener(LanravoSurfaceHolder.this, mHandler);
                    }
                });
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
            synchronized (UnityGameActivity.this) {
                ContraUtils.log(TAG, "d", "Surface DESTROYED");
                if(!isUsingRecordingSurface()) {
                    postSurfaceDestroyed();
                } else {
                    // Stops frame callbacks and drawing before the window EGL surface is released
                    // on the handler thread.
                    if (mSurfaceTexture != null) {
                        mSurfaceTexture.setOnFrameAvailableListener(null, mHandler);
                    }

                    mIsDrawing = false;

                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mOutputEGLSurface != null) {
                                mEglCore.releaseSurface(mOutputEGLSurface);
                            }
                            mOutputEGLSurface = null;
                        }
                    });

                    // In recording mode these callbacks run directly instead of being posted, so
                    // they finish before this method returns.
                    synchronized (mCallbacks) {
                        for (Callback callback : mCallbacks) {
                            callback.surfaceDestroyed(mSurfaceHolder);
                        }
                    }
                }
            }
        }

        private void postSurfaceCreated() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCallbacks) {
                        for (Callback callback : mCallbacks) {
                            callback.surfaceCreated(mSurfaceHolder);
                        }
                    }
                }
            });
        }

        private void postSurfaceChanged(final int format, final int width, final int height) {
            mSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCallbacks) {
                        for (Callback callback : mCallbacks) {
                            callback.surfaceChanged(LanravoSurfaceHolder.this, format, width, height);
                        }
                    }
                }
            });
        }

        private void postSurfaceDestroyed() {
            mIsDrawing = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCallbacks) {
                        for (Callback callback : mCallbacks) {
                            callback.surfaceDestroyed(LanravoSurfaceHolder.this);
                        }
                    }
                }
            });
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (UnityGameActivity.this) {
                if(mIsDrawing && mOutputEGLSurface != null) {
                    mEglCore.makeCurrent(mOutputEGLSurface);
                    mSurfaceTexture.updateTexImage();
                    mSurfaceTexture.getTransformMatrix(mTempMatrix);

                    int height = mSurfaceView.getMeasuredHeight();
                    GLES20.glViewport(0, 0, mSurfaceView.getMeasuredWidth(), height);

                    mFrameBlit.drawFrame(mTextureId, mTempMatrix);

                    long timestampNanos = mSurfaceTexture.getTimestamp();
                    mEglCore.swapBuffers(mOutputEGLSurface);

                    // Only every other frame goes to the recording surface
                    if(mIsRecording && mFrameNum % 2 == 0 && mRecordingEGLSurface != null && !RtpSocket.isThrottled()) {
                        mEglCore.makeCurrent(mRecordingEGLSurface);
                        GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
                        mFrameBlit.drawFrame(mTextureId, mTempMatrix);
                        // The encoder gets the SurfaceTexture's timestamp, so recorded timing
                        // follows the game's frames.
                        mEglCore.setPresentationTime(mRecordingEGLSurface, timestampNanos);
                        mEglCore.swapBuffers(mRecordingEGLSurface);
                    }


                    mFrameNum += 1;
                }
            }
        }
    }
}
