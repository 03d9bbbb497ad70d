// Stand-in for Grafika's gles.EglCore (EGL display/context holder): no real EGL here, window surfaces come back null.
package com.android.grafika.gles;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;

public final class EglCore {
    public static final int FLAG_RECORDABLE = 0x01;

    private boolean mReleased;

    public EglCore(EGLContext sharedContext, int flags) {
    }

    public EGLSurface createWindowSurface(Object surface) {
        return null;
    }

    public void makeCurrent(EGLSurface eglSurface) {
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return !mReleased;
    }

    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
    }

    public void releaseSurface(EGLSurface eglSurface) {
    }

    public void release() {
        mReleased = true;
    }
}
