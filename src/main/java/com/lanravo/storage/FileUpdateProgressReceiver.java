/*
 * Turns integer result codes sent to this receiver into calls on a Callback: progress, completion
 * with or without a change, or an error. The progress value and the exception travel in the Bundle
 * under the PARAM keys. The callback can be swapped at any time, and results that arrive while
 * none is set are logged and dropped.
 */
package com.lanravo.storage;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.lanravo.util.ContraUtils;

public class FileUpdateProgressReceiver extends ResultReceiver {

    private static final String TAG = "FileUpdateProgressReceiver";

    public static final int RESULT_CODE_ERROR = -1;
    public static final int RESULT_CODE_PROGRESS = 1;
    public static final int RESULT_CODE_COMPLETED = 2;
    public static final int RESULT_CODE_COMPLETED_UNCHANGED = 3;
    public static final String PARAM_PROGRESS = "com.lanravo.storage.param.Progress";
    public static final String PARAM_EXCEPTION = "com.lanravo.storage.param.Exception";

    private Callback mCallback;

    public FileUpdateProgressReceiver(Callback listener) {
        // new Handler() binds to the calling thread's Looper, so results are delivered on that
        // thread, which must have one.
        super(new Handler());
        mCallback = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle b) {
        if (mCallback == null) {
            ContraUtils.log(TAG, "e",
                    "Receiving download progress result without a callback");
            return;
        }
        switch (resultCode) {
            case RESULT_CODE_PROGRESS:
                // A Bundle without this key yields 0.
                int progress = b.getInt(PARAM_PROGRESS);
                mCallback.onProgress(progress);
                break;
            case RESULT_CODE_COMPLETED:
                mCallback.onCompleted(true);
                break;
            case RESULT_CODE_COMPLETED_UNCHANGED:
                mCallback.onCompleted(false);
                break;
            case RESULT_CODE_ERROR:
                // The sender must store the Exception as a Serializable under PARAM_EXCEPTION; if
                // it is absent, onError receives null.
                mCallback.onError((Exception)b.getSerializable(PARAM_EXCEPTION));
                break;
            // Unknown codes throw rather than being silently ignored.
            default: throw new IllegalArgumentException(TAG +
                    ".onReceiveResult called with invalid result code");
        }
    }

    public void setCallback(Callback listener) {
        mCallback = listener;
    }

    /**
     * Reports an error straight to the callback with no Bundle and, unlike onReceiveResult, logs
     * nothing when no callback is set.
     */
    public void onError(Exception e) {
        if (mCallback != null) {
            mCallback.onError(e);
        }
    }

    public interface Callback {
        void onCompleted(boolean didUpdate);
        void onProgress(int progress);
        void onError(Exception e);
    }
}
