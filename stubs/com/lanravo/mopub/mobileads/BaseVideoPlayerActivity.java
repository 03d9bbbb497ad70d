// Stand-in for MoPub's BaseVideoPlayerActivity (the activity that plays a video interstitial); never started, as no ad fills.
package com.lanravo.mopub.mobileads;

import android.app.Activity;

public class BaseVideoPlayerActivity extends Activity {
}
