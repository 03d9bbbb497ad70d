/*
 * Shows a full-screen dialog for a claimed trophy, with its name, description, picture and prize.
 * newInstance puts the trophy into the fragment arguments and emits a TrophyClaimed device event
 * carrying the trophy's string form. onCreate reads the trophy back from the arguments.
 * onCreateView then binds the views and styles them with fonts, colors and gradients looked up by
 * constant name from ReactStyleManagerModule. The OK button and the back key both notify the
 * target fragment, if it implements TrophyClaimListener, and then dismiss the dialog.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Trophy;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.util.NumberUtils;
import com.lanravo.widget.FontButton;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Locale;

public class TrophyClaimedDialog extends OverlayDialogFragment {

    private static final String TROPHY_CLAIMED = "TrophyClaimed";

    private View rootView;
    private static final String ARG_TROPHY = ".trophy";

    private TrophyClaimListener listener;

    private Trophy trophy;

    private TextView name;
    private TextView description;
    private ImageView trophyImage;
    private ImageView prizeTypeImage;
    private TextView amount;
    private FontButton btnOk;

    public static TrophyClaimedDialog newInstance(Trophy trophy) {
        TrophyClaimedDialog fragment = new TrophyClaimedDialog();
        Bundle args = new Bundle();
        // The bundle is attached first and filled afterwards through getArguments(), which returns
        // that same bundle.
        fragment.setArguments(args);
        fragment.getArguments().putParcelable(ARG_TROPHY, trophy);

        // The event fires when the instance is created, not when the dialog is actually shown.
        HomeActivity.emitRCTDeviceEvent(TROPHY_CLAIMED, trophy.toString());

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the target fragment implements TrophyClaimListener.
        // Otherwise it stays null, and OK or back simply dismisses the dialog.
        if (getTargetFragment() instanceof TrophyClaimListener) {
            this.listener = (TrophyClaimListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The trophy is read in onCreate, which runs before onCreateView, so every view helper can
        // rely on it being set.
        trophy = getArguments().getParcelable(ARG_TROPHY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        rootView = inflater.inflate(R.layout.fragment_claim_trophy, container, false);
        // assignFields must run first, because each of the following helpers writes to the views
        // it binds.
        assignFields();
        setupViewText();
        setBtnOkStyle();
        setupTrophyPrizeView();

        byIdWithClick(rootView, R.id.skz_trophy_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrophyClaimClicked(trophy);
                }
                dismiss();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key notifies and dismisses. The method returns true for every key,
                // so the dialog consumes all key events.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (listener != null) {
                        listener.onTrophyClaimClicked(trophy);
                    }
                    dismiss();
                }
                return true;
            }
        });

        return rootView;
    }

    private void assignFields() {
        name = byId(rootView, R.id.skz_trophy_name);
        description = byId(rootView, R.id.skz_trophy_description);
        amount = byId(rootView, R.id.skz_trophy_claimed_cash);
        trophyImage = byId(rootView, R.id.skz_trophy_image);
        prizeTypeImage = byId(rootView, R.id.skz_trophy_claimed_image_z);
        btnOk = byId(rootView, R.id.skz_trophy_ok);
    }

    private void setupViewText() {
        // Each font path is built as "fonts/" plus the style constant's font name plus ".otf". A
        // matching asset must exist for createFromAsset to load it.
        String nameFont = "fonts/" + ReactStyleManagerModule.getFontForConstant("fontBold") + ".otf";
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), nameFont);
        name.setTypeface(typeface);

        String descFont = "fonts/" + ReactStyleManagerModule.getFontForConstant("fontPrimaryItalic") + ".otf";
        Typeface italicTypeface = Typeface.createFromAsset(getContext().getAssets(), descFont);
        description.setTypeface(italicTypeface);

        String prizeFont = "fonts/" + ReactStyleManagerModule.getFontForConstant("fontSecondary") + ".otf";
        Typeface prizeTypeface = Typeface.createFromAsset(getContext().getAssets(), prizeFont);
        amount.setTypeface(prizeTypeface);

        name.setText(trophy.getName());
        description.setText(trophy.getDescription());
        // The trophy picture is loaded asynchronously and scaled to 500 by 500 pixels before it is
        // placed in trophyImage.
        Picasso.get().load(trophy.getPictureUrl())
                .resize(500, 500)
                .into(trophyImage);
    }

     private void setBtnOkStyle() {
        int btnOkTextColor = ReactStyleManagerModule.getColorForConstant("btnTextColorOne");
        btnOk.setTextColor(btnOkTextColor);

        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen height sets the button's corner radius at 1% of the height. For example, 2000
        // px gives a 20 px radius.
        int height = dm.heightPixels;

        int[] btnOkColors = ReactStyleManagerModule.getGradientsByKey("btnGradientOne");
        // If no gradient exists for the key, the button keeps its layout background.
        if(btnOkColors != null) {
            GradientDrawable gDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, btnOkColors);
            gDrawable.setCornerRadius(height * 0.01f);
            btnOk.setBackgroundDrawable(gDrawable);
        }
    }

     private void setupTrophyPrizeView() {
        // The type is compared without regard to case. "ticketz" gets ticket formatting, and every
        // other type, including "Z", goes through getFinalCashPrize.
        String prizeType = trophy.getPrize().getType();
        String prizeAmount;

         if (prizeType.equalsIgnoreCase("ticketz")) {
            prizeAmount = NumberUtils.formatTicketz(trophy.getPrize().getAmount());
        } else {
            prizeAmount = getFinalCashPrize(trophy.getPrize().getAmount());
        }

        // There are three display branches. "Z" keeps the layout's prize image and only recolors
        // the amount. "cash" hides the image and adds a dollar sign. Any other type, ticketz
        // included, gets the ticket icon.
        if (prizeType.equalsIgnoreCase("Z")) {
            int textColorZ = ReactStyleManagerModule.getColorForConstant("textColorZ");
            amount.setTextColor(textColorZ);
            amount.setText(prizeAmount);
        } else if (prizeType.equalsIgnoreCase("cash")) {
            prizeTypeImage.setVisibility(View.GONE);
            // The formatted amount gets a dollar prefix, so "12.50" becomes "$12.50".
            amount.setText(String.format(Locale.getDefault(), "$%s", prizeAmount));

            int textColorCash = ReactStyleManagerModule.getColorForConstant("textColorCash");
            amount.setTextColor(textColorCash);
        } else {
            prizeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ticketz_plow_large_icon_skz));
            amount.setText(prizeAmount);

            int textColorTicketz = ReactStyleManagerModule.getColorForConstant("textColorTicketz");
            amount.setTextColor(textColorTicketz);
        }
    }

    /**
     * Whole amounts are shown without decimals, so 25.0 becomes "25". Any other amount is shown
     * with two decimal places, so 12.5 becomes "12.50". The float is widened to double first, so
     * 0.1f becomes about 0.1000000015, which still formats as "0.10".
     */
    private String getFinalCashPrize(float prizePool) {
        Double totalPrize = (double) prizePool;
        if (totalPrize == Math.ceil(totalPrize)) {
            return String.valueOf(totalPrize.intValue());
        }
        return String.valueOf(new DecimalFormat("0.00").format(totalPrize));
    }

}
