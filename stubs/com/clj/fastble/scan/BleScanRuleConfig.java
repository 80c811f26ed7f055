// Stand-in for the FastBle library (not served by any registry): the rule of a scan: how long it lasts.
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private long mScanTimeOut = 10000;

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {
        private long mTimeOut = 10000;

        public Builder setScanTimeOut(long timeOut) {
            mTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mScanTimeOut = mTimeOut;
            return config;
        }
    }
}
