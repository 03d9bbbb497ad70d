/*
 * Fills the context and XML-parsing helper fields of an already built LanravoAssetManagerImpl from
 * two providers. injectMembers takes one value from each provider per call and passes it to the
 * static setters, which can also be used on their own.
 */
package com.lanravo.storage;

import android.content.Context;

import com.lanravo.util.XmlParseHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoAssetManagerImpl_MembersInjector implements MembersInjector<LanravoAssetManagerImpl> {
  private final Provider<Context> mContextProvider;

  private final Provider<XmlParseHelper> mXmlParseHelperProvider;

  public LanravoAssetManagerImpl_MembersInjector(
      Provider<Context> mContextProvider, Provider<XmlParseHelper> mXmlParseHelperProvider) {
    this.mContextProvider = mContextProvider;
    this.mXmlParseHelperProvider = mXmlParseHelperProvider;
  }

  public static MembersInjector<LanravoAssetManagerImpl> create(
      Provider<Context> mContextProvider, Provider<XmlParseHelper> mXmlParseHelperProvider) {
    return new LanravoAssetManagerImpl_MembersInjector(mContextProvider, mXmlParseHelperProvider);
  }

  @Override
  public void injectMembers(LanravoAssetManagerImpl instance) {
    // The providers are asked again on every call, so whether instances are shared depends on how
    // each provider is scoped.
    injectMContext(instance, mContextProvider.get());
    injectMXmlParseHelper(instance, mXmlParseHelperProvider.get());
  }

  /**
   * Assigns the field directly, so it must stay visible within this package.
   */
  public static void injectMContext(LanravoAssetManagerImpl instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMXmlParseHelper(LanravoAssetManagerImpl instance, XmlParseHelper mXmlParseHelper) {
    instance.mXmlParseHelper = mXmlParseHelper;
  }
}
