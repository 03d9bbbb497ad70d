// Stand-in for Grafika's gles.FullFrameRect (draws a texture over the whole viewport): no GL, hands out texture ids.
package com.android.grafika.gles;

public class FullFrameRect {
    private static int sNextTextureId = 1;

    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    public int createTextureObject() {
        synchronized (FullFrameRect.class) {
            return sNextTextureId++;
        }
    }

    public void drawFrame(int textureId, float[] texMatrix) {
    }

    public void release(boolean doEglCleanup) {
        mProgram = null;
    }
}
