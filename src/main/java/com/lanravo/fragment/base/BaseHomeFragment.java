package com.lanravo.fragment.base;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.util.ViewUtils;

/**
 * Base for the fragments pushed onto the home screen: a title for the activity, view lookup
 * helpers and the shared progress modal.
 */
public abstract class BaseHomeFragment extends Fragment {

    /**
     * @return the screen title of this fragment, or null when it has none.
     */
    public String getTitle() {
        return null;
    }

    public <T extends View> T byId(View parent, @IdRes int id) {
        return ViewUtils.byId(parent, id);
    }

    /**
     * Finds the view and sets the listener in one call, returning the view cast to the type the
     * caller expects.
     */
    public <T extends View> T byIdWithClick(View parent, @IdRes int id, View.OnClickListener listener) {
        return ViewUtils.byIdWithClick(parent, id, listener);
    }

    /**
     * Show and hide use the same fragment manager, so a modal shown here is dismissed here.
     */
    public void showProgressModal() {
        ProgressModalDialog.show(getFragmentManager());
    }

    public void hideProgressModal() {
        ProgressModalDialog.dismiss(getFragmentManager());
    }
}
