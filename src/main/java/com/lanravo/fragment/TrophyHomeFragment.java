/*
 * Shows a user's trophies in two tabs, plus a header with earned and total progress. The upcoming
 * tab holds every trophy that is not claimed, and the completed tab holds the claimed ones.
 * onCreate takes the user id from the arguments or from the stored user. onActivityCreated then
 * restores the trophy array from saved state or fetches it, and in both cases fetches the profile
 * that feeds the header. The fetched array is reordered so awarded trophies come first and is kept
 * in trophyItems, and each tab switch or claim rebuilds the adapter from that array. A claim runs
 * through onTrophyClaim, a server call and a claimed dialog, and then onTrophyClaimClicked patches
 * trophyItems locally.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.TrophyClaimedDialog;
import com.lanravo.fragment.dialog.TrophyTutorialDialog;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.trophies.TrophyAdapter;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ContraUtils;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import retrofit.LanravoError;

public class TrophyHomeFragment extends RecyclerViewFragment
        implements BackStackMonitor, TrophyAdapter.OnTrophyClickListener,TrophyClaimListener,TrophyTutorialListener {

    /**
     * Bundle key for the viewed user's id, read from fragment arguments in onCreate and also
     * written to and read from saved state.
     */
    private static final String USER_ID = ".userID";
    /**
     * Saved-state key for the trophy array; whether it is present in onActivityCreated decides
     * between restoring and fetching.
     */
    private static final String TROPHIES = ".userTrophies";
    private LanravoUserPreferences prefs;
    /**
     * Set only when no user id argument is given; otherwise it stays null.
     */
    private User user;
    private String userId;
    private ProgressBar trophiesProgress;
    private FontTextView progressLbl;
    private UserProfile userProfile;
    private FontButton completedBtn;
    private FontButton upcomingBtn;
    /**
     * Full trophy list with awarded entries first; null until the fetch succeeds or state is
     * restored, which is why the tab buttons check it before filtering.
     */
    private Trophy[] trophyItems;
    private TrophyAdapter trophiesItemAdapter;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = LanravoUserPreferences.instance(getActivity());

        // An explicit user id argument shows that user's trophies; without one the user stored in
        // preferences is used, and claiming later compares against that stored id.
        if (getArguments() != null && getArguments().containsKey(USER_ID)) {
            this.userId = getArguments().getString(USER_ID);
        } else {
            this.user = prefs.getUser();
            this.userId = this.user.getId();
        }

        String eventName = "TROPHIES_VIEW";
        ContraUtils.log(getClass().getSimpleName(), "d", String.format("trackEventForUser: %s", eventName));
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent(eventName);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.skz_fragment_trophy_home, container, false);
        ImageView bg = byId(view, R.id.skz_trophy_bg);
        Picasso.get().load(R.drawable.bg_app).fit().into(bg);

        this.trophiesProgress = byId(view, R.id.skz_trophy_progressbar);
        this.progressLbl = byId(view, R.id.skz_trophy_progress_lbl);

        setRecyclerView(byId(view, R.id.skz_trophy_recyclerview));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        // Each tab button flips both selected states and rebuilds the list from trophyItems; taps
        // made before the data arrives are ignored.
        upcomingBtn = byIdWithClick(view, R.id.UPCOMING, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trophyItems != null) {
                    completedBtn.setSelected(false);
                    upcomingBtn.setSelected(true);
                    filterTrophiesCollectionByClaimState(false);
                }
            }
        });
        // Upcoming is the initial tab, matching the filterTrophiesCollectionByClaimState(false)
        // call made after loading.
        upcomingBtn.setSelected(true);

        completedBtn = byIdWithClick(view, R.id.COMPLETED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trophyItems != null) {
                    completedBtn.setSelected(true);
                    upcomingBtn.setSelected(false);
                    filterTrophiesCollectionByClaimState(true);
                }
            }
        });
        completedBtn.setSelected(false);
        return view;
    }


    /**
     * Builds a new array in which each AWARDED trophy (ignoring case) is inserted at index 0 and
     * the others are appended, so awarded ones come first in reverse of their input order.
     * Example: [A1, X, A2] becomes [A2, A1, X]. onTrophyTutorialClicked relies on index 0 being
     * awarded whenever any trophy is.
     */
    private Trophy[] moveAwardedTrophiesTop(Trophy[] trophies) {
        java.util.List<Trophy> trophiesList = new java.util.ArrayList<>();

        for (Trophy trophy : trophies) {
            if (trophy.getState().equalsIgnoreCase("AWARDED")) {
                trophiesList.add(0, trophy);
            } else {
                trophiesList.add(trophy);
            }
        }

        Trophy[] trophiesArray = new Trophy[trophiesList.size()];
        trophiesList.toArray(trophiesArray);

        return trophiesArray;
    }

    /**
     * Rebuilds trophyItems with every entry whose id matches the claimed trophy's id, ignoring
     * case, replaced by the claimed object; order and length are kept, so the awarded-first
     * ordering is unchanged.
     */
    private void updateClaimedTrophy(Trophy trophyClaimed){
        java.util.List<Trophy> trophiesList = new java.util.ArrayList<>();

        for (Trophy trophy : trophyItems) {
            if (trophy.getId().equalsIgnoreCase(trophyClaimed.getId())) {
                trophiesList.add(trophyClaimed);
            } else {
                trophiesList.add(trophy);
            }
        }

        trophyItems = new Trophy[trophiesList.size()];
        trophiesList.toArray(trophyItems);
    }

    /**
     * true keeps only CLAIMED trophies; false keeps all others, including AWARDED ones waiting to
     * be claimed. Example: states [AWARDED, CLAIMED, LOCKED] give one row for true and two for
     * false. A new adapter is built on each call.
     */
    private void filterTrophiesCollectionByClaimState(boolean claimed) {

        java.util.List<Trophy> trophiesList = new java.util.ArrayList<>();
        for (Trophy trophy : trophyItems) {
            if (claimed == trophy.getState().equalsIgnoreCase("CLAIMED")) {
                trophiesList.add(trophy);
            }
        }
        Trophy[] trophiesArray = new Trophy[trophiesList.size()];
        trophiesList.toArray(trophiesArray);
        trophiesItemAdapter = new TrophyAdapter(getActivity(), trophiesArray, this);
        if (trophiesItemAdapter != null) {
            setAdapter(trophiesItemAdapter);
        }
    }

    /**
     * True when at least one trophy is AWARDED, which decides whether the first-visit tutorial is
     * shown; requires trophyItems to be non-null.
     */
    private boolean hasAvailableTrophiesCollection() {
        for (Trophy trophy : trophyItems) {
            if (trophy.getState().equalsIgnoreCase("AWARDED")) {
                return true;
            }
        }
        return false;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The trophies and the user id are both saved only once trophies exist; before that,
        // recreation falls back to onCreate's id and a fresh fetch.
        if (trophyItems != null) {
            outState.putParcelableArray(TROPHIES, trophyItems);
            outState.putString(USER_ID, this.userId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.skz_trophies_title);

        // getParcelableArray returns Parcelable[], so the entries are copied into a Trophy[]
        // rather than cast; the adapter is then built from the bundle itself.
        if (savedInstanceState != null && savedInstanceState.containsKey(TROPHIES)) {
            Parcelable[] savedTrophies = savedInstanceState.getParcelableArray(TROPHIES);
            trophyItems = Arrays.copyOf(savedTrophies, savedTrophies.length, Trophy[].class);
            this.userId = savedInstanceState.getString(USER_ID);
            setAdapter(new TrophyAdapter(getActivity(), savedInstanceState, this));
        } else {
            ProgressModalDialog.show(getFragmentManager());
            // The manager and activity are captured now so the callbacks can use them after the
            // request returns.
            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentActivity activity = getActivity();
            LanravoApplicationDelegate.getApiClient().user().getTrophies(
                    this.userId,
                    new LanravoCallback<Trophy[]>(activity) {
                        @Override
                        public void success(Trophy[] trophies) {
                            ProgressModalDialog.dismiss(fragmentManager);
                            // Reorder first, then show the upcoming tab, then test for awarded
                            // trophies; the tutorial check needs trophyItems filled.
                            trophyItems = moveAwardedTrophiesTop(trophies);
                            filterTrophiesCollectionByClaimState(false);
                            // The tutorial appears only when preferences say it has not been seen
                            // and there is something to claim; targeting this fragment links the
                            // dialog to its TrophyTutorialListener side.
                            if (!prefs.hasSeenTrophies() && hasAvailableTrophiesCollection()) {
                                TrophyTutorialDialog dialog = TrophyTutorialDialog.newInstance();
                                dialog.setTargetFragment(TrophyHomeFragment.this, 0);
                                dialog.show(fragmentManager, "tutorial");
                            }
                        }

                        @Override
                        public void failure(LanravoError lanravoError) {
                            ProgressModalDialog.dismiss(fragmentManager);
                        }
                    }
            );
        }

        // The profile is fetched on both paths because the header values are not kept in saved
        // state.
        getUserProfile();

    }


    /**
     * Stores the profile and refreshes the header; a failure leaves the header as it was. It is
     * also called after each successful claim so the earned count updates.
     */
    private void getUserProfile() {
        LanravoApplicationDelegate.getApiClient().user().getUserProfile(this.userId, new LanravoCallback<UserProfile>(getActivity()) {
            @Override
            public void success(UserProfile userProfile) {
                TrophyHomeFragment.this.userProfile = userProfile;
                updateHeader();
            }

            @Override
            public void failure(LanravoError lanravoError) {
            }
        });
    }

    @Override
    public void onTrophyClaim(final Trophy trophy) {
        // A claim proceeds only when the shown trophies belong to the stored user (ids compared
        // ignoring case) and the trophy is AWARDED; otherwise the call does nothing.
        if (this.userId.equalsIgnoreCase(this.prefs.getUser().getId())) {
            if (trophy.getState().equalsIgnoreCase("AWARDED")) {
                UserApi userApi = LanravoApplicationDelegate.getApiClient().user();
                Trophy claimTrophy = Trophy.createClaimTrophy();
                final FragmentActivity activity = getActivity();
                final FragmentManager fragmentManager = getFragmentManager();
                ProgressModalDialog.show(fragmentManager);
                userApi.claimTrophy(this.userId, trophy.getId(), claimTrophy, new LanravoCallback<Trophy>(activity) {
                    @Override
                    public void success(Trophy updatedTrophy) {
                        ProgressModalDialog.dismiss(fragmentManager);
                        TrophyHomeFragment.this.getUserProfile();
                        updatedTrophy.getState();
                        // The claimed dialog targets this fragment, which implements
                        // TrophyClaimListener; the local list is changed in onTrophyClaimClicked,
                        // not here.
                        TrophyClaimedDialog dialog = TrophyClaimedDialog.newInstance(updatedTrophy);
                        dialog.setTargetFragment(TrophyHomeFragment.this, 0);
                        dialog.show(fragmentManager, "claimed");
                    }

                    @Override
                    public void failure(LanravoError lanravoError) {
                        ProgressModalDialog.dismiss(fragmentManager);
                    }
                });
            }
        }
    }

    private void updateHeader() {
        int trophiesEarned = this.userProfile.getTrophiesEarned();
        int trophiesTotal = this.userProfile.getTrophiesTotal();
        // Progress is earned over total as a percentage, truncated to an int: 3 of 12 gives 0.25 *
        // 100 = 25.
        this.trophiesProgress.setProgress((int) (((float) trophiesEarned / (float) trophiesTotal) * 100));
        this.progressLbl.setText(trophiesEarned + "/" + trophiesTotal);

    }

    @Override
    public String getTitle() {
        return "TROPHY";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving this screen raises a HomeScreenDidAppear event through HomeActivity.
        HomeActivity.emitRCTDeviceEvent("HomeScreenDidAppear");
    }

    @Override
    public void onTrophyClaimClicked(Trophy trophyClaimed){
        LanravoModule.updateUser();
        updateClaimedTrophy(trophyClaimed);
        LanravoUserPreferences preferences = LanravoUserPreferences.instance(getContext());
        float unclaimedTrophies = preferences.getUnclaimedTrophies();
        preferences = LanravoUserPreferences.instance(getContext());
        preferences.setUnclaimedTrophies(unclaimedTrophies - 1);
        filterTrophiesCollectionByClaimState(false);
    }

    @Override
    public void onTrophyTutorialClicked() {
        // Because awarded trophies are sorted to the front, checking index 0 is enough to find one
        // to claim; an empty list does nothing.
        if (trophyItems.length > 0) {
            if (trophyItems[0].getState().equalsIgnoreCase("AWARDED")) {
                onTrophyClaim(trophyItems[0]);
            }
        }
    }
}
