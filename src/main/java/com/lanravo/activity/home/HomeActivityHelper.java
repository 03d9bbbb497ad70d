/*
 * Keeps a static HomeActivity reference; when none is set, getActivity falls back to
 * HomeActivity.getHomeActivity() and caches the result.
 */
package com.lanravo.activity.home;

class HomeActivityHelper {

    private static HomeActivity mActivity;

    static void setActivity(HomeActivity activity) {
        mActivity = activity;
    }

    static HomeActivity getActivity() {
        if (mActivity == null) {
            mActivity = HomeActivity.getHomeActivity();
        }

        return mActivity;
    }
}
