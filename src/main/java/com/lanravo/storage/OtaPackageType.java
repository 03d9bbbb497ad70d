package com.lanravo.storage;

/**
 * The kinds of files delivered over the air.
 */
public enum OtaPackageType {
    JsBundle,
    Theme,
    ImagePrefetchList
}
