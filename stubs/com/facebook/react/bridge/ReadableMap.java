// Stand-in for React Native's bridge (react-android is not served): a map that JavaScript hands in.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);
}
