/*
 * Static view helpers for Android screens. They look views up by id, with click listeners
 * attached, and toggle their visibility. They render HTML into a TextView, loading inline images
 * from drawable resource ids. They also show or hide the soft keyboard, map tier numbers to medal
 * drawables, shorten large numbers to K/M/B/T form, and attach overlay views to an activity's
 * decor view. No state is shared, so calls can come in any order.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.lanravo.R;

public final class ViewUtils {
    /**
     * The constructor throws, so any attempt to instantiate fails at runtime and callers must use
     * the static members.
     */
    @SuppressWarnings("unused")
    ViewUtils() {
        throw new RuntimeException("ViewUtils is intended to be used statically");
    }

    public static boolean isPortrait(View v) {
        return isPortrait(v.getContext());
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isPortrait(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A false flag gives GONE rather than INVISIBLE, so the hidden view also gives up its layout
     * space. A null view is ignored.
     */
    public static void show(View view, boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;

        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * T is inferred from the caller's assignment, so a mismatched view type fails with a
     * ClassCastException at the call site. This overload sets clickable explicitly; the Activity
     * overload below only sets the listener. Both return null when no view has the id.
     */
    public static <T extends View> T byIdWithClick(View parentView, int id, View.OnClickListener listener) {
        T view = byId(parentView, id);
        if (view != null) {
            view.setClickable(true);
            view.setOnClickListener(listener);
        }
        return view;
    }

    public static <T extends View> T byIdWithClick(Activity parentView, @IdRes int id, View.OnClickListener listener) {
        T view = byId(parentView, id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * Returns null when the activity's content has no view with this id.
     */
    public static <T extends View> T byId(Activity parentView, @IdRes int id) {
        return parentView.findViewById(id);
    }

    public static <T extends View> T byId(View parentView, @IdRes int id) {
        return parentView.findViewById(id);
    }

    /**
     * Set the text of the textview with fromHtml(). Wrapper for fromHtml that evaluates
     * with String.format(), meaning you can pass in any number of ints that will get
     * subbed in for the placeholders.
     */
    public static void fromHtml(TextView view, @StringRes int htmlStringId, Integer... numbers) {
        String htmlString = view.getContext().getString(htmlStringId, (Object[]) numbers);
        fromHtml(view, htmlString);
    }

    /**
     * Set the text of the textview with fromHtml(). Wrapper for fromHtml that evaluates
     * with String.format(), meaning you can pass in any number of ints that will get
     * subbed in for the placeholders.
     */
    public static void fromHtml(TextView view, String htmlString, Integer... numbers) {
        // A placeholder with no matching number makes String.format throw, and a literal percent
        // sign in the HTML must be written as %%.
        htmlString = String.format(htmlString, (Object[]) numbers);
        fromHtml(view, htmlString);
    }

    public static void fromHtml(TextView view, String htmlString) {
        fromHtml(view, htmlString, Gravity.TOP);
    }

    /**
     * Each img src must be the decimal integer value of a drawable resource id. A non-numeric src
     * or an unknown id is logged and yields a null drawable for that image, while the rest of the
     * text still renders.
     */
    public static void fromHtml(final TextView view, String htmlString, final int aGravity) {
        view.setText(Html.fromHtml(
                htmlString,
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String s) {
                        Drawable d = null;
                        try {
                            d = view.getContext().getResources().getDrawable(Integer.parseInt(s));
                            if (d instanceof BitmapDrawable) {
                                ((BitmapDrawable) d).setGravity(aGravity);
                            }
                            // The bounds are made taller than the image by the font's descent. For
                            // a 48px-high drawable and a descent of 10, they become 58px high.
                            // With Gravity.TOP a bitmap is drawn at the top of these bounds,
                            // leaving the descent as space below it.
                            int offset = view.getPaint() != null ? view.getPaint().getFontMetricsInt().descent : 0;
                            d.setBounds(
                                    0,
                                    0,
                                    d.getIntrinsicWidth(),
                                    d.getIntrinsicHeight() + offset);
                        } catch (Resources.NotFoundException ex) {
                            // Inside the anonymous ImageGetter, getClass() refers to that inner
                            // class rather than to ViewUtils.
                            ContraUtils.log(
                                    getClass().getSimpleName(),
                                    "e",
                                    ex,
                                    "Image not found. Check the ID.");
                        } catch (NumberFormatException numEx) {
                            ContraUtils.log(
                                    getClass().getSimpleName(),
                                    "e",
                                    numEx,
                                    "Source string not a valid resource ID.");
                        }

                        return d;
                    }
                },
                null));
    }

    /**
     * Subclasses only need to implement onTextChanged, since the other two TextWatcher callbacks
     * are stubbed out.
     */
    public static abstract class TextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // no-op
        }
    }

    /**
     * Requests the keyboard with SHOW_IMPLICIT. A null view is ignored.
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hiding goes through the view's window token, so any view attached to the same window can
     * close the keyboard.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @DrawableRes
    public static int getTierImage(int tier) {
        int tierImg;
        switch (tier) {
            case 2:
                tierImg = R.drawable.ic_2x_tier_medal;
                break;
            case 3:
                tierImg = R.drawable.ic_3x_tier_medal;
                break;
            case 4:
                tierImg = R.drawable.ic_4x_tier_medal;
                break;
            case 6:
                tierImg = R.drawable.ic_6x_tier_medal;
                break;
            default:
                tierImg = R.drawable.ic_1x_tier_medal;
        }
        return tierImg;
    }


    /**
     * Formats a number with at most three significant figures. Values of 1000 and above
     * are rounded down with Math.floor() and get a magnitude suffix (K, M, B or T);
     * trailing zeros after the decimal point are trimmed.
     * e.g. 6,876,699 will be displayed as 6.87M
     *
     * Returns a string.
     */
    public static String roundDown3SigFigs(double val) {
        String newVal;
        String suffix = "";
        // Use Math.floor() to do the rounding down.
        if (val < 1E03) {
            // Values below 1000, negatives included, are printed with no decimals and get no
            // suffix.
            newVal = String.format("%.0f", val);
        } else if (val < 1E04) {
            newVal = String.format("%.2f", Math.floor(val / 10) / 100);
            suffix = "K";
        } else if (val < 1E05) {
            newVal = String.format("%.1f", Math.floor(val / 100) / 10);
            suffix = "K";
        } else if (val < 1E06) {
            newVal = String.format("%.0f", Math.floor(val / 1000));
            suffix = "K";
        } else if (val < 1E07) {
            newVal = String.format("%.2f", Math.floor(val / 10000) / 100);
            suffix = "M";
        } else if (val < 1E08) {
            newVal = String.format("%.1f", Math.floor(val / 100000) / 10);
            suffix = "M";
        } else if (val < 1E09) {
            newVal = String.format("%.0f", Math.floor(val / 1E06));
            suffix = "M";
        } else if (val < 1E10) {
            newVal = String.format("%.2f", Math.floor(val / 1E07) / 100);
            suffix = "B";
        } else if (val < 1E11) {
            newVal = String.format("%.1f", Math.floor(val / 1E08) / 10);
            suffix = "B";
        } else if (val < 1E12) {
            newVal = String.format("%.0f", Math.floor(val / 1E09));
            suffix = "B";
        } else {
            newVal = String.format("%.2f", Math.floor(val / 1E10) / 100);
            suffix = "T";
        }

        // Trimming relies on the fixed width of each branch's output. For example, 1,500 gives
        // floor(150)/100 = 1.5, formatted as "1.50". That ends in "0" and is cut to "1.5", so the
        // result is "1.5K". Likewise 10,000 formats as "10.0" and is cut to "10".
        if (newVal.contains(".")) {
            if (newVal.endsWith(".00")) newVal = newVal.substring(0, 1);
            else if (newVal.endsWith(".0")) newVal = newVal.substring(0, 2);
            else if (newVal.endsWith("0")) newVal = newVal.substring(0, 3);
        }

        newVal += suffix;
        return newVal;
    }

    /**
     * Intentionally does nothing.
     */
    public static void placeholderToast(Context context, String text) {
    }

    /**
     * The view is added as the decor view's last child, so it draws above the activity's content.
     * A null argument, or a decor view that is not a ViewGroup, leaves everything unchanged.
     */
    public static void addToDecorView(Activity activity, View view) {
        if (activity == null || view == null) return;
        View root = activity.getWindow().getDecorView();
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(view);
        }
    }

    /**
     * Pairs with addToDecorView and has the same null and non-ViewGroup guards.
     */
    public static void removeFromDecorView(Activity activity, View view) {
        if (activity == null || view == null) return;
        View root = activity.getWindow().getDecorView();
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).removeView(view);
        }
    }
}
