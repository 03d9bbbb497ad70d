/*
 * Exposes React Native methods that copy an image into a PNG-encoded file under the app cache
 * directory, optionally with a bottom-to-top colour gradient blended over it, and report the file
 * URI through a callback. Each public entry point goes through
 * convertImageToGradientWithBlendHelper. That helper derives a cache file name from the image
 * name, colours and blend mode, and returns a file that already has content straight away.
 * Otherwise the image is read from its URL, decoded, optionally composited, compressed and
 * written. Callbacks receive (error, uri), with one of the two null.
 */
package com.lanravo.react.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.lanravo.util.ContraUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ReactModule(name = ImageHelperModule.REACT_CLASS)
public class ImageHelperModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "SKZImageHelper";
    /**
     * Subfolder of the app cache directory that holds every converted image.
     */
    private  static final String LANRAVO_IMAGES = "lanravo_images";

    /**
     * Kept to reach the resources for BitmapDrawable and the cache directory for result files.
     */
    private ReactApplicationContext context;

    public ImageHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    // Copies the image into the cache without applying a gradient
    @ReactMethod
    public void convertImage(String imagePath, Integer forSize, Callback callback) {
        // forSize is not used, and the empty colour array leaves only the blend suffix in the
        // cache name, e.g. "star-b0.jpg".
        convertImageToGradientWithBlendHelper(false, imagePath, new int[0], 0, callback);
    }

    @ReactMethod
    public void convertImageToGradientWithBlend(String imagePath, ReadableArray gradientColors, int mode, Callback callback) {
        // Null here means some entry was not a number; a gradient needs at least two colours.
        int[] colors = convertColorsToArray(gradientColors);
        if (colors == null || colors.length < 2) {
            callback.invoke("Error converting image to gradient, invalid color argument supplied: " + gradientColors, null);
        } else {
            convertImageToGradientWithBlendHelper(true, imagePath, colors, mode, callback);
        }
    }

    private void convertImageToGradientWithBlendHelper(boolean useGradient, String imagePath, int[] colors, int mode, Callback callback) {
        // Null only when the path contains no '/'; otherwise the file already exists on disk,
        // possibly empty.
        File resultFile = getResultFile(imagePath, colors, mode);
        if (resultFile == null) {
            callback.invoke("Error determining image cache path, invalid image path: " + imagePath, null);
            return;
        }

        String stringUri = Uri.fromFile(resultFile).toString();
        // getResultFile creates an empty placeholder, so only a file with content counts as cached
        if (resultFile.exists() && resultFile.length() > 0) {
            ContraUtils.log(getClass().getSimpleName(), "d", "Convert image with blend - cache hit: " + stringUri);
            callback.invoke(null, stringUri);
        } else {
            ContraUtils.log(getClass().getSimpleName(), "d", "Convert image with blend - cache miss " + stringUri);
            // The int mode is turned into a PorterDuff.Mode only on a cache miss, and is ignored
            // when useGradient is false.
            applyGradientToImageWithBlend(useGradient, imagePath, resultFile.getAbsolutePath(), colors, new PorterDuffModeConverter().convert(mode), callback);
        }
    }

    // NOTE: `convertImageToGradientWithColors` just calls `convertImageToGradientWithBlend` with default blend mode
    @ReactMethod
    public void convertImageToGradientWithColors(String imagePath, ReadableArray gradientColors, Callback callback) {
        // Uses blend mode 0, so the result shares its cache file with an explicit
        // convertImageToGradientWithBlend call using mode 0.
        convertImageToGradientWithBlend(imagePath, gradientColors, 0, callback);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private Methods

    private void applyGradientToImageWithBlend(boolean useGradient, String inputPath, String outputPath, int[] colors, PorterDuff.Mode mode, Callback callback) {
        // open image file
        InputStream is = getImageStream(inputPath);
        // A malformed or unreachable URL, or content that is not a stream, ends up here. The empty
        // placeholder stays, and since only non-empty files count as hits the next call tries
        // again.
        if (is == null) {
            callback.invoke("Could not find image located at " + inputPath, null);
            return;
        }

        Bitmap source = BitmapFactory.decodeStream(is);
        if (source == null) {
            // Removes the empty placeholder made by getResultFile so that it is not left behind.
            new File(outputPath).delete();
            callback.invoke("Could not decode image located at " + inputPath, null);
            return;
        }
        Bitmap finalBitmap = source;

        if (useGradient) {
            // Output size comes from this drawable's intrinsic dimensions, which follow the
            // resources' density scaling rather than the raw pixel size.
            BitmapDrawable imageDrawable = new BitmapDrawable(context.getResources(), source);
            // BOTTOM_TOP puts the first colour at the bottom edge and the last at the top.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            finalBitmap = applyGradientToBitmap(source, imageDrawable, gradient, mode);
        }
        writeConvertedImageToFile(finalBitmap, outputPath, callback);
    }

    /**
     * Composites in three passes on a transparent ARGB_8888 bitmap: the faded gradient, a mask
     * pass, then the blend pass.
     */
    private Bitmap applyGradientToBitmap(Bitmap source, Drawable imageDrawable, GradientDrawable gradient, PorterDuff.Mode mode) {
        // Paint onto canvas, using porterDuff mode
        Bitmap dest = Bitmap.createBitmap(imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();

        gradient.setBounds(rect);
        // 72 of 255 is about 28% opacity, so the gradient only tints the image.
        gradient.setAlpha(72);
        gradient.draw(canvas);
        // DST_IN keeps the gradient only where the image has alpha, scaled by it, so transparent
        // parts of the image stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); // Mask gradient to size of original image
        canvas.drawBitmap(source, null, rect, paint);
        // The image is drawn again as the source over the masked gradient already in dest,
        // combined with the caller's mode.
        paint.setXfermode(new PorterDuffXfermode(mode)); // Apply Blend mode (imageResult = src GradientDrawable + dest Original image)
        canvas.drawBitmap(source, null, rect, paint);
        return dest;
    }

    private File getResultFile(String inputPathUri, int[] colors, int mode) {

        StringBuilder resultFilename = new StringBuilder();

        Pattern pattern = Pattern.compile("^.*/(.*?)(\\.\\w+)?$");
        Matcher matcher = pattern.matcher(inputPathUri);
        if (!matcher.matches()) {
            return null;
        }

        String imageName = matcher.group(1);
        String extension = matcher.group(2);
        if (extension == null) {
            extension = ".png";
        }

        resultFilename.append(imageName);
        // Colours are appended as signed ints. For example, star.jpg with colours [-65536,
        // -16776961] and mode 3 becomes "star-c-65536-c-16776961-b3.jpg".
        for (int color : colors) {
            resultFilename.append("-c" + color);
        }
        resultFilename.append("-b" + mode);
        resultFilename.append(extension);

        // The result of mkdirs is ignored; if the folder cannot be made, createNewFile below fails
        // and is only logged.
        File resultFile = new File(context.getCacheDir(), LANRAVO_IMAGES + File.separator + resultFilename.toString());
        (resultFile.getParentFile()).mkdirs();

        // This creates an empty file when none exists, which is why callers test length rather
        // than existence.
        try {
            resultFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultFile;
    }

    private InputStream getImageStream(String path) {

        try {
            URL url = new URL(path);
            // For file and http(s) URLs getContent yields an InputStream; any other content type
            // fails the cast and is caught below.
            return (InputStream) url.getContent();
        } catch (Exception e) {
            // treated as a missing image
        }

        return null;
    }

    private void writeConvertedImageToFile(Bitmap finalBitmap, String path, Callback callback) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path);
            // The output is always PNG, whatever extension the cache name carries; PNG ignores the
            // quality value.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            ContraUtils.log(getClass().getSimpleName(), "d", "Convert image with blend - save to cache at location " + path);
            // The URI is built by hand, whereas a cache hit returns Uri.fromFile output.
            callback.invoke(null, "file://" + path);
        } catch (IOException e) {
            e.printStackTrace();
            callback.invoke("Error saving converted image to file", null);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int[] convertColorsToArray(ReadableArray colors) {
        List<Object> colorsList = colors.toArrayList();
        int[] result = new int[colorsList.size()];
        for (int i = 0; i < colorsList.size(); i++) {
            try {
                // JS numbers arrive as Double. intValue truncates and clamps values outside int
                // range, so colours must be sent as signed 32-bit values.
                result[i] = ((Double) colorsList.get(i)).intValue();
            } catch (ClassCastException e) {
                // A single non-numeric entry, such as a string, rejects the whole array.
                return null;
            }
        }

        return result;
    }
}
