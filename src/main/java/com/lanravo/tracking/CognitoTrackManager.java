package com.lanravo.tracking;

import com.lanravo.activity.home.HomeActivity;

import java.util.Map;

/**
 * Records analytics events and the sessions they belong to.
 */
public interface CognitoTrackManager extends HomeActivity.CognitoLifecycleOwner {

    void trackEvent(String eventName);

    void trackEvent(String eventName, Map<String, String> attributes, Map<String, Double> metrics);
}
