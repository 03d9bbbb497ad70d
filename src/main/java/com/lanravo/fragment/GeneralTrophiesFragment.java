/*
 * Shows another user's earned trophies, marks which of them the signed-in user has also earned,
 * and adds a header with that user's avatar, name and trophy progress. The data arrives in a
 * chain. getTrophies fetches the other user's trophies and keeps only the claimed ones;
 * updateMyTrophies then fetches the signed-in user's trophies and turns their claimed ones into
 * positions in that filtered list, and only then is the TrophyAdapter built. The profile header is
 * loaded separately by checkUserProfile. The filtered array and the index array are saved in
 * instance state, so a restore rebuilds the adapter without network calls.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.trophies.TrophyAdapter;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.ContraUtils;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GeneralTrophiesFragment extends RecyclerViewFragment{


    /**
     * This key is used both in the arguments and in saved state for the other user's id.
     */
    public static final String USER_ID = ".userID";
    //String to save states
    private String OTHER_USER_TROPHIES = "mytrophies";
    /**
     * Saved-state key for mIndexOfOtherTrophies; OTHER_USER_TROPHIES holds the trophy array.
     */
    private String INDEX_OF_OTHER_TROPHIES = "othertrophies";

    /**
     * Holds only the other user's claimed trophies, in the order the server returned them;
     * mIndexOfOtherTrophies refers to positions in this array.
     */
    private Trophy[] mOtherUserTrophies;

    /**
     * Indices into mOtherUserTrophies of the trophies the signed-in user has also claimed.
     */
    private int[] mIndexOfOtherTrophies;
    /**
     * Filled by filterEarnedTrophies and searched by filterIndexOfEarned; it must exist before the
     * first response arrives.
     */
    private ArrayList<String> mOtherUserEarnedTrophyIds;
    /**
     * The signed-in user, taken from preferences; it is set only when USER_ID is present, and
     * updateMyTrophies needs its id.
     */
    private User user;
    private String mOtherUserId;

    private UserProfile mUserProfile;
    private ImageView mAvatar;
    private AutoResizeTextView mUserName;
    private ProgressBar trophiesProgress;
    private FontTextView progressLbl;

    private UserApi mUserApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(USER_ID)) {
            mOtherUserId = getArguments().getString(USER_ID);
            user = LanravoUserPreferences.instance(getActivity()).getUser();
        } else {
            // Without USER_ID, only a log line is written, and mOtherUserId and user stay null.
            ContraUtils.log(getClass().getSimpleName(), "d", "Existing USER_ID must be guaranteed!");
        }
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.skz_fragment_trophies_for_other_user, container, false);

        ImageView trophyBG = byId(view, R.id.skz_trophy_bg);
        Picasso.get()
                .load(R.drawable.bg_app)
                .fit()
                .into(trophyBG);

        trophiesProgress = byId(view, R.id.skz_trophy_progressbar);
        progressLbl = byId(view, R.id.skz_trophy_progress_lbl);

        mAvatar = byId(view, R.id.skz_trophies_other_user_avatar);
        mUserName = byId(view, R.id.skz_trophies_other_user_name);
        // 80f is passed as the minimum size the auto-resizing name text may shrink to.
        mUserName.setMinTextSize(80f); //set the min size of text to resize to

        setRecyclerView(byId(view, R.id.skz_trophy_recyclerview));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.skz_trophies_title);
        // Created before either path runs because filterEarnedTrophies appends to it. The restore
        // path doesn't need it, since the indices are saved directly.
        mOtherUserEarnedTrophyIds = new ArrayList<>();

        //Restore saved state and re-display trophies
        if (savedInstanceState != null && savedInstanceState.containsKey(OTHER_USER_TROPHIES)) {
            Parcelable[] savedTrophies = savedInstanceState.getParcelableArray(OTHER_USER_TROPHIES);
            // getParcelableArray returns a Parcelable[]. Arrays.copyOf with Trophy[].class builds
            // a Trophy[] of the same length, whereas casting the array directly would throw
            // ClassCastException.
            mOtherUserTrophies = Arrays.copyOf(savedTrophies, savedTrophies.length, Trophy[].class);
            mIndexOfOtherTrophies = savedInstanceState.getIntArray(INDEX_OF_OTHER_TROPHIES);
            mOtherUserId = savedInstanceState.getString(USER_ID);
            setAdapter(new TrophyAdapter(getActivity(), mOtherUserTrophies, mIndexOfOtherTrophies));
        } else {
            getTrophies();
        }

        // Runs on both paths because the profile is not saved in state; the null check inside
        // avoids a second request once the profile has loaded.
        checkUserProfile();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once both arrays exist, that is, after updateMyTrophies succeeded; otherwise
        // a restore fetches everything again.
        if (mOtherUserTrophies != null && mIndexOfOtherTrophies != null) {
            outState.putParcelableArray(OTHER_USER_TROPHIES, mOtherUserTrophies);
            outState.putIntArray(INDEX_OF_OTHER_TROPHIES, mIndexOfOtherTrophies);
            outState.putString(USER_ID, mOtherUserId);
        }
    }

    private void getTrophies(){
        // On the normal path, updateMyTrophies' callbacks dismiss this modal; the callbacks below
        // dismiss it only on failure or when the fragment is detached.
        ProgressModalDialog.show(getFragmentManager());
        mUserApi.getTrophies(mOtherUserId, new Callback<Trophy[]>() {
            // The activity and FragmentManager are captured when the request starts, while
            // isAdded() is checked when the callback runs.
            final FragmentActivity activity = getActivity();
            final FragmentManager fragmentManager = getFragmentManager();
            @Override
            public void success(Trophy[] trophies, Response response) {
                if (activity != null && isAdded()) {
                    // filterEarnedTrophies must run first, because it fills the id list that
                    // updateMyTrophies' index pass searches.
                    mOtherUserTrophies = filterEarnedTrophies(trophies);
                    updateMyTrophies(activity);
                } else {
                    ProgressModalDialog.dismiss(fragmentManager);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressModalDialog.dismiss(fragmentManager);

                if (activity != null && isAdded()) {
                    GeneralAlertDialog errorDialog =
                            GeneralAlertDialog.newInstance(error,
                                    GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
                    GeneralAlertDialog.NoticeDialogListener listener
                            = new GeneralAlertDialog.NoticeDialogListener() {
                        @Override
                        public void onDialogPositiveClick(DialogFragment dialog) {
                            dialog.dismiss();
                            // Retry re-runs the whole chain; checkUserProfile does nothing if the
                            // profile has already arrived.
                            getTrophies();
                            checkUserProfile();
                        }

                        @Override
                        public void onDialogNegativeClick(DialogFragment dialog) {
                            // Declined, nothing happens
                        }
                    };
                    // The listener is registered statically on GeneralAlertDialog before the
                    // dialog is shown.
                    GeneralAlertDialog.setListener(listener);
                    errorDialog.show(fragmentManager);
                }
            }
        });
    }

    private void updateMyTrophies(final FragmentActivity activity){
        // Second request, for the signed-in user's trophies; it relies on user having been set in
        // onCreate.
        mUserApi.getTrophies(user.getId(), new Callback<Trophy[]>(){
            final FragmentManager fragmentManager = getFragmentManager();

            @Override
            public void success(Trophy[] trophies, Response response) {
                ProgressModalDialog.dismiss(fragmentManager);
                if(activity != null && isAdded()){
                    // mOtherUserTrophies already holds the filtered list from the first request,
                    // so only the indices are computed here.
                    filterIndexOfEarned(trophies);
                    //Trophy list view

                    setAdapter(new TrophyAdapter(getActivity(), mOtherUserTrophies, mIndexOfOtherTrophies));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressModalDialog.dismiss(fragmentManager);

                if(activity != null && isAdded()){
                    GeneralAlertDialog errorDialog =
                            GeneralAlertDialog.newInstance(error,
                                    GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
                    GeneralAlertDialog.NoticeDialogListener listener
                            = new GeneralAlertDialog.NoticeDialogListener() {
                        @Override
                        public void onDialogPositiveClick(DialogFragment dialog) {
                            dialog.dismiss();
                            // Retry repeats only this second request and reuses the other user's
                            // filtered trophies.
                            updateMyTrophies(activity);
                            checkUserProfile();
                        }

                        @Override
                        public void onDialogNegativeClick(DialogFragment dialog) {
                            // Declined, nothing happens
                        }
                    };
                    GeneralAlertDialog.setListener(listener);
                    errorDialog.show(fragmentManager);
                }
            }


        });
    }

    /**
     * Method to filter out the index of your earned trophies and display in other user's trophies.
     * Stores the indices of those trophies.
     * @param myTrophies filter your earned trophies
     */
    private void filterIndexOfEarned(Trophy[] myTrophies){
        List<Trophy> myTrophyList = Arrays.asList(myTrophies);
        List<Integer> indexList = new ArrayList<>();
        int index;
        // Example: if the other user's earned ids are [a, b, c] and the signed-in user's claimed
        // trophies come in the order c, x, a, the result is [2, 0]. x is skipped because indexOf
        // returns -1, and the order follows the signed-in user's list.
        for (Trophy t: myTrophyList) {
            if(t.isClaimed()){
                index = mOtherUserEarnedTrophyIds.indexOf(t.getId());
                if(index != -1){
                    indexList.add(index);
                }
            }
        }
        // Copied into a primitive int[], the type that TrophyAdapter and Bundle.putIntArray take.
        int[] indexArray = new int[indexList.size()];
        for(int j=0; j<indexArray.length; j++){
            indexArray[j] = indexList.get(j);
        }
        mIndexOfOtherTrophies = indexArray;
    }

    /**
     * Method to populate an array of other user's earned trophies.
     * @param trophies get earned trophies
     * @return trophies to array of other user's earned trophies
     */
    private Trophy[] filterEarnedTrophies(Trophy[] trophies){
        List<Trophy> trophyList = new ArrayList<>();
        // Each claimed trophy goes into both the result and the id list, so position i in the
        // returned array matches position i of mOtherUserEarnedTrophyIds when that list started
        // empty.
        for(Trophy t : trophies){
            if(t.isClaimed()){
                trophyList.add(t);
                mOtherUserEarnedTrophyIds.add(t.getId());
            }
        }
        trophies = new Trophy[trophyList.size()];
        trophies = trophyList.toArray(trophies);
        return trophies;

    }

    private void checkUserProfile(){
        // Skips the request once a profile is stored. A failure only logs, leaving the header
        // unchanged and mUserProfile null, so a later call requests it again.
        if(mUserProfile == null){
            LanravoApplicationDelegate.getApiClient().user().getUserProfile( mOtherUserId, new Callback<UserProfile>() {
                final FragmentActivity activity = getActivity();

                @Override
                public void success(UserProfile profile, Response response) {
                    if(activity != null && isAdded()){
                        mUserProfile = profile;
                        updateHeader();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ContraUtils.log(getClass().getSimpleName(), "d", "Error in getting profile for trophy-home of other user.");
                }
            });
        }
    }

    /**
     * To update user name, user avatar images, earned trophy counts, progress bar and total count of trophies
     */
    private void updateHeader(){
        final int earned = mUserProfile.getTrophiesEarned();
        final int total = mUserProfile.getTrophiesTotal();

        Picasso.get()
                .load(mUserProfile.getAvatarUrl())
                .fit()
                .into(mAvatar);
        mUserName.setText(mUserProfile.getUsername());

        // float division so the percentage isn't truncated to zero
        trophiesProgress.setProgress((int) ((float) earned / total *100));
        // earned and total are passed to the format string in that order.
        progressLbl.setText(String.format(getString(R.string.skz_progressbar_format), earned, total));
    }

}
