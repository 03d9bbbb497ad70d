/*
 * Runs file updates in one of two ways: at once inside this IntentService, with progress and
 * outcome sent to an optional ResultReceiver, or later as a JobScheduler job that
 * FileUpdate.UpdateJobService executes. Both start methods store the request code, URL, local
 * filename and package type name under the same EXTRA_ keys. For the immediate path,
 * onHandleIntent checks the action and extras, and handleUpdateWithProgress then downloads through
 * DownloadProgressHttpClient, passes the response to FileUpdateResponseHandler and maps the result
 * or exception to receiver result codes. lastSentProgress holds progress state for one request at
 * a time and is reset when each request finishes.
 */
package com.lanravo.storage;

import android.app.IntentService;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.ResultReceiver;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

public class FileUpdateIntentService extends IntentService {

    private static final String TAG = "FileUpdateIntentService";
    public static final String ACTION_UPDATE_WITH_PROGRESS =
            "com.lanravo.storage.action.UPDATE_WITH_PROGRESS";

    public static final String EXTRA_UPDATE_PROGRESS_RECEIVER =
            "com.lanravo.storage.extra.UPDATE_PROGRESS_RECEIVER";
    public static final String EXTRA_REMOTE_URL = "com.lanravo.storage.extra.REMOTE_URL";
    public static final String EXTRA_LOCAL_PATH = "com.lanravo.storage.extra.LOCAL_PATH";
    public static final String EXTRA_OTA_PACKAGE_TYPE = "com.lanravo.storage.extra.OTA_PACKAGE_TYPE";
    public static final String EXTRA_REQUEST_CODE = "com.lanravo.storage.extra.REQUEST_CODE";

    /**
     * Starts below zero so the first computed percentage, even 0, is sent.
     */
    private int lastSentProgress = -1;

    public FileUpdateIntentService() {
        super("FileUpdateIntentService");
    }

    /**
     * Starts this service to perform an update with an update progress receiver. If
     * the service is already performing a task this action will be queued.
     * <p>
     * Results are returned through the callback sent down then added through
     * {@code FileUpdateProgressReceiver.setCallback}
     */
    public static void startUpdateWithProgress(Context context, int requestCode, String remoteUrl,
                                               String localFilename, OtaPackageType packageType,
                                               FileUpdateProgressReceiver receiver) {
        Intent intent = new Intent(context, FileUpdateIntentService.class);
        intent.setAction(ACTION_UPDATE_WITH_PROGRESS);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_REMOTE_URL, remoteUrl);
        intent.putExtra(EXTRA_LOCAL_PATH, localFilename);
        // The constant name is stored so that OtaPackageType.valueOf can restore it on the
        // receiving side.
        intent.putExtra(EXTRA_OTA_PACKAGE_TYPE, packageType.name());
        if (receiver != null) {
            intent.putExtra(EXTRA_UPDATE_PROGRESS_RECEIVER, receiver);
        }
        // IntentService queues intents and handles them one at a time on a single worker thread.
        context.startService(intent);
    }

    /**
     * Registers this service to perform an update in the background. The job runs once its
     * {@link JobInfo} conditions are met, or at the latest after the override deadline.
     */
    public static void startUpdateOnBackground(Context context, int requestCode, String remoteUrl,
                                               String localFilename, OtaPackageType packageType) {
        // The request code doubles as the job ID, so scheduling again with the same code replaces
        // the pending job that has that ID.
        JobInfo.Builder builder = new JobInfo.Builder(requestCode,
                new ComponentName(context, FileUpdate.UpdateJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setOverrideDeadline(TimeUnit.HOURS.toMillis(1))
                .setRequiresDeviceIdle(true);

        // JobInfo extras must be a PersistableBundle; UpdateJobService converts it back into a
        // Bundle.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt(EXTRA_REQUEST_CODE, requestCode);
        bundle.putString(EXTRA_REMOTE_URL, remoteUrl);
        bundle.putString(EXTRA_LOCAL_PATH, localFilename);
        bundle.putString(EXTRA_OTA_PACKAGE_TYPE, packageType.name());
        builder.setExtras(bundle);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // When no scheduler service is available, nothing is scheduled and no error is reported.
        if (scheduler != null) {
            scheduler.schedule(builder.build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent when the system restarts the service.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // The request code is optional here; it defaults to -1 below.
        if (ACTION_UPDATE_WITH_PROGRESS.equals(action) &&
                intent.hasExtra(EXTRA_REMOTE_URL) &&
                intent.hasExtra(EXTRA_LOCAL_PATH) &&
                intent.hasExtra(EXTRA_OTA_PACKAGE_TYPE)) {
            final String url = intent.getStringExtra(EXTRA_REMOTE_URL);
            final String path = intent.getStringExtra(EXTRA_LOCAL_PATH);
            final int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
            final OtaPackageType packageType = OtaPackageType.valueOf(
                    intent.getStringExtra(EXTRA_OTA_PACKAGE_TYPE));
            ResultReceiver receiver = intent.hasExtra(EXTRA_UPDATE_PROGRESS_RECEIVER) ?
                    intent.getParcelableExtra(EXTRA_UPDATE_PROGRESS_RECEIVER) : null;
            handleUpdateWithProgress(requestCode, url, path, packageType, receiver);
        } else {
            // Malformed intents are only logged, and any receiver is never notified.
            ContraUtils.log(TAG, "e", "File Update Service started without all intent extras");
        }
    }

    private void handleUpdateWithProgress(int requestCode, String url, String localFilename,
                                          OtaPackageType packageType, ResultReceiver receiver) {
        DownloadProgressHttpClient.ProgressListener listener =
                (bytesRead, contentLength, done) -> {
                    if (receiver == null) {
                        return;
                    }
                    // The final callback (done) and zero-byte reads send nothing; completion is
                    // reported separately after the handler returns.
                    if (!done && bytesRead > 0) {
                        Bundle b = new Bundle();
                        // Multiplies before dividing to keep precision: 512 bytes of 2048 gives
                        // 51200 / 2048 = 25.
                        int progress = (int) (bytesRead * 100 / contentLength);
                        // Only strictly higher percentages are sent: once 25 has been sent, later
                        // reads that also compute to 25 are suppressed.
                        if (progress > lastSentProgress) {
                            lastSentProgress = progress;
                            b.putInt(FileUpdateProgressReceiver.PARAM_PROGRESS, progress);
                            receiver.send(FileUpdateProgressReceiver.RESULT_CODE_PROGRESS, b);
                        }
                    }
                };

        DownloadProgressHttpClient client = new DownloadProgressHttpClient(listener);
        // The response is closed automatically after the handler has consumed its body.
        try (Response response = client.get(url)) {
            FileUpdateResponseHandler responseHandler =
                    new FileUpdateResponseHandler(LanravoApplicationDelegate.getLanravoPreferencesManager());
            int result = responseHandler.handleResponseAndPersistFile(
                    getApplicationContext(), response, localFilename, packageType);
            if (receiver != null) {
                // Only these two codes can occur, because the handler throws for every other
                // status.
                switch (result) {
                    case HttpURLConnection.HTTP_OK:
                        receiver.send(FileUpdateProgressReceiver.RESULT_CODE_COMPLETED, new Bundle());
                        break;
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                        receiver.send(FileUpdateProgressReceiver.RESULT_CODE_COMPLETED_UNCHANGED, new Bundle());
                        break;
                }
            }
        } catch (FileUpdateFailedException e) {
            // The handler's own exception is passed to the receiver unchanged, as a Serializable
            // extra.
            if (receiver != null) {
                Bundle b = new Bundle();
                b.putSerializable(FileUpdateProgressReceiver.PARAM_EXCEPTION, e);
                receiver.send(FileUpdateProgressReceiver.RESULT_CODE_ERROR, b);
            }
        } catch (IOException e) {
            if (receiver != null) {
                Bundle b = new Bundle();
                // A network failure from client.get is wrapped with status 500 and an empty URL,
                // so receivers get a single exception type.
                FileUpdateFailedException ex =
                        new FileUpdateFailedException("Network error", "", 500, e);
                b.putSerializable(FileUpdateProgressReceiver.PARAM_EXCEPTION, ex);
                receiver.send(FileUpdateProgressReceiver.RESULT_CODE_ERROR, b);
            }
        } finally {
            // Reset so the next queued request starts reporting from 0 rather than from this
            // download's last percentage.
            lastSentProgress = -1;
        }
    }
}
