package com.lanravo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;
import javax.inject.Scope;

import dagger.BindsInstance;
import dagger.Subcomponent;

/**
 * Entry point for deep links and notification taps. When the home screen is running the link
 * goes straight to {@link DeepLinkUtil} and home is brought to the front; otherwise the SDK is
 * started through {@link LoadingActivity}, carrying the link's data and extras so that it is
 * processed once loading has finished.
 */
public class DeepLinkDispatcherActivity extends LanravoInternalActivity
        implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, DeepLinkDispatcherActivity> {

    private static final String TAG = "DeepLinkDispatcher";

    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;

    private Component mDeepLinkActivityComponent;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, DeepLinkDispatcherActivity activity) {
        mDeepLinkActivityComponent = component.deepLinkActivityBuilder()
                .deepLinkActivity(activity)
                .activityModule(new ActivityModule())
                .build();
        mDeepLinkActivityComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);
        super.onCreate(savedInstanceState);

        dispatch(getIntent());
        finish();
    }

    private void dispatch(Intent intent) {
        boolean hasLink = intent.getData() != null || intent.hasExtra("pushMessage");
        ContraUtils.log(TAG, "d", "Dispatching " + intent);

        if (HomeActivity.getHomeActivity() != null && !HomeActivity.getHomeActivity().isFinishing()) {
            if (hasLink) {
                mDeepLinkUtil.processDeepLinkIntent(intent);
            }
            startActivity(new Intent(this, HomeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } else {
            Intent launch = new Intent(intent);
            launch.setClass(this, LoadingActivity.class);
            launch.setFlags(0);
            startActivity(launch);
        }
    }

    @Override
    public void navigateTo(Fragment newFragment) {
        // Nothing is shown here: the activity finishes as soon as it has dispatched the link.
    }

    @dagger.Module
    public class ActivityModule {
    }

    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface DeepLinkDispatcherActivityScope {
    }

    @DeepLinkDispatcherActivityScope
    @Subcomponent(modules = ActivityModule.class)
    public interface Component {
        void inject(DeepLinkDispatcherActivity deepLinkDispatcherActivity);

        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder deepLinkActivity(DeepLinkDispatcherActivity deepLinkDispatcherActivity);

            Builder activityModule(ActivityModule module);

            Component build();
        }
    }
}
