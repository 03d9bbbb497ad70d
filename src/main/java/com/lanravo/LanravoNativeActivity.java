/*
 * Makes native code render into an offscreen SurfaceTexture instead of the window, then copies
 * each frame to the window and, while recording, to a second surface. surfaceCreated posts EGL and
 * texture setup to a dedicated HandlerThread, then calls the NativeActivity callback on the UI
 * thread with a wrapping holder whose surface is the offscreen one. Every new frame fires
 * drawFrame on that same thread, so the EGL context stays current there. Local broadcasts supply
 * or withdraw the recording surface, and the synchronized methods share the activity lock so
 * surface release never overlaps a frame being drawn.
 */
package com.lanravo;

import android.annotation.TargetApi;
import android.app.NativeActivity;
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
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import net.majorkernelpanic.streaming.rtp.RtpSocket;

/**
 * NativeActivity that lets the native code render into an offscreen SurfaceTexture, which is then
 * drawn to the window surface and, while recording, to a recording surface.
 */
public class LanravoNativeActivity extends NativeActivity {

    static final String TAG = "LanravoNativeActivity";

    /**
     * Real window surface from the system holder; the EGL window surface in mOutputEGLSurface is
     * built over it.
     */
    Surface mOutputSurface;
    /**
     * Surface over mSurfaceTexture that native code draws into, exposed by
     * LanravoSurfaceHolder.getSurface.
     */
    Surface mSurface;
    EGLSurface mOutputEGLSurface;
    SurfaceTexture mSurfaceTexture;
    /**
     * Posts to the dedicated GL thread; all EGL and texture work runs there.
     */
    Handler mHandler;

    int mTextureId;
    /**
     * Window size from surfaceChanged, used as the display viewport and as the aspect ratio for
     * recording.
     */
    int mWidth;
    int mHeight;
    int mVideoWidth;
    int mVideoHeight;

    /**
     * Volatile because these are written on the UI thread and read on the GL thread.
     */
    volatile boolean mIsDrawing;
    volatile boolean mIsRecording;

    /**
     * Frame counter whose parity decides which frames are recorded.
     */
    int mFrameNum;

    SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener();
    /**
     * Reused every frame to hold the SurfaceTexture transform without allocating.
     */
    float[] mTempMatrix = new float[16];

    EglCore mEglCore;
    FullFrameRect mFrameBlit;

    /**
     * Null whenever no recording surface is attached.
     */
    EGLSurface mRecordingEGLSurface;

    ActivityBroadcastReceiver mBroadcastReceiver;

    IntentFilter mIntentFilter;

     boolean mPassThru = false;

     /**
      * Created in surfaceCreated and passed to every superclass surface callback in place of the
      * system holder.
      */
     LanravoSurfaceHolder mLanravoSurfaceHolder;

    /**
     * Holder handed to NativeActivity: sizing and keep-screen-on are forwarded to the real holder,
     * callbacks, format and type changes are ignored, lockCanvas yields no canvas, and the surface
     * returned is the offscreen one.
     */
    class LanravoSurfaceHolder implements SurfaceHolder {

        SurfaceHolder mTarget;

        public LanravoSurfaceHolder(SurfaceHolder target) {
            super();

            mTarget = target;
        }

        @Override
        public void addCallback(Callback callback) {

        }

        @Override
        public boolean isCreating() {

            return (false);
        }

        @Override
        public Canvas lockCanvas() {

            return (null);
        }

        @Override
        public Canvas lockCanvas(Rect rect) {

            return (null);
        }

        @Override
        public void removeCallback(Callback callback) {

        }

        @Override
        public void setFixedSize(int width, int height) {

            mTarget.setFixedSize(width, height);
        }

        @Override
        public void setFormat(int format) {

            // Dont allow this
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {

            mTarget.setKeepScreenOn(screenOn);
        }

        @Override
        public void setSizeFromLayout() {

            mTarget.setSizeFromLayout();
        }

        @Override
        public void setType(int type) {
            // Dont allow this
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {

        }

        @Override
        public Rect getSurfaceFrame() {

            return (mTarget.getSurfaceFrame());
        }

        @Override
        public Surface getSurface() {

            if (mPassThru) {
                return (mTarget.getSurface());
            } else {
                return (mSurface);
            }
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        mBroadcastReceiver = new ActivityBroadcastReceiver();
        mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
        mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, mIntentFilter);

        // initialize the preference singletons with the application context.
        LanravoPreferences.instance(getApplicationContext());
        LanravoUserPreferences.instance(getApplicationContext());

        // Dedicated thread for GL work and frame-available callbacks.
        HandlerThread ht = new HandlerThread("com.lanravo.LanravoActivity");
        ht.start();
        mHandler = new Handler(ht.getLooper());

        // mHandler is created first because every surface callback posts to it.
        super.onCreate(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void initOpenGL() {

        // Later surfaceCreated calls reuse the existing EGL core and texture.
        if (mEglCore != null) {

            return;
        }

        // The recordable flag requests a config that can also render to encoder input surfaces,
        // which mRecordingEGLSurface needs.
        mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        mOutputEGLSurface = mEglCore.createWindowSurface(mOutputSurface);
        // The context must be current before the texture object and GL state below are created.
        mEglCore.makeCurrent(mOutputEGLSurface);

        if (mFrameBlit == null) {

            mFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mTextureId = mFrameBlit.createTextureObject();

            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            mSurfaceTexture = new SurfaceTexture(mTextureId);
            // Frame callbacks are delivered on mHandler's thread, so drawFrame runs where the EGL
            // context is current.
            mSurfaceTexture.setOnFrameAvailableListener(mSurfaceTextureListener, mHandler);
            mSurface = new Surface(mSurfaceTexture);
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {

        // Stored before posting because initOpenGL builds the window EGL surface from it.
        mOutputSurface = holder.getSurface();
        mLanravoSurfaceHolder = new LanravoSurfaceHolder(holder);

        // Setup runs on the GL thread first, so native code receives the offscreen surface only
        // after it exists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                initOpenGL();

                // On a repeated surfaceCreated initOpenGL returns early, so the window EGL surface
                // released in surfaceDestroyed is rebuilt here.
                if (mOutputEGLSurface == null) {

                    mOutputEGLSurface = mEglCore.createWindowSurface(mOutputSurface);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LanravoNativeActivity.super.surfaceCreated(mLanravoSurfaceHolder);
                        mIsDrawing = true;
                    }
                });
            }
        });
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {

        // Routed through the GL thread so the redraw runs after earlier posted work such as the
        // buffer resize in surfaceChanged.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LanravoNativeActivity.super.surfaceRedrawNeeded(mLanravoSurfaceHolder);
                    }
                });
            }
        });
    }

    /**
     * Holding the lock keeps drawFrame from using the window EGL surface while it is released.
     */
    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {

        mIsDrawing = false;

        if (mEglCore != null) {

            mEglCore.releaseSurface(mOutputEGLSurface);
        }
        // Null makes drawFrame skip the window copy until a new surface is created.
        mOutputEGLSurface = null;

        super.surfaceDestroyed(mLanravoSurfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {

        mWidth = width;
        mHeight = height;

        // Opengl thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Sizes the offscreen buffers to the window so the copy to the window is
                // one-to-one.
                mSurfaceTexture.setDefaultBufferSize(width, height);

                // UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LanravoNativeActivity.super.surfaceChanged(mLanravoSurfaceHolder, format, width, height);
                    }
                });
            }
        });
    }

     /**
      * Runs on the GL thread for every available frame; synchronized against surface setup and
      * teardown.
      */
     synchronized void drawFrame() {

        // Latches the newest frame even when there is no window surface, so the offscreen buffer
        // queue keeps being consumed.
        mSurfaceTexture.updateTexImage();

        if (mOutputEGLSurface == null) {

            return;
        }

        mEglCore.makeCurrent(mOutputEGLSurface);
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTempMatrix);

        GLES20.glViewport(0, 0, mWidth, mHeight);
        mFrameBlit.drawFrame(mTextureId, mTempMatrix);

        // Read before the swap and reused below as the recording presentation time, so recorded
        // frames keep the producer's timing.
        long timestamp = mSurfaceTexture.getTimestamp();

        mEglCore.swapBuffers(mOutputEGLSurface);

        // Frames 0, 2, 4… qualify; a frame skipped for throttling is not retried, because the
        // counter still advances.
        if (mIsRecording && ((mFrameNum % 2) == 0) && mRecordingEGLSurface != null && !RtpSocket.isThrottled()) {

            // Record every other frame

            mEglCore.makeCurrent(mRecordingEGLSurface);
            // The same texture and transform are scaled into the video size.
            GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
            mFrameBlit.drawFrame(mTextureId, mTempMatrix);

            mEglCore.setPresentationTime(mRecordingEGLSurface, timestamp);
            mEglCore.swapBuffers(mRecordingEGLSurface);
        }

        // On overflow the count wraps from an odd maximum to an even minimum, and negative odd
        // values give -1 modulo 2, so the alternation continues.
        mFrameNum++;
    }

    class SurfaceTextureListener implements SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {

            drawFrame();
        }
    }

    /**
     * Runs on the GL thread; replaces any existing recording surface and writes the derived height
     * back into the caller's Point.
     */
    private synchronized void setupRecordingSurface(Surface surface, Point size) {

        ContraUtils.log(TAG, "d", "Recording STARTED");

        if (mRecordingEGLSurface != null) {

            mEglCore.releaseSurface(mRecordingEGLSurface);
        }

        mRecordingEGLSurface = mEglCore.createWindowSurface(surface);

        // keep the width passed in and derive the height from the output aspect ratio.
        size.y = (int)(((double)size.x * mHeight / mWidth));

        // round the height to the nearest multiple of 16.
        size.y = (int)(Math.round(size.y/16.0)*16);

        // Example: width 640 on a 1080×2340 window gives 1386 (640·2340/1080, truncated), and
        // rounding 1386/16=86.6 to 87 gives 1392.
        mVideoWidth = size.x;
        mVideoHeight = size.y;

        // Set last, so drawFrame sees recording on only after the surface and size are ready.
        mIsRecording = true;
    }

    /**
     * Handle recording surface events...
     *
     */
    private class ActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mPassThru) {

                return;
            }

            if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {

                // The new recording surface and its requested size travel as parcelable extras.
                final Surface surface = intent.getParcelableExtra("surface");
                final Point size = intent.getParcelableExtra("surface_size");

                // Posted so the EGL surface is created on the thread that owns the context.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        setupRecordingSurface(surface, size);
                    }
                });
            } else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {

                // If we are not recording just exit
                if (!mIsRecording) {

                    return;
                }

                // release the recording surface on the OpenGL thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Takes the activity lock that drawFrame holds, so the surface is not
                        // released mid-frame.
                        synchronized (LanravoNativeActivity.this) {

                            if (mRecordingEGLSurface != null) {

                                mEglCore.releaseSurface(mRecordingEGLSurface);
                            }

                            mRecordingEGLSurface = null;
                        }
                    }
                });

                // turn off the recording flag immediately.
                ContraUtils.log(TAG, "d", "Recording STOPPED");
                // drawFrame checks this flag, so frames already stop going to the recording
                // surface before the posted release runs.
                mIsRecording = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

    }
}
