/*
 * Shows the friend-invitation screen: the reward the sender earns and a button that shares an
 * invite message. onActivityCreated loads the stored user and asks the user API for that user's
 * invitation. On success the callback fills the screen and caches the invitation in preferences;
 * on failure it falls back to the cached copy. When neither gives an invitation, the fragment pops
 * the back stack.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;

import java.text.DecimalFormat;

import retrofit.LanravoError;

public class FriendsFragment extends ThemeableFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the seenInvite flag.
     */
    private static final String ARG_SEEN = ".seenInvite";

    private FontButton inviteButton;
    private TextView rewardValue;
    private FriendInvitation friendInvitation;
    private LanravoPreferences prefs;
    private User user;
    private UserApi userApi;
    private View rootView;

    public static FriendsFragment newInstance(
            boolean seenInvite) {
        FriendsFragment friendsFragment = new FriendsFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_SEEN, seenInvite);
        friendsFragment.setArguments(args);

        return friendsFragment;
    }

    public FriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The lookups below assume the layout contains inviteButton and rewardValue; they are
        // dereferenced immediately.
        rootView = inflater.inflate(R.layout.fragment_friends_invitation, container, false);
        inviteButton = (FontButton) rootView.findViewById(R.id.inviteButton);
        rewardValue = (TextView) rootView.findViewById(R.id.rewardValue);
        inviteButton.setOnClickListener(this);

        if (rootView != null) {
            setupBackground(rootView, R.id.fragment_friends_invitation_background);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = LanravoPreferences.instance(getActivity());
        ApiClient apiClient = LanravoApplicationDelegate.getApiClient();

        // A stored user is required, because its ID is read right away for the request.
        user = LanravoUserPreferences.instance(getActivity().getBaseContext()).getUser();
        userApi = apiClient.user();

        // The modal is hidden by either callback path while attached, or by onDetach otherwise.
        showProgressModal();

        userApi.getFriendInvitation(user.getId(), getFriendInviteCallback());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive after detaching skip their UI work, so hiding the modal here keeps
        // it from outliving the fragment.
        hideProgressModal();
    }

    private LanravoCallback<FriendInvitation> getFriendInviteCallback() {
        return new LanravoCallback<FriendInvitation>(getActivity()) {
            @Override
            public void success(final FriendInvitation friendInvite) {
                friendInvitation = friendInvite;
                // The invitation is stored even when the fragment is detached, but the UI and
                // navigation are touched only while attached.
                if (isAdded()) {
                    hideProgressModal();
                    if (friendInvitation != null) {
                        setupScreenForFriendInvite();
                    } else {
                        // A successful response with no invitation closes this screen.
                        FriendsFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            }

            @Override
            public void failure(LanravoError lanravoError) {
                if (!isAdded()) {
                    return;
                }
                hideProgressModal();
                if (prefs != null) {
                    // Falls back to the invitation cached by setupScreenForFriendInvite on an
                    // earlier successful load.
                    friendInvitation = prefs.getFriendInvitation();
                    if (friendInvitation != null) {
                        setupScreenForFriendInvite();
                    } else {
                        FriendsFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    FriendsFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                }

            }
        };
    }

    private void setupScreenForFriendInvite() {
        if (isAdded()) {
            // The integer digits are optional and two decimals are fixed, so 5 becomes "$5.00",
            // 12.5 becomes "$12.50" and 0.5 becomes "$.50".
            DecimalFormat decimalFormat = new DecimalFormat("$##.00");
            String cashFormatted = decimalFormat.format(friendInvitation.getSenderAmount());

            rewardValue.setText(cashFormatted);

            FontTextView inBonusCashTxt = byId(rootView, R.id.in_bonus_cash);
            if (inBonusCashTxt != null) {
                inBonusCashTxt.setText(getString(R.string.skz_friend_invitation_in_bonus_cash));
            }

            FontTextView benefitText = byId(rootView, R.id.description);
            if (benefitText != null) {
                benefitText.setText(getString(R.string.skz_friend_invitation_for_each_friend));
            }

            if (prefs != null) {
                // Caches the invitation for the failure path in getFriendInviteCallback.
                prefs.saveFriendInvitation(friendInvitation);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until an invitation has loaded, either from the API or from the cache.
        if (friendInvitation != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The shared text is the invitation's getImessage value, offered through a system
            // chooser titled from a string resource.
            sendIntent.putExtra(Intent.EXTRA_TEXT, friendInvitation.getImessage());
            startActivity(Intent.createChooser(sendIntent,
                    getString(R.string.skz_capture_age_prompt_your)));
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_friends);
    }

}
