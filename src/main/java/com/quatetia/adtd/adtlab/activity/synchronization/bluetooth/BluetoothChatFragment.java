/*
 * Lets the user connect to another device over Bluetooth, send the local database file to it, and
 * apply a database file received from it. onCreate resolves the adapter and the database path.
 * onStart either asks for Bluetooth to be enabled or calls setupSending, which wires the buttons
 * and creates BluetoothChatService with mHandler. Messages to mHandler update the status text,
 * toggle the buttons and record the received file's name and path in nameDB and pathDB. After the
 * user confirms, ApplyDBFile copies that file on a background thread and then calls
 * BackupData.importData, whose listener callbacks show and dismiss the import progress dialog.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.bluetooth;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.db_work.backUp.data.BackupData;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements BackupData.OnBackupListener so the BackupData created in onViewCreated can report
 * import start and finish back to this fragment.
 */
public class BluetoothChatFragment extends Fragment implements BackupData.OnBackupListener {

    private static final String TAG = "BluetoothChatFragment";
    // Layout Views
    private Button btnDiscoverable;
    private Button btnConnectDevice;
    private Button btnSendDB;
    private Button btnReceivedDB;
    private TextView tvState;
    /**
     * Name of the connected device
     */
    private String mConnectedDeviceName = null;
    /**
     * Resolved once in onCreate; sendDatabase reads the whole file into memory on each send.
     */
    private File dataBase;
    /**
     * Absolute path of the last file announced by MESSAGE_READ. It starts empty, so the first real
     * path always differs; later messages for the same path skip relabelling the button.
     */
    private String receivedDBName = "";
    BackupData backupData;
    /**
     * File name and full path of the latest received database, set in the MESSAGE_READ handler.
     * ApplyDBFile reads both fields when it runs, not when it is constructed.
     */
    String nameDB="";
    String pathDB="";
    /**
     * Null until the first onStartImport; onFinishImport dismisses it when present.
     */
    private ProgressDialog progressBar;
    // String buffer for outgoing messages
    private StringBuffer mOutStringBuffer;
    /**
     * Local Bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Member object for the chat services
     */
    private BluetoothChatService bluetoothService = null;
    /**
     * These request codes separate the three results that arrive in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 3;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Log.d(TAG, "BluetoothChatFragment onCreate");

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDatabasePath only builds the path under the app's database directory; it does not
        // check that the file exists.
        dataBase = this.getContext().getDatabasePath("ADTDLocal.db");

        if (mBluetoothAdapter == null) {
            Log.d(TAG, "mBluetoothAdapter == null");
            Activity activity = getActivity();
            Toast.makeText(activity.getApplicationContext(), ADTD_Application.getContext().getString(R.string.bluetooth_is_not_available), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "BluetoothChatFragment onStart");
        // If BT is not on, request that it be enabled.
        // setupSending() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else {
            // The null check stops a second service from being created, and the buttons from being
            // rewired, when the fragment starts again with Bluetooth already on.
            if (bluetoothService == null) setupSending();
        }
    }

    @Override
    public void onDestroy() {
        // The temp subdirectory of the database directory is handed to deleteRecursive before the
        // service is stopped.
        File d = new File(FilePaths.DB_DIRECTORY + File.separator + "temp");
        CopyFilesHelper.deleteRecursive(d);
        super.onDestroy();
        Log.d(TAG, "BluetoothChatFragment onDestroy");
        // The service is still null if Bluetooth was never enabled, because setupSending then
        // never ran.
        if (bluetoothService != null) {
            Log.d(TAG, "bluetoothService.stop();");
            bluetoothService.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "BluetoothChatFragment onResume");
        // Before setupSending has run, there is no service to restart.
        if (bluetoothService != null) {
            // state 0: the service is not running
            if (bluetoothService.getState() == 0) {
                // Start the Bluetooth chat services
                Log.d(TAG, "bluetoothService.start();");
                bluetoothService.start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "BluetoothChatFragment onCreateView");
        View v = inflater.inflate(com.quatetia.adtd.adtlab.R.layout.fragment_bluetooth_chat, container, false);
        // Only the status view is looked up here. The buttons are found in onViewCreated, which
        // runs before onStart, so setupSending always sees non-null buttons.
        tvState = v.findViewById(com.quatetia.adtd.adtlab.R.id.message_state);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "BluetoothChatFragment onViewCreated");
        btnDiscoverable = view.findViewById(R.id.button_discoverable);
        btnConnectDevice = view.findViewById(R.id.button_connect_device);
        btnSendDB = view.findViewById(R.id.button_send_db);
        btnReceivedDB = view.findViewById(R.id.in);
        // A new BackupData is created for each view, with the synchronization type, and this
        // fragment is registered as its listener.
        backupData = new BackupData(this.getContext(), ConstantsValues.TYPE_SYNCHRONIZATION);
        backupData.setOnBackupListener(this);
    }

    /**
     * Set up the UI and background operations for chat.
     */
    private void setupSending() {
        Log.d(TAG, "BluetoothChatFragment setupSending()");

        // The button becomes visible only after MESSAGE_READ has set nameDB, so the visibility
        // check keeps an empty name away from the confirm dialog.
        btnReceivedDB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(btnReceivedDB.getVisibility()==View.VISIBLE){
                    showConfirmToApplyDB(nameDB);
                }
            }
        });

        btnDiscoverable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ensureDiscoverable();
            }
        });

        // The on-screen connect button always uses the secure request code; only the options menu
        // offers an insecure connection.
        btnConnectDevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
            }
        });

        btnSendDB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendDatabase();
            }
        });

        // Initialize the BluetoothChatService to perform bluetooth connections
        Log.d(TAG, "bluetoothService = new BluetoothChatService(getActivity(), mHandler)");
        // mHandler was created with the no-argument Handler constructor, so it runs on the looper
        // of the thread that built the fragment. The service's reports therefore reach the views
        // on that thread.
        bluetoothService = new BluetoothChatService(getActivity(), mHandler);

        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer("");
    }

    /**
     * The parameter shadows the nameDB field. It is captured when the dialog opens and passed to
     * ApplyDBFile as the name used by importData.
     */
    private void showConfirmToApplyDB(final String nameDB) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.apply_db)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.apply_db_message);
        builder.setPositiveButton(R.string.ok_password, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A new task is created on every confirm because an AsyncTask instance can execute
                // only once.
                new ApplyDBFile(nameDB).execute();
            }
        });
        builder.setNegativeButton(R.string.no1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Makes this device discoverable.
     */
    private void ensureDiscoverable() {
        // The system discoverability request is made only when the device is not already
        // connectable and discoverable. The extra asks for 300 seconds of visibility.
        if (mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        } else {
            Toast.makeText(this.getContext().getApplicationContext(), ADTD_Application.getContext().getString(R.string.device_already_discoverable), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the local database to the connected device.
     */
    public void sendDatabase() {
        // Check that we're actually connected (state 3) before trying anything
        if (bluetoothService.getState() != 3) {
            Activity activity = getActivity();
            Toast.makeText(activity.getApplicationContext(), ADTD_Application.getContext().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        } else {
            try {
                // Sending disables the send button and greys the connect button. They are restored
                // by MESSAGE_SENT_DB or MESSAGE_RECEIVED_DB in mHandler, or by the catch block
                // below.
                btnSendDB.setEnabled(false);
                btnConnectDevice.setTextColor(ADTD_Application.getContext().getResources().getColor(R.color.gray_normal));

                Log.d(TAG, "dataBase.getTotalSpace = " + dataBase.getTotalSpace());
                byte[] dataBaseByteArray = read(dataBase);
                Log.d(TAG, "dataBase.getTotalSpace = " + dataBaseByteArray.length);
                // The length header is written before the payload so the receiver knows how many
                // bytes follow. For a 20480-byte file, the encoded 20480 goes first and then the
                // 20480 file bytes; reversing these writes would break that framing.
                byte[] lenArray = Util.intToByteArray(dataBaseByteArray.length);
                Log.d(TAG, "lenArray.length = " + lenArray.length);
                bluetoothService.write(lenArray, lenArray.length);
                bluetoothService.write(dataBaseByteArray, dataBaseByteArray.length);
            } catch (Exception e) {
                e.printStackTrace();
                btnSendDB.setEnabled(true);
                btnConnectDevice.setTextColor(ADTD_Application.getContext().getResources().getColor(R.color.button_text_color));
                Toast.makeText(ADTD_Application.getContext(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sizes the buffer from file.length() cast to int and fills it with a single read call. For an
     * empty file, the buffer has length 0, read returns 0 rather than -1, and an empty array is
     * returned.
     */
    public byte[] read(File file) throws IOException {

        byte[] buffer = new byte[(int) file.length()];

        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            if (ios.read(buffer) == -1) {
                throw new IOException(
                        "EOF reached while trying to read the whole file");
            }
        } finally {
            // A failure while closing is only logged, so an exception from the read itself is the
            // one that propagates.
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }

    /**
     * Updates the status on the action bar.
     *
     * @param resId a string resource ID
     */
    private void setStatus(int resId) {
        // Returns silently when the fragment is detached or the activity has no framework action
        // bar.
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        final ActionBar actionBar = activity.getActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setSubtitle(resId);
    }

    /**
     * Shows the status in the state text view.
     *
     * @param subTitle status
     */
    private void setStatus(CharSequence subTitle) {
        // tvState stays null until onCreateView has run, so early state messages are ignored.
        if (tvState != null) {
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(subTitle);
        }
    }

    /**
     * The Handler that gets information back from the BluetoothChatService
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // activity is null when a message arrives after the fragment has detached; the toast
            // cases check for this before using it.
            FragmentActivity activity = getActivity();
            switch (msg.what) {
                case ConstantsValues.MESSAGE_STATE_CHANGE:
                    // connection state changed
                    switch (msg.arg1) {
                        case 3:
                            // connected
                            String str = ADTD_Application.getContext().getString(R.string.title_connected_to) + mConnectedDeviceName;
                            setStatus(str);
                            break;
                        case 2:
                            // connecting
                            setStatus(ADTD_Application.getContext().getString(R.string.title_connecting));
                            break;
                        case 1:
                        case 0:
                            // listening or idle
                            setStatus(ADTD_Application.getContext().getString(R.string.title_not_connected));
                            break;
                    }
                    break;
                case ConstantsValues.MESSAGE_SENT_DB:
                    //send complete
                    if (null != activity) {
                        Toast.makeText(activity.getApplicationContext(), ADTD_Application.getContext().getString(R.string.data_sent), Toast.LENGTH_LONG).show();
                        btnSendDB.setEnabled(true);
                        btnConnectDevice.setTextColor(ADTD_Application.getContext().getResources().getColor(R.color.button_text_color));
                    }
                    break;
                case ConstantsValues.MESSAGE_RECEIVED_DB:
                    //received complete
                    if (null != activity) {
                        Toast.makeText(activity.getApplicationContext(), ADTD_Application.getContext().getString(R.string.db_received), Toast.LENGTH_LONG).show();
                        btnSendDB.setEnabled(true);
                        btnConnectDevice.setTextColor(ADTD_Application.getContext().getResources().getColor(R.color.button_text_color));
                    }
                    break;
                case ConstantsValues.MESSAGE_READ:
                    // a database file was read
                    File readFile = (File) msg.obj;
                    String nameReceivedDB = readFile.getAbsolutePath();
                    if (!receivedDBName.equals(nameReceivedDB)) {
                        receivedDBName = nameReceivedDB;
                        // The name is the text after the last slash: "/data/temp/a.db" gives
                        // "a.db". With no slash, lastIndexOf returns -1 and substring(0) keeps the
                        // whole string.
                        int pos=nameReceivedDB.lastIndexOf("/");
                        nameDB=nameReceivedDB.substring(pos+1,nameReceivedDB.length());
                        Log.d(TAG, " nameDB = " + nameDB);
                        pathDB=nameReceivedDB;
                        btnReceivedDB.setVisibility(View.VISIBLE);
                        btnReceivedDB.setText(nameDB);
                    }
                    Log.d(TAG, "in handler case ConstantsValues.MESSAGE_READ");
                    // Sending stays blocked while a file is arriving; MESSAGE_RECEIVED_DB
                    // re-enables the button.
                    btnSendDB.setEnabled(false);
                    btnConnectDevice.setTextColor(ADTD_Application.getContext().getResources().getColor(R.color.gray_normal));
                    break;

                case ConstantsValues.MESSAGE_WRITE:
                    // reading in progress
                    btnSendDB.setEnabled(false);
                    btnConnectDevice.setTextColor(ADTD_Application.getContext().getResources().getColor(R.color.gray_normal));
                    break;

                case ConstantsValues.MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    String tmpConnectedDeviceName = msg.getData().getString("device_name");
                    if (tmpConnectedDeviceName != null) {
                        mConnectedDeviceName = " " + tmpConnectedDeviceName;
                    } else {
                        mConnectedDeviceName = "";
                    }
                    if (null != activity) {
                        Toast.makeText(activity.getApplicationContext(), ADTD_Application.getContext().getString(R.string.connected_to) + " " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ConstantsValues.MESSAGE_TOAST:
                    // toast message from the service
                    if (null != activity) {
                        // The text comes from the bundle key "toast".
                        Toast.makeText(activity.getApplicationContext(), msg.getData().getString("toast"),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for codes other than these three are ignored. REQUEST_ENABLE_BT has no break
        // because it is the last case.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                //Secure
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data, true);
                }
                break;
            case REQUEST_CONNECT_DEVICE_INSECURE:
                //insecure
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data, false);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth has just been enabled, so the service and button handlers are set
                    // up here instead of in onStart.
                    setupSending();
                } else {
                    Log.d(TAG, "BT not enabled");
                    Activity activity = getActivity();
                    Toast.makeText(activity.getApplicationContext(), ADTD_Application.getContext().getString(R.string.bt_not_enabled_leaving), Toast.LENGTH_SHORT).show();
                    // Refusing to enable Bluetooth closes the hosting activity, because nothing
                    // here works without it.
                    activity.finish();
                }
        }
    }

    /**
     * Establish connection with other device
     *
     * @param data   An {@link Intent} with {@link DeviceListActivity#EXTRA_DEVICE_ADDRESS} extra.
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    private void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        bluetoothService.connect(device, secure);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bluetooth_chat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks an item as handled; false lets other handlers process the remaining
        // items.
        Intent serverIntent = null;
        switch (item.getItemId()) {
            case R.id.secure_connect_scan:
                // Launch the DeviceListActivity to see devices and do scan
                serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
                return true;
            case R.id.insecure_connect_scan:
                // Launch the DeviceListActivity to see devices and do scan
                serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
                return true;
            case R.id.discoverable:
                // Ensure this device is discoverable by others
                ensureDiscoverable();
                return true;
        }
        return false;
    }

    @Override
    public void onFinishExport(String error) {
    }
    @Override
    public void onFinishImport(String error) {
        // A null error means success; any other value reports the import error. The copy-failure
        // path calls this without onStartImport, so progressBar may be null or an earlier dialog.
        String message = ADTD_Application.getContext().getResources().getString(R.string.import_error);
        if (error == null) {
            message = ADTD_Application.getContext().getResources().getString(R.string.import_success);
        }
        if (progressBar != null) {
            progressBar.dismiss();
        }
        Toast.makeText(this.getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onStartImport() {
        // A new dialog is built for every import, and it cannot be cancelled, so it stays until
        // onFinishImport dismisses it.
        progressBar = new ProgressDialog(this.getContext());
        progressBar.setTitle(ADTD_Application.getContext().getString(R.string.progress_bar_applying_db_title));
        progressBar.setMessage(ADTD_Application.getContext().getString(R.string.progress_bar_applying_db_message));
        progressBar.setCancelable(false);
        progressBar.show();
    }
    /**
     * Copies the confirmed received file into the database directory in doInBackground, then
     * starts the import from onPostExecute on the UI thread. copyError carries a copy failure
     * between the two steps.
     */
    private class ApplyDBFile extends AsyncTask<Void, Void, Void> {
        String dbName;
        String copyError = null;
        ApplyDBFile(String dbName){
            this.dbName=dbName;
        }
        @Override
        protected Void doInBackground(Void... arg) {
            try {
                // The source path and target name come from the fragment's pathDB and nameDB
                // fields. dbName is used only for importData.
                File src = new File(pathDB);
                File newDir = new File(FilePaths.DB_DIRECTORY + File.separator + nameDB);

                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(src);
                    // FileOutputStream replaces any existing file of the same name in the database
                    // directory.
                    out = new FileOutputStream(newDir);

                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1. A 2500-byte file is
                    // written as 1024, 1024 and then 452 bytes.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // The nested finally closes the output stream even if closing the input stream
                    // throws.
                    try {
                        if (in != null) in.close();
                    } finally {
                        if (out != null) out.close();
                    }
                }
                // Temp is cleared only after the copy succeeded. On an IOException the error is
                // logged, and onPostExecute reports it instead of calling importData.
                deleteFilesInDirectory(FilePaths.DB_DIRECTORY + File.separator + "temp");
            } catch (IOException e) {
                Log.d(TAG, e.toString());
                copyError = e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A successful copy hands the name to BackupData, which reports back through
            // onStartImport and onFinishImport. A failed copy goes straight to onFinishImport with
            // the error text.
            if (copyError == null) {
                backupData.importData(dbName);
            } else {
                onFinishImport(copyError);
            }
        }

        /**
         * Does nothing unless the path is a directory. It then deletes only direct entries for
         * which getTotalSpace() reports 0 and does not descend into subdirectories.
         */
        void deleteFilesInDirectory(String patch) {
            File file = new File(patch);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    if(f.getTotalSpace()==0){
                        f.delete();
                    }
                }
            }
        }
    }
}
