/*
 * Reads an error response body and parses it into the first API error it contains, or returns
 * null. It peeks a copy of the body so the response stays readable, and gunzips it when
 * Content-Encoding says gzip. It then parses the text with Gson as a JSON array of these objects.
 * Any exception is logged and turned into a null result.
 */
package com.lanravo.model;

import com.lanravo.Lanravo;
import com.lanravo.util.ContraUtils;

import java.io.StringReader;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class Error {

    /**
     * Filled by Gson from JSON properties with these exact names.
     */
    public String param;
    public String name;
    public String message;

    public static Error fromResponse(Response response) {
        try {
            // peekBody copies the bytes, so the original response body is not consumed by this
            // read.
            ResponseBody body = response.peekBody(Long.MAX_VALUE);
            Headers headers = response.headers();

            BufferedSource source = body.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            String bodyString;
            if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                GzipSource gzippedResponseBody = null;
                try {
                    // The buffer is cloned before decompressing, so the gzipped bytes are read
                    // from a copy.
                    gzippedResponseBody = new GzipSource(buffer.clone());
                    buffer = new Buffer();
                    buffer.writeAll(gzippedResponseBody);
                    bodyString = buffer.readUtf8();
                } finally {
                    if (gzippedResponseBody != null) {
                        gzippedResponseBody.close();
                    }
                }
            } else {
                bodyString = buffer.readUtf8();
            }

            body.close(); // Close resources so sockets aren't left hanging.

            StringReader jsonReader = new StringReader(bodyString);
            // A body that is a JSON object rather than an array makes Gson throw, which ends in
            // the catch and returns null.
            Error[] lanravoErrors = Lanravo.GSON.fromJson(jsonReader, Error[].class);
            if (lanravoErrors != null && lanravoErrors.length > 0) {
                Error parsedResponseError = lanravoErrors[0];
                // Only the first element counts, and it must have both name and message; for
                // example [] or [{"name":"x"}] gives null.
                if (parsedResponseError.name != null && parsedResponseError.message != null) {
                    return parsedResponseError;
                }
            }
        } catch (Exception e) {
            ContraUtils.log("Error", "e", e, "Error reading response");
        }
        return null;
    }
}
