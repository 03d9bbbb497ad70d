// Stand-in for chauthai's ViewBinderHelper: remembers which list rows (by id) are open across view recycling and, if asked, keeps only one open.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Map<String, SwipeRevealLayout> mLayouts = new HashMap<>();
    private final Set<String> mOpenIds = new HashSet<>();
    private boolean mOpenOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        mOpenOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, String id) {
        mLayouts.values().remove(layout);
        mLayouts.put(id, layout);
        layout.mBinderHelper = this;
        layout.setOpened(mOpenIds.contains(id));
    }

    void onStateChanged(SwipeRevealLayout layout, boolean opened) {
        String id = null;
        for (Map.Entry<String, SwipeRevealLayout> entry : mLayouts.entrySet()) {
            if (entry.getValue() == layout) {
                id = entry.getKey();
            }
        }
        if (id == null) {
            return;
        }
        if (!opened) {
            mOpenIds.remove(id);
            return;
        }
        if (mOpenOnlyOne) {
            for (String openId : new HashSet<>(mOpenIds)) {
                SwipeRevealLayout other = mLayouts.get(openId);
                if (other != null && other != layout) {
                    other.close();
                }
                mOpenIds.remove(openId);
            }
        }
        mOpenIds.add(id);
    }
}
