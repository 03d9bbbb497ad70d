// Stand-in for react-native-image-picker's OnImagePickerPermissionsCallback (no JS engine).
package com.imagepicker.permissions;

import com.facebook.react.modules.core.PermissionListener;

public interface OnImagePickerPermissionsCallback {

    void setPermissionListener(PermissionListener listener);
}
