/*
 * Supplies XmlParseHelper instances for Dagger through one shared stateless factory. Both get()
 * and newXmlParseHelper() build a fresh XmlParseHelper on every call.
 */
package com.lanravo.util;

import dagger.internal.Factory;

public final class XmlParseHelper_Factory implements Factory<XmlParseHelper> {
  private static final XmlParseHelper_Factory INSTANCE = new XmlParseHelper_Factory();

  @Override
  public XmlParseHelper get() {
    return new XmlParseHelper();
  }

  public static XmlParseHelper_Factory create() {
    return INSTANCE;
  }

  public static XmlParseHelper newXmlParseHelper() {
    return new XmlParseHelper();
  }
}
