package com.prinera.nativelocation;

/**
 * Callbacks from NativeLocationClient, always on the main thread. Error codes are -1, -2 and -3.
 */
public interface NativeLocationListener {
    void onNativeLocationChanged(NativeLocation nativeLocation);
    void onNativeLocationError(int errorCode,String errorMsg);
}
