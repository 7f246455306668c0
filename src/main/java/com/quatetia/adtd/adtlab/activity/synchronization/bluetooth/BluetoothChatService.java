/*
 * Runs a four-state machine (none, listening, connecting, connected) guarded by the object's
 * monitor. start opens secure and insecure listeners and connect starts an outgoing attempt.
 * Whichever side succeeds first calls connected, which replaces every other thread with a single
 * ConnectedThread. A failed or lost connection sends a toast message and calls start again, so the
 * service falls back to listening. Outgoing bytes pass through write to the connected thread's
 * single-thread executor, which counts a length prefix and the data after it to report when a file
 * has been sent. Incoming frames are saved to a temp file and announced to the Handler.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one RFCOMM connection to another device: listens for incoming connections, connects to a
 * chosen device, and moves length-prefixed database files over the connected socket. State changes
 * and transfer events go to the Handler as ConstantsValues.MESSAGE_* messages.
 */
public class BluetoothChatService {

    private static final String TAG = "BluetoothChatService";

    private static final String NAME_SECURE = "DTLabBluetoothSecure";
    private static final String NAME_INSECURE = "DTLabBluetoothInsecure";
    private static final UUID UUID_SECURE = UUID.fromString("ca090298-dc9b-4011-b120-0bc907a69dc8");
    private static final UUID UUID_INSECURE = UUID.fromString("117cec81-53d6-4db6-a834-f2ce8c62728c");

    /**
     * These states are used only inside this class. The Handler sees them as arg1 of
     * MESSAGE_STATE_CHANGE.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private final Context context;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    private AcceptThread secureAcceptThread;
    private AcceptThread insecureAcceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Read and written only under the object's lock, through getState, setState or synchronized
     * blocks.
     */
    private int state;

    public BluetoothChatService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        adapter = BluetoothAdapter.getDefaultAdapter();
        state = STATE_NONE;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        Log.d(TAG, "setState " + state + " -> " + newState);
        state = newState;
        // Every change is posted to the Handler, even one to the same state, with the new state in
        // arg1.
        handler.obtainMessage(ConstantsValues.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    /**
     * Drops any connection and listens for incoming ones.
     */
    public synchronized void start() {
        Log.d(TAG, "start");
        // Cancelling first means a call made while connecting or connected drops that link before
        // listening again.
        cancelConnectThread();
        cancelConnectedThread();
        setState(STATE_LISTEN);
        // Existing listeners are kept, so repeated calls to start do not open duplicate server
        // sockets.
        if (secureAcceptThread == null) {
            secureAcceptThread = new AcceptThread(true);
            secureAcceptThread.start();
        }
        if (insecureAcceptThread == null) {
            insecureAcceptThread = new AcceptThread(false);
            insecureAcceptThread.start();
        }
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        Log.d(TAG, "connect to " + device + " secure = " + secure);
        // Any earlier attempt or link is closed first. The listeners stay open, so an incoming
        // connection can still win the race.
        cancelConnectThread();
        cancelConnectedThread();
        connectThread = new ConnectThread(device, secure);
        connectThread.start();
        // The new thread cannot finish before this state is set, because its last step needs the
        // lock this method holds.
        setState(STATE_CONNECTING);
    }

    /**
     * Entered from an AcceptThread or a ConnectThread while that thread holds the lock, which the
     * monitor lets it take again.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        Log.d(TAG, "connected to " + device);
        cancelConnectThread();
        cancelConnectedThread();
        // This also closes the server socket of a calling AcceptThread, which returns right after.
        // It nulls the fields so the next start opens new listeners.
        cancelAcceptThreads();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        Message msg = handler.obtainMessage(ConstantsValues.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(ConstantsValues.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        // The device name message is queued before the CONNECTED state change, so the Handler sees
        // the name first.
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        Log.d(TAG, "stop");
        cancelConnectThread();
        cancelConnectedThread();
        cancelAcceptThreads();
        setState(STATE_NONE);
    }

    /**
     * Sends the first length bytes of buffer. Writes are queued in call order, so a length prefix
     * followed by the data arrives in that order.
     */
    public void write(byte[] buffer, int length) {
        ConnectedThread thread;
        synchronized (this) {
            // When not connected, the bytes are dropped without any message.
            if (state != STATE_CONNECTED) return;
            thread = connectedThread;
        }
        // The thread is picked under the lock but written to outside it. write only queues a task,
        // so the order of bytes comes from the executor.
        thread.write(buffer, length);
    }

    private void cancelConnectThread() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    private void cancelConnectedThread() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void cancelAcceptThreads() {
        if (secureAcceptThread != null) {
            secureAcceptThread.cancel();
            secureAcceptThread = null;
        }
        if (insecureAcceptThread != null) {
            insecureAcceptThread.cancel();
            insecureAcceptThread = null;
        }
    }

    private void sendToast(int resId) {
        Message msg = handler.obtainMessage(ConstantsValues.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(ConstantsValues.TOAST, context.getString(resId));
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        // A thread that was already cancelled or replaced is ignored, so a stale failure cannot
        // restart listening over a newer attempt.
        if (thread != connectThread) return;
        connectThread = null;
        sendToast(R.string.unable_to_connect);
        // Listening resumes after a failure, so the other device can still connect in.
        start();
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        // Uses the same stale-thread check as connectionFailed. When the current link drops, the
        // service returns to listening.
        if (thread != connectedThread) return;
        connectedThread = null;
        sendToast(R.string.connection_lost);
        start();
    }

    /**
     * Waits for an incoming connection until one is made or the thread is cancelled.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;

        AcceptThread(boolean secure) {
            BluetoothServerSocket tmp = null;
            try {
                if (secure) {
                    // The two listeners use different names and UUIDs, and ConnectThread picks the
                    // UUID that matches its secure flag.
                    tmp = adapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, UUID_SECURE);
                } else {
                    tmp = adapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, UUID_INSECURE);
                }
            } catch (IOException e) {
                Log.d(TAG, "listen failed", e);
            }
            // A failed listen leaves serverSocket null, and run then returns at once without
            // listening.
            serverSocket = tmp;
        }

        @Override
        public void run() {
            if (serverSocket == null) return;
            while (true) {
                BluetoothSocket socket;
                try {
                    // Blocks until a client connects. cancel closes the server socket, which makes
                    // accept throw and ends the thread.
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    Log.d(TAG, "accept ended: " + e);
                    return;
                }
                synchronized (BluetoothChatService.this) {
                    // A socket that arrives while connected or stopped is closed, and the loop
                    // waits for the next one.
                    if (state == STATE_LISTEN || state == STATE_CONNECTING) {
                        connected(socket, socket.getRemoteDevice());
                        return;
                    }
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Log.d(TAG, "close of unwanted socket failed", e);
                    }
                }
            }
        }

        void cancel() {
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "close of server socket failed", e);
            }
        }
    }

    /**
     * Makes an outgoing connection to one device.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        ConnectThread(BluetoothDevice device, boolean secure) {
            this.device = device;
            BluetoothSocket tmp = null;
            try {
                if (secure) {
                    tmp = device.createRfcommSocketToServiceRecord(UUID_SECURE);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
                }
            } catch (IOException e) {
                Log.d(TAG, "socket create failed", e);
            }
            socket = tmp;
        }

        @Override
        public void run() {
            // Discovery slows a connection down a lot.
            adapter.cancelDiscovery();
            try {
                // Blocks until the link is made or fails. cancel from another thread closes the
                // socket and makes this throw. A socket that was never created also ends up on the
                // failure path.
                socket.connect();
            } catch (Exception e) {
                Log.d(TAG, "connect failed: " + e);
                cancel();
                connectionFailed(this);
                return;
            }
            synchronized (BluetoothChatService.this) {
                // If connect was called again or the service stopped while this attempt was
                // blocked, the attempt is no longer current, so its socket is closed instead of
                // used.
                if (connectThread != this) {
                    cancel();
                    return;
                }
                // Cleared before connected runs, so that method's cancelConnectThread does not
                // close the socket being handed over.
                connectThread = null;
                connected(socket, device);
            }
        }

        void cancel() {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                Log.d(TAG, "close of connect socket failed", e);
            }
        }
    }

    /**
     * Runs while connected. Reads incoming frames (4-byte length, then the file bytes) into files
     * under DB_DIRECTORY/temp, and sends outgoing bytes on its own single writer thread.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        /**
         * A single thread runs the writes one at a time, in the order write was called.
         */
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private DataInputStream in;
        private OutputStream out;
        /**
         * Bytes of the outgoing frame still to be written. 0 means the next write is a length
         * prefix.
         */
        private int bytesLeftToSend = 0;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
            } catch (IOException e) {
                Log.d(TAG, "streams not created", e);
            }
        }

        @Override
        public void run() {
            byte[] lenArray = new byte[4];
            byte[] buffer = new byte[8192];
            try {
                while (true) {
                    // readFully waits for all 4 length bytes, so a prefix split across packets is
                    // still read whole.
                    in.readFully(lenArray);
                    int length = Util.byteArrayToInt(lenArray);
                    Log.d(TAG, "receiving " + length + " bytes");
                    // The temp directory is created if needed. FileOutputStream then replaces any
                    // earlier file at the same path.
                    File dir = new File(FilePaths.DB_DIRECTORY + File.separator + "temp");
                    dir.mkdirs();
                    File file = new File(dir, NearbySyncHelper.getDbPath());
                    OutputStream fileOut = new FileOutputStream(file);
                    try {
                        int left = length;
                        while (left > 0) {
                            // Reads no more than what is left of the frame, so the next frame's
                            // prefix is never taken as data. For example, 20000 bytes may arrive
                            // as 8192, 8192 and 3616.
                            int read = in.read(buffer, 0, Math.min(buffer.length, left));
                            // A stream that ends in the middle of a frame is treated as a lost
                            // connection.
                            if (read == -1) throw new EOFException();
                            fileOut.write(buffer, 0, read);
                            left -= read;
                        }
                    } finally {
                        // finally closes the file even when a read fails.
                        fileOut.close();
                    }
                    // MESSAGE_READ carries the byte count in arg1 and the File in obj, and
                    // MESSAGE_RECEIVED_DB follows it. A length of 0 or less still produces an
                    // empty file and both messages.
                    handler.obtainMessage(ConstantsValues.MESSAGE_READ, length, -1, file).sendToTarget();
                    handler.obtainMessage(ConstantsValues.MESSAGE_RECEIVED_DB).sendToTarget();
                }
            } catch (Exception e) {
                // Any exception here, whether a socket error, end of stream or file error, closes
                // the link and reports it lost.
                Log.d(TAG, "disconnected: " + e);
                cancel();
                connectionLost(this);
            }
        }

        void write(final byte[] buffer, final int length) {
            // Every write runs on the one executor thread in call order, which keeps
            // bytesLeftToSend consistent without a lock.
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        out.write(buffer, 0, length);
                        out.flush();
                    } catch (IOException e) {
                        Log.d(TAG, "write failed", e);
                        // A failed write returns before the counting below, so it moves no
                        // progress and posts no message.
                        return;
                    }
                    // Counts down the data of a frame: after a prefix of 10000, writes of 8192 and
                    // 1808 bring it to 0 and post MESSAGE_SENT_DB.
                    if (bytesLeftToSend > 0) {
                        bytesLeftToSend -= length;
                        if (bytesLeftToSend <= 0) {
                            bytesLeftToSend = 0;
                            handler.obtainMessage(ConstantsValues.MESSAGE_SENT_DB).sendToTarget();
                        }
                    } else if (length == 4) {
                        bytesLeftToSend = Util.byteArrayToInt(buffer);
                        handler.obtainMessage(ConstantsValues.MESSAGE_WRITE).sendToTarget();
                    }
                }
            });
        }

        void cancel() {
            // shutdownNow drops queued writes, and closing the socket ends the blocked read in
            // run.
            writer.shutdownNow();
            try {
                socket.close();
            } catch (IOException e) {
                Log.d(TAG, "close of connected socket failed", e);
            }
        }
    }
}
