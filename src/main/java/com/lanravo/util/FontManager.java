/*
 * Loads Typefaces from the app's assets, caches them under the name the caller used, and wraps
 * text in Spannables that apply a loaded font, a color gradient or a single color. One shared
 * instance holds the AssetManager, the font cache and an optional default font name. span(text)
 * and getDefaultFont read that default, and setDefault stores a name only once its font has
 * loaded. Static helpers turn color resources into a GradientSpan. AssetTypefaceSpan applies a
 * Typeface object directly and synthesizes any bold or italic that the new font lacks.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.collection.SimpleArrayMap;

import com.lanravo.R;

public class FontManager {
    public static final String Z_SYMBOL_CODE = "\uD83C\uDD69";
    /**
     * Created lazily by instance(). Later calls reuse it and keep the AssetManager of the first
     * Context passed in.
     */
    private static FontManager sInstance;
    /**
     * Keyed by the name the caller asked for, not by the path that resolved. A name that failed
     * both lookups is stored with a null value, so it is not tried again.
     */
    private SimpleArrayMap<String, Typeface> fonts = new SimpleArrayMap<>();
    private AssetManager assets;
    private String defaultFilename;

    private FontManager() {}

    public static FontManager instance(Context context) {
        return instance(context, null);
    }

    /**
     * A non-null defaultFontName is applied on every call, even when the instance already exists,
     * but only if that font loads.
     */
    public static FontManager instance(Context context, String defaultFontName) {
        if (sInstance == null) {
            sInstance = new FontManager();
            sInstance.assets = context.getAssets();
        }
        if (defaultFontName != null) {
            sInstance.setDefault(defaultFontName);
        }
        return sInstance;
    }

    /**
     * A name that is null or fails to load is ignored, and the previous default stays in place.
     */
    public void setDefault(String filename) {
        if (filename != null && getFont(filename) != null) {
            defaultFilename = filename;
        }
    }

    public String getDefaultFontName() {
        return defaultFilename;
    }

    public Typeface getDefaultFont() {
        return getFont(defaultFilename);
    }

    /**
     * Tries the name as a full asset path first, then under the fonts/ folder. For example,
     * "roboto.ttf" is looked up as "roboto.ttf" and then as "fonts/roboto.ttf". Returns null when
     * neither path exists.
     */
    public Typeface getFont(String filename) {
        Typeface typeface;
        if (fonts.containsKey(filename)) {
            typeface = fonts.get(filename);
        } else {
            typeface = fetchFont(filename);
            if (typeface == null) {
                typeface = fetchFont("fonts/" + filename);
            }
            fonts.put(filename, typeface);
        }

        return typeface;
    }

    /**
     * createFromAsset reports a missing asset with a RuntimeException. It is logged and turned
     * into null so getFont can try the next path.
     */
    private Typeface fetchFont(String filename) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(assets, filename);
        } catch (RuntimeException e) {
            ContraUtils.log(getClass().getSimpleName(), "e", String.format("Could not find font at '%s'", filename));
            e.printStackTrace();
        }
        return typeface;
    }

    public static Spannable cashSpan(Context context, CharSequence text) {
        return gradientResourceSpan(context, text, R.color.cash_top, R.color.cash_bottom);
    }

    public static Spannable zSpan(Context context, CharSequence text) {
        return gradientResourceSpan(context, text, R.color.z_top, R.color.z_bottom);
    }

    public static Spannable ticketzSpan(Context context, CharSequence text) {
        return gradientResourceSpan(context, text, R.color.ticketz_top, R.color.ticketz_bottom);
    }

    /**
     * Resolves the two color resources to ARGB ints and builds a gradient at angle 0, running from
     * the top color to the bottom color.
     */
    public static Spannable gradientResourceSpan(Context context, CharSequence text, @ColorRes int topColor,
                                                 @ColorRes int bottomColor) {
        return gradientSpan(text,
                                       new int[]{context.getResources().getColor(topColor),
                                                 context.getResources().getColor(bottomColor)}, 0);
    }

    /**
     * The integer array resource supplies every gradient stop, in order.
     */
    public static Spannable gradientResourceSpan(Context context, CharSequence text, @ArrayRes int colorsArray) {
        return gradientSpan(text, context.getResources().getIntArray(colorsArray), 0);
    }

    public static Spannable gradientSpan(CharSequence text, int[] colors, float angle) {
        Spannable spannable = new SpannableStringBuilder(text);
        // The span covers the whole text. EXCLUSIVE_EXCLUSIVE keeps it from spreading to
        // characters inserted at either end.
        spannable.setSpan(new GradientSpan(colors, angle), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable colorSpan(CharSequence text, int color) {
        Spannable spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public Spannable span(CharSequence text) {
        return span(text, defaultFilename);
    }

    /**
     * If the font cannot be loaded, the text is returned as a plain copy with no typeface span.
     */
    public Spannable span(CharSequence text, String filename) {
        Typeface font = getFont(filename);
        Spannable spannable = new SpannableStringBuilder(text);
        if (font != null) {
            spannable.setSpan(new AssetTypefaceSpan(font), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public SpannableStringBuilder changeZStringToZSymbol(String matchName) {
        SpannableStringBuilder sb = null;
        // Only the first z is replaced, and it is found case-insensitively; for "Prize" the index
        // is 3. Returns null when no z exists or when the z is the first character.
        int index = matchName.toLowerCase().indexOf("z");
        if (index > 0) {
            sb = new SpannableStringBuilder(matchName);
            // getFont tries "fonts/symbola.otf" and then "fonts/fonts/symbola.otf". The span is
            // attached before the replace, on the same one-character range that the symbol is
            // written into.
            sb.setSpan(new AssetTypefaceSpan(getFont("fonts/symbola.otf")), index, index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.replace(index, index + 1, FontManager.Z_SYMBOL_CODE);
        }

        return sb;
    }

    /**
     * Get a TypefaceSpan will be used when applying to text
     */
    public static class AssetTypefaceSpan extends TypefaceSpan {
        /**
         * getTypeface and both update methods use this object. The family name given to the
         * superclass is not read by them.
         */
        private final Typeface newType;

        /**
         * Wrap the {@link Typeface} so it can be applied to a {@link Spannable}.
         */
        public AssetTypefaceSpan(Typeface type) {
            super("");
            newType = type;
        }

        @Override
        public Typeface getTypeface() {
            return newType;
        }

        /**
         * The font is set for both drawing and measuring, so widths are computed with the same
         * font that is drawn.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeFace(paint, newType);
        }

        /**
         * Apply the Typeface to the given Paint
         *
         * @param paint Apply the Typeface to this Paint
         * @param tf    The Typeface to be apply to the paint
         */
        static void applyTypeFace(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            // A paint without a typeface counts as style 0, so nothing is synthesized.
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // fake holds the style bits the paint's previous typeface had but tf lacks. For
            // example, old BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, which is ITALIC, so
            // only the skew is added.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A negative skew slants glyphs to the right to imitate italic.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }
}
