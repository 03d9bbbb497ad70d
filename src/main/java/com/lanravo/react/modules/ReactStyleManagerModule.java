package com.lanravo.react.modules;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameSetting;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one static copy of the theme JSON from the react controller in four forms: the raw string,
 * a JSONObject, a Gson map and a merged map. This lets native code query the theme without a
 * module instance. Every read goes through loadThemeJSON.
 */
@ReactModule(name = ReactStyleManagerModule.REACT_CLASS)
public class ReactStyleManagerModule extends ReactContextBaseJavaModule {

    //// Constants
    private static final String TAG = "REACT_STYLE_MANAGER_MODULE";
    public static final String REACT_CLASS = "SKZReactStyleManager";

    private static final String THEME_JSON = "ThemeJSON";

    //// Sub Attributes
    private static final String OPACITY_LEVELS = "opacityLevels";
    private static final String SHEET_STYLES = "sheetStyles";
    private static final String GRADIENTS = "gradients";
    private static final String IMAGES = "images";

    //// Sheet style sub attributes
    private static final String BACKGROUND_COLOR = "backgroundColor";
    private static final String COLOR = "color";
    private static final String FONT_SIZE = "fontSize";
    private static final String FONT_FAMILY = "fontFamily";

    //// Statics
    private static LanravoReactNativeController mReactController;
    /**
     * These fields are set together in loadThemeJSON, and if any one of them is null the next read
     * reloads all of them.
     */
    private static JSONObject mThemeJson;
    private static String mThemeJsonString;
    private static Map<String, Object> mThemeMap;
    private static Map<String, Object> mMergedThemeMap;

    /**
     * Basic Constructor
     */
    public ReactStyleManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * getStyleForKey Get the style value for a key in the sheet style
     * attributes by querying the local merged theme Map.
     *
     * Note* - This relies on the structure of the parsed theme json. Prefer the
     *         other methods provided in this module where possible.
     *
     * @return null if key does not exist else the object.
     */
    public static Object getStyleForKey(final String styleKey) {
        ReactStyleManagerModule.loadThemeJSON(false);
        // The merged map holds the entries of every top-level object section. On a duplicate key,
        // the section iterated later wins. It requires a theme that has loaded at least once.
        return mMergedThemeMap.get(styleKey);
    }

    /**
     * getConstants Provides the react-native module with constants that will be accessible natively
     * via a key value search.
     *
     * @return the map of constants that react native can see.
     */
    @Override
    public Map<String, Object> getConstants() {

        final Map<String, Object> constants = new HashMap<>();

        // Get the theme json string and pop it into the constants
        final Gson gson = new Gson();
        final Map<String, Object> styleValues = ReactStyleManagerModule.getStyleValues();
        // Gson parsed every number as a Double, so a fontSize of 16 is sent to JS as 16.0.
        final String styleJsonString = gson.toJson(styleValues);

        try {
            constants.put(THEME_JSON, styleJsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Send back the bundle
        return constants;
    }

    /**
     * getColorForConstant Pulls a possible color out of the themes json.
     * Note: Possible is used because these constants are obviously 'strings' and needed
     * to eventually be processed if they constants are found in this modules constants.
     *
     * @param constantsKey The key being searched.
     * @return The constant's color as an int.
     */
    public static int getColorForConstant(final String constantsKey) {

        // Get the constant object as a map
        final Map<String, Object> styleValues = ReactStyleManagerModule.getStyleValues();
        // constantsKey must exist under "sheetStyles". Otherwise constantEntryMap is null and the
        // call throws.
        final Map<String, Object> sheetStyle = (Map<String, Object>) styleValues.get("sheetStyles");
        final Map<String, Object> constantEntryMap = (Map<String, Object>) sheetStyle.get(constantsKey);

        // Do we have the color?
        String colorFromConstant = null;
        // backgroundColor takes precedence over color. If neither is present the string stays null
        // and the result is 0.
        if (constantEntryMap.containsKey(BACKGROUND_COLOR)) {
            colorFromConstant = (String) constantEntryMap.get(BACKGROUND_COLOR);
        } else if (constantEntryMap.containsKey(COLOR)) {
            colorFromConstant = (String) constantEntryMap.get(COLOR);
        }

        return getColorIntFromThemeString(colorFromConstant);
    }

    /**
     * getColorIntFromThemeString Takes a color string provided by the theme json to
     * be processed as a regular color int. Supports rgba and strings accepted by Color.parseColor.
     *
     * @param colorString String to process
     * @return The final color int
     */
    public static int getColorIntFromThemeString(String colorString) {

        // Do we have a list of numerical values from the string?
        int color = 0;

        // RGBA?
        if (colorString != null && colorString.contains("rgba")){
            // Pulls out the integers and decimals. "rgba(255, 128, 0, 0.5)" gives [255, 128, 0,
            // 0.5], and alpha is round(0.5 * 255) = 128. R, G and B must be integers. Fewer than
            // four numbers throws IndexOutOfBoundsException.
            final Pattern colorPattern = Pattern.compile("\\d+(\\.\\d*)?|\\.\\d+");
            final Matcher colorMatcher = colorPattern.matcher(colorString);
            List<String> matchList = new ArrayList<>();
            while (colorMatcher.find()){
                matchList.add(colorMatcher.group());
            }
            int alpha = Math.round(Float.parseFloat(matchList.get(3)) * 255);
            int red = Integer.parseInt(matchList.get(0));
            int green = Integer.parseInt(matchList.get(1));
            int blue = Integer.parseInt(matchList.get(2));

            // Create the int color
            color = Color.argb(alpha,red,green,blue);
        }
        // Any string without "rgba", including "rgb(...)", goes to Color.parseColor.
        // Color.parseColor throws IllegalArgumentException for a format it does not accept.
        if (colorString != null && !colorString.contains("rgba")) {
            color = Color.parseColor(colorString);
        }

        // A null input returns 0.
        return color;
    }

    /**
     * getFontSizeForConstant Retrieves a possible font size for a constant
     * in the themes sheet style attributes.
     *
     * @param constantsKey The key being searched.
     * @return The font size or -1 if could not be found.
     */
    public static int getFontSizeForConstant(final String constantsKey) {

        int fontSizeFromConstant = -1;

        // Get the constant object as a map
        final Map<String, Object> styleValues = ReactStyleManagerModule.getStyleValues();
        final Map<String, Object> sheetStyle = (Map<String, Object>) styleValues.get("sheetStyles");
        final Map<String, Object> constantEntryMap = (Map<String, Object>) sheetStyle.get(constantsKey);

        // Do we have the font size?
        if (constantEntryMap.containsKey(FONT_SIZE)) {
            // The value is a Gson Double and is truncated, so 14.7 becomes 14.
            fontSizeFromConstant = (int) ((double) constantEntryMap.get(FONT_SIZE));
        }

        return fontSizeFromConstant;
    }

    /**
     * getFontForConstant retrieves possible font style from the constants json
     * of the themes styleSheet attribute.
     *
     * @param constantsKey The key being searched.
     * @return The font family or null if could not be found.
     */
    public static String getFontForConstant(final String constantsKey) {

        final Map<String, Object> styleValues = ReactStyleManagerModule.getStyleValues();
        final Map<String, Object> sheetStyle = (Map<String, Object>) styleValues.get(SHEET_STYLES);
        final Map<String, Object> constantEntryMap = (Map<String, Object>) sheetStyle.get(constantsKey);

        // Do we have the font?
        String fontFromConstant = null;
        if (constantEntryMap.containsKey(FONT_FAMILY)) {
            fontFromConstant = (String) constantEntryMap.get(FONT_FAMILY);
        }

        return fontFromConstant;
    }

    /**
     * getGradientsByKey retrieves the gradient color values by a key. It processes the
     * JSON array and returns an int array with one color per array entry.
     *
     * @param gradientKey The gradient key to search
     * @return null||int[]
     */
    @Nullable
    public static int[] getGradientsByKey(final String gradientKey) {

        // Get the gradients map
        JSONArray gradientArray = null;
        try {
            // Get the gradients Object
            gradientArray = (JSONArray) getThemeJson().getJSONObject(GRADIENTS).get(gradientKey);

            // Process the gradient
            final int[] gradients = new int[gradientArray.length()];
            for (int i = 0 ; i < gradientArray.length(); i++){
                String colorString = gradientArray.getString(i);
                int colorInt = ReactStyleManagerModule.getColorIntFromThemeString(colorString);
                gradients[i] = colorInt;
            }
            return gradients;
        } catch (JSONException | IndexOutOfBoundsException e) {
            ContraUtils.log(TAG, "e", "getGradientsByKey failed for key: " + gradientKey);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getOpacityByKey retrieves an opacity level from the theme config
     * by the provided key.
     *
     * @param opacityLevelKey The opacity level key to search
     * @return null||Double
     */
    @Nullable
    public static Double getOpacityByKey(final String opacityLevelKey) {

        // Grab the opacity by key
        try {
            // A missing section or key returns null.
            return ((Number) getThemeJson().getJSONObject(OPACITY_LEVELS).get(opacityLevelKey)).doubleValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getImageUrlByKey retrieves a image url based on the provided url attribute
     *
     * @param imageUrlKey The image key to search
     * @return null||String
     */
    @Nullable
    public static String getImageUrlByKey(final String imageUrlKey) {

        // Grab the image url by key
        try {
            // A non-string value comes back as its JSON text.
            return getThemeJson().getJSONObject(IMAGES).get(imageUrlKey).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getThemeJson Returns the parsed theme json, loading it if needed
     *
     * @return The theme json object
     */
    private static JSONObject getThemeJson() throws JSONException {

        // Refresh the styles
        ReactStyleManagerModule.loadThemeJSON(false);
        return ReactStyleManagerModule.mThemeJson;
    }

    /**
     * getStyleValues Collects a quick map of the stylesheet
     *
     * @return The map representing the stylesheet
     */
    public static Map<String, Object> getStyleValues() {

        // Refresh the styles
        ReactStyleManagerModule.loadThemeJSON(false);
        return ReactStyleManagerModule.mThemeMap;
    }

    /**
     * refreshStyles Grabs the currently loaded JSON string from react and assembles
     * a key value hash table of the values for quick retrieval.
     */
    public static void refreshStyles() {
        ReactStyleManagerModule.loadThemeJSON(true);
    }

    /**
     * Processes the theme JSON string from the react controller into the static theme fields.
     * If they are already all set the method skips processing unless a refresh is forced.
     */
    private static void loadThemeJSON(boolean forceRefresh){

        // Don't do anything if the module has already been set up
        if (forceRefresh ||
           (mThemeMap == null || mMergedThemeMap == null || mThemeJsonString == null || mThemeJson == null)) {
            // Order matters: getThemeMap reads mThemeJsonString, and getMergedThemeMap reads
            // mThemeMap. If the JSONObject parse fails, the string and map are already replaced,
            // while mThemeJson and the merged map keep their earlier values.
            try {
                mReactController = LanravoApplicationDelegate.getReactController();
                mThemeJsonString = mReactController.getThemeJsonString();
                mThemeMap = ReactStyleManagerModule.getThemeMap();
                mThemeJson = new JSONObject(mThemeJsonString);
                mMergedThemeMap = ReactStyleManagerModule.getMergedThemeMap();
            } catch (JSONException e) {
                ContraUtils.log(TAG, "w", "Failed to load theme json: " + e.getMessage());
            }
        }
    }

    @NonNull
    private static Map<String,Object> getThemeMap() {
        // Grab the JSON string as a hashMap
        final Type type = new TypeToken<Map<String, Object>>(){}.getType();
        return new Gson().fromJson(mThemeJsonString, type);
    }

    @NonNull
    private static Map<String,Object> getMergedThemeMap() {
        final Map<String, Object> return_map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mThemeMap.entrySet()) {
            // Only object-valued sections are merged, and top-level arrays and scalars are
            // skipped. For example, {"sheetStyles":{"title":{...}},"gradients":{"main":[...]}}
            // yields only "title" and "main".
            if (Map.class.isInstance(entry.getValue())) {
                return_map.putAll((Map<String, Object>) entry.getValue());
            }
        }
        return return_map;
    }

    @ReactMethod
    public void fetchAssetURLs(Callback callback) {
        WritableMap urlMap = Arguments.createMap();
        LanravoPreferences prefs = LanravoPreferences.instance(getReactApplicationContext());
        String theme_url = prefs.getSourceImageUrl();
        String custom_theme_url = prefs.getSetting(GameSetting.CUSTOM_THEME_URL);
        // With this fallback, JS always receives a customThemeURL, equal to the base URL when no
        // custom one is set.
        if (custom_theme_url == null || custom_theme_url.length() == 0){
            // If the custom theme url is left nil (it should be most of the time)
            // then set it to the original super theme url.
            custom_theme_url = theme_url;
        }
        AppUtils.isEmulator();
        urlMap.putString("baseOTAPackageURL", theme_url);
        urlMap.putString("customThemeURL", custom_theme_url);
        // The callback receives a single argument: a map with both URLs.
        callback.invoke(urlMap);
    }

    /**
     * Basic getter for the react class name.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
