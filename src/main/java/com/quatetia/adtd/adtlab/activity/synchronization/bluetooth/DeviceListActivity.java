/*
 * Builds a device picker. onCreate fills the paired list once from the bonded devices and
 * registers a receiver. The scan button calls doDiscovery, and the receiver adds each unbonded
 * device reported during the scan to the second list, then re-enables the button when discovery
 * ends. Both lists share one click listener, which cuts the address out of the tapped row and
 * closes the screen with it. The receiver registered in onCreate is unregistered in onDestroy, so
 * the two calls must stay paired.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;

import java.util.Set;

/**
 * Lists paired devices and, after a scan, discovered ones. A tap returns the device's MAC address
 * in EXTRA_DEVICE_ADDRESS with RESULT_OK.
 */
public class DeviceListActivity extends ADTD_Activity {

    private static final String TAG = "DeviceListActivity";

    /**
     * Key under which the chosen address is put in the result intent; the caller reads it by this
     * name.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Rows from the current scan; cleared at each new scan and filled by the receiver.
     */
    private ArrayAdapter<String> newDevicesAdapter;
    /**
     * Disabled while a scan runs and enabled again on ACTION_DISCOVERY_FINISHED.
     */
    private Button btnScan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first so that leaving before any tap reports a cancelled result; the click listener
        // replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        btnScan = findViewById(R.id.button_scan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
            }
        });

        ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        newDevicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        ListView pairedListView = findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        // Both lists share one listener because their rows have the same "name\naddress" form.
        pairedListView.setOnItemClickListener(deviceClickListener);

        ListView newDevicesListView = findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(deviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before the scan button can be used, so no ACTION_FOUND broadcast from
        // doDiscovery is missed.
        registerReceiver(receiver, filter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // With no bonded devices the list shows a single placeholder row; it has no line break, so
        // the click listener ignores it.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            pairedDevicesAdapter.add(getString(R.string.none_paired));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null) {
            // Stops a scan that may still be running so discovery does not outlive the screen.
            bluetoothAdapter.cancelDiscovery();
        }
        unregisterReceiver(receiver);
    }

    private void doDiscovery() {
        Log.d(TAG, "doDiscovery()");
        btnScan.setEnabled(false);
        // Clearing also removes the "none found" placeholder left by an earlier scan.
        newDevicesAdapter.clear();
        // A scan already in progress is cancelled first, so startDiscovery begins a fresh one.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Items are "name\naddress"; the placeholder items have no line break and are ignored.
     */
    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String info = (String) parent.getItemAtPosition(position);
            // The address is the text after the last line break, so "Phone\nADDR" gives "ADDR",
            // even if the name itself holds a line break.
            int pos = info.lastIndexOf("\n");
            if (pos < 0) return;
            // Stops any running scan before the screen finishes.
            bluetoothAdapter.cancelDiscovery();

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(pos + 1));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are already in the first list.
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String item = device.getName() + "\n" + device.getAddress();
                    // getPosition compares with equals, so a device reported several times in one
                    // scan adds a single row.
                    if (newDevicesAdapter.getPosition(item) < 0) {
                        newDevicesAdapter.add(item);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                btnScan.setEnabled(true);
                // If nothing was found, a placeholder without a line break is added; the click
                // listener ignores it, and the next scan clears it.
                if (newDevicesAdapter.getCount() == 0) {
                    newDevicesAdapter.add(getString(R.string.none_found));
                }
            }
        }
    };
}
