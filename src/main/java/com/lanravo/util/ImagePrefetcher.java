/*
 * Downloads a list of images into Glide's cache ahead of use and reports progress through a
 * Callback. prefetchImages parses a JSON array of relative paths, joins each one to the source
 * image URL from LanravoPreferences plus the asset folder, and starts one Glide preload per path.
 * Every finished request, whether it succeeded or failed, calls onImageDownloaded. When the count
 * of finished requests reaches the list size, onCompletion fires and the counter resets to zero.
 */
package com.lanravo.util;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.lanravo.storage.LanravoPreferences;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ImagePrefetcher {
    private static final String ASSET_ENDPOINT = "/assets/source_images/";

    private String baseUrl;

    @Inject
    public ImagePrefetcher() {
    }

    /**
     * Gson reads a JSON array into a raw ArrayList, and string elements stay Strings. The literal
     * input "null" gives null.
     */
    private ArrayList parseList(String imagePrefetchJson){
        Gson gson = new Gson();
        ArrayList parsedValues = gson.fromJson(imagePrefetchJson, ArrayList.class);

        ContraUtils.log("ImagePrefetcher","d", "Parsed Json: " + parsedValues);
        return parsedValues;
    }

    public interface Callback {
        void onInitialize(int totalImages);
        void onImageDownloaded();
        void onCompletion();
        void onError(Exception ex);
    }

    public void prefetchImages(String imagePrefetchJson, final Activity activity, final Callback callback) {
        try {
            if (imagePrefetchJson == null) {
                // A null input is reported through onError, and no other callback is called.
                callback.onError(new IllegalArgumentException("imagePrefetchJson is null"));
                return;
            }


            final ArrayList<String> parsedList = parseList(imagePrefetchJson);
            // A single-element array, so the anonymous listeners can increment a counter that
            // every request of this call shares.
            final int[] batchAttempted = {0};
            // Overwritten on each call.
            baseUrl = LanravoPreferences.instance(activity).getSourceImageUrl() + ASSET_ENDPOINT;

            ContraUtils.log("ImagePrefetcher","d", "Prefetching images");

            // With an empty list this reports 0 and starts no request, so neither
            // onImageDownloaded nor onCompletion follows.
            callback.onInitialize(parsedList.size());

            for (String s : parsedList) {
                ContraUtils.log("ImagePrefetcher","d", "image loaded: " + s);
                Glide
                .with(activity)
                .load(baseUrl + s)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        batchAttempted[0]++;
                        callback.onImageDownloaded();
                        ContraUtils.log("ImagePrefetcher","d", "Download Fail - Number Attempted: " + batchAttempted[0] + " Number of Images: " + parsedList.size());

                        // Results can arrive in any order. Only the request that brings the count
                        // to the list size triggers onCompletion.
                        if (batchAttempted[0] == parsedList.size()) {
                            batchAttempted[0] = 0;
                            callback.onCompletion();
                        }
                        // Returning true tells Glide the failure is handled, so the preload target
                        // gets no failure callback.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        batchAttempted[0]++;
                        callback.onImageDownloaded();
                        ContraUtils.log("ImagePrefetcher","d", "Download Success - Number Attempted: " + batchAttempted[0] + " Number of Images: " + parsedList.size());

                        if (batchAttempted[0] == parsedList.size()) {
                            batchAttempted[0] = 0;
                            callback.onCompletion();
                        }
                        // Returning false lets Glide deliver the resource to the preload target as
                        // usual.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .preload();
            }
        } catch (Exception ex) {
            // Parse errors, a null parse result and other exceptions thrown while starting
            // requests all reach onError here. Individual download failures go through onException
            // instead.
            callback.onError(ex);
        }
    }
}
