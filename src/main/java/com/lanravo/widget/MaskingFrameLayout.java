/*
 * Fills the view with a solid mask color and clears transparent holes at rectangles given in
 * screen coordinates, so only those areas stay unmasked. The constructor keeps the caller's
 * rectangles and creates one empty working Rect per hole. onLayout converts each hole into
 * view-local coordinates, and onDraw paints the color and then erases those local rectangles.
 */
package com.lanravo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

@SuppressLint("ViewConstructor")
public class MaskingFrameLayout extends FrameLayout {

    protected final  Rect[] mUnmaskAreas;
    protected final  int    mMaskColor;
    private final Paint mUnmaskPaint = new Paint();
    private final Rect[] mUnmaskAreaAdjusted;


    public MaskingFrameLayout(Context pContext, @ColorInt int pMaskColor, Rect... pUnmaskAreas)
    {
        super(pContext);

        // FrameLayout skips onDraw by default, so without this the mask would never be painted.
        setWillNotDraw(false);
        // A software layer gives the view its own buffer, so CLEAR erases to transparency instead
        // of acting on what lies beneath.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.mMaskColor = pMaskColor;
        // Null varargs become an empty array, so only the plain color is drawn.
        this.mUnmaskAreas = pUnmaskAreas != null
                ? pUnmaskAreas
                : new Rect[0];
        this.mUnmaskAreaAdjusted = new Rect[mUnmaskAreas.length];
        for (int i = 0; i < mUnmaskAreaAdjusted.length; i++)
        {
            mUnmaskAreaAdjusted[i] = new Rect();
        }

        mUnmaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mUnmaskPaint.setAntiAlias(true);

    }


    @Override protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom)
    {
        super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);

        // Until the first changed layout, the adjusted rects stay empty and clear nothing.
        if (pChanged)
        {
            final int[] offset = {0, 0};
            this.getLocationOnScreen(offset);

            for (int i = 0; i < mUnmaskAreas.length; i++)
            {
                // adjust mask area location for in-app position versus pixel position on screen
                mUnmaskAreaAdjusted[i].set(mUnmaskAreas[i]);
                // For example, with the view at screen (0, 80), the area (10, 100, 50, 140)
                // becomes (10, 20, 50, 60).
                mUnmaskAreaAdjusted[i].offset(-offset[0], -offset[1]);
            }
        }
    }


    @Override protected void onDraw(Canvas pCanvas)
    {
        pCanvas.drawColor(mMaskColor);
        for (Rect unmaskArea : mUnmaskAreaAdjusted)
        {
            pCanvas.drawRect(unmaskArea, mUnmaskPaint);
        }
        // Children are drawn after this, so they appear on top of the mask.
        super.onDraw(pCanvas);
    }
}
