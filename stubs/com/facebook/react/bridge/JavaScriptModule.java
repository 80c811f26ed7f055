// Stand-in for React Native's bridge (react-android is not served): an interface whose calls go to JavaScript.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
