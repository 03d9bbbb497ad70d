/*
 * Draws a result record as a line chart: each character of the record string becomes a ring whose
 * height marks the result, N at the vertical centre, L at the bottom and W or any other character
 * at the top, with segments joining neighbours. onLayout creates gradient shaders sized to the
 * view and then calls computeGraphics, which setRecord also calls; computeGraphics turns the
 * record into segment endpoints, circle centres and a shader for each. onDraw paints shadows
 * shifted downward, then the gradient segments, then the gradient rings, and finally erases each
 * ring's interior so it looks hollow.
 */
package com.lanravo.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.lanravo.R;
import com.lanravo.util.ContraUtils;

public class ProfileRecordView extends View {

    /**
     * Size of the view in local coordinates; it stays empty until the first non-zero layout, which
     * keeps computeGraphics from building geometry.
     */
    private final RectF        mBounds         = new RectF();
    private final Paint        mPaintShadow    = new Paint();
    private final Paint        mPaintLines     = new Paint();
    private final Paint        mPaintCircle    = new Paint();
    /**
     * Paint with CLEAR transfer mode that erases pixels instead of painting them; used to hollow
     * out the rings.
     */
    private final Paint        mPaintPunch     = new Paint();

    private String   mRecord;
    /**
     * Ring radius in pixels; defaults to 8dp, e.g. 16px at density 2.
     */
    private float  mRadius;
    /**
     * Radius of the erased interior, a little smaller than mRadius so the outer part of the stroke
     * survives.
     */
    private float  mPunch;
    /**
     * Inset from the edges to the outer circle centres and to the top and bottom rows, so a whole
     * stroked ring fits inside.
     */
    private float  mPadding;
    /**
     * One entry per neighbouring pair; each RectF holds a segment's start point in left/top and
     * its end point in right/bottom, not a rectangle.
     */
    private RectF[]  mLines;
    private PointF[] mCircles;

    private Shader mGradientLineWinLoss;
    private Shader mGradientLineWinTie;
    private Shader mGradientLineTieLoss;
    private Shader mGradientCircleWin;
    private Shader mGradientCircleTie;
    private Shader mGradientCircleLoss;
    /**
     * Shader per segment or per circle, index-aligned with mLines and mCircles.
     */
    private Shader[] mLineShaders;
    private Shader[] mCircleShaders;
    private float mSpacing;
    /**
     * Downward shadow offset in pixels; bottom-row y values are raised by the same amount so the
     * shadow stays inside the view.
     */
    private float mShadowDy = 3f;


    public ProfileRecordView(Context context)
    {
        super(context);

        init(context, null);
    }


    public ProfileRecordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs);
    }


    public ProfileRecordView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfileRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs);
    }


    private void init(Context pContext, AttributeSet pAttrs)
    {
        // A software layer makes the CLEAR punches erase only this view's own offscreen pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        float strokeWidth = this.getResources().getDimension(R.dimen.skz_profile_record_stroke_width);
        this.mRadius = this.getResources().getDisplayMetrics().density * 8f;

        if (pAttrs != null)
        {
            final TypedArray a = pContext.obtainStyledAttributes(pAttrs, R.styleable.Lanravo_ProfileRecordView);
            try
            {
                this.mRecord = a.getString(R.styleable.Lanravo_ProfileRecordView_record);
                this.mRadius = a.getDimension(R.styleable.Lanravo_ProfileRecordView_radius, this.mRadius);
                strokeWidth = a.getDimension(R.styleable.Lanravo_ProfileRecordView_stroke, strokeWidth);
            }
            catch (Exception e)
            {
                ContraUtils.log(this.getClass().getSimpleName(), "e", e, "Failed to get attributes for ProfileRecordView!");
            }
            finally
            {
                a.recycle();
            }
        }

        // Worked example: with mRadius 16 and strokeWidth 5, the punch is 16 - 2 = 14 and the
        // padding 16 + 2.5 = 18.5. The ring stroke spans 13.5 to 18.5, so erasing inside 14 leaves
        // 4.5px of stroke, and the outer edge just touches the bounds.
        this.mPunch = this.mRadius - (strokeWidth * .4f);
        this.mPadding = this.mRadius + (strokeWidth / 2f);

        mPaintShadow.setColor(this.getResources().getColor(R.color.skz_profile_shadow));
        mPaintShadow.setStyle(Paint.Style.STROKE);
        mPaintShadow.setStrokeWidth(strokeWidth);
        mPaintShadow.setAntiAlias(true);

        mPaintLines.setStyle(Paint.Style.STROKE);
        mPaintLines.setStrokeWidth(strokeWidth);
        mPaintLines.setAntiAlias(true);

        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(strokeWidth);
        mPaintCircle.setAntiAlias(true);

        mPaintPunch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaintPunch.setColor(Color.TRANSPARENT);
        mPaintPunch.setAntiAlias(true);

    }


    public void setRecord(String pRecord)
    {
        // pRecord must not be null, since it is upper-cased first so lower-case letters still
        // match the N and L checks. invalidate only schedules a redraw, so the geometry rebuilt
        // right after is ready when onDraw runs.
        this.mRecord = pRecord.toUpperCase();
        ContraUtils.log(this.getClass().getSimpleName(), "d", String.format("Record: %S", pRecord));
        invalidate();
        computeGraphics();
    }


    @Override @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Shaders and geometry are rebuilt only when the bounds changed; a zero width or height
        // returns before anything is built.
        if (changed)
        {
            int width = right - left;
            int height = bottom - top;

            if (width == 0 || height == 0) return;

            mBounds.set(0, 0, width, height);

            final float radius = this.mPadding;
            final float diameter = radius * 2f;
            final float y = this.mBounds.centerY();
            final Resources resources = this.getResources();

            final int colorWinTop = resources.getColor(R.color.skz_profile_win_top);
            final int colorWinBottom = resources.getColor(R.color.skz_profile_win_bottom);
            final int colorTieTop = resources.getColor(R.color.skz_profile_tie_top);
            final int colorTieBottom = resources.getColor(R.color.skz_profile_tie_bottom);
            final int colorLossTop = resources.getColor(R.color.skz_profile_loss_top);
            final int colorLossBottom = resources.getColor(R.color.skz_profile_loss_bottom);

            // Shaders use absolute view coordinates, so each circle gradient spans only its row's
            // band: the top row from 0 to one diameter, the centre row one padding either side of
            // centreY, and the bottom row the last diameter.
            mGradientCircleWin = new LinearGradient(0, 0, 0, diameter, colorWinTop, colorWinBottom, Shader.TileMode.CLAMP);
            mGradientCircleTie = new LinearGradient(0, y - radius, 0, y + radius, colorTieTop, colorTieBottom, Shader.TileMode.CLAMP);
            mGradientCircleLoss = new LinearGradient(0, height - diameter, 0, height, colorLossTop, colorLossBottom, Shader.TileMode.CLAMP);

            // Line gradients run from the bottom colour of the upper row to the top colour of the
            // lower row, so a segment blends between the rings it joins.
            mGradientLineWinLoss = new LinearGradient(0, radius, 0, height - radius, colorWinBottom, colorLossTop, Shader.TileMode.CLAMP);
            mGradientLineWinTie = new LinearGradient(0, radius, 0, y - radius, colorWinBottom, colorTieTop, Shader.TileMode.CLAMP);
            mGradientLineTieLoss = new LinearGradient(0, y + radius, 0, height - radius, colorTieBottom, colorLossTop, Shader.TileMode.CLAMP);

            computeGraphics();
        }
    }


    private void computeGraphics()
    {
        if (this.mRecord != null && this.mRecord.length() > 0 && !this.mBounds.isEmpty())
        {
            // Centres are spread evenly between the two paddings: width 300, mPadding 18 and
            // record "WNL" give (300 - 36) / 2 = 132, so centres at x 18, 150 and 282. For a
            // one-character record the divisor is 0 and no segments exist; buildCircles then
            // replaces the spacing.
            this.mSpacing = (this.mBounds.width() - (this.mPadding * 2)) / (this.mRecord.length() - 1);
            // A record of n results has n - 1 segments.
            this.mLines = new RectF[this.mRecord.length() - 1];
            mLineShaders = new Shader[this.mLines.length];
            buildLines();

            this.mCircles = new PointF[this.mRecord.length()];
            mCircleShaders = new Shader[this.mCircles.length];
            buildCircles();
        }
        else
        {
            // Without a record, or before a non-empty layout, both arrays are cleared, so onDraw
            // draws nothing.
            this.mLines = null;
            this.mCircles = null;
        }
    }


    private void buildLines()
    {
        for (int i = 0; i < this.mRecord.length() - 1; i++)
        {
            final String start = this.mRecord.substring(i, i + 1);
            final String end = this.mRecord.substring(i + 1, i + 2);
            // Same row rule as buildCircles: N at centreY, L at the bottom row, and every other
            // character at the top row, y = mPadding.
            float startY = this.mPadding;
            final float x = this.mPadding + (i * this.mSpacing);
            switch (start)
            {
                case "N":
                    startY = this.mBounds.centerY();
                    break;
                case "L":
                    startY = this.mBounds.height() - this.mPadding - this.mShadowDy;
                    break;
            }
            float endY = this.mPadding;
            final float x2 = this.mPadding + ((i + 1) * this.mSpacing);
            switch (end)
            {
                case "N":
                    endY = this.mBounds.centerY();
                    break;
                case "L":
                    endY = this.mBounds.height() - this.mPadding - this.mShadowDy;
                    break;
            }
            this.mLines[i] = new RectF(x, startY, x2, endY);

            // The pair picks the shader spanning both rows' bands, and order within a listed pair
            // does not matter. Pairs with any other character match no case and leave that entry
            // null.
            switch (start + end)
            {
                case "NN":
                case "NW":
                case "WN":
                case "WW":
                    mLineShaders[i] = mGradientLineWinTie;
                    break;
                case "NL":
                case "LN":
                    mLineShaders[i] = mGradientLineTieLoss;
                    break;
                case "WL":
                case "LW":
                case "LL":
                    mLineShaders[i] = mGradientLineWinLoss;
                    break;
            }
        }
    }


    private void buildCircles()
    {
        for (int i = 0; i < this.mRecord.length(); i++)
        {
            final String result = this.mRecord.substring(i, i + 1);
            // With a single result the spacing is replaced by 1, so x = mPadding + 0 * 1 =
            // mPadding.
            if (this.mRecord.length() == 1) this.mSpacing = 1f;
            float y = this.mPadding;
            final float x = this.mPadding + (i * this.mSpacing);
            // Defaults to the top row and the win shader; N and L override both.
            mCircleShaders[i] = mGradientCircleWin;
            if ("N".equals(result))
            {
                y = this.mBounds.centerY();
                mCircleShaders[i] = mGradientCircleTie;
            }
            else if ("L".equals(result))
            {
                y = this.mBounds.height() - this.mPadding - this.mShadowDy;
                mCircleShaders[i] = mGradientCircleLoss;
            }
            this.mCircles[i] = new PointF(x, y);
        }
    }


    @Override protected void onDraw(Canvas pCanvas)
    {
        // Nothing is drawn until computeGraphics has built geometry for a non-empty record and
        // bounds; a one-character record has an empty mLines array and still draws its ring.
        if (this.mRecord == null || this.mLines == null) return;

        // draw line shadows (behind circles)
        for (RectF line : this.mLines)
        {
            // The existing geometry is reused, shifted down by mShadowDy and drawn in one flat
            // shadow colour.
            pCanvas.drawLine(line.left, line.top + this.mShadowDy, line.right, line.bottom + this.mShadowDy, this.mPaintShadow);
        }

        // and circle shadows
        for (PointF circ : this.mCircles)
        {
            pCanvas.drawCircle(circ.x, circ.y + this.mShadowDy, this.mRadius, this.mPaintShadow);
        }

        // need to draw the lines first so the circles stay on top visually
        for (int i = 0; i < this.mLines.length; i++)
        {
            // The shared paint's shader is swapped per segment, so each line takes its pair's
            // gradient.
            this.mPaintLines.setShader(mLineShaders[i]);
            pCanvas.drawLine(this.mLines[i].left, this.mLines[i].top, this.mLines[i].right, this.mLines[i].bottom, this.mPaintLines);
        }

        for (int i = 0; i < this.mCircles.length; i++)
        {
            this.mPaintCircle.setShader(mCircleShaders[i]);
            pCanvas.drawCircle(this.mCircles[i].x, this.mCircles[i].y, this.mRadius, this.mPaintCircle);
            // The CLEAR paint then erases inside mPunch, removing the ring's inner part and the
            // segment ends that meet at its centre, which leaves a hollow ring.
            pCanvas.drawCircle(this.mCircles[i].x, this.mCircles[i].y, this.mPunch, this.mPaintPunch);
        }
    }
}
