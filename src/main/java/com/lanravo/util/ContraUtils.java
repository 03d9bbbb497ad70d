/*
 * Gates logging and caches the device's public IP. log writes to Android's Log at a chosen level
 * only when LanravoPreferences has logging enabled, creating that instance from the current
 * application if needed. fetchIP reloads the IP on a new HandlerThread when the stored timestamp
 * is unreadable or over a minute old, saves timestamp and IP in LanravoUserPreferences, then calls
 * the callback; otherwise it calls the callback at once.
 */
package com.lanravo.util;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.SimpleTimeZone;

public final class ContraUtils {

    //Lanravo Logcat Contra Tag
    String TAG="LANRAVO";
    static final long ONE_MINUTE_IN_MILLIS=60000;//millisecs

    public static void log(String tag, String level, String error) {
        // Passes a null Throwable so the message is logged without a stack trace.
        ContraUtils.log(tag, level, null, error);
    }

    public static void fetchIP(Handler.Callback callback) {

        final LanravoUserPreferences prefs = LanravoUserPreferences.instance(HomeActivity.getHomeActivity());

        // Timestamp format used for the stored IP timestamp
        final SimpleDateFormat dateFormatISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        // Writing and parsing use this one UTC formatter, so stored stamps compare the same in any
        // device time zone.
        dateFormatISO8601.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));

        URL whatismyip = null;

        try {
            whatismyip = new URL("https://api.ipify.org");
        } catch (MalformedURLException e) {
            Log.e("ContraUtil: FetchIP: ", e.getMessage());
        }

        final URL finalWhatismyip = whatismyip;  //Requirement for lambdas

        //Getting the latest known timestamp
        final Date currentIPTimeStamp = new Date();
        // Example: now 12:00:00 and saved 11:58:30 is earlier than 11:59:00, so the IP is
        // refetched; saved 11:59:30 skips the fetch.
        Date savedIPTimeStamp = null;
        try {
            // An unparseable stored stamp leaves savedIPTimeStamp null, which forces a fetch.
            savedIPTimeStamp = dateFormatISO8601.parse(prefs.getMostRecentIpTimeStamp());
        } catch (ParseException e) {
            Log.e("ContraUtil: FetchIP: ", e.getMessage());
        }

        //If last known IP has an expired timestamp, we refresh the IP address
        //If savedIPTimeStamp is null (Lanravo Library installed for the 1st time), IP will be fetched
        if (savedIPTimeStamp == null || savedIPTimeStamp.getTime() < (currentIPTimeStamp.getTime() - ONE_MINUTE_IN_MILLIS)) {
            // Fetch the IP on a background handler thread
            HandlerThread handlerThread = new HandlerThread("com.lanravo.LanravoActivity");
            handlerThread.start();
            // In this branch the callback runs on the background thread; in the else branch it
            // runs on the caller's thread.
            new Handler(handlerThread.getLooper()).post(() -> {

                // The \A delimiter makes the whole response body one token for s.next().
                try (Scanner s = new Scanner(finalWhatismyip.openStream(), "UTF-8").useDelimiter("\\A")) {

                    // The saved stamp is the time fetchIP was called; an IOException from opening
                    // the stream skips both writes.
                    prefs.setMostRecentIpTimeStamp(dateFormatISO8601.format(currentIPTimeStamp));

                    prefs.setMostRecentIP(s.next());
                    callback.handleMessage(null);
                } catch (IOException e) {
                    Log.e("ContraUtil: FetchIP: ", e.getMessage());
                    // The callback fires on failure too, so callers always hear back.
                    callback.handleMessage(null);
                }

            });
            // quitSafely lets the already-posted fetch finish before the looper stops.
            handlerThread.quitSafely();
        } else {
            //The stored IP is still recent, so no new IP is fetched
            callback.handleMessage(null);
        }
    }

    /**
     * If no instance exists, the Application is fetched reflectively from ActivityThread; on
     * failure the message is dropped.
     */
    public static void log(String tag, String level, Throwable error, String message) {
        if(LanravoPreferences.instance()==null){
            try{
                LanravoPreferences.instance((Application) Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication").invoke(null));
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
        }
        boolean loggingEnabled = LanravoPreferences.instance().getLoggingStatus();

        if (!loggingEnabled) {
            return;
        }

        boolean hasError = error != null;
        // Unknown level strings match no case and log nothing; a non-null error adds its stack
        // trace.
        switch(level){
            case "v":
                if(hasError)
                    Log.v( tag, message, error);
                else
                    Log.v( tag, message);
                break;
            case "d":
                if(hasError)
                    Log.i( tag, message, error);
                else
                    Log.i( tag, message);
                break;
            case "i":
                if(hasError)
                    Log.i( tag, message, error);
                else
                    Log.i( tag, message);
                break;
            case "w":
                if(hasError)
                    Log.w( tag, message, error);
                else
                    Log.w( tag, message);
                break;
            case "e":
                if(hasError)
                    Log.e( tag, message, error);
                else
                    Log.e( tag, message);
        }
    }
}
