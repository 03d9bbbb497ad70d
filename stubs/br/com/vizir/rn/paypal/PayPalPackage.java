// Stand-in for react-native-paypal (vizir)'s PayPalPackage (no JS engine): registers nothing and never pays,
// so there is never a payment result to handle.
package br.com.vizir.rn.paypal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class PayPalPackage implements ReactPackage {

    private final int mPaymentIntentRequestCode;
    private Activity mActivity;

    public PayPalPackage(Activity activity, int paymentIntentRequestCode) {
        mActivity = activity;
        mPaymentIntentRequestCode = paymentIntentRequestCode;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public void updateContext(Activity activity) {
        mActivity = activity;
    }

    /**
     * This stub ignores the result, whereas the library's package hands it on to its PayPal
     * module.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
