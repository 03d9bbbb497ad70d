/*
 * The size set at construction or through setTextSize is kept as an upper bound. Whenever the text
 * or the view size changes, resizeText steps the size down by 1 px at a time. Each trial size is
 * measured with a StaticLayout until the text fits the padded height and max lines or the minimum
 * is reached. The mResizing flag keeps the size applied during a resize from becoming the new
 * upper bound.
 */
package com.lanravo.util;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, from the size it was given down to a minimum size (in
 * pixels), until the text fits inside the view's bounds and max lines.
 */
public class AutoResizeTextView extends TextView {

    /**
     * In pixels, because it is compared directly with sizes from getTextSize.
     */
    private static final float DEFAULT_MIN_TEXT_SIZE = 20f;

    /**
     * Upper bound in pixels, taken at construction and then from each setTextSize call made
     * outside a resize.
     */
    private float mMaxTextSize;
    private float mMinTextSize = DEFAULT_MIN_TEXT_SIZE;
    /**
     * True only around the internal size change in resizeText.
     */
    private boolean mResizing;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        // Fits the text again at once. Before layout the width and height are 0, so resizeText
        // returns early.
        resizeText(getWidth(), getHeight());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mResizing) {
            // getTextSize returns pixels whatever unit was passed. For example,
            // setTextSize(COMPLEX_UNIT_SP, 16) at a density of 2 stores 32.
            mMaxTextSize = getTextSize();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    private void resizeText(int viewWidth, int viewHeight) {
        // The compound paddings include drawables as well as padding, so the size is measured
        // against the area the text actually gets.
        int width = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = viewHeight - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || text == null || text.length() == 0 || mMaxTextSize == 0) {
            return;
        }
        float size = mMaxTextSize;
        // If the minimum exceeds the maximum, the maximum wins. For example, with min 20 and max
        // 14 the loop is skipped and 14 is applied.
        float minSize = Math.min(mMinTextSize, mMaxTextSize);
        // Example: with max 40 and min 20, where the text first fits at 33, the loop tries 40, 39
        // and so on down to 33, building one layout per step. It stops at min even if the text
        // still does not fit.
        while (size > minSize && !fits(text, size, width, height)) {
            // Math.max keeps a fractional step from going below the minimum; for example, 20.5 - 1
            // becomes 20.
            size = Math.max(minSize, size - 1);
        }
        mResizing = true;
        // Applied in pixels to match the unit of mMaxTextSize.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mResizing = false;
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        // Measures with a copy of the view's paint, so trial sizes never change the paint used for
        // drawing.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // The text must satisfy both limits. getMaxLines is Integer.MAX_VALUE when no limit is
        // set, so then only the height counts.
        return layout.getLineCount() <= getMaxLines() && layout.getHeight() <= height;
    }
}
