// Stand-in for Grafika's gles.Texture2dProgram (a GL shader program for drawing a texture): no GL.
package com.android.grafika.gles;

public class Texture2dProgram {
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT, TEXTURE_EXT_BW, TEXTURE_EXT_FILT
    }

    /**
     * Compiles no shaders, unlike Grafika.
     */
    public Texture2dProgram(ProgramType programType) {
    }
}
