package com.lanravo.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

/**
 * Base for menu screens that take the themed background and can push further screens.
 */
public abstract class ThemeableFragment extends Fragment {

    /**
     * Default is no title; subclasses that have one override this.
     */
    public String getTitle() {
        return null;
    }

    public <T extends View> T byId(View parent, @IdRes int id) {
        return ViewUtils.byId(parent, id);
    }

    /**
     * Uses this fragment's fragment manager, so show and hide must be called from the same
     * fragment.
     */
    public void showProgressModal() {
        ProgressModalDialog.show(getFragmentManager());
    }

    public void hideProgressModal() {
        ProgressModalDialog.dismiss(getFragmentManager());
    }

    /**
     * Pushes the given fragment through the hosting activity's navigation.
     */
    public void navigateTo(Fragment fragment) {
        // Does nothing when the host is not a LanravoInternalActivity.
        if (getActivity() instanceof LanravoInternalActivity) {
            ((LanravoInternalActivity) getActivity()).navigateTo(fragment);
        }
    }

    /**
     * Puts the theme background (a drawable or an image uri) on the view with the given id.
     */
    public void setupBackground(View root, @IdRes int viewId) {
        // A layout without this view simply gets no background.
        View backgroundView = root.findViewById(viewId);
        if (backgroundView == null) {
            return;
        }
        Object background = LanravoStyleManager.getBackground(root.getContext());
        if (background instanceof Drawable) {
            backgroundView.setBackground((Drawable) background);
        } else if (background instanceof Uri && backgroundView instanceof ImageView) {
            // fit() waits until the view has a size, and centerCrop() fills it by cropping the
            // overflow.
            Picasso.get().load((Uri) background).fit().centerCrop().into((ImageView) backgroundView);
        }
    }
}
