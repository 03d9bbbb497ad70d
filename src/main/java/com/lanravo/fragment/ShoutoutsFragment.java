/*
 * Shows the user's profile header and the full list of shoutouts, and lets the user switch to an
 * owned shoutout or start buying one. Two requests, the profile and the shoutout list, run side by
 * side. Each has a "requesting" flag, and the shared progress modal is hidden by whichever
 * callback finishes last. A click on a shoutout checks the network, then either activates an owned
 * shoutout, shows an alert about low balance, or opens the purchase dialog. onShoutoutPicked
 * updates the taunt text, reloads the list, patches the user and pops the back stack.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ShoutoutPurchaseDialog;
import com.lanravo.model.Device;
import com.lanravo.model.Shoutout;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.shoutout.ShoutoutAdapter;
import com.lanravo.shoutout.ShoutoutDividerItem;
import com.lanravo.shoutout.ShoutoutItem;
import com.lanravo.shoutout.ShoutoutListener;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class ShoutoutsFragment extends RecyclerViewFragment implements ShoutoutListener {

    private UserApi mUserApi;

    private User mUser;
    private UserProfile mProfile;

    private View mRootView;
    private TextView mTaunt;

    /**
     * These flags track the two requests made in onActivityCreated. The modal is hidden only when
     * both are false.
     */
    private boolean mRequestingProfile;
    private boolean mRequestingShoutouts;

    public static ShoutoutsFragment newInstance() {
        return new ShoutoutsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mUser comes from stored preferences here and is replaced later by the onResume and
        // updateUser responses. Its id is needed by every request.
        mUser = LanravoUserPreferences.instance(activity).getUser();
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_shoutouts, container, false);
        ImageView bg = byId(mRootView, R.id.skz_shoutouts_bg);
        Picasso.get()
                .load(R.drawable.bg_app)
                .fit()
                .into(bg);

        setRecyclerView(byId(mRootView, R.id.shoutout_list));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        // With a saved state, the adapter is rebuilt from the Bundle. Otherwise no adapter exists
        // until the first shoutout response arrives.
        if (savedInstanceState != null) {
            setAdapter(new ShoutoutAdapter(getActivity(), savedInstanceState, this));
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both flags are set before their requests are sent, so the first callback to return sees
        // the other one still pending and leaves the modal up.
        mRequestingProfile = true;
        mUserApi.getUserProfile(mUser.getId(), mProfileCallback);

        mRequestingShoutouts = true;
        mUserApi.getShoutouts(mUser.getId(), getShoutoutsCallback());

        showProgressModal();
    }

    /**
     * Needs mProfile. It also sets mTaunt, which onShoutoutPicked writes to later.
     */
    private void initProfile() {
        TextView username = byId(mRootView, R.id.skz_shoutout_username);
        username.setText(mProfile.getUsername());

        ImageView avatar = byId(mRootView, R.id.skz_shoutout_avatar);
        Picasso.get()
            .load(mProfile.getAvatarUrl())
            .fit()
            .into(avatar);

        TextView joined = byId(mRootView, R.id.skz_shoutout_joined);
        // Uses the device locale with a short month/day/two-digit-year pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy", Locale.getDefault());
        String joinedDate = getString(R.string.skz_profile_joined, sdf.format(mProfile.getJoinedDate()));
        joined.setText(joinedDate);

        mTaunt = byId(mRootView, R.id.skz_shoutout_taunt_text);
        mTaunt.setText(mProfile.getShoutout());
    }

    private Callback<UserProfile> mProfileCallback = new Callback<UserProfile>() {
        @Override
        public void success(UserProfile profile, Response response) {
            mRequestingProfile = false;
            mProfile = profile;
            initProfile();

            if (!mRequestingShoutouts) {
                hideProgressModal();
            }
        }

        // The failure still clears its flag, so the shoutout callback can hide the modal. An error
        // alert is shown either way.
        @Override
        public void failure(RetrofitError error) {
            mRequestingProfile = false;
            if (!mRequestingShoutouts) {
                hideProgressModal();
            }
            GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true)
                    .show(getFragmentManager());
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes mUser each time the fragment resumes, so the balance check in
        // onShoutoutClicked uses newer data. On failure, the previous user is kept.
        mUserApi.getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mUser = user;
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log("Shoutouts:", "d", "updating the user endpoint failed.");
            }
        });
    }

    private void initCollectedShoutouts(Shoutout[] shoutouts) {
        // Counts the owned shoutouts at the start of the list
        int shoutoutsOwned = 0;
        // Counting stops at the first shoutout that is not owned. For the order owned, owned, not
        // owned, owned, the label shows 2 of 4.
        for (Shoutout so : shoutouts) {
            if (!so.isOwned()) {
                break;
            }
            shoutoutsOwned++;
        }

        TextView owned = byId(mRootView, R.id.skz_shoutout_collected);
        int total = shoutouts.length;
        owned.setText(getString(R.string.skz_shoutout_collected, shoutoutsOwned, total));
    }

    private Callback<Shoutout[]> getShoutoutsCallback() {
        // The activity is captured when the callback is built, and that context is passed to the
        // adapter.
        final FragmentActivity context = getActivity();
        return new LanravoCallback<Shoutout[]>(context) {
            @Override
            public void success(Shoutout[] shoutouts) {
                mRequestingShoutouts = false;

                initCollectedShoutouts(shoutouts);

                List items = new ArrayList<>();
                // A divider goes before every item except the first, so n shoutouts make 2n-1
                // rows. Three shoutouts give S, D, S, D, S, and an empty array gives no rows.
                for (int i = 0; i < shoutouts.length; i++) {
                    if (i > 0) {
                        items.add(new ShoutoutDividerItem());
                    }
                    items.add(new ShoutoutItem(shoutouts[i]));
                }

                // On the first load, the modal waits for the profile request. A later reload,
                // started from onShoutoutPicked, swaps the adapter and always hides the modal.
                if (getAdapter() == null) {
                    setAdapter(new ShoutoutAdapter(context, items, ShoutoutsFragment.this));

                    if (!mRequestingProfile) {
                        hideProgressModal();
                    }
                } else {
                    swapAdapter(new ShoutoutAdapter(context, items, ShoutoutsFragment.this));
                    hideProgressModal();
                }
            }

            @Override
            public void failure(LanravoError error) {
                mRequestingShoutouts = false;
                if (!mRequestingProfile) {
                    hideProgressModal();
                }
            }
        };
    }

    /**
     * On success it goes to onShoutoutPicked. On failure nothing happens, so the modal stays as it
     * was and the list is not refreshed.
     */
    private Callback<Shoutout> getUpdateUserShoutoutCallback() {
        return new LanravoCallback<Shoutout>(getActivity()) {
            @Override
            public void success(Shoutout shoutout) {
                onShoutoutPicked(shoutout);
            }

            @Override
            public void failure(LanravoError error) {

            }
        };
    }

    @Override
    public void onShoutoutClicked(final Shoutout shoutout) {
        // The whole choice happens only when a connection is reported. Offline, a retry dialog is
        // shown instead.
        if (Device.getNetworkConnectionState(getActivity().getApplicationContext())) {
            if (shoutout.isOwned()) {
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_CHANGE_SHOUTOUT");
                mUserApi.updateUserShoutout(mUser.getId(), shoutout.getId(), Shoutout.createActivateShoutOut(), getUpdateUserShoutoutCallback());
            } else if (shoutout.getPrice().intValue() > mUser.getZBalance()) {
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_PURCHASE_SHOUTOUT_START");
                GeneralAlertDialog.newInstance(getString(R.string.skz_shoutout_not_enough_z),
                        getString(R.string.skz_shoutout_earn_more_z),
                        getString(R.string.skz_sign_in_okay)).show(getFragmentManager(),
                        GeneralAlertDialog.TAG);
            } else {
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_PURCHASE_SHOUTOUT_START");
                ShoutoutPurchaseDialog dialog = ShoutoutPurchaseDialog.newInstance(shoutout);
                // Makes this fragment the dialog's target, so the dialog can reach back to it.
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "shoutout_purchase_dialog");
            }

        } else {

            // The positive button calls onShoutoutClicked again with the same shoutout, which
            // checks the network again. The negative button does nothing.
            final GeneralAlertDialog.NoticeDialogListener dialogCallback = new GeneralAlertDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    onShoutoutClicked(shoutout);
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {

                }
            };

            final GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(
                    getString(R.string.skz_connection_problem),
                    getString(R.string.skz_no_internet_connection),
                    null);
            // The listener is registered through the class-level setListener, not on this dialog
            // instance.
            GeneralAlertDialog.setListener(dialogCallback);

            dialog.show(getFragmentManager(), GeneralAlertDialog.TAG);
        }

    }

    @Override
    public void onShoutoutPicked(Shoutout shoutout) {
        // The taunt text changes right away, before any request completes.
        mTaunt.setText(shoutout.getText());
        showProgressModal();
        // Reloads the list to show the new state, and takes the swap branch when the adapter
        // already exists.
        mRequestingShoutouts = true;
        mUserApi.getShoutouts(mUser.getId(), getShoutoutsCallback());

        LanravoModule.updateUser();

        // Sends an empty patch. On success, the returned user replaces mUser. The back stack is
        // popped only while the fragment manager is still there, and then the player profile is
        // pushed. A failure is ignored.
        UserApi.UserPatch patch = new UserApi.UserPatch();
        mUserApi.updateUser(mUser.getId(), patch, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mUser = user;
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }

                LanravoModule.pushPlayerProfileOTA();
            }

            @Override
            public void failure(RetrofitError error) {
                // Ignore
            }
        });
    }
}
