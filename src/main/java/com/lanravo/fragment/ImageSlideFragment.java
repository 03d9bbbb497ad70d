/*
 * Builds one page of a three-page image slideshow, showing a rounded image, an uppercase title and
 * a description chosen by the page index. newInstance stores that index in the fragment arguments,
 * and onCreateView reads it back. onCreate must run first: it reads the virtual-currency-only
 * preference and loads the two themed fonts that onCreateView applies. After picking strings and a
 * drawable for the index, onCreateView calls setupTheme to colour both text views.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanravo.R;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

public class ImageSlideFragment extends Fragment {

    /**
     * Bundle key under which newInstance writes the page index and onCreateView reads it.
     */
    public static final String IMAGE_SLIDE_INDEX = "com.lanravo.fragment.ImageSlideFragment.ImgIndex";

    /**
     * Static, so one value is shared by every instance; each onCreate overwrites it from
     * preferences before any view is built.
     */
    private static boolean isVirtualCurrency;
    private String mTitle;
    private String mDescription;
    /**
     * Stays -1 until onCreateView reads the index from the arguments.
     */
    private int mImgIndex = -1;

    private TextView mHeadingTitleText;
    private TextView mDescriptionText;
    private Context mContext;

    private Typeface themedFontTitle;
    private Typeface themedFontRegular;

    /**
     * Scales only the alpha channel and keeps red, green and blue, so an alpha of 200 with factor
     * 0.5 becomes 100.
     */
    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }
    /**
     * Passing the index through arguments lets it survive when the framework recreates the
     * fragment.
     */
    public static ImageSlideFragment newInstance(int imgIndex) {
        Bundle args = new Bundle();
        args.putInt(IMAGE_SLIDE_INDEX, imgIndex);
        ImageSlideFragment fragment = new ImageSlideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, so the fragment has to be attached when onCreate
        // runs.
        mContext = getActivity().getApplicationContext();

        isVirtualCurrency = LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly();

        //set the font for titles and copy
        String secondaryFont = ReactStyleManagerModule.getFontForConstant("fontSecondary");
        // The asset path is "fonts/" plus the theme's font name plus ".otf"; the secondary font
        // goes to titles and the primary font to descriptions.
        themedFontTitle = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + secondaryFont + ".otf");
        String primaryFont =ReactStyleManagerModule.getFontForConstant("fontPrimary");
        themedFontRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + primaryFont + ".otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first page the app label is put before the description, separated by a space.
        String appName = LanravoModule.getAppLabel(getContext());
        View rootView = inflater.inflate(R.layout.fragment_image_slide, container, false);
        mImgIndex = getArguments().getInt(IMAGE_SLIDE_INDEX);

        Bitmap bmp;
        int drawableRes = -1;
        final ImageView imageView = rootView.findViewById(R.id.image_slide_image_view);
        mHeadingTitleText = rootView.findViewById(R.id.title_text);
        mDescriptionText = rootView.findViewById(R.id.description_text);
        mHeadingTitleText.setTypeface(themedFontTitle);
        mDescriptionText.setTypeface(themedFontRegular);

        // Pages 1 and 2 pick virtual-currency variants when the flag is set, while page 0 ignores
        // it. Any other index leaves drawableRes at -1.
        switch (mImgIndex) {
            case 0:
                mTitle = getResources().getString(R.string.skz_slide_title_1);
                mDescription = appName + " " + getResources().getString(R.string.skz_slide_description_1);
                drawableRes = R.drawable.gfx_ftue_one_low_2x;
                break;
            case 1:
                drawableRes = isVirtualCurrency ? R.drawable.gfx_ftue_two_low_vc_only : R.drawable.gfx_ftue_two_low_2x;
                mTitle = getResources().getString(R.string.skz_slide_title_2);
                mDescription = getResources().getString(R.string.skz_slide_description_2);
                break;
            case 2:
                mTitle = getResources().getString(R.string.skz_slide_title_3);
                if (!isVirtualCurrency) {
                    drawableRes = R.drawable.gfx_ftue_three_low_2x;
                    mDescription = getResources().getString(R.string.skz_slide_description_3);
                } else {
                    drawableRes = R.drawable.gfx_ftue_three_low_vc_only;
                    mDescription = getResources().getString(R.string.skz_slide_description_3_virtual_currency);
                }
                break;
        }

        // When no drawable was chosen, the image and both texts keep their layout defaults, and
        // mTitle, still null, is never uppercased.
        if (drawableRes != -1) {
            bmp = BitmapFactory.decodeResource(getResources(), drawableRes);
            // The decoded bitmap is passed to AppUtils with a corner value of 40 before it is
            // shown.
            Drawable scaledDrawable = AppUtils.createRoundCornerBitmap(getActivity(), bmp, 40);
            imageView.setImageDrawable(scaledDrawable);
            mHeadingTitleText.setText(mTitle.toUpperCase());
            mDescriptionText.setText(mDescription);
        }
        // Runs for every index, so the text colours follow the theme even when no page content was
        // set.
        setupTheme(rootView);
        return rootView;
    }
    /**
     * Looks the two text views up again from rootView rather than using the fields, then gives
     * both the theme's primary text colour.
     */
    void setupTheme(final View rootView) {
        final TextView headingTitleText = (TextView) rootView.findViewById(R.id.title_text);
        final TextView descriptionTitleText = (TextView) rootView.findViewById(R.id.description_text);
        final int primaryColor = ThemeStyleManager.getTextColorPrimary();
        headingTitleText.setTextColor(primaryColor);
        descriptionTitleText.setTextColor(primaryColor);
    }

}
