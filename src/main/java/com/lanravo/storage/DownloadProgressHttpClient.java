/*
 * Runs a blocking GET through a copy of the app's shared OkHttp client that has one extra network
 * interceptor. The interceptor swaps each response body for a ProgressResponseBody. That body's
 * forwarding source counts bytes as the caller reads them and hands the running total, the
 * declared length and an end flag to the listener given at construction. Progress is therefore
 * reported only while the returned body is being consumed, not during execute().
 */
package com.lanravo.storage;

import androidx.annotation.NonNull;

import com.lanravo.LanravoApplicationDelegate;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Downloads a file and reports the bytes read while the body is consumed.
 */
public class DownloadProgressHttpClient {

    public interface ProgressListener {
        /**
         * contentLength is whatever the body declares, and OkHttp gives -1 when the length is
         * unknown; done is true only on the read that reaches the end of the stream.
         */
        void update(long bytesRead, long contentLength, boolean done);
    }

    private final ProgressListener mListener;

    public DownloadProgressHttpClient(ProgressListener listener) {
        mListener = listener;
    }

    @NonNull
    public Response get(String url) throws IOException {
        OkHttpClient client = LanravoApplicationDelegate.getOkHttpClient();
        // Falls back to a plain client when the app has none yet, so a download still works
        // without the shared configuration.
        client = (client == null) ? new OkHttpClient() : client;
        client = client.newBuilder()
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .body(new ProgressResponseBody(response.body(), mListener))
                            .build();
                })
                .build();
        // execute() blocks until the response headers arrive; the caller owns the returned
        // Response and must read and close its body.
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final ProgressListener mListener;
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and reused, so repeated source() calls share one stream and one running
            // total instead of counting the same bytes twice.
            if (mSource == null) {
                mSource = Okio.buffer(progressSource(mBody.source()));
            }
            return mSource;
        }

        private Source progressSource(Source source) {
            return new ForwardingSource(source) {
                long mTotalBytesRead = 0L;

                @Override
                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // At the end of the stream read returns -1, which adds nothing. For a 100-byte
                    // body read as 64 and then 36 bytes, the listener sees (64,100,false), then
                    // (100,100,false), and finally (100,100,true).
                    mTotalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    mListener.update(mTotalBytesRead, mBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
