// Stand-in for Grafika's gles.GlUtil: no GL here, so there is never a GL error to report.
package com.android.grafika.gles;

public class GlUtil {
    public static void checkGlError(String op) {
    }
}
