// Stand-in for React Native's UI manager (react-android is not served): work that runs on the UI thread.
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
