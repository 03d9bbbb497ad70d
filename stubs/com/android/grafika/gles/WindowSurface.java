// Stand-in for Grafika's gles.WindowSurface (an EGL window surface): keeps the Surface, draws nothing.
package com.android.grafika.gles;

import android.view.Surface;

public class WindowSurface {
    private final EglCore mEglCore;
    private Surface mSurface;
    private final boolean mReleaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(null);
    }

    public boolean swapBuffers() {
        return mSurface != null && mEglCore.swapBuffers(null);
    }

    /**
     * Ignores the timestamp. Grafika's version passes it to EGL for this surface.
     */
    public void setPresentationTime(long nsecs) {
    }

    public void release() {
        if (mSurface != null && mReleaseSurface) {
            mSurface.release();
        }
        mSurface = null;
    }
}
