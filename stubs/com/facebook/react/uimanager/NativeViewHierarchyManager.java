// Stand-in for React Native's NativeViewHierarchyManager (no JS engine): a view's tag is its id under the root views.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.List;

public class NativeViewHierarchyManager {

    private final List<? extends View> mRootViews;

    NativeViewHierarchyManager(List<? extends View> rootViews) {
        mRootViews = rootViews;
    }

    public View resolveView(int tag) {
        for (View rootView : mRootViews) {
            View view = rootView.findViewById(tag);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
    }
}
