package com.lanravo.storage;

import android.content.Context;

import com.lanravo.util.ContraUtils;
import com.lanravo.util.SecurityUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

public class FileUpdateResponseHandler {
    private static final String TAG = "FileUpdateResponseHandler";

    private final PreferencesManager.LanravoManager mPreferencesManager;

    /**
     * Class which handles server responses to update requests and persists them to disk.
     *
     * @param preferenceManager The preferences manager to use to store ETag values and metadata
     *                          related to the requested resource.
     */
    public FileUpdateResponseHandler(PreferencesManager.LanravoManager preferenceManager) {
        mPreferencesManager = preferenceManager;
    }

    /**
     * Handles an OK server response by attempting to persist the response to disk.
     *
     * @param context       An application or activity context.
     * @param response      The response from the server.
     * @param localFilename The name of the file to write this data to.
     * @param packageType   A value from the OtaPackageType enum indicating the type of package
     *                      being updated (e.g. Theme).
     * @return A HTTP status code, either 200 (OK) or 304 (Not Modified)
     * @throws FileUpdateFailedException In cases where the response status is not 200 or 304,
     *                                   the body is null, or the resource wasn't persisted for some other reason.
     */
    public int handleResponseAndPersistFile(Context context, Response response, String localFilename,
                                            OtaPackageType packageType)
            throws FileUpdateFailedException {
        // 304 writes nothing and keeps the existing file. Any status other than 200 or 304 removes
        // the stored ETag and throws.
        switch (response.code()) {
            case HttpURLConnection.HTTP_OK:
                ContraUtils.log(TAG, "d", "update: RemoteUrl Request SUCCESS: " + response.request().url());
                handleResourceUpdate(context, response, localFilename, packageType);
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                ContraUtils.log(TAG, "d", "update: RemoteUrl Resource Not-Modified");
                break;
            default:
                cleanETagAndThrowError("Unhandled Response: " + response.code(),
                        response, null);
        }
        // Reached only for 200 or 304.
        return response.code();
    }

    /**
     * This method always throws. The ETag for the request URL is removed first; when there is no
     * request, the key used is the literal "null".
     */
    private void cleanETagAndThrowError(
            String message,
            Response response,
            Exception cause) throws FileUpdateFailedException {

        Request request = response != null ? response.request() : null;
        String url = request != null && request.url() != null
                ? request.url().toString() : "null";

        if (mPreferencesManager != null) {
            mPreferencesManager.removeETag(url);
        }

        // -1 marks that there was no response.
        int code = response != null ? response.code() : -1;
        throw new FileUpdateFailedException(message, url, code, cause);
    }

    private void handleResourceUpdate(Context context, Response response,
                                      String localFilename, OtaPackageType packageType)
            throws FileUpdateFailedException {
        // cleanETagAndThrowError always throws, so the body is known to be non-null past this
        // check.
        if (response.body() == null) {
            cleanETagAndThrowError("Null Response Body for " + packageType.name(),
                    response, null);
        }

        // false writes the file to the no-backup files directory.
        try (AtomicFileManager fileManager = new AtomicFileManager(localFilename, false, context)) {
            boolean areBytesValid = false;

            // Validate server response data
            String responseString = response.body().string();
            switch (packageType) {
                case JsBundle:
                    // Only JsBundle content is signature-checked. Theme and ImagePrefetchList are
                    // stored as received, and any type not listed is rejected.
                    areBytesValid = SecurityUtil.verifyJsBundleSignature(responseString);
                    break;
                case Theme:
                case ImagePrefetchList:
                    areBytesValid = true;
                    break;
            }
            // Store validated server response data on disk
            if (areBytesValid) {
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                fileManager.updateFile(responseString.getBytes());
            } else {
                cleanETagAndThrowError("Invalid bundle for " + packageType.name(),
                        response, null);
            }
        } catch (IOException e) {
            // Failures reading the body or writing the file also remove the ETag and are rethrown
            // as FileUpdateFailedException.
            cleanETagAndThrowError(e.getMessage(), response, e);
        }
    }
}
