// Stand-in for React Native's bridge (react-android is not served): an array that JavaScript hands in.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}
