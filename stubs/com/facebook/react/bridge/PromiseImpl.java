// Stand-in for React Native's bridge (react-android is not served): a promise that settles once, through the caller's two callbacks;
// a rejection hands on a map with code and message.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private Callback mResolve;
    private Callback mReject;

    public PromiseImpl(Callback resolve, Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(Object value) {
        if (mResolve != null) {
            mResolve.invoke(value);
        }
        mResolve = null;
        mReject = null;
    }

    @Override
    public void reject(String code, String message) {
        if (mReject != null) {
            WritableMap error = Arguments.createMap();
            error.putString("code", code);
            error.putString("message", message);
            mReject.invoke(error);
        }
        mResolve = null;
        mReject = null;
    }

    @Override
    public void reject(String message) {
        reject("EUNSPECIFIED", message);
    }
}
