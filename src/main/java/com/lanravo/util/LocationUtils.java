/*
 * Supplies the device location as a "latitude,longitude,timestamp" string and caches it in a
 * static field shared by every instance. getLastLocation returns the cache while its timestamp
 * parses and lies in the past. Otherwise, with fine-location permission, it falls back to the
 * newest last-known fix from all providers and then to a stored preference value.
 * getForceUpdatedLocation asks for permission and then subscribes to a shared observable. That
 * observable requests one fresh fix on a background handler thread, gives up after five seconds,
 * and caches what it gets.
 */
package com.lanravo.util;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.Rx.RxJavaHelper;

import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocationUtils {

    private static final String TAG = "LOCATION_UTILS";
    /**
     * Its time zone is set to GMT in the static block, so the literal 'Z' suffix matches the zone
     * that is actually used. parse calls lock on this shared instance.
     */
    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    static {
        ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Inject
    @NonNull
    PermissionUtils mPermissions;

    /**
     * The field is static, so the nested manager writes it directly and all LocationUtils
     * instances see the same cached string.
     */
    private static String sLastLocation;

    private final LocationUpdateManager mUpdateManager;

    @Inject
    LocationUtils(Context context, PreferencesManager.LanravoManager prefs) {
        LocationManager nativeLocationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mUpdateManager = new LocationUpdateManager(nativeLocationManager, prefs);
    }

    @Nullable
    public String getLastLocation() {
        // A cached string is reused only if it splits into exactly three parts whose last part
        // parses as a past time. There is no maximum age.
        if (sLastLocation != null && isValidTimestamp()) {
            return sLastLocation;
        } else {
            // The cache must be cleared first. getLocation returns any non-null cache, so without
            // this the string that was just rejected would come back.
            sLastLocation = null;
            // Without fine-location permission the method returns null, and the cache stays
            // cleared.
            if (mPermissions.hasPermission(ACCESS_FINE_LOCATION)) {
                return mUpdateManager.getLocation();
            }
        }
        return null;
    }

    private Boolean isValidTimestamp() {
        if (sLastLocation == null) {
            return false;
        }
        ContraUtils.log(TAG, "d", "Location: " + sLastLocation);
        // The split works because locationToString formats with no localization, so the decimals
        // use '.' and only the two separators are commas.
        String[] locationComponents = sLastLocation.split(",");
        // Last string in the array is the timestamp
        if (locationComponents.length == 3) {
            String timestampString = locationComponents[locationComponents.length - 1];
            ContraUtils.log(TAG, "d", "Location timestamp: " + timestampString);
            Date locationTimestamp;
            try {
                // SimpleDateFormat is not thread-safe, and this instance is static, so parsing is
                // serialized on it.
                synchronized (ISO_DATE_FORMAT) { locationTimestamp = ISO_DATE_FORMAT.parse(timestampString); }
            } catch (ParseException e) {
                return false;
            }
            Date currentTimestamp = new Date();
            ContraUtils.log(TAG, "d", "Location timestamp is past: " +
                    locationTimestamp.before(currentTimestamp));
            // A timestamp later than now, for example after the device clock moved back, makes the
            // cache invalid.
            return locationTimestamp.before(currentTimestamp);
        }
        return false;
    }

    public void getForceUpdatedLocation(@NonNull Consumer<String> consumer) {
        // The consumer gets either the shared observable's value or null. Which one depends on
        // whether the permission is granted.
        mPermissions.requestPermission(ACCESS_FINE_LOCATION, (permission, isGranted) -> {
            if (isGranted) {
                mUpdateManager.getLocationUpdateObservable().subscribe(consumer);
            } else {
                try {
                    // RxJava's Consumer.accept declares Exception, so the null delivery on denial
                    // has to be wrapped.
                    consumer.accept(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The lint suppression relies on callers checking permission: getLastLocation tests it before
     * getLocation, and getForceUpdatedLocation requests it before subscribing.
     */
    @SuppressLint("MissingPermission")
    static class LocationUpdateManager {

        private static final String LOCATION_HANDLER_THREAD = "location.handlerThread";
        /**
         * Limit in milliseconds for a single fix. When it is exceeded, the timeout error is routed
         * to the fallback observable.
         */
        private static final int LOCATION_UPDATE_TIMEOUT = 5_000; //ms

        private final PreferencesManager.LanravoManager mLanravoPreferences;
        private final LocationManager mLocationManager;
        private final Observable<String> mUpdateObservable;

        /**
         * Created lazily by getLooperSafely and quit when the update stream ends. A later request
         * then starts a new thread.
         */
        private HandlerThread mHandlerThread = null;

        LocationUpdateManager(LocationManager locationManager,
                              PreferencesManager.LanravoManager preferencesManager) {
            mLanravoPreferences = preferencesManager;
            mLocationManager = locationManager;
            // Order matters. The timeout covers the whole request. doOnNext caches the string. The
            // doFinally steps quit the thread and log once the shared upstream ends or is
            // disposed. share() lets concurrent subscribers reuse one request, and a subscription
            // after completion starts a new one. onErrorResumeNext comes after share(), so each
            // subscriber gets RxJavaHelper.getNullObservable() in place of an error.
            mUpdateObservable = Observable.create(getLocationObservableOnSubscribe())
                    .map(locationToString())
                    .timeout(LOCATION_UPDATE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .doOnNext(location -> sLastLocation = location)
                    .doFinally(this::quitHandlerThreadSafely)
                    .doFinally(logLocation("getLocationUpdateObservable"))
                    .share()
                    .onErrorResumeNext(RxJavaHelper.getNullObservable());
        }

        @NonNull
        private ObservableOnSubscribe<Location> getLocationObservableOnSubscribe() {
            return emitter -> {
                // The stream completes right after the first fix. A disabled provider turns into
                // an error, and that error ends in the fallback.
                LocationListener listener = new LanravoLocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        emitter.onNext(location);
                        emitter.onComplete();
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        emitter.onError(new Throwable("onProviderDisabled: " + provider));
                    }
                };
                ContraUtils.log(TAG, "i", "Request Single Location Update");
                // The emitter disposes itself on completion, error or timeout, so the listener is
                // removed in every one of those cases.
                emitter.setCancellable(() -> mLocationManager.removeUpdates(listener));
                // Callbacks run on the handler thread's looper, not on the subscriber's thread,
                // which may have no looper.
                mLocationManager.requestSingleUpdate(
                        getCriteria(),
                        listener,
                        getLooperSafely()
                );
            };
        }

        @NonNull
        private Criteria getCriteria() {
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            return criteria;
        }

        private Looper getLooperSafely() {
            // A new thread is started when none exists or the previous one has been quit and is no
            // longer alive. getLooper then waits until that thread's looper is ready.
            if (mHandlerThread == null || !mHandlerThread.isAlive()) {
                mHandlerThread = new HandlerThread(LOCATION_HANDLER_THREAD);
                mHandlerThread.start();
            }
            return mHandlerThread.getLooper();
        }

        @NonNull
        static Function<Location, String> locationToString() {
            // Example: latitude 12.5 and longitude -3.25 give "12.500000,-3.250000," followed by
            // the current UTC time. The timestamp is the moment of formatting, not the fix time.
            // The null Locale keeps '.' as the decimal mark.
            return location -> String.format(
                    (Locale) null,
                    "%.6f,%.6f,%s",
                    location.getLatitude(),
                    location.getLongitude(),
                    ISO_DATE_FORMAT.format(new Date())
            );
        }

        @NonNull
        private void quitHandlerThreadSafely() {
            // quitSafely lets messages already queued on the looper finish before the thread
            // stops.
            if (mHandlerThread != null) {
                mHandlerThread.quitSafely();
            }
        }

        @NonNull
        private Action logLocation(String caller) {
            return () -> ContraUtils.log(TAG, "i",
                    String.format(Locale.getDefault(),
                            "%s: %s", caller, sLastLocation));
        }

        String getLocation() {
            //Return early if location is already cached
            if (sLastLocation != null) {
                return sLastLocation;
            }

            // Collects the non-null last-known fix of every provider and keeps the newest. If
            // there is none, it uses the stored preference value. The result is cached, and
            // blockingGet makes the calling thread wait.
            return Observable.fromIterable(mLocationManager.getAllProviders())
                    .filter(provider -> mLocationManager.getLastKnownLocation(provider) != null)
                    .map(mLocationManager::getLastKnownLocation)
                    .reduce(compareLocations())
                    .map(locationToString())
                    .switchIfEmpty(getMaybeStoredLocation())
                    .doOnSuccess(locationString -> sLastLocation = locationString)
                    .doFinally(logLocation("getLocation"))
                    .blockingGet();
        }

        @NonNull
        private BiFunction<Location, Location, Location> compareLocations() {
            return (l, r) -> {
                if (l != null && r != null) {
                    // Keeps the later fix by getTime(). On equal times the right-hand fix wins,
                    // for example times 2000 and 2000 return r.
                    return l.getTime() <= r.getTime() ? r : l;
                } else if (l == null && r == null) {
                    return null;
                } else if (l == null) {
                    return r;
                } else {
                    return l;
                }
            };
        }

        @NonNull
        private MaybeSource<String> getMaybeStoredLocation() {
            // Emits the stored preference value as a success, so the chain above always produces
            // one value.
            return observer -> observer.onSuccess(mLanravoPreferences.getLastLocation());
        }

        Observable<String> getLocationUpdateObservable() {
            return mUpdateObservable;
        }

        /**
         * Empty status and provider-enabled callbacks let the anonymous listener override only the
         * location and provider-disabled events.
         */
        abstract static class LanravoLocationListener implements LocationListener {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

        }
    }

}
