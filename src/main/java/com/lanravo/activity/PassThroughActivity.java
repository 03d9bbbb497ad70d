package com.lanravo.activity;

import androidx.fragment.app.Fragment;

import com.lanravo.R;

/**
 * Base for activities the user passes through on the way to the home screen (e.g. Welcome):
 * screens are pushed into the shared content container and popped with back.
 */
public abstract class PassThroughActivity extends LanravoInternalActivity {

    @Override
    public void navigateTo(Fragment newFragment) {
        if (isDestroyed()) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contents_container, newFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
