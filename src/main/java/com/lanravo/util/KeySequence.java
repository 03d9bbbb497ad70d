package com.lanravo.util;

/**
 * Remembers the last {@code size} key presses, oldest first.
 */
public class KeySequence {

    private final int[] mKeys;
    private int mCount;

    public KeySequence(int size) {
        mKeys = new int[size];
    }

    public void addKeyPress(int keyCode) {
        if (mCount < mKeys.length) {
            mKeys[mCount++] = keyCode;
        } else {
            System.arraycopy(mKeys, 1, mKeys, 0, mKeys.length - 1);
            mKeys[mKeys.length - 1] = keyCode;
        }
    }

    /**
     * @return whether the last key presses are exactly {@code sequence}.
     */
    public boolean equals(Integer[] sequence) {
        if (sequence == null || sequence.length > mCount) {
            return false;
        }
        int offset = mCount - sequence.length;
        for (int i = 0; i < sequence.length; i++) {
            if (sequence[i] == null || mKeys[offset + i] != sequence[i]) {
                return false;
            }
        }
        return true;
    }
}
