// Stand-in for React Native's host (react-android is not served): the Application that owns the host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
