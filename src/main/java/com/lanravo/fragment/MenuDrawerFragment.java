/*
 * Builds the app's side navigation drawer. It inflates the drawer layout, paints the background
 * with the theme's primary color, hides rows according to stored preferences and server settings,
 * wires row clicks and applies theme styling to icons and labels. Most row clicks are passed to
 * the host activity through NavigationDrawerCallbacks, which onAttach requires and onDetach
 * clears. Profile and chat instead close the drawer and emit a React Native device event, and
 * legal asks for confirmation before opening a URL. Badge counts for trophies, help and chat come
 * from user preferences after an asynchronous user-then-profile fetch, are shown capped at "9+",
 * and are kept in a map handed to the host with each selection.
 */
package com.lanravo.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.ViewUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MenuDrawerFragment extends Fragment {

    /**
     * Shown in place of any count above MAX_BADGE_COUNT, so 12 displays as "9+" while 9 still
     * displays as "9".
     */
    public static final String BADGE_OVERFLOW_STRING = "9+";
    public static final int MAX_BADGE_COUNT = 9;
    public static final String TROPHIES = "TROPHIES";
    public static final String CHAT = "CHAT";
    public static final String HELP = "HELP";

    /**
     * Radius in dp, converted to pixels per icon in themeSingleIcon.
     */
    private static final float CORNER_RADIUS = 5;

    /**
     * Set in onAttach and nulled in onDetach, which is why mListener checks it before use.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private TextView badgeAchievementsCell;
    private TextView badgeChatCell;
    private TextView badgeHelpCell;
    /**
     * When true, the friends row and its divider are hidden and the row gets no click listener.
     */
    private boolean isVCOnly;
    private boolean isChatEnabled;
    /**
     * Keyed by TROPHIES, CHAT and HELP. It is recreated empty on each onCreateView and filled only
     * when the badge methods run, so a selection made before the asynchronous fetch succeeds hands
     * the host an empty map.
     */
    private HashMap<String, Integer> badgeCounts;

    public MenuDrawerFragment() {
    }

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        ColorDrawable colorDrawable = new ColorDrawable();
        int primaryColor = ThemeStyleManager.getViewPrimaryColor();

        // An opacity of 1.0 gives a fully opaque version of the theme's primary color.
        colorDrawable.setColor(LanravoStyleManager.applyOpacityToHexColor(primaryColor, 1.0));
        mRootView.setBackground(colorDrawable);

        // assignGlobalFields must run first, because the next two calls read isVCOnly,
        // isChatEnabled and the badge views it sets.
        assignGlobalFields();
        setupStateBasedViews();
        setViewClickListeners();
        // Returns at once; badges stay invisible until both network calls succeed.
        updateBadgeCountIfUserExists();

        themeCells();

        return mRootView;
    }

    /**
     * Shared by several rows; the host tells them apart by the clicked view's id and also receives
     * the current badge counts.
     */
    protected View.OnClickListener mListener = (view) -> {
        // Reset the main navigator before handing the selection to the host activity.
        HomeActivity.emitRCTDeviceEvent("PopMainNavigatorToRoot");
        if (mCallbacks != null) {
            mCallbacks.onNavItemSelected(view.getId(), badgeCounts);
        }
    };

    /**
     * Records a tracking event, closes the drawer on the END edge, asks the React Native side to
     * show the player profile, and removes the menu from the back stack.
     */
    protected View.OnClickListener mProfilePageListener = (view) -> {
        ContraUtils.log(getClass().getSimpleName(), "d", "trackEventForUser: MENU_PROFILE");
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_PROFILE");

        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.END);

        WritableMap params = new WritableNativeMap();
        params.putString("otaEvent", "ShowPlayerProfile");
        HomeActivity.emitRCTDeviceEvent("DisplayOTAFromSideMenu", params);
        // pop the menu off the backstack
        getFragmentManager().popBackStack();
    };

    /**
     * Follows the same close, emit and pop sequence as the profile listener, but sends no tracking
     * event.
     */
    protected View.OnClickListener mChatListener = (view) -> {
        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.END);

        WritableMap params = new WritableNativeMap();
        params.putString("otaEvent", "LaunchChatLobby");
        HomeActivity.emitRCTDeviceEvent("DisplayOTAFromSideMenu", params);
        // pop the menu off the backstack
        getFragmentManager().popBackStack();
    };

    /**
     * Records a tracking event, then shows a confirm dialog; only the positive button leaves the
     * app for the legal URL.
     */
    protected View.OnClickListener mLegalListener = (view) -> {
        ContraUtils.log(getClass().getSimpleName(), "d", "trackEventForUser: MENU_LEGAL");
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_LEGAL");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(R.string.legal_dialog_message)
                .setTitle(R.string.legal_dialog_title)
                .setPositiveButton(R.string.legal_dialog_confirm, (dialogInterface, i) -> {
                    // If no installed app can handle ACTION_VIEW for the URL, startActivity throws
                    // and the user sees an error toast instead of a crash.
                    try {
                        String url = getResources().getString(R.string.legal_dialog_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.legal_dialog_error),
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.legal_dialog_cancel, null);

        AlertDialog dialog = alertDialog.create();
        // Touches outside the dialog do not dismiss it, so it closes only through a button or the
        // device's back action.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host context must implement NavigationDrawerCallbacks; otherwise attaching fails at
        // once with a message naming the interface.
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    private void assignGlobalFields() {
        badgeCounts = new HashMap<>();
        isVCOnly = LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly();
        Map<String, String> settings = LanravoPreferences.instance(getContext()).getSettings();
        // Chat is enabled only when the key exists and its value is exactly "TRUE", so "true" or a
        // missing key disables it. The containsKey test keeps a missing key from reaching equals
        // on null.
        isChatEnabled = (settings.containsKey("playerChat.enabled"))
                && (settings.get("playerChat.enabled").equals("TRUE"));
        badgeAchievementsCell = ViewUtils.byId(mRootView, R.id.achievements_badge_text);
        badgeChatCell = ViewUtils.byId(mRootView, R.id.chat_badge_text);
        badgeHelpCell = ViewUtils.byId(mRootView, R.id.help_badge_text);
    }

    private void setupStateBasedViews() {
        LanravoPreferences preferences = LanravoPreferences.instance(getActivity());

        // INVISIBLE rather than GONE keeps each badge's layout space while counts are unknown.
        badgeAchievementsCell.setVisibility(View.INVISIBLE);
        badgeChatCell.setVisibility(View.INVISIBLE);
        badgeHelpCell.setVisibility(View.INVISIBLE);

        if (isVCOnly) {
            // GONE removes both the row and its divider from the layout, so no gap is left.
            mRootView.findViewById(R.id.menu_friends).setVisibility(View.GONE);
            mRootView.findViewById(R.id.nav_div_friends).setVisibility(View.GONE);
        }

        if (!isChatEnabled) {
            mRootView.findViewById(R.id.menu_chat).setVisibility(View.GONE);
            mRootView.findViewById(R.id.nav_div_chat).setVisibility(View.GONE);
        }

        if (!preferences.isExitAllowed()) {
            mRootView.findViewById(R.id.menu_exit_frame).setVisibility(View.GONE);
        }

        if (!preferences.replayBetaEnabled()) {
            mRootView.findViewById(R.id.menu_replay_beta).setVisibility(View.GONE);
            mRootView.findViewById(R.id.nav_div_replay_beta).setVisibility(View.GONE);
        }

    }

    private void setViewClickListeners() {
        // Friends and chat get listeners only when their rows are shown, mirroring the conditions
        // in setupStateBasedViews.
        if (!isVCOnly) {
            mRootView.findViewById(R.id.menu_friends).setOnClickListener(mListener);
        }

        if (isChatEnabled) {
            mRootView.findViewById(R.id.menu_chat).setOnClickListener(mChatListener);
        }

        mRootView.findViewById(R.id.menu_legal).setOnClickListener(mLegalListener);
        mRootView.findViewById(R.id.menu_profile).setOnClickListener(mProfilePageListener);
        mRootView.findViewById(R.id.menu_achievements).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_account).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_replay_beta).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_help).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_exit).setOnClickListener(mListener);
    }

    private void updateBadgeCountIfUserExists() {
        // The profile request needs the id from the user response, so the calls are nested. Only
        // the second call's success refreshes the badges, and either failure leaves them
        // invisible.
        LanravoApplicationDelegate.getApiClient().user().getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences.instance(getActivity()).updateUser(user);
                LanravoApplicationDelegate.getApiClient().user().getUserProfile(user.getId(), new Callback<UserProfile>() {
                    @Override
                    public void success(UserProfile userProf, Response response) {
                        updateBadgeCount();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Badge update failures are ignored.
                    }
                });

            }

            @Override
            public void failure(RetrofitError error) {
                // Badge update failures are ignored.
            }
        });
    }

    /**
     * Hides the chat badge before anything else, so a disabled chat or a zero count leaves it
     * hidden. When chat is disabled the CHAT key is not written.
     */
    public void updateChatBadgeCount() {
        TextView badgeView = (TextView) mRootView.findViewById(R.id.chat_badge_text);
        badgeView.setVisibility(View.INVISIBLE);

        if (!isChatEnabled) {
            return;
        }

        int count = LanravoUserPreferences.instance(getContext()).getUnreadChatMessageCount();
        badgeCounts.put(CHAT, count);
        if (count > 0) {
            showBadgeCount(badgeView, String.valueOf(count));
        }
    }

    /**
     * Hides the trophy and help badges first, so counts that have dropped to zero clear the
     * previous display. The stored counts are rounded, so 2.5 becomes 3. The chat badge is
     * refreshed at the end.
     */
    public void updateBadgeCount() {
        TextView badgeViewAchievements = (TextView) mRootView.findViewById(R.id.achievements_badge_text);
        TextView badgeViewHelp = (TextView) mRootView.findViewById(R.id.help_badge_text);

        badgeViewAchievements.setVisibility(View.INVISIBLE);
        badgeViewHelp.setVisibility(View.INVISIBLE);

        final int countTrophies = Math.round(LanravoUserPreferences.instance(getContext()).getUnclaimedTrophies());
        final int countSupport = Math.round(LanravoUserPreferences.instance(getContext()).getUnreadSupportMessages());

        badgeCounts.put(TROPHIES, countTrophies);
        badgeCounts.put(HELP, countSupport);

        if (countTrophies > 0) {
            showBadgeCount(badgeViewAchievements, String.valueOf(countTrophies));
        }
        if (countSupport > 0) {
            showBadgeCount(badgeViewHelp, String.valueOf(countSupport));
        }

        // Call update chat count for side nav badge
        updateChatBadgeCount();
    }

    private void showBadgeCount(TextView textView, String count) {
        // The string is parsed back into a number to compare with the cap; "15" gives 15, which is
        // above 9, so "9+" is shown.
        int countInt = Integer.valueOf(count);
        String strCount = countInt > MAX_BADGE_COUNT ? BADGE_OVERFLOW_STRING : count;

        textView.setVisibility(View.VISIBLE);
        textView.setText(String.valueOf(strCount));
    }

    /**
     * Runs after the listeners are set and styles only appearance, so it does not change which
     * rows are visible.
     */
    private void themeCells() {
        this.themeIcons();
        this.themeText();
        this.themeSubtext();
    }

    private void themeIcons() {
        this.themeSingleIcon(R.id.menu_profile_icon);
        this.themeSingleIcon(R.id.menu_achievements_icon);
        this.themeSingleIcon(R.id.menu_legal_icon);
        this.themeSingleIcon(R.id.menu_chat_icon);
        this.themeSingleIcon(R.id.menu_friends_icon);
        this.themeSingleIcon(R.id.menu_account_icon);
        this.themeSingleIcon(R.id.menu_replay_beta_icon);
        this.themeSingleIcon(R.id.menu_help_icon);
    }

    private void themeSingleIcon(int imageViewId) {
        // The pixel radius is xdpi / 160 × 5, so a screen with an xdpi of 320 gets a 10 px corner.
        GradientDrawable gradient = ThemeStyleManager.getBtnGradientTwo();
        Resources r = getContext().getResources();

        // Sets the corner radius to `5` in dps.
        float radiusInDp = r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT *
                CORNER_RADIUS;
        gradient.setCornerRadius(radiusInDp);
        int tintColor = ThemeStyleManager.getBtnTextColorTwo();
        ImageView icon = (ImageView) mRootView.findViewById(imageViewId);
        // The color filter tints the icon image, while the rounded gradient becomes the tile
        // behind it.
        icon.setColorFilter(tintColor);
        icon.setBackground(gradient);
    }

    /**
     * Row titles use the secondary font at H4 size and the primary text color.
     */
    private void themeText() {
        this.themeSingleTextView(R.id.nav_drawer_profile_text);
        this.themeSingleTextView(R.id.nav_drawer_achievements_text);
        this.themeSingleTextView(R.id.nav_drawer_legal_text);
        this.themeSingleTextView(R.id.nav_drawer_chat_text);
        this.themeSingleTextView(R.id.nav_drawer_friends_text);
        this.themeSingleTextView(R.id.nav_drawer_account_text);
        this.themeSingleTextView(R.id.nav_drawer_help_text);
        this.themeSingleTextView(R.id.nav_drawer_replay_beta_text);


    }

    private void themeSingleTextView(int textViewId) {
        Typeface font = ThemeStyleManager.getFontSecondary(getContext());
        int fontSize = ThemeStyleManager.getFontSizeH4();
        int fontColor = ThemeStyleManager.getTextColorPrimary();
        TextView textView = ViewUtils.byId(mRootView, textViewId);
        textView.setTypeface(font);
        // TextView.setTextSize with a single number treats it as scaled pixels (sp).
        textView.setTextSize(fontSize);
        textView.setTextColor(fontColor);
    }

    private void themeSubtext() {
        this.themeSingleSubTextView(R.id.nav_drawer_profile_subtext);
        this.themeSingleSubTextView(R.id.nav_drawer_achievements_subtext);
        this.themeSingleSubTextView(R.id.nav_drawer_legal_subtext);
        this.themeSingleSubTextView(R.id.nav_drawer_chat_subtext);
        this.themeSingleSubTextView(R.id.nav_drawer_friends_subtext);
        this.themeSingleSubTextView(R.id.nav_drawer_account_subtext);
        this.themeSingleSubTextView(R.id.nav_drawer_help_subtext);
    }

    /**
     * Subtitles use the italic primary font at the smaller H5 size and the same primary text color
     * as the titles.
     */
    private void themeSingleSubTextView(int textViewId) {

        Typeface font = ThemeStyleManager.getFontPrimaryItalic(getContext());
        int fontSize = ThemeStyleManager.getFontSizeH5();
        int fontColor = ThemeStyleManager.getTextColorPrimary();
        TextView textView = ViewUtils.byId(mRootView, textViewId);
        textView.setTypeface(font);
        textView.setTextSize(fontSize);
        textView.setTextColor(fontColor);
    }


    /**
     * Adds the shadow on the END edge, the same edge the profile and chat listeners close.
     */
    public void setUp(DrawerLayout drawerLayout) {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
    }

    /**
     * The host receives the clicked view's id and the shared badge count map.
     */
    public interface NavigationDrawerCallbacks {
        void onNavItemSelected(int id, HashMap<String, Integer> counts);
    }
}
