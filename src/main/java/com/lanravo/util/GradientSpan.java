/*
 * Character style that paints text with a LinearGradient of the given colors, running from the top
 * of the font's height toward its bottom and tilted by an angle given in degrees. updateDrawState
 * rebuilds the shader only when the paint's font height changes; otherwise it reuses the last one
 * built.
 */
package com.lanravo.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class GradientSpan extends CharacterStyle implements UpdateAppearance {
    private final float[] mPositions;
    private final int[]   mColors;
    private final float   mAngle;
    private LinearGradient mGradient;
    private float mHeight;
    private float mEndX;

    public GradientSpan(int[] colors,
                        float angle) {
        mPositions = new float[colors.length];
        mColors = colors;
        mAngle = angle;
    }

    /**
     * The height runs from ascent to descent. Both are taken as magnitudes because ascent is
     * negative.
     */
    private float getHeight(TextPaint p) {
        return Math.abs(p.getFontMetrics().descent) + Math.abs(p.getFontMetrics().ascent);
    }

    @Override
    public void updateDrawState(TextPaint p) {
        float newHeight = getHeight(p);
        // A zero height keeps the previous shader, which is null before the first nonzero height.
        if (newHeight != 0 && newHeight != mHeight) {
            mHeight = newHeight;

            float pos = 1.0f / (mColors.length - 1);
            for (int i = 0; i < mColors.length; i++) {
                mPositions[i] = i * pos;
            }

            if (mAngle > 0) {
                // The end point shifts right by height × tan(angle). With height 40 and angle 45,
                // the gradient runs from (0,0) to about (40,40).
                mEndX = (float) (mHeight * Math.tan(mAngle * Math.PI / 180));
                ContraUtils.log(getClass().getSimpleName(),
                                       "d",
                                       String.format("(%.1f, %.1f)", mEndX, mHeight));
            } else {
                // Angles of zero or below give a straight vertical gradient.
                mEndX = 0;
            }

            mGradient = new LinearGradient(0,
                                           0,
                                           mEndX,
                                           mHeight,
                                           mColors,
                                           null,
                                           Shader.TileMode.CLAMP);
        }
        p.setShader(mGradient);
    }
}
