// Stand-in for React Native's bridge (react-android is not served): the answer a native method gives to a JavaScript promise.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String message);
}
