// Stand-in for React Native's bridge (react-android is not served): an array that goes to JavaScript.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap map);
}
