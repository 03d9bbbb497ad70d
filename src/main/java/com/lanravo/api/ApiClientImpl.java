/*
 * Combines the OAuth session kept by ApiCommon with the two Retrofit services the SDK calls. The
 * instance is first filled by inject through its Dagger subcomponent; init must then run before
 * api() or user(), since both return the fields that init sets. init sets up the session
 * (interceptor, OAuth client, stored grant) and then builds a single RestAdapter from which both
 * services are created.
 */
package com.lanravo.api;

import androidx.annotation.NonNull;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;

import javax.inject.Inject;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Lanravo and User API clients through {@link LanravoClient}.
 */
public class ApiClientImpl extends ApiCommon implements ApiClient {

    @Inject
    @NonNull
    ApiTransactions mApiTransactions;

    private Component mApiClientComponent;
    private LanravoApi mLanravoApi;
    private UserApi mUserApi;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, ApiClient apiClient) {
        // Binds the passed ApiClient into a new subcomponent and injects this instance, which also
        // fills the fields declared in ApiCommon.
        mApiClientComponent = component.apiClientBuilder()
                .apiClient(apiClient)
                .clientModule(new ClientModule())
                .build();
        mApiClientComponent.inject(this);
    }

    @Override
    public void init() {
        // Must come first: it creates mInterceptor and mPreferences, which the builder and
        // LanravoClient.setup below read.
        initSession();
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setConverter(new GsonConverter(Lanravo.GSON))
                .setRequestInterceptor(mInterceptor);
        LanravoClient.setup(builder, mPreferences, mContext);
        LanravoClient.setupReactNetworkingInterceptor(builder, this, mPreferences);
        // Both services are created from this one adapter, so they share the same interceptor and
        // therefore the same auth header.
        RestAdapter restAdapter = builder.build();
        mLanravoApi = LanravoClient.getApiInstance(restAdapter);
        mUserApi = LanravoClient.getUserApiInstance(restAdapter);
    }

    @NonNull
    @Override
    public LanravoApi api() {
        return mLanravoApi;
    }

    @NonNull
    @Override
    public UserApi user() {
        return mUserApi;
    }
}
