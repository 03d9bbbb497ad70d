/*
 * Downloads a remote file on a background thread and hands the response to
 * FileUpdateResponseHandler, which validates and stores it. UpdateTask reads the URL, local
 * filename and package type from a Bundle keyed by FileUpdateIntentService's EXTRA_ constants. It
 * returns the handler's HTTP status, or -1 when the bundle is incomplete or the update fails, and
 * then reports that result to the asset manager on the main thread. UpdateJobService is the
 * JobScheduler entry point: it builds an UpdateTask from the job extras, runs it on the thread
 * pool and ends the job once the task posts its result.
 */
package com.lanravo.storage;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.AdHocHttpClient;

import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.Response;

class FileUpdate {
    /**
     * Shared by every UpdateTask; it is non-final so it can be replaced.
     */
    @VisibleForTesting
    static AdHocHttpClient HTTP_CLIENT = new AdHocHttpClient(LanravoApplicationDelegate.getOkHttpClient());

    // Only error messages are logged
    private static void log(String tag, String level, String msg) {
        if (level.equals("d")) {
        } else if (level.equals("e")) {
            Log.e(tag, msg);
        }
    }


    @VisibleForTesting
    static class UpdateTask extends AsyncTask<Void, Void, Integer> {
        private static final String TAG = "FILE_UPDATE.UPDATE_TASK";
        private static final String RESOURCE_NOT_FOUND = "Resource not found";

        @VisibleForTesting
        Bundle mBundle;
        /**
         * A weak reference keeps the task from holding the Context alive; once it is collected,
         * get() returns null and that null is passed to the handler.
         */
        WeakReference<Context> mContext;

        UpdateTask(Bundle bundle, @NonNull Context context) {
            mBundle = bundle;
            mContext = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (!isBundleValid()) {
                // The same -1 is used for a failed update, so receivers of the result cannot tell
                // the two cases apart.
                return -1;
            }

            String url = mBundle.getString(FileUpdateIntentService.EXTRA_REMOTE_URL);
            String path = mBundle.getString(FileUpdateIntentService.EXTRA_LOCAL_PATH);
            // The string must be an exact constant name, as written by name() in
            // FileUpdateIntentService; otherwise valueOf throws IllegalArgumentException, because
            // isBundleValid checks only the value's type.
            OtaPackageType type = OtaPackageType.valueOf(
                    mBundle.getString(FileUpdateIntentService.EXTRA_OTA_PACKAGE_TYPE));

            log(TAG, "d", String.format(Locale.getDefault(),
                    "doInBackground: url: %s, path: %s, type: %s", url, path, type));

            return update(url, path, type);
        }

        /**
         * A key that maps to null fails its instanceof check, so both missing and null values make
         * the bundle invalid.
         */
        private boolean isBundleValid() {
            return mBundle != null
                    && mBundle.containsKey(FileUpdateIntentService.EXTRA_REMOTE_URL)
                    && mBundle.containsKey(FileUpdateIntentService.EXTRA_LOCAL_PATH)
                    && mBundle.containsKey(FileUpdateIntentService.EXTRA_OTA_PACKAGE_TYPE)
                    && mBundle.get(FileUpdateIntentService.EXTRA_REMOTE_URL) instanceof String
                    && mBundle.get(FileUpdateIntentService.EXTRA_LOCAL_PATH) instanceof String
                    && mBundle.get(FileUpdateIntentService.EXTRA_OTA_PACKAGE_TYPE) instanceof String;
        }

        private int update(String url, String localFilename, OtaPackageType type) {
            // Try-with-resources closes the response after the handler has read its body; a null
            // URL skips the network and produces a default response carrying the not-found
            // message.
            try (Response response = (url != null) ?
                    HTTP_CLIENT.get(url) : HTTP_CLIENT.defaultResponse(RESOURCE_NOT_FOUND)) {
                FileUpdateResponseHandler responseHandler =
                        new FileUpdateResponseHandler(LanravoApplicationDelegate.getLanravoPreferencesManager());
                // The handler returns only 200 or 304; any other status or any storage problem
                // arrives as FileUpdateFailedException.
                return responseHandler.handleResponseAndPersistFile(
                        mContext.get(), response, localFilename, type);
            } catch (FileUpdateFailedException e) {
                log(TAG, "e", e.getMessage());
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            log(TAG, "d", "doInBackground: update COMPLETE: " + integer);
            // The result is forwarded only when a request code was supplied, which
            // startUpdateOnBackground always does.
            if (mBundle.containsKey(FileUpdateIntentService.EXTRA_REQUEST_CODE)) {
                LanravoAssetManager lanravoAssetManager = LanravoApplicationDelegate.getAssetManager();
                // If no asset manager is available, the result is dropped.
                if (lanravoAssetManager != null) {
                    lanravoAssetManager.onFileUpdateResult(
                            mBundle.getInt(FileUpdateIntentService.EXTRA_REQUEST_CODE), integer);
                }
            }
        }
    }

    @RequiresApi(api = 21)
    public static class UpdateJobService extends JobService {
        private static final String TAG = "FILE_UPDATE.JOB";
        @VisibleForTesting
        UpdateTask mUpdateTask;

        @Override
        @SuppressLint("StaticFieldLeak")
        public boolean onStartJob(JobParameters params) {
            log(TAG, "d", "UpdateJobService: lazyUpdate received");
            // Copies the job's PersistableBundle into a plain Bundle, which is the type UpdateTask
            // reads.
            Bundle bundle = new Bundle(params.getExtras());
            mUpdateTask = new UpdateTask(bundle, getBaseContext()) {
                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    // False tells JobScheduler not to reschedule; this runs after the base class
                    // has reported the result.
                    jobFinished(params, false);
                }
            };
            mUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // True keeps the job held open until jobFinished is called from the task.
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            if (mUpdateTask != null) {
                // A cancelled AsyncTask skips onPostExecute, so jobFinished is not called for it.
                mUpdateTask.cancel(true);
            }
            // True asks JobScheduler to reschedule the stopped job.
            return true;
        }

        @Override
        public void onDestroy() {
            if (mUpdateTask != null) {
                mUpdateTask.cancel(true);
            }
            super.onDestroy();
        }
    }
}
