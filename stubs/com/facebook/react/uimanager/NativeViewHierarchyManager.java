// Stand-in for React Native's UI manager (react-android is not served): the native views that UI blocks are handed.
package com.facebook.react.uimanager;

public class NativeViewHierarchyManager {
}
