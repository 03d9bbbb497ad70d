/*
 * Draws a text view in up to four stacked passes: an optional shadow, the normal TextView text, an
 * optional gradient fill and an optional stroke outline. Setters and XML attributes only record
 * colours, widths and shadow values and mark the paints stale. onLayout then rebuilds the shadow,
 * gradient and stroke paints as copies of the current text paint. onDraw swaps each prepared paint
 * into getPaint() in turn, calls the superclass draw for each pass, and restores the saved paint
 * and text colour at the end. The isDrawing flag, shared by onDraw and invalidate, drops the
 * redraw requests those swaps cause.
 */
package com.lanravo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.lanravo.R;
import com.lanravo.util.FontManager;
import com.lanravo.util.GradientTextPaint;

public class FontTextView extends AppCompatTextView {

    /**
     * True once the gradient paint has been sized against a real Layout; until then onLayout keeps
     * retrying the gradient setup.
     */
    private boolean           mGradientSetup;
    private FontManager       mFontManager;
    private GradientTextPaint gradientPaint;
    /**
     * Text colour state saved at the start of onDraw and put back at its end, because the stroke
     * pass overwrites the text colour.
     */
    private ColorStateList    restoreColors;
    private int               restoreColor;
    private final TextPaint restorePaint    = new TextPaint();
    private       boolean   isDrawing;
    private float     gradientAngle;
    private int       strokeColor;
    private float     strokeWidth;
    /**
     * Set by the stroke, shadow and gradient setters so the next onLayout rebuilds the derived
     * paints even when the bounds did not change.
     */
    private boolean   paintInvalid;
    private TextPaint shadowPaint = new TextPaint();
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private int   shadowColor;
    private boolean hasShadow;

    private Rect      mTextBounds     = new Rect();
    private TextPaint strokeTextPaint = new TextPaint();


    public FontTextView(Context context)
    {
        super(context);
        // In the layout editor init is skipped, so mFontManager stays null; setFont checks
        // isInEditMode for that reason.
        if (isInEditMode()) return;

        init(context, null);
    }


    public FontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (isInEditMode()) return;

        init(context, attrs);
    }


    public FontTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;

        init(context, attrs);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) return;

        init(context, attrs);
    }


    private void init(Context pContext, AttributeSet pAttrs)
    {
        mFontManager = FontManager.instance(pContext);
        this.mGradientSetup = false;
        if (pAttrs != null)
        {
            final TypedArray a = pContext.obtainStyledAttributes(pAttrs, R.styleable.Lanravo_FontTextView);
            try
            {
                String font = a.getString(R.styleable.Lanravo_FontTextView_fontName);
                this.setFont(font);
                // Defaults to 270 when the attribute is absent; it is read before setGradient runs
                // so the gradient is built with it.
                this.gradientAngle = a.getFloat(R.styleable.Lanravo_FontTextView_gradientAngle, 270f);
                // A resource id of 0 means no gradientColors attribute was given, so no gradient
                // paint is created.
                int gradientColor = a.getResourceId(R.styleable.Lanravo_FontTextView_gradientColors, 0);
                if (gradientColor > 0)
                {
                    this.setGradient(gradientColor, gradientAngle);
                }

                this.strokeColor = a.getColor(R.styleable.Lanravo_FontTextView_strokeColor, Color.BLACK);
                this.strokeWidth = a.getDimension(R.styleable.Lanravo_FontTextView_strokeWidth, 0);
            }
            catch (Exception e)
            {
                // Any failure while reading attributes is only printed; the finally block still
                // recycles the TypedArray.
                e.printStackTrace();
            }
            finally
            {
                a.recycle();
            }
        }
    }


    public void setFont(String pFont)
    {

        // A null name leaves the current typeface unchanged.
        if (pFont != null && !isInEditMode())
        {
            setTypeface(mFontManager.getFont(pFont));
        }

    }


    @Override
    public void setTextSize(float size)
    {
        super.setTextSize(size);
    }


    public void setGradient(@ArrayRes int pGradientColors)
    {
        setGradient(pGradientColors, gradientAngle);
    }


    public void setGradient(@ArrayRes int pGradientColors, float pGradientAngle)
    {
        int[] colors = null;
        // Each array entry is read as a colour, defaulting to 0 when it is not one; an id of 0 or
        // less clears the gradient instead.
        if (pGradientColors > 0)
        {
            final TypedArray a = getContext().getResources().obtainTypedArray(pGradientColors);
            colors = new int[a.length()];
            for (int i = 0; i < colors.length; i++)
            {
                colors[i] = a.getColor(i, 0);
            }
            a.recycle();
        }

        if (colors != null)
        {
            this.gradientPaint = new GradientTextPaint(colors, pGradientAngle);
            paintInvalid = true;
        }
        else
        {
            this.gradientPaint = null;
        }

    }


    public void setGradientColors(int[] pColors)
    {
        // Uses angle 0 here, not the stored gradientAngle.
        this.gradientPaint = new GradientTextPaint(pColors, 0f);
        paintInvalid = true;
    }


    public void setStrokeColor(@ColorRes int pStrokeColor)
    {
        setStroke(pStrokeColor, this.strokeWidth);
    }


    public void setStrokeColorToColor(int pStrokeColor)
    {
        this.strokeColor = pStrokeColor;
        // A width of 0 or less leaves paintInvalid false, and onDraw skips the stroke pass for
        // such widths anyway.
        paintInvalid = this.strokeWidth > 0;
    }


    public void setStroke(@ColorRes int pStrokeColor, float pStrokeWidth)
    {
        // pStrokeColor is a colour resource id resolved to a colour value here;
        // setStrokeColorToColor takes the value directly.
        this.strokeColor = getContext().getResources().getColor(pStrokeColor);
        this.strokeWidth = pStrokeWidth;
        paintInvalid = this.strokeWidth > 0;
    }


    public void setStrokeWidth(float pStrokeWidth)
    {
        this.strokeWidth = pStrokeWidth;
        paintInvalid = this.strokeWidth > 0;
    }


    public void setShadowOffset(int pShadowDx, int pShadowDy)
    {
        this.shadowDx = pShadowDx;
        this.shadowDy = pShadowDy;
        // The shadow is active only while the radius is above 0, so offset and colour take effect
        // only once a positive radius is set.
        hasShadow = shadowRadius > 0f;
        paintInvalid = hasShadow;
    }


    public void setShadowRadius(float pRadius)
    {
        this.shadowRadius = pRadius;
        hasShadow = shadowRadius > 0f;
        paintInvalid = hasShadow;
    }


    public void setShadowColor(int pShadowColor)
    {
        this.shadowColor = pShadowColor;
        hasShadow = shadowRadius > 0f;
        paintInvalid = hasShadow;
    }


    @Override
    public void setShadowLayer(float pRadius, float pDx, float pDy, int pShadowColor)
    {
        this.shadowRadius = pRadius;
        this.shadowDx = pDx;
        this.shadowDy = pDy;
        this.shadowColor = pShadowColor;
        hasShadow = shadowRadius > 0f;
        paintInvalid = hasShadow;
    }


    @Override
    public boolean onPreDraw()
    {
        // Always lets the pending draw go ahead, without the superclass's pre-draw handling.
        return true;
    }


    @Override protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom)
    {
        super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);

        // determine text bounds for later
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), mTextBounds);

        final Layout layout = getLayout();
        // Paints are rebuilt on a bounds change, after a setter marked them stale, or while the
        // gradient still awaits a layout. Each is a snapshot of getPaint() taken here, so typeface
        // or size changes reach them only when this block runs again.
        if (pChanged || paintInvalid || (this.gradientPaint != null && !this.mGradientSetup))
        {

            if (hasShadow)
            {
                shadowPaint.set(getPaint());
                shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            if (gradientPaint != null)
            {
                gradientPaint.set(getPaint());
                // Without a layout the gradient cannot be sized yet, so mGradientSetup stays false
                // and a later onLayout tries again. Its inputs are the absolute top and right of
                // the text bounds and the layout's top padding.
                if (layout != null) {
                    this.mGradientSetup = true;
                    gradientPaint.setup(Math.abs(mTextBounds.top), Math.abs(mTextBounds.right),
                            Math.abs(layout.getTopPadding()));
                }
            }

            if (this.strokeWidth > 0f)
            {
                this.strokeTextPaint.set(getPaint());
                this.strokeTextPaint.setStyle(Paint.Style.STROKE);
                this.strokeTextPaint.setColor(this.strokeColor);
                this.strokeTextPaint.setStrokeWidth(this.strokeWidth);
            }

            paintInvalid = false;
        }
    }


    @Override protected void onDraw(Canvas pCanvas)
    {
        // While isDrawing is true, invalidate ignores the requests triggered by swapping paints
        // and setting the stroke colour below, so drawing does not schedule itself again.
        this.isDrawing = true;
        this.restoreColors = getTextColors();
        this.restoreColor = getCurrentTextColor();
        restorePaint.set(getPaint());

        // Order matters: the shadow goes first so it sits under the glyphs, then the normal text,
        // then the gradient over it, and the stroke outline last on top.
        if (this.hasShadow)
        {
            getPaint().set(this.shadowPaint);
            super.onDraw(pCanvas);
        }

        super.onDraw(pCanvas);

        if (gradientPaint != null)
        {
            getPaint().set(gradientPaint);
            super.onDraw(pCanvas);
        }

        if (this.strokeWidth > 0f)
        {
            getPaint().set(this.strokeTextPaint);
            // TextView sets the paint colour from its current text colour while drawing, so the
            // stroke colour must also become the text colour for this pass.
            setTextColor(this.strokeColor);
            super.onDraw(pCanvas);
        }

        getPaint().set(restorePaint); // restore original paint settings, before we manipulated them
        restoreTextColor();
        this.isDrawing = false;
    }


    @Override public void invalidate()
    {
        if (!this.isDrawing) super.invalidate();
    }


    private void restoreTextColor()
    {
        if (restoreColors != null)
        {
            setTextColor(restoreColors);
        }
        else
        {
            // When no colour list was saved, the saved colour is used only if its int value is
            // above 0; otherwise the stroke colour is applied.
            setTextColor(restoreColor > 0
                    ? restoreColor
                    : this.strokeColor);
        }
    }


}
