/*
 * Shows a full-screen trophy tutorial over the home screen's trophy list, pointing at the first
 * trophy row. The dialog window is made untitled, transparent and undimmed. After layout, a posted
 * runnable reads screen positions from the host activity's RecyclerView and places the tutorial
 * button over that row. It also inserts a MaskingFrameLayout tinted with the overlay color around
 * the highlighted rect. Attaching marks trophies as seen in user preferences. The button notifies
 * an optional target-fragment listener; both it and the main view dismiss the dialog.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.MaskingOverlayDialog;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.lanravo.widget.MaskingFrameLayout;

public class TrophyTutorialDialog extends MaskingOverlayDialog {
    private static final String TAG = TrophyTutorialDialog.class.getName();

    private TrophyTutorialListener listener;
    private ViewGroup rootView;
    private ViewGroup mainView;

    /**
     * Attaches an empty arguments Bundle; the static show method below builds its dialog with the
     * plain constructor instead.
     */
    public static TrophyTutorialDialog newInstance() {
        TrophyTutorialDialog fragment = new TrophyTutorialDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dismisses any dialog already registered under TAG with dismissAllowingStateLoss, so repeated
     * calls leave a single tutorial, then shows a new instance under the same tag. A null manager
     * makes the call do nothing.
     */
    public static void show(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                Fragment previousDialogFragment = fragmentManager.findFragmentByTag(TAG);
                if (previousDialogFragment instanceof TrophyTutorialDialog) {
                    ((TrophyTutorialDialog) previousDialogFragment).dismissAllowingStateLoss();
                }
            }
            new TrophyTutorialDialog().show(fragmentManager, TAG);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is set only when a target fragment implementing TrophyTutorialListener was
        // assigned before attach; otherwise it stays null and the button only dismisses.
        if (getTargetFragment() instanceof TrophyTutorialListener) {
            this.listener = (TrophyTutorialListener) getTargetFragment();
        }

        // The tutorial counts as seen as soon as the dialog attaches, before the user taps
        // anything.
        LanravoUserPreferences.instance(getActivity()).setSeenTrophies(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These window settings give no title, a transparent background and no dim; the tinted
        // masking layer added later supplies the darkening instead.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setDimAmount(0f);
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.skz_trophies_tutorial, container, false);
        // Tapping the main view closes the tutorial without notifying the listener; only the
        // button below calls onTrophyTutorialClicked.
        byIdWithClick(rootView, R.id.skz_trophy_tutorial_main_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        byIdWithClick(rootView, R.id.skz_trophy_tutorial_button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTrophyTutorialClicked();
                }
                dismiss();
            }
        });
        ImageView arrowView = (ImageView) rootView.findViewById(R.id.skz_trophies_tutorial_arrow);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        arrowView.setAnimation(animation);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting defers positioning until after a layout pass, so the host's RecyclerView
        // children and this view have real screen coordinates.
        rootView.post(mTutorialRunner);
    }

    private Runnable mTutorialRunner = new Runnable() {
        @Override
        public void run() {
            // Returns early if the fragment lost its activity before the posted runnable ran.
            final Context context = getActivity();
            if (context == null) return;

            TrophyTutorialDialog.this.mainView = (ViewGroup) rootView.findViewById(R.id.skz_trophy_tutorial_main_view);
            RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.skz_trophy_recyclerview);
            View firstViewOfList = recyclerView.getChildAt(0);
            ImageView giftBox;
            View listItem;
            View listLayout;
            Rect itemGlobalRect = new Rect();
            Rect giftGlobalRect = new Rect();
            Rect mainViewGlobalRect = new Rect();

            // Despite its name, mainViewGlobalRect holds the visible screen rect of the first
            // child of the host RecyclerView; both branches derive the main view's top padding
            // from it.
            firstViewOfList.getGlobalVisibleRect(mainViewGlobalRect);

            int padding;
            int bgColor = getResources().getColor(R.color.skz_trophy_tutorial_overlay);
            View button = OverlayDialogFragment.byId(rootView, R.id.skz_trophy_tutorial_button);
            RelativeLayout.LayoutParams tutorialLayoutParams =
                (RelativeLayout.LayoutParams) button.getLayoutParams();
            int[] lvLocation = new int[2];
            mainView.getLocationOnScreen(lvLocation);

            Rect globalViewOffset = new Rect();
            globalViewOffset.offset(-lvLocation[0], -lvLocation[1]);
            // Spacing around the highlight is the dimension scaled by getPaddingAdjustmentForS8:
            // for example 20px times 0.54 gives 10.8, otherwise it stays 20.
            float offset = getResources().getDimension(R.dimen.skz_trophy_tut_top_padding) * getPaddingAdjustmentForS8();
            MaskingFrameLayout maskingFrameLayout;

            if (ViewUtils.isPortrait(rootView)) {
                giftBox = (ImageView) firstViewOfList.findViewById(R.id.skz_trophy_gift_image);
                giftBox.getGlobalVisibleRect(giftGlobalRect);
                // The margins come from the gift image's global rect. For example, top 300 with
                // offset 10.8 gives a top margin of Math.round(289.2) = 289, and the right margin
                // is the gift's right edge plus the offset.
                tutorialLayoutParams.setMargins(giftGlobalRect.left, Math.round(giftGlobalRect.top - offset), Math.round(giftGlobalRect.right + offset), giftGlobalRect.bottom);

                button.setLayoutParams(tutorialLayoutParams);

                maskingFrameLayout = new MaskingFrameLayout(getActivity(), bgColor, giftGlobalRect);
                // For example, a row bottom of 500 with offset 20 gives a padding of 480, which
                // starts the tutorial content near the bottom of the highlighted row.
                padding = Math.round(mainViewGlobalRect.bottom - offset);
                maskingFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                mainView.setPadding(0, padding, 0, 0);
            } else {
                // In landscape the whole item root is highlighted; giftGlobalRect is still filled
                // here, but the margins and mask use itemGlobalRect.
                listLayout = firstViewOfList.findViewById(R.id.skz_trophy_item_left);
                listItem = firstViewOfList.findViewById(R.id.skz_trophy_item_root);
                listItem.getGlobalVisibleRect(itemGlobalRect);
                giftBox = (ImageView) listLayout.findViewById(R.id.skz_trophy_gift_image);
                giftBox.getGlobalVisibleRect(giftGlobalRect);

                tutorialLayoutParams.setMargins(itemGlobalRect.left, Math.round(itemGlobalRect.top - offset), itemGlobalRect.right, Math.round(itemGlobalRect.bottom + offset));
                button.setLayoutParams(tutorialLayoutParams);

                maskingFrameLayout = new MaskingFrameLayout(getActivity(), bgColor, itemGlobalRect);
                maskingFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // Uses the row's top minus half the offset: for example, top 200 with offset 20
                // gives 190.
                padding = Math.round(mainViewGlobalRect.top - (offset / 2f));
                mainView.setPadding(0, padding, 0, 0);

                FontTextView fontTextView = (FontTextView) rootView.findViewById(R.id.skz_trophy_tutorial_congr);
                LinearLayout.LayoutParams fontTextViewLayparams = (LinearLayout.LayoutParams) fontTextView.getLayoutParams();
                // Integer division halves the row's top edge: for example, 401 gives a top margin
                // of 200.
                fontTextViewLayparams.topMargin = mainViewGlobalRect.top / 2;
                fontTextView.setLayoutParams(fontTextViewLayparams);
            }

            // Index 0 places the mask first in drawing order, so the existing tutorial children
            // draw over it.
            mainView.addView(maskingFrameLayout, 0);
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Returns 0.54 only when HomeActivity.mIsGalaxyS8 is true and mIsLandscape is false, and in
     * that case also sets SYSTEM_UI_FLAG_LOW_PROFILE on the dialog window's decor view. Every
     * other case returns 1.
     */
    public float getPaddingAdjustmentForS8() {
        if (HomeActivity.mIsGalaxyS8) {
            if (!HomeActivity.mIsLandscape) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                return 0.54f;
            }
        }

        return 1f;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the positioning runnable if it is still queued, so it cannot run after the
        // fragment has paused.
        rootView.removeCallbacks(mTutorialRunner);
    }
}
