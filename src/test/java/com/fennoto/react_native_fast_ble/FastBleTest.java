/*
 * Tests FastBleModule against Robolectric's shadow Bluetooth adapter and LE scanner. start turns
 * the adapter on and resolves. scan needs a prior start and reports each shadow scan result as a
 * BleManagerDiscoverPeripheral event until its time-out. stopScan resolves whether or not
 * Bluetooth is on. Each promise appends to outcomes in the order it settles.
 */
package com.fennoto.react_native_fast_ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.prinera.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;

public class FastBleTest extends AppTestBase {
    private final List<String> outcomes = new ArrayList<>();

    private PromiseImpl outcome() {
        // A resolve records "resolved"; a rejection records the message of the map it is given.
        return new PromiseImpl(args -> outcomes.add("resolved"), args -> outcomes.add(((ReadableMap) args[0]).getString("message")));
    }

    private FastBleModule startBle(boolean bluetoothOn) {
        startApp(null);
        // Declaring BLE support lets the module accept the device, and the enabled flag sets the
        // adapter's state at start.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        return module(FastBleModule.class);
    }

    private static void found(String mac, String name, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The shadow scanner hands this result, with no scan record and a zero timestamp, to the
        // scan callbacks.
        scanner.addScanResult(new ScanResult(device, null, rssi, 0));
    }

    @Test
    public void startResolvesOnceBluetoothIsOn() {
        FastBleModule ble = startBle(true);
        ble.start(map(), outcome());
        assertEquals(List.of("resolved"), outcomes);

        ble = startBle(false);
        ble.start(map(), outcome());
        // start switches the adapter on itself but resolves later: after 3499 ms only the first
        // start has resolved, and after 3500 ms both have.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        idle(3499);
        assertEquals(1, outcomes.size());
        idle(1);
        assertEquals(List.of("resolved", "resolved"), outcomes);
    }

    @Test
    public void startWithoutAnAdapterRejects() {
        // With Bluetooth unsupported the default adapter is null, so start rejects at once.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        startApp(null);
        module(FastBleModule.class).start(map(), outcome());
        assertEquals(List.of("Ble Adapter not found"), outcomes);
    }

    @Test
    public void scanSendsEachDeviceFoundUntilItsTimeOut() {
        FastBleModule ble = startBle(true);
        ble.scan(array(), 5, false, outcome());
        // A scan before start settles at once with a rejection message, not with "resolved".
        assertEquals(1, outcomes.size());
        assertNotEquals("resolved", outcomes.get(0));
        outcomes.clear();
        ble.start(map(), outcome());
        // the radio's devices in reach
        found("AA:BB:CC:DD:EE:01", "Site tag 1", -60);
        found("AA:BB:CC:DD:EE:02", "Site tag 2", -72);
        ble.scan(array(), 5, false, outcome());
        assertEquals(List.of("resolved", "resolved"), outcomes);
        // Discovery events arrive only once the main looper runs; idle(0) delivers them in the
        // order the devices were added.
        idle(0);
        assertEquals("[{id=AA:BB:CC:DD:EE:01, name=Site tag 1, rssi=-60}, {id=AA:BB:CC:DD:EE:02, name=Site tag 2, rssi=-72}]",
                events("BleManagerDiscoverPeripheral").toString());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The 5 passed to scan runs out after 5000 ms, and at that point the scan's callback is
        // removed.
        idle(5000);
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void stopScanStopsAndResolvesAlsoWithBluetoothOff() {
        FastBleModule ble = startBle(true);
        ble.start(map(), outcome());
        ble.scan(array(), 5, false, outcome());
        ble.stopScan(outcome());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ble.stopScan(outcome());
        // There are four resolutions: start, scan, and both stopScan calls, the second of them
        // with the adapter off.
        assertEquals(List.of("resolved", "resolved", "resolved", "resolved"), outcomes);
    }
}
