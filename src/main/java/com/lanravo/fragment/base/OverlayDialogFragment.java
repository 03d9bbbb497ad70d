package com.lanravo.fragment.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lanravo.util.ViewUtils;

/**
 * Base for dialogs drawn as overlays above the current screen. A fullscreen overlay fills the
 * window with a transparent background; when the fragment is placed in a container instead of
 * shown as a dialog, the fullscreen flag only records the mode.
 */
public abstract class OverlayDialogFragment extends DialogFragment {

    private boolean mFullscreen;

    public static <T extends View> T byId(View parent, @IdRes int id) {
        return ViewUtils.byId(parent, id);
    }

    public <T extends View> T byIdWithClick(View parent, @IdRes int id, View.OnClickListener listener) {
        return ViewUtils.byIdWithClick(parent, id, listener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog has no content yet at this point; requesting a window feature must happen
        // before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setFullscreen() may run before the dialog exists, so the mode is applied again once the
        // window is there.
        applyFullscreen();
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        applyFullscreen();
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    public void placeholderToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void applyFullscreen() {
        Dialog dialog = getDialog();
        if (!mFullscreen || dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        // A transparent background replaces the default dialog frame, so the overlay view draws
        // over the whole screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
