/*
 * Resolves a React Native promise with the stored orientation string once the watched view reports
 * a layout change. The listener then detaches itself, so it acts once per layout cycle.
 */
package com.lanravo.react.modules;

import android.view.View;

import com.facebook.react.bridge.Promise;

class LanravoModuleClosure implements View.OnLayoutChangeListener {
    final LanravoModule lanravoModule;
    final View view;
    final Promise promise;
    final String lanravoOrientation;

    LanravoModuleClosure(LanravoModule lanravoModule, View view, Promise promise, String lanravoOrientation) {
        this.lanravoModule = lanravoModule;
        this.view = view;
        this.promise = promise;
        this.lanravoOrientation = lanravoOrientation;
    }

    @Override
    public void onLayoutChange(View newView, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        // Unregistering before resolving stops later layouts of the stored view from resolving the
        // same promise again.
        view.removeOnLayoutChangeListener(this);
        // Posting puts the resolve after the current layout pass instead of running it inside the
        // callback.
        newView.post(new Runnable() {
            @Override
            public void run() {
                promise.resolve(lanravoOrientation);
            }
        });
    }
}
