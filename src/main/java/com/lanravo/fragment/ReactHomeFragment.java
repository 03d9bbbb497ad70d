/*
 * Home-screen fragment whose static helpers send tab navigation to the React Native side. The
 * instance methods handle lifecycle work. gotoStore, goToMatchSelect and the switchToTab overloads
 * all lead to showTab, filling in a null bundle and false forceSwitch where omitted. showTab turns
 * the Tab constant into a string and passes it to LanravoModule.switchToTab. The bus registration
 * made in onStart is removed in onStop, so the @Subscribe methods get events only between those
 * calls.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.events.FooterUpdateEvent;
import com.lanravo.model.events.UserUpdateEvent;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.BusProvider;
import com.lanravo.util.UserUtils;
import com.squareup.otto.Subscribe;

public class ReactHomeFragment extends BaseHomeFragment implements BackStackMonitor,
        DefaultHardwareBackBtnHandler {

    public static final String MATCH_STREAM = "stream";

    /**
     * Static, so a single value is shared by every instance of this fragment and by the static
     * helpers.
     */
    public static Tab mCurrentTab;
    ApiClient mApi;
    private ReactRootView mReactRootView;
    private Fragment mCurrentFragmentTab = new Fragment();

    /**
     * Holds the same value as MATCH_STREAM.
     */
    public final static String STREAM = "stream";
    /**
     * Differs from the "STORE" string that showTab sends for Tab.STORE.
     */
    public final static String STOREFRONT = "STOREFRONT";
    public final static String LEAGUES = "LEAGUES";
    public final static String LIST = "LIST";

    public enum Tab {
        HOME, PLAY, STORE, LEAGUES
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host context is not a HomeActivity, so
        // attaching to any other activity fails here.
        HomeActivity mHomeActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void updateUser() {
        // Passes the host activity, which getActivity returns as null when the fragment is not
        // attached.
        UserUtils.updateUser(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; a stop without a prior start would try to
        // unregister an object the bus never held.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where no React root view was ever assigned before
        // destruction.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getTitle() {
        return "Home";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    /******************************************
     * Utility Methods                        *
     ******************************************/

    public static void gotoStore(int id) {
        // Goes through switchToTab, which sends "STORE" with no bundle and forceSwitch false.
        switchToTab(Tab.STORE);
    }

    /**
     * Treats this fragment like an actual fragment and goes to the play tab.
     */
    public static void goToMatchSelect() {
        switchToTab(Tab.PLAY);
    }


    /**
     * Treat this as an actual fragment and go to a tab location.
     *
     * @param pTab   Tab to switch to.
     */
    public static void switchToTab(Tab pTab) {
        // Fills in forceSwitch as false.
        switchToTab(pTab, false);
    }

    /**
     * Treat this as an actual fragment and try to go to a tab location.
     *
     * @param pTab   Tab to switch to.
     * @param forceSwitch    passed through to showTab
     */
    public static void switchToTab (Tab pTab, boolean forceSwitch) {
        // Fills in a null bundle before reaching showTab.
        switchToTab(pTab, null, forceSwitch);
    }

    public static void switchToTab(Tab pTab, Bundle bundle, boolean forceSwitch) {
        showTab(pTab, bundle, forceSwitch);
    }

    public static void showTab(Tab pTab, Bundle bundle, boolean forceSwitch) {
        // A request made while getInstance() returns null is dropped with no error or retry, so
        // callers cannot tell whether the tab changed.
        if (LanravoModule.getInstance() == null){
            return;
        }
        // Each constant is sent as the uppercase string of its own name, for example Tab.PLAY
        // becomes "PLAY" and Tab.HOME becomes "HOME".
        switch (pTab) {
            case STORE:
                LanravoModule.switchToTab("STORE");
                break;
            case PLAY:
                LanravoModule.switchToTab("PLAY");
                break;
            case LEAGUES:
                LanravoModule.switchToTab("LEAGUES");
                break;
            case HOME:
                LanravoModule.switchToTab("HOME");
                break;
            default:
                break;
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return null;
    }

    public void setupFooter(View view) {

    }

    @Subscribe
    public void updateUser(UserUpdateEvent event) {
    }

    @Subscribe
    public void updateFooter(FooterUpdateEvent event){
    }

    private void showAwardedTrophiesAsBadge() {
    }

    public void setNextStoreTab(int tabIndex) {
    }

    public void setStorePageIndex(int index) {
    }
}
