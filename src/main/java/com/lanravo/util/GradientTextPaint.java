/*
 * Paints text with a linear gradient of the given colors laid across a box at a fixed angle. The
 * constructor stores the colors and the angle, and setup computes the gradient's end points from
 * the box size and then installs it as the shader.
 */
package com.lanravo.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;

public class GradientTextPaint extends TextPaint {
    private final float[] mPositions;
    private final int[]   mColors;
    private final float   mAngle;
    private LinearGradient mGradient;
    private float mHeight;
    private float mWidth;
    private float mOffset;

    public GradientTextPaint(int[] colors,
                             float angle) {
        mPositions = new float[colors.length];
        mColors = colors;
        mAngle = angle;
        setAntiAlias(true);
        setColor(Color.BLACK);
    }

    private float getHeight(TextPaint p) {
        return Math.abs(p.getFontMetrics().descent) + Math.abs(p.getFontMetrics().ascent);
    }

    public void setup(float height, float width, float offset) {
        // The gradient is rebuilt only when the height is nonzero and the height or offset has
        // changed. Otherwise the last gradient, which may be null, is set again.
        if (height != 0 && (height != mHeight || offset != mOffset)) {
            mHeight = height;
            mWidth = width;
            mOffset = offset;

            // Normalize the angle to -180..180 degrees and convert it to radians
            float fittedN = ((int) mAngle + 180) % 360;
            if (fittedN < 0) {
                fittedN += 360;
            }
            float newAngle = fittedN - 180;
            double theta = newAngle / 180.0 * Math.PI;
            int x2 = 0;
            int y2 = 0;

            // Find where the angle's ray from the center leaves the rectangle; the gradient runs between
            // that point and its mirror through the center
            {
                double cos = Math.cos(theta);
                double sin = Math.sin(theta);
                if(cos != 0)
                {
                    double _yPoint = (mHeight / 2) / sin;
                    double _xPoint = (mWidth / 2) / cos;
                    double _hypothenuse;
                    // The nearer edge limits the ray. For a width of 200, height 50 and angle 0,
                    // sin is 0 and _yPoint is infinite, so the hypotenuse is 100, giving x2=100
                    // and y2=0.
                    if (Math.abs(_yPoint) < Math.abs(_xPoint))
                    {
                        _hypothenuse = (mHeight / 2) / sin;
                    }
                    else
                    {
                        _hypothenuse = (mWidth / 2) / cos;
                    }
                    x2 = (int) (cos * Math.abs(_hypothenuse));
                    y2 = (int) (sin * Math.abs(_hypothenuse));
                }
                else
                {
                    double _hypothenuse = (mHeight / 2) / sin;
                    x2 = (int) (cos * Math.abs(_hypothenuse));
                    y2 = (int) (sin * Math.abs(_hypothenuse));
                }
            }

            // The gradient runs from the center plus (x2, y2) to its mirror point. In the 200 by
            // 50 example it runs from (200, 25) to (0, 25). Null positions spread the colors
            // evenly, and CLAMP repeats the end colors beyond the two points.
            mGradient = new LinearGradient(
                    (int) (x2 + mWidth / 2),
                    (int) (y2 + mHeight / 2),
                    (int) (-x2 + mWidth / 2),
                    (int) (-y2 + mHeight / 2),
                    mColors,
                    null,
                    Shader.TileMode.CLAMP);
        }

        setShader(mGradient);
    }
}
