/*
 * Shows a welcome view, gives it a vertical gradient background when the style registry defines
 * one, then registers for push and replaces itself with the FTUE fragment in the same container.
 * onCreateView must store the container id before loadFTUE runs, because the replace transaction
 * targets that id. The transaction goes on the back stack under "welcome", so going back pops it
 * and brings this fragment back.
 */
package com.lanravo.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.util.ContraUtils;

public class WelcomeFragment extends BaseLanravoFragment
{
    public static final String TAG = "WELCOME_ACTIVITY";
    private FragmentActivity mActivity;
    /**
     * Stays -1 until onCreateView stores the parent container's id, which loadFTUE then uses as
     * the replace target.
     */
    public int mContainerId = -1;

    public static WelcomeFragment newInstance ()
    {
        Bundle args = new Bundle();
        WelcomeFragment f = new WelcomeFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keep a reference to the hosting activity.
        if (mActivity == null)
        {
            mActivity = getActivity();
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.welcome_fragment, container, false);
        // container is dereferenced here, so this fragment needs a parent view and is never shown
        // without one.
        mContainerId = container.getId();

        setupBackgroundByGradient(rootView);
        loadFTUE();
        return rootView;
    }

    private boolean setupBackgroundByGradient (View rootView)
    {
        // A null result means no gradient exists for this key, so the layout keeps its own
        // background and the method returns false.
        int[] colors = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient");

        if (colors == null)
        {
            return false;
        }

        // Colors are drawn top to bottom in array order.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        rootView.setBackgroundDrawable(gradientDrawable);
        ContraUtils.log(TAG, "d", "Succesfully setup layout by gradient");
        return true;
    }

    private void loadFTUE ()
    {
        final FragmentActivity activity = getActivity();
        if (activity != null)
        {
            // onCreateView runs on the UI thread, so runOnUiThread runs this runnable at once
            // instead of queuing it.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run ()
                {
                    PushRegistrationService.register(WelcomeFragment.this.getActivity());

                    // commitAllowingStateLoss schedules the replace and does not throw if the
                    // activity's state has already been saved.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(mContainerId, new FTUEFragment(), "SKZ_FTUE_FRAGMENT")
                            .addToBackStack("welcome")
                            .commitAllowingStateLoss();
                }
            });
        }
    }
}
