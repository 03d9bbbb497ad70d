package com.lanravo.api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.lanravo.LanravoApplicationDelegate;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Builds the Retrofit clients for the Lanravo server and keeps the user's OAuth session.
 */
public interface ApiClient extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ApiClient> {

    /**
     * Configures the clients; called once after injection.
     */
    void init();

    /**
     * Applies the stored grant to outgoing requests and refreshes it in the background once expired.
     */
    void refreshAuth();

    @NonNull
    LanravoApi api();

    @NonNull
    UserApi user();

    /**
     * Signs in with a username (or email) and password and stores the grant.
     */
    void login(String username, String password, LanravoCallback<Object> callback, boolean logoutCurrentUserOnFailure);

    /**
     * Checks a username and password without changing the signed-in user.
     */
    void verifyCredentials(String username, String password, LanravoCallback<Object> callback);

    /**
     * Creates a new anonymous user, signs in as it and stores it; the callback receives the user.
     */
    void createUserAndLogIn(LanravoCallback callback, Activity activity);

    @ApiClientScope
    @Subcomponent(modules = ClientModule.class)
    interface Component {
        void inject(ApiClientImpl apiClient);

        @Subcomponent.Builder
        interface Builder {
            Component build();

            @BindsInstance
            Builder apiClient(ApiClient apiClient);

            Builder clientModule(ClientModule clientModule);
        }
    }

    @dagger.Module
    class ClientModule {
    }

    @Scope
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface ApiClientScope {
    }
}
