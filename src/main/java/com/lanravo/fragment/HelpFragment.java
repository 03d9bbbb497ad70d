/*
 * Shows a themed help menu with rows to reset tutorials, open a game tutorial, read the FAQ,
 * contact support and read support messages. The game tutorial and support message rows appear
 * only when a setting or the user allows them. The menu is built in onCreateView when a user is
 * already stored, or otherwise after onResume fetches the user from the server.
 * mDidSetupUIOnCreate keeps the menu from being built a second time. Contacting support needs an
 * email, and also a verified email when a setting says so. Without one, the React save-account
 * flow is launched, and its completion callback opens the contact screen.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.RecyclerItemClickListener;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HelpFragment extends ThemeableFragment implements LanravoModule.SaveAccountFlowListener {
    /**
     * Settings key checked in onAttach; a verified email is required only when its value is
     * exactly "TRUE", case-sensitive.
     */
    public static final String EMAIL_REQUIRED = "email.verified.required.contactUs";
    /**
     * Argument key naming the navigator passed to the save-account flow; "LanravoSDK" is used when
     * the key is absent.
     */
    public static final String NAVIGATOR = "navigator";
    public static final String HELP = "HELP";
    public static final String IMAGE_GAME_TAG = "game_image_url";
    /**
     * Handed to displaySaveAccountFlow as the listener, so the flow's completion reaches
     * invokeCompletion in this fragment.
     */
    private LanravoModule.SaveAccountFlowListener mSaveAccountFlowListener = this;

    private View mView;

    /**
     * Implemented inline in showFAQ, so a contact action from the FAQ screen goes back through
     * contactLanravo and its email checks.
     */
    interface ContactLanraVoListener {
        void onContactLanraVo();
    }

    /**
     * A one-shot FAQ section title. It is set by setInitialFAQSection, checked in onResume and
     * cleared by showFAQ once passed on.
     */
    private String initialFAQSection;

    private boolean mEmailRequired;
    /**
     * Becomes true once the menu is built, in onCreateView or in the first successful user fetch.
     * If a fetch fails while it is still false, the fragment pops the back stack.
     */
    private boolean mDidSetupUIOnCreate;

    // User object from activity
    private User mUser;
    private  LanravoUserPreferences mUserPrefs;
    private LanravoPreferences mPrefs;
    /**
     * Created in setupHelpMenuRecycler, so updateSupportMessageState must only run after the menu
     * has been built.
     */
    private AccountMenuRecyclerAdapter recyclerAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // User object
        mUser = LanravoUserPreferences.instance(activity).getUser();
        mUserPrefs = LanravoUserPreferences.instance(activity);
        mPrefs = LanravoPreferences.instance(activity);

        Map<String, String> settings = mPrefs.getSettings();
        // Read once per attach, so a later change to this setting is only seen after the fragment
        // is attached again.
        mEmailRequired = settings.containsKey(EMAIL_REQUIRED) && settings.get(EMAIL_REQUIRED).equals("TRUE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_help, container, false);

        setupBackground(mView, R.id.skz_fragment_help_background);

        // The menu rows depend on the user, so without a stored user this work waits for the
        // server result in onResume.
        if (mUser != null) {
            mDidSetupUIOnCreate = true;
            setupHelpMenuRecycler();
            updateSupportMessageState();
        }

        return mView;
    }

    private void setupHelpMenuRecycler() {
        RecyclerView recyclerView = byId(mView,R.id.help_menu_recycler);
        recyclerView.setBackgroundColor(LanravoStyleManager.applyOpacityToHexColor(ThemeStyleManager.getViewPrimaryColor(), ThemeStyleManager.getOpacityTertiary()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Kept final so the click handler maps a tapped position to the same pair the adapter
        // shows. The pair's first value is the title string resource, which serves as the item id.
        final List<Pair<Integer, Integer>> menuItemsList = getMenuItemsList();
        recyclerAdapter = new AccountMenuRecyclerAdapter(getContext(), menuItemsList);
        recyclerView.setAdapter(recyclerAdapter);
        // Touch-down darkens the row background; a completed click or a swipe out of the row
        // restores the normal gradient.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                new RecyclerItemClickListener.BaseItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // For example, position 2 is the FAQ row when tutorial_image_url is in the
                        // settings, but position 1 is the FAQ row when it is not.
                        int titleResId = menuItemsList.get(position).first;
                        onHelpItemSelected(titleResId);
                        setButtonGradient(view, ThemeStyleManager.getBtnGradientTwo());
                    }
                    @Override
                    public void onTouchDown(View view, int position){
                        setButtonGradient(view, ThemeStyleManager.getDarkenedBtnGradientTwo());
                    }
                    @Override
                    public void isSwipeOutside(View outsideView, int position) {
                        setButtonGradient(outsideView, ThemeStyleManager.getBtnGradientTwo());
                    }
                }));
    }

    /**
     * Dispatches on the title resource rather than on the position, so optional rows don't shift
     * which action runs.
     */
    private void onHelpItemSelected(int itemId) {
        if(itemId == R.string.skz_help_reset_tutorial) {
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("trackEventForUser: MENU_RESET_TUTORIALS"));
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_RESET_TUTORIALS");

            resetTutorial();
        } else if(itemId == R.string.skz_help_game_tutorial) {
            showGameTutorial();
        } else if(itemId == R.string.skz_help_faq) {
            ContraUtils.log(getClass().getSimpleName(), "d", String.format("trackEventForUser: MENU_FAQs"));
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_FAQs");
            showFAQ();
        } else if(itemId == R.string.skz_help_contact) {
            contactLanravo();
        } else if(itemId == R.string.skz_help_support_messages) {
            showSupportMessages();
        }
    }

    private void setButtonGradient(View view, GradientDrawable gradient) {
        // When the theme supplies no gradient, the row's current background is left as it is.
        if (gradient == null) {
            return;
        }
        LinearLayout background = byId(view, R.id.account_item_background_container);
        background.setBackground(gradient);
    }

    /**
     * Rows appear in the order reset tutorial, game tutorial, FAQ, contact, support messages, each
     * as a pair of title string and icon drawable. The game tutorial row is included only when
     * tutorial_image_url is in the settings, and the support row only when the user allows it.
     */
    private List<Pair<Integer, Integer>> getMenuItemsList() {
        List<Pair<Integer, Integer>> li = new ArrayList<>();

        li.add(new Pair(R.string.skz_help_reset_tutorial, R.drawable.ic_help_reset_tutorial));

        Map<String, String> settings = mPrefs.getSettings();
        if (settings.containsKey("tutorial_image_url")) {
            li.add(new Pair(R.string.skz_help_game_tutorial, R.drawable.ic_help_game_tutorial));
        }

        li.add(new Pair(R.string.skz_help_faq, R.drawable.ic_help_faqs));

        li.add(new Pair(R.string.skz_help_contact, R.drawable.ic_help_contact_us));

        if (mUser != null && mUser.shouldShowSupportMessages()) {
            li.add(new Pair(R.string.skz_help_support_messages, R.drawable.ic_help_speech_bubble));
        }

        return li;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the user on every resume and stores it before use, so later reads such as
        // contactLanravo see the fresh copy.
        LanravoApplicationDelegate.getApiClient().user().getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences.instance(getActivity()).updateUser(user);

                mUser = user;

                // Covers the case where onCreateView found no stored user; the flag is set first
                // so the menu is built only once.
                if (!mDidSetupUIOnCreate) {
                    ContraUtils.log(getClass().getSimpleName(), "d", "Setting up UI in the onResume instead");
                    mDidSetupUIOnCreate = true;
                    setupHelpMenuRecycler();
                }
                updateSupportMessageState();
            }

            @Override
            public void failure(RetrofitError error) {
                // The response can arrive after the fragment has left its activity, and then
                // nothing is done.
                if (!isAdded()) {
                    return;
                }
                // We didn't successfully initialize the UI, so we can't stay here anymore.
                if (!mDidSetupUIOnCreate) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Show the FAQ with the requested section when one was set.
        if (this.initialFAQSection != null) {
            // showFAQ clears the section, so one call to setInitialFAQSection opens the FAQ
            // automatically at most once.
            showFAQ();
        }
    }

    private void updateSupportMessageState() {
        // The badge is forced to zero when support messages are hidden, so an unread count left in
        // the preferences is not shown.
        int unreadSupportMessages = (mUser != null && mUser.shouldShowSupportMessages())
                ? LanravoUserPreferences.instance(getContext()).getUnreadSupportMessages()
                : 0;
        recyclerAdapter.updateBadgeCount(R.string.skz_help_support_messages,
                unreadSupportMessages);
    }

    //
    // private methods
    private void resetTutorial() {
        // Clears each seen flag so the tutorials show again. The ticketz flag is cleared in both
        // the user preferences and the app-wide preferences.
        mUserPrefs.setSeenStoreTutorial(false);
        mUserPrefs.setSeenTicketz(false);
        mPrefs.setSeenTicketz(false);
        mUserPrefs.setSeenTrophies(false);
        mUserPrefs.setSeenLeaderboards(false);
        mUserPrefs.setSeenStaffRefund(false);
        GeneralAlertDialog.newInstance(R.string.skz_help_reset_tutorial_successful, false, true, false)
                .show(getFragmentManager());
        // Tells the React side to reset its basic tutorials as well.
        HomeActivity.emitRCTDeviceEvent("ResetBasicTutorials");
    }

    private void showFAQ() {
        FAQFragment f = new FAQFragment();
        // The section is cleared after it is passed on, so later FAQ opens from the menu start on
        // the default page.
        if (initialFAQSection != null) {
            f.setInitialPageTitle(initialFAQSection);
            initialFAQSection = null;
        }

        f.setContactLanraVoListener(new HelpFragment.ContactLanraVoListener() {
            @Override
            public void onContactLanraVo() {
                contactLanravo();
            }
        });

        f.setTargetFragment(this, 0);
        navigateTo(f);
    }

    public void setInitialFAQSection(String sectionTitle) {
        this.initialFAQSection = sectionTitle;
    }

    private void showGameTutorial() {
        GameTutorialFragment gameTutFrag = new GameTutorialFragment();
        Bundle args = new Bundle();
        Map<String, String> settings = mPrefs.getSettings();
        // The game tutorial row exists only when this key is present, so the URL comes from the
        // same setting that enabled the row.
        args.putString(GameTutorialFragment.PREGAME_TUTORIAL_IMAGE_URL, settings.get("tutorial_image_url"));
        args.putBoolean(HELP, true);
        gameTutFrag.setArguments(args);
        gameTutFrag.show(getFragmentManager(),IMAGE_GAME_TAG);
    }

    private void showSupportMessages() {
        navigateTo(SupportMessagesFragment.newInstance());
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }

    private void contactLanravo() {
        // Re-reads the stored user so the checks below use the copy saved by the latest fetch in
        // onResume.
        mUser =  LanravoUserPreferences.instance(getActivity()).getUser();

        // For example, a user who has an email but has not verified it gets the prompt when the
        // setting is "TRUE", and goes straight to contact us when the setting is absent.
        if(TextUtils.isEmpty(mUser.getEmail()) || (mEmailRequired && !mUser.isEmailVerified())) {
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(R.string.skz_contact_us_account_required)
                    .setMessage(R.string.skz_contact_us_account_required_prompt)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(("Next"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String navigator;
                    // Prefers a navigator supplied in the fragment arguments and falls back to
                    // "LanravoSDK".
                    if (getArguments() != null && getArguments().containsKey(NAVIGATOR)) {
                        navigator = getArguments().getString(NAVIGATOR);
                    } else {
                        navigator = "LanravoSDK";
                    }
                    // These three maps configure the age check (minimum age 13), the email entry
                    // and the email verification. They are passed to displaySaveAccountFlow in
                    // that order, each with the same navigator.
                    WritableMap ageVerify = Arguments.createMap();
                    ageVerify.putInt("minimumAge", 13);
                    ageVerify.putString("titleText", "Enter Your Date of Birth");
                    ageVerify.putString("navigator", navigator);

                    WritableMap emailPrompt = Arguments.createMap();
                    emailPrompt.putBoolean("shouldShowNavigation", true);
                    emailPrompt.putBoolean("shouldShowOTANavBar", true);
                    emailPrompt.putBoolean("shouldCheckEmail", true);
                    emailPrompt.putBoolean("userDeposit", false);
                    emailPrompt.putBoolean("inPurchaseVCFlow", false);
                    emailPrompt.putString("navigator", navigator);

                    WritableMap emailVerify = Arguments.createMap();
                    emailVerify.putBoolean("shouldCheckEmailVerify", true);
                    emailVerify.putBoolean("shouldShowOTANavBar", true);
                    emailVerify.putString("navigator", navigator);

                    // Pops the top back-stack entry before the flow starts, so the flow does not
                    // return to this screen.
                    getActivity().getSupportFragmentManager().popBackStack();
                    LanravoModule.displaySaveAccountFlow(ageVerify,
                            emailPrompt,emailVerify,
                            mSaveAccountFlowListener);
                }
            }).create().show();
        } else {
            navigateTo(ContactUsFragment.newInstance());
        }
    }

    @Override
    public void invokeCompletion() {
        // Navigates through the home activity rather than this fragment, since this fragment may
        // have been popped when the flow began.
        HomeActivity.getHomeActivity().navigateTo(ContactUsFragment.newInstance());
    }

    private LanravoApi lanravoApi;


    private void getTournaments() {
        // Shown before the request; both branches of the callback below hide it again.
        showProgressModal();
        lanravoApi = LanravoApplicationDelegate.getApiClient().api();
        lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
    }

    /**
     * Returns a new callback for each request. Success and failure both end by hiding the progress
     * modal, so it does not stay up after either outcome.
     */
    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        return new Callback<TournamentCategory[]>() {
            @Override
            public void success(TournamentCategory[] tournamentCategories, Response response) {
                for (TournamentCategory tc : tournamentCategories) {
                    if (tc.getType().equalsIgnoreCase("Z")) {
                        int zFeeLeastFee = Integer.MAX_VALUE;
                        for (Tournament t : tc.getTournaments()) {
                            if (t.getZFee() < zFeeLeastFee) {
                                zFeeLeastFee = t.getZFee();
                            }
                        }

                    }
                }
                hideProgressModal();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideProgressModal();
            }
        };
    }
}
