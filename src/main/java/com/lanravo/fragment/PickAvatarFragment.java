/*
 * Lets the user replace their avatar with an image picked on the device and change their username,
 * then sends the changes to the server and ends by going home, starting a first match, or calling
 * back to a listener. onAttach loads the stored user and API clients, and onCreateView builds and
 * wires the layout named in the arguments. A picked image is read for EXIF orientation, then
 * loaded by Picasso through ResizeCompressTransformation into mAvatarTarget, which stores it in
 * mBitmap. The next button then chains the requests: avatar upload, username patch, user refresh
 * or tournament lookup. Each chain finishes in completeFlow or joinMatch.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.RequiresApi;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontEditText;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class PickAvatarFragment extends OverlayDialogFragment {

    /**
     * Used only by the rotation log lines in rotate.
     */
    private static final String TAG = "PICK_AVATAR_FRAGMENT";
    /**
     * These three keys are written by newInstance and read back in onCreateView,
     * setupBackgroundView and onActivityCreated.
     */
    private static final String ARG_LAYOUT_ID = ".layoutID";
    private static final String ARG_BG_ID = ".backgroundID";
    private static final String ARG_FULLSCREEN = ".fullscreen";

    private ImageView mAvatar;
    private FontEditText mUsername;

    /**
     * Stays null until a picked image finishes loading, and a non-null value makes the next button
     * upload.
     */
    private Bitmap mBitmap;
    private User mUser;
    /**
     * Set by determineOrientation before the Picasso load starts and read by rotate inside the
     * transformation. The default 0 matches none of the rotate cases, so no rotation is applied,
     * and a failed EXIF read leaves the value from the previous pick.
     */
    private int mOrientation;

    /**
     * Looked up only inside the username click and focus listeners, so the back-key and Done
     * handlers do nothing until one of those has run.
     */
    private View mFooter;

    private UserApi mUserApi;
    private AccountAuthController mAuthController;
    private PickAvatarListener mListener;

    /**
     * Filled by the tournament category callback and not cleared before a retried search.
     */
    private Tournament minCostTournament;

    private LanravoPreferences lanravoPrefs;
    private String requestTransactionId = UUID.randomUUID().toString();
    /**
     * Not stored in the arguments, so the setter must be called before onCreateView, where
     * setupBackgroundView reads it.
     */
    private boolean mStartGameOnFinish = false;
    private static final int SELECT_PICTURE = 1;
    /**
     * Pixel side of the square avatar when the source's shorter side is larger than this.
     */
    private static final int AVATAR_HEIGHT = 650;

    private LanravoUserPreferences mPrefs;
    private LanravoApi lanravoApi;

    public void setStartGameOnFinish(boolean startFlow) {
        mStartGameOnFinish = startFlow;
    }

    public PickAvatarFragment() {

    }

    /**
     * Stores layout, background and fullscreen in the arguments so they survive fragment
     * recreation.
     */
    public static PickAvatarFragment newInstance(@LayoutRes int layoutId, @DrawableRes int backgroundId, boolean fullscreen) {
        PickAvatarFragment fragment = new PickAvatarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutId);
        args.putInt(ARG_BG_ID, backgroundId);
        args.putBoolean(ARG_FULLSCREEN, fullscreen);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window shrink when the keyboard opens so the username field stays visible.
        // onDestroy sets the mode back to ADJUST_NOTHING.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAuthController = AccountAuthController.getInstance(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so mUser and both API clients are set by the time the
        // views are filled.
        assignLanravoUserFields(context);
    }

    private void assignLanravoUserFields(Context context) {
        lanravoPrefs = LanravoPreferences.instance(context);
        mPrefs = LanravoUserPreferences.instance(context);
        mUser = mPrefs.getUser();
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
        lanravoApi = LanravoApplicationDelegate.getApiClient().api();

        // If the target fragment does not implement the listener, mListener stays null and
        // completeFlow skips the callback.
        if (getTargetFragment() instanceof PickAvatarListener) {
            mListener = (PickAvatarListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        int layoutId = getArguments().getInt(ARG_LAYOUT_ID);
        View view = inflater.inflate(layoutId, container, false);

        // setupViewContent must run before setUsernameKeyboardListeners, because the listeners are
        // attached to mUsername, which it assigns.
        setupBackgroundView(view);
        setupViewContent(view);
        setUsernameKeyboardListeners();
        setOnClickListeners(view);

        // Only the fragment_pick_avatar layout gets the theme colours, fonts and the bouncing
        // arrow.
        if (layoutId == R.layout.fragment_pick_avatar) {
            setupPickAvatarTheme(view);
        }
        return view;
    }

    private void setupBackgroundView(View view) {
        ImageView backgroundImage = byId(view, R.id.skz_pick_avatar_bg);
        // In the start-game flow the scroll view is made inert: its touch listener returns true,
        // which consumes every touch, so the content cannot scroll, and the background image is
        // hidden instead of loaded.
        if (!mStartGameOnFinish) {
            int backId = getArguments().getInt(ARG_BG_ID);
            Picasso.get().load(backId).fit().into(backgroundImage);
        } else {
            ScrollView scrollView = byId(view, R.id.contents_container);
            scrollView.setBackground(null);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setOnTouchListener((v, motionEvent) -> true);
            backgroundImage.setVisibility(View.INVISIBLE);
        }
    }

    private void setupViewContent(View view) {
        mAvatar = byId(view, R.id.skz_avatar);
        mUsername = byId(view, R.id.username_field);
        // Shows the avatar currently on the server until a new image is picked.
        Picasso.get().load(mUser.getAvatarUrl()).into(mAvatar);
        mUsername.setText(mUser.getUsername());
    }

    private void setUsernameKeyboardListeners() {
        // The footer is hidden while the username is being edited, and shown again on focus loss,
        // the back key or the Done action.
        mUsername.setOnClickListener(view -> {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_CHANGE_USERNAME");
            mFooter = view.getRootView().findViewById(R.id.skz_fragment_ftue_intro_footer);
            if (mFooter != null) mFooter.setVisibility(View.GONE);
        });

        mUsername.setOnFocusChangeListener((view, hasFocus) -> {
            mFooter = view.getRootView().findViewById(R.id.skz_fragment_ftue_intro_footer);
            if (hasFocus) {
                if (mFooter != null) {
                    mFooter.setVisibility(View.GONE);
                }
            } else {
                if (mFooter != null) {
                    mFooter.setVisibility(View.VISIBLE);
                }
            }
        });

        mUsername.setKeyImeChangeListener((view, keyEvent) -> {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mFooter != null) {
                    mFooter.setVisibility(View.VISIBLE);
                }
            }
        });

        mUsername.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (mFooter != null) {
                    mFooter.setVisibility(View.VISIBLE);
                }
            }
            // Returning false lets the default Done handling, such as closing the keyboard, still
            // run.
            return false;
        });

        // When the user may not change the username, the field is disabled and its edit drawable
        // is removed, so its text keeps matching the stored name.
        if (!mUser.getCanUpdateUsername()) {
            mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUsername.setEnabled(false);
        }
    }

    private void setOnClickListeners(View view) {
        // The result arrives in onActivityResult with the SELECT_PICTURE request code.
        byIdWithClick(view, R.id.skz_avatar_choose, (v) -> {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_SELECT_FROM_LIBRARY");
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
        });

        // A picked image comes first: the upload runs, and any username change follows in the
        // avatar callback without the length checks. A username change alone must be 2 to 26
        // characters; for example, 27 characters shows the exceed-limit alert and 1 shows the
        // too-short alert. With no change at all, the flow skips ahead.
        byIdWithClick(view, R.id.skz_btn_next, (v) -> {
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_EDIT_INFO_SUBMIT");
            if (mBitmap != null) {
                uploadAvatar();
            } else if (hasUpdatedUsername()) {
                if (mUsername.getText().toString().length() > 26) {
                    GeneralAlertDialog.newInstance(R.string.skz_username_length_exceed_limit, false, true).show(getFragmentManager());
                } else if (mUsername.getText().toString().length() < 2) {
                    GeneralAlertDialog.newInstance(R.string.skz_username_length_too_short, false, true).show(getFragmentManager());
                } else {
                    updateUsername();
                }
            } else {
                // FTUE is skipped: go straight to the home screen
                if ("YES".equalsIgnoreCase(lanravoPrefs.getSkipFTUE())) {
                    // The activity is finished before the home screen is started, so back does not
                    // return here.
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    getActivity().finish();
                    getActivity().startActivity(intent);
                } else if (mStartGameOnFinish) {
                    beginFTUEMatch();
                } else {
                    //user tapped next to skip this ftue, treat as completed
                    completeFlow();
                }
            }
        });
    }

    private void setupPickAvatarTheme(View view) {
        FontTextView nameAndAvatar = byId(view, R.id.skz_pick_name_and_avatar);
        FontTextView youCanAlwaysChange = byId(view, R.id.you_can_always_change);
        Button nextButton = byId(view, R.id.skz_btn_next);
        LinearLayout ftueContainer = byId(view, R.id.skz_ftue_modal_bg);
        FrameLayout backgroundContainer = byId(view, R.id.container);
        backgroundContainer.setBackgroundColor(Color.TRANSPARENT);
        ftueContainer.setBackgroundColor(ThemeStyleManager.getViewSecondaryColor());
        nameAndAvatar.setTextColor(ThemeStyleManager.getTextColorSecondary());
        mUsername.setTextColor(ThemeStyleManager.getTextColorSecondary());
        nextButton.setTextColor(ThemeStyleManager.getTextColorPrimary());
        mUsername.setTypeface(ThemeStyleManager.getFontSecondary(getContext()));
        nextButton.setTypeface(ThemeStyleManager.getFontSecondary(getContext()));
        youCanAlwaysChange.setTypeface(ThemeStyleManager.getFontPrimary(getContext()));
        nameAndAvatar.setTypeface(ThemeStyleManager.getFontPrimary(getContext()));

        ImageView arrow = view.findViewById(R.id.arrow_ftue);
        Animation bounceAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.bounce);
        arrow.setAnimation(bounceAnimation);
    }

    /**
     * An exact, case-sensitive comparison with no trimming, so a single added space counts as a
     * change.
     */
    private boolean hasUpdatedUsername() {
        return !mUser.getUsername().equals(mUsername.getText().toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fullscreen mode is used instead of setting the activity title.
        if (getArguments().getBoolean(ARG_FULLSCREEN)) {
            setFullscreen(true);
        } else {
            getActivity().setTitle(R.string.skz_profile_edit_title);
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("Title: %s", getActivity().getTitle()));
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results with no data are ignored, so mBitmap keeps its previous
        // value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                if (data == null) {
                    return;
                }

                Uri uri = data.getData();
                // Orientation must be read before the load starts so that rotate, running inside
                // the transformation, sees this image's value.
                determineOrientation(uri);

                Picasso.get().load(uri).transform(new ResizeCompressTransformation()).into(mAvatarTarget);
            }
        }
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and a local one
     * could be collected before the bitmap arrives.
     */
    private Target mAvatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ProgressModalDialog.dismiss(getFragmentManager());
            mBitmap = bitmap;
            mAvatar.setImageBitmap(mBitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            ProgressModalDialog.dismiss(getFragmentManager());
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // The progress dialog shown here is dismissed on success and on failure alike.
            ProgressModalDialog.show(getFragmentManager());
        }
    };

    private void uploadAvatar() {
        try {
            // The file is written before the progress dialog is shown, so the IOException branch's
            // dismiss only covers a dialog left open elsewhere.
            TypedFile file = new TypedFile("image/jpeg", writeBitmapToFile(mBitmap));
            ProgressModalDialog.show(getFragmentManager());
            // The progress dialog stays up through the whole callback chain and is dismissed by
            // its final step.
            mUserApi.setAvatar(mUser.getId(), file, getAvatarCallback());
        } catch (IOException e) {
            ContraUtils.log(getClass().getSimpleName(), "e", e, "Failed to upload avatar!");
            GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true).show(getFragmentManager());
            ProgressModalDialog.dismiss(getFragmentManager());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void determineOrientation(Uri uri) {
        InputStream photoStream;
        ExifInterface exif;

        try {
            photoStream = getContext().getContentResolver().openInputStream(uri);
            if (photoStream != null) {
                exif = new ExifInterface(photoStream);
                photoStream.close();

                mOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException e) {
            ContraUtils.log(getClass().getSimpleName(), "e", e, "Failed to get photo orientation!");
            GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true).show(getFragmentManager());
        }
    }

    private Bitmap rotate(Bitmap bitmapOrig) {
        // Only the three pure rotations are handled. Other EXIF values, such as mirrored ones,
        // leave the bitmap unchanged.
        switch (mOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                ContraUtils.log(TAG, "d", "EXIF: rotating 90");
                bitmapOrig = rotateImage(bitmapOrig, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                ContraUtils.log(TAG, "d", "EXIF: rotating 180");
                bitmapOrig = rotateImage(bitmapOrig, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                ContraUtils.log(TAG, "d", "EXIF: rotating 270");
                bitmapOrig = rotateImage(bitmapOrig, 270);
                break;
        }
        return bitmapOrig;
    }

    private Bitmap rotateImage(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        // The matrix rotation yields a new bitmap whose width and height swap for 90 and 270
        // degrees. The true flag enables filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    private File writeBitmapToFile(Bitmap bitmap) throws IOException {
        // A fixed name in the app's external pictures directory, so each upload overwrites the
        // last. mkdirs followed by delete leaves the parent directories in place and removes
        // anything at that path before the stream creates the file.
        File avatar = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "avatar.jpg");
        avatar.mkdirs();
        avatar.delete();

        FileOutputStream fos = new FileOutputStream(avatar);
        // Quality 75 keeps the uploaded file smaller than the quality-100 re-encode in the
        // transformation.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
        fos.flush();
        fos.close();
        return avatar;
    }

    private Callback<User> getAvatarCallback() {
        return new LanravoCallback<User>(getActivity()) {
            @Override
            public void success(User user) {
                // The username change is sent only after the avatar succeeds. When neither a name
                // change nor a match is pending, the user is fetched again to obtain the new
                // avatar URL.
                if (hasUpdatedUsername()) {
                    updateUsername();
                } else if (mStartGameOnFinish) {
                    beginFTUEMatch();
                } else {
                    // Get latest version of user to get updated avatar URL
                    mUserApi.getUser(mUser.getId(), getUserCallback());
                }
            }

            @Override
            public void failure(LanravoError lanravoError) {
                // The progress dialog is dismissed and an error shown. Nothing else runs, so the
                // user can press next again.
                ProgressModalDialog.dismiss(getFragmentManager());
                GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true).show(getFragmentManager());
            }
        };
    }

    private Callback<User> getUserCallback() {
        return new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The refreshed user replaces mUser and the stored copy before the listener
                // receives it in completeFlow.
                mUser = user;
                mPrefs.updateUser(mUser);
                ProgressModalDialog.dismiss(getFragmentManager());
                LanravoModule.updateUser();
                completeFlow();
            }

            @Override
            public void failure(RetrofitError error) {
                GeneralAlertDialog.newInstance(R.string.skz_error_updating_user_information, false, true).show(getFragmentManager());
                ContraUtils.log(getClass().getSimpleName(), "e", "Failed to update user information after changing avatar");
                ProgressModalDialog.dismiss(getFragmentManager());
                // The flow completes even if the refresh fails, handing the listener the stale
                // mUser.
                completeFlow();
            }
        };
    }

    private void updateUsername() {
        // The request is sent before the progress dialog is shown. A user who may not change the
        // name gets the change-once alert and no request.
        if (mUser.getCanUpdateUsername()) {
            UserApi.UserPatch userPatch = new UserApi.UserPatch();
            userPatch.username = mUsername.getText().toString();
            mUserApi.updateUser(mUser.getId(), userPatch, getUpdateUserCallback());
            ProgressModalDialog.show(getFragmentManager());
        } else {
            GeneralAlertDialog.newInstance(R.string.skz_username_can_change_once, false, true).show(getFragmentManager());
        }
    }

    private Callback<User> getUpdateUserCallback() {
        // Activity, fragment manager and old name are captured now because the callback may run
        // after detach. The old name is also needed because success replaces mUser before using
        // it.
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        String oldUsername = mUser.getUsername();

        return new Callback<User>() {

            @Override
            public void success(User user, Response response) {
                // The auth controller is updated with the old and new names before mUser is
                // replaced.
                mAuthController.updateUserName(oldUsername, user.getUsername());
                mUser = user;
                mPrefs.updateUser(mUser);
                // On the match path the progress dialog is left open, and beginFTUEMatch shows it
                // again. The category callback or joinMatch dismisses it.
                if (mStartGameOnFinish) {
                    beginFTUEMatch();
                } else {
                    LanravoModule.disconnectChat();
                    ProgressModalDialog.dismiss(fragmentManager);
                    LanravoModule.updateUser();
                    completeFlow();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Every failure, whatever its cause, shows the username-exists message. The static
                // setters configure the dialog's buttons before it is shown.
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(getString(R.string.skz_username_already_exists));
                GeneralAlertDialog.setShowCancelButton(false);
                GeneralAlertDialog.setShowOkButton(true);
                dialog.show(activity.getSupportFragmentManager());
                ProgressModalDialog.dismiss(fragmentManager);
            }
        };
    }

    private void beginFTUEMatch() {
        ProgressModalDialog.show(getFragmentManager());
        // The categories response decides whether a match starts.
        lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
    }

    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        return new Callback<TournamentCategory[]>() {

            @Override
            public void success(TournamentCategory[] tournamentCategories, Response response) {
                // Picks the tournament with the lowest getZFee among categories whose type equals
                // "Z", ignoring case. Strict less-than keeps the first of ties, so fees 5, 2, 2
                // pick the first 2. minCost restarts for each matching category, so when there are
                // several, the last one that has tournaments decides the field.
                for (TournamentCategory tournamentCategory : tournamentCategories) {
                    if (tournamentCategory.getType().equalsIgnoreCase("Z")) {
                        int minCost = Integer.MAX_VALUE;
                        java.util.List<Tournament> zTournaments = tournamentCategory.getTournaments();
                        for (Tournament tournament : zTournaments) {
                            if (tournament.getZFee() < minCost) {
                                minCost = tournament.getZFee();
                                minCostTournament = tournament;
                            }
                        }
                    }
                }

                // With no matching tournament the flow completes as if the match were skipped.
                if (minCostTournament != null) {
                    joinMatch();
                } else {
                    ProgressModalDialog.dismiss(fragmentManager);
                    ContraUtils.log(getClass().getSimpleName(), "e", "Can't get Practice tournament!!!");
                    completeFlow();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressModalDialog.dismiss(fragmentManager);

                // Positive retries the request with a fresh callback but shows no progress dialog,
                // and negative ends the flow.
                GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        LanravoApplicationDelegate.getApiClient().api().getTournamentCategories(getTournamentCategoryCallback());
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                        completeFlow();
                    }
                };
                ContraUtils.log(getClass().getSimpleName(), "e", error.getMessage() + " " + error.getMessage());
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error.getMessage());
                GeneralAlertDialog.setListener(listener);
                dialog.show(activity.getSupportFragmentManager());
            }
        };
    }

    private void joinMatch() {
        // The category callback can arrive after the fragment is detached, in which case nothing
        // is started.
        if (getActivity() == null) {
            return;
        }
        ProgressModalDialog.dismiss(getFragmentManager());

        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("BEGIN_FTUE_MATCH", true);
        // The tournament is passed to HomeActivity as JSON serialized with Lanravo.GSON.
        intent.putExtra("FTUE_TOURNAMENT", Lanravo.GSON.toJson(minCostTournament));
        startActivity(intent);
        // Only WelcomeActivity is finished; any other host stays on the back stack under the new
        // home screen.
        if (getActivity() instanceof WelcomeActivity) {
            getActivity().finish();
        }
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void completeFlow() {
        // Only fullscreen instances dismiss themselves. Embedded ones rely on the listener or
        // host.
        if (isFullscreen()) {
            dismiss();
        }

        if (mListener != null) {
            // Receives mUser, which is the server's copy when a refresh or username patch
            // succeeded.
            mListener.onPickComplete(mUser);
        }

        LanravoModule.pushPlayerProfileOTA();
    }

    interface PickAvatarListener {
        void onPickComplete(User user);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Worked example: a 3000x4000 source has min 3000 above 650, so newWidth is 650 and newHeight
     * is 650 / 0.75, about 866. The width is the short side, so it scales to 650x866 and is
     * cropped at y = (866 - 650) / 2 = 108 to 650x650. A 4000x3000 source scales to 866x650 and is
     * cropped at x = 108.
     */
    private class ResizeCompressTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap compressed;
            try {
                // Resize to keep ahead of compression
                int minDimen = Math.min(source.getWidth(), source.getHeight());
                int maxDimen = Math.max(source.getWidth(), source.getHeight());
                int newWidth;
                int newHeight;

                if (minDimen > AVATAR_HEIGHT) {
                    newWidth = AVATAR_HEIGHT;
                    newHeight = (int) (newWidth / ((double) minDimen / maxDimen));
                } else {
                    // When the short side is already at most 650, the sizes stay at the source's,
                    // apart from rounding, and only the square crop changes the image.
                    newWidth = minDimen;
                    newHeight = (int) (newWidth / ((double) minDimen / maxDimen));
                }

                Bitmap resized;
                if (minDimen == source.getWidth()) {
                    resized = Bitmap.createScaledBitmap(source, newWidth, newHeight, false);
                } else {
                    resized = Bitmap.createScaledBitmap(source, newHeight, newWidth, false);
                }

                // Crop to square
                Bitmap cropped = Bitmap.createBitmap(resized, (resized.getWidth() - newWidth) / 2,
                        (resized.getHeight() - newWidth) / 2, newWidth, newWidth);

                // Re-encode as JPEG
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                // Re-encoding at quality 100 and decoding yields a fresh bitmap with no link to
                // the cropped one.
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                ByteArrayInputStream inStream = new ByteArrayInputStream(outStream.toByteArray());
                compressed = BitmapFactory.decodeStream(inStream);

                // Make sure we don't leak Bitmaps
                if (resized != source) {
                    // Picasso requires a transformation that returns a new bitmap to recycle its
                    // source. The identity checks guard against the scale or crop calls returning
                    // their input unchanged, which would otherwise recycle a bitmap still in use.
                    source.recycle();
                }

                if (cropped != resized) {
                    resized.recycle();
                }

                if (compressed != cropped) {
                    cropped.recycle();
                }

            } catch (Exception e) {
                // On any exception the untouched source is returned, and it is still rotated
                // below.
                compressed = source;
            }

            // Rotation comes after the square crop, so the avatar stays square whatever the angle.
            return rotate(compressed);
        }

        @Override
        public String key() {
            // Picasso adds this to its cache key, so a constant value means cached results differ
            // only by image URI.
            return "resizeAndCompress()";
        }
    }
}
