/*
 * Gives plain fragments shorthand view lookups that delegate to ViewUtils; the second one also
 * attaches a click listener.
 */
package com.lanravo.fragment.base;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.lanravo.util.ViewUtils;

/**
 * Base for the plain Lanravo fragments: view lookup helpers.
 */
public abstract class BaseLanravoFragment extends Fragment {

    /**
     * The result type is inferred from the call site, so callers write no cast.
     */
    public <T extends View> T byId(View parent, @IdRes int id) {
        return ViewUtils.byId(parent, id);
    }

    public <T extends View> T byIdWithClick(View parent, @IdRes int id, View.OnClickListener listener) {
        return ViewUtils.byIdWithClick(parent, id, listener);
    }
}
