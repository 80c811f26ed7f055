// Stand-in for React Native's bridge (react-android is not served): a JavaScript function handed to a native method.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
