// Stand-in for the FastBle library (not served by any registry): scans through Android's Bluetooth LE scanner, reports each
// device once, and ends the scan after the rule's time-out.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

public class BleManager {
    private static final BleManager sInstance = new BleManager();
    private Application mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BleScanRuleConfig mScanRuleConfig = new BleScanRuleConfig.Builder().build();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ScanCallback mScanCallback;
    private BleScanCallback mBleScanCallback;
    private final List<BleDevice> mResults = new ArrayList<>();

    public static BleManager getInstance() {
        return sInstance;
    }

    public void init(Application app) {
        mContext = app;
        mBluetoothAdapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isSupportBle() {
        return mBluetoothAdapter != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        mBluetoothAdapter.enable();
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRuleConfig = config;
    }

    public void scan(BleScanCallback callback) {
        cancelScan();
        mBleScanCallback = callback;
        mResults.clear();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                for (BleDevice found : mResults) {
                    if (found.getMac().equals(result.getDevice().getAddress())) {
                        return;
                    }
                }
                BleDevice device = new BleDevice(result.getDevice(), result.getRssi());
                mResults.add(device);
                mBleScanCallback.onScanning(device);
            }
        };
        mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
        // Always reports a successful start; FastBle reports false and does not scan when
        // Bluetooth is off.
        callback.onScanStarted(true);
        mHandler.postDelayed(this::cancelScan, mScanRuleConfig.getScanTimeOut());
    }

    public void cancelScan() {
        mHandler.removeCallbacksAndMessages(null);
        if (mScanCallback != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            mScanCallback = null;
            mBleScanCallback.onScanFinished(new ArrayList<>(mResults));
        }
    }

    public void destroy() {
        // In this stub this only ends a running scan; FastBle's destroy also disconnects the
        // devices it is connected to.
        cancelScan();
    }
}
