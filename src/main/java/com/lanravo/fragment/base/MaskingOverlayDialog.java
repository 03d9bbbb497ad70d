package com.lanravo.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fullscreen overlay whose window is clear and undimmed, so that the view from
 * {@link #createView} can mask the screen below it and leave holes over what it points at.
 */
public abstract class MaskingOverlayDialog extends OverlayDialogFragment {

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window exists yet at this point, so only the flag is recorded; onStart() applies it.
        setFullscreen(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dim amount is set to 0 so that the only darkening comes from the mask view, and its
        // holes show the screen unchanged.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setDimAmount(0f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }
}
