/*
 * Opens a TCP socket to a nearby peer and runs a small request and reply exchange over it.
 * connectToServer builds a ChatClient whose sending thread connects, starts a receiving thread,
 * writes the task's sync type as an int and then waits until the first reply line arrives or the
 * receiver ends. Each line the receiver reads becomes receivedDetailId and triggers sendMessage,
 * which builds the payload from the NearbySyncTask and writes it with a length prefix. The single
 * socket is held by the outer class and replaced only through setSocket, and receivedDetailId is
 * shared between the receiving thread and any caller of sendMessage.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nsd;

import android.os.Handler;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.NearbySyncTask;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Client side of the nearby sync connection: opens a socket to the server
 * and writes the sync data on the stream.
 */
public class ChatConnectionClient {

    private static final String TAG = "ChatConnectionClient";
    /**
     * Created anew by each connectToServer call; the public send and teardown methods do nothing
     * while it is still null.
     */
    private ChatConnectionClient.ChatClient mChatClient;
    private int mPort = -1;
    private Socket mSocket;
    /**
     * Last line read from the server. It starts as "0", which sendMessage treats as no id received
     * yet and replaces with a stored one. It is volatile because the receiving thread writes it
     * while other threads read it, and it becomes null when the server closes the stream.
     */
    private volatile String receivedDetailId = "0";
    /**
     * Supplies the sync type, context and payload bytes, and receives the success, retry and
     * failure callbacks.
     */
    private NearbySyncTask task;

    public ChatConnectionClient(Handler handler, NearbySyncTask _task) {
        task = _task;
    }

    /**
     * Does nothing before connectToServer; otherwise it interrupts both worker threads and closes
     * the shared socket.
     */
    public void tearDown() {
        if (mChatClient != null) {
            mChatClient.tearDown();
        }
    }


    /**
     * Returns at once because the connection is opened on the new client's sending thread, so a
     * send issued right afterwards may still find no socket.
     */
    public void connectToServer(InetAddress address, int port) {
        mChatClient = new ChatConnectionClient.ChatClient(address, port);
    }

    /**
     * Writes the payload for the current receivedDetailId; the receiving thread also calls this
     * for every line it reads.
     */
    public void sendMessage() {
        if (mChatClient != null) {
            mChatClient.sendMessage();
        }
    }

    public void sendSyncType(int typeSync) {
        if (mChatClient != null) {
            mChatClient.sendSyncType(typeSync);
        }
    }

    public void signalEndConnection() {
        if (mChatClient != null) {
            mChatClient.signalEndConnection();
        }
    }

    /**
     * Synchronized so that concurrent callers replace the socket one at a time. A previous socket
     * that reports itself connected is closed before being replaced. A null argument is accepted
     * and clears the field.
     */
    private synchronized void setSocket(Socket socket) {
        Log.d(TAG, "setSocket being called.");
        if (socket == null) {
            Log.d(TAG, "Setting a null socket.");
        }
        if (mSocket != null) {
            if (mSocket.isConnected()) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mSocket = socket;
    }

    private Socket getSocket() {
        return mSocket;
    }



    /**
     * Owns the two worker threads of one connection; all of its I/O goes through the outer class's
     * socket and receivedDetailId.
     */
    private class ChatClient {

        private final String CLIENT_TAG = "ChatClient";

        private InetAddress mAddress;

        private int PORT;

        private Thread mSendThread;
        private Thread mRecThread;
        /**
         * Set by the receiving thread after the first non-null line; it is volatile so that the
         * waiting sending thread sees the change.
         */
        private volatile boolean mReplyRead;

        private ChatClient(InetAddress address, int port) {
            Log.d(CLIENT_TAG, "Creating chatClient");
            this.mAddress = address;
            this.PORT = port;
            // The thread starts inside the constructor, so connecting begins as soon as the client
            // is built.
            mSendThread = new ChatConnectionClient.ChatClient.SendingThread();
            mSendThread.start();
        }

        class SendingThread extends Thread {
            private int QUEUE_CAPACITY = 10;
            BlockingQueue<String> mMessageQueue = new ArrayBlockingQueue<String>(QUEUE_CAPACITY);

            @Override
            public void run() {
                try {
                    // An already stored socket is reused rather than replaced by a new connection.
                    if (getSocket() == null) {
                        setSocket(new Socket(mAddress, PORT));
                        Log.d(CLIENT_TAG, "Client-side socket initialized.");

                    } else {
                        Log.d(CLIENT_TAG, "Socket already initialized. skipping!");
                    }
                    // The receiver is started before the sync type is sent, so it is already
                    // reading when the server's reply line arrives.
                    mRecThread = new ChatConnectionClient.ChatClient.ReceivingThread();
                    mRecThread.start();
                    // Resolves to ChatClient.sendSyncType, which writes the task's type in the
                    // same int encoding that is used for the end marker.
                    sendSyncType(task.typeSync);
                    // wait until the receiving thread signals that a reply was read
                    synchronized (mRecThread) {
                        try {
                            System.out.println("Waiting for mRecThread to complete...");
                            // The wait is on the receiving thread object, which the receiver
                            // notifies from its synchronized(this) block. The isAlive check also
                            // ends the loop when the receiver stops without a reply, because a
                            // terminating thread notifies waiters on its own monitor.
                            while (!mReplyRead && mRecThread.isAlive()) {
                                mRecThread.wait();
                            }
                            System.out.println("After  mRecThread.wait()");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (UnknownHostException e) {
                    Log.d(CLIENT_TAG, "Initializing socket failed, UHE", e);
                } catch (IOException e) {
                    Log.d(CLIENT_TAG, "Initializing socket failed, IOE.", e);
                    // Only a connect or I/O failure hands control back to the task for a retry; an
                    // unknown host just ends the thread.
                    task.tryAgain();
                }

                Log.e(CLIENT_TAG, "SendingThread Run END ");
            }


        }//class SendingThread

        /**
         * Closing the socket is what releases a receiver blocked in readLine, because interrupting
         * a thread does not unblock a socket read. A NullPointerException from a socket that was
         * never set is caught and logged.
         */
        public void tearDown() {

            try {
                if (mRecThread != null) {
                    mRecThread.interrupt();
                }
                if (mSendThread != null) {
                    mSendThread.interrupt();
                }
                getSocket().close();
            } catch (IOException e) {
                Log.e(CLIENT_TAG, "Error when closing server socket. IOException");
            } catch (NullPointerException e) {
                Log.e(CLIENT_TAG, "Error when closing server socket. NullPointerException");
            }
        }

        private void signalEndConnection() {
            // -1 goes through the same int encoding as a sync type and serves as the end marker.
            sendInt(-1);
            Log.e(CLIENT_TAG, "signalEndConnection: -1");
        }

        private void sendSyncType(int typeInt) {
            sendInt(typeInt);
            Log.d(CLIENT_TAG, "Client sent syncType: " + typeInt);
        }

        /**
         * Writes one int as the bytes from Util.intToByteArray, with no length prefix. A null
         * socket is only logged, so the following getOutputStream call lands in the generic
         * handler. Every write failure tears the client down.
         */
        private void sendInt(int typeInt) {
            try {
                Socket socket = getSocket();
                Log.d(CLIENT_TAG, "sendSyncType");
                Log.d(CLIENT_TAG, "Socket = " + socket);

                if (socket == null) {
                    Log.d(CLIENT_TAG, "Socket is null, wtf?");
                } else if (socket.getOutputStream() == null) {
                    Log.d(CLIENT_TAG, "Socket output stream is null, wtf?");
                }
                byte[] msgBytes = Util.intToByteArray(typeInt);
                OutputStream os = socket.getOutputStream();
                try {
                    os.write(msgBytes, 0, msgBytes.length);
                    os.flush();
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException " + ioe);
                    tearDown();
                }
            } catch (UnknownHostException e) {
                Log.d(CLIENT_TAG, "Unknown Host", e);
            } catch (IOException e) {
                Log.d(CLIENT_TAG, "I/O Exception", e);
                tearDown();
            } catch (Exception e) {
                Log.d(CLIENT_TAG, "Error3", e);
                tearDown();
            }
            Log.d(CLIENT_TAG, "Client sent int: " + typeInt);
        }

        /**
         * Builds the payload for the current receivedDetailId and writes it with a length prefix.
         * For a create-detail sync the id selects what to send, and "0" is replaced by the last id
         * saved in preferences. For other types the payload takes no id. A handshake proposal
         * first saves the id into preferences, or the data source's last detail id when the id is
         * "0", so a later create-detail sync starts from it. A null id, as after the server closes
         * the stream, sends nothing.
         */
        private void sendMessage() {
            try {

                if (receivedDetailId != null) {

                    Socket socket = getSocket();
                    Log.d(CLIENT_TAG, "sendMessage");
                    Log.d(CLIENT_TAG, "Socket = " + socket);

                    if (socket == null) {
                        Log.d(CLIENT_TAG, "Socket is null, wtf?");
                    } else if (socket.getOutputStream() == null) {
                        Log.d(CLIENT_TAG, "Socket output stream is null, wtf?");
                    }
                    byte[] msgArray = null;

                    //TASK Create detail
                    if (task.typeSync == ConstantsValues.TYPE_SYNC_CREATE_DETAIL) {
                        Log.d(CLIENT_TAG,  "task.typeSync == ConstantsValues.TYPE_SYNC_CREATE_DETAIL");

                        if (receivedDetailId.equals("0")) {
                            Log.d(CLIENT_TAG,  "receivedDetailId.equals(0)");
                            receivedDetailId = String.valueOf(SharedPreferenceHelper.getLastDetailIdForSync(task.context));
                            Log.d(CLIENT_TAG,  "receivedDetailId =" + receivedDetailId);
                        }

                        msgArray = task.getMessageBytes(receivedDetailId);

                    } else {
                        //TASK Handshake proposal
                        if (task.typeSync == ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL) {

                            Log.d(CLIENT_TAG, "TYPE_SYNC_HANDSHAKE_PROPOSAL");
                            Log.d(CLIENT_TAG, "receivedDetailId =" + receivedDetailId);

                            if (receivedDetailId.equals("0")) {
                                receivedDetailId = DetailsDataSource.getInstance().getLastDetailId();
                            }

                            Log.d(CLIENT_TAG, "receivedDetailId =" + receivedDetailId);
                            // Integer.valueOf throws on a non-numeric id; the generic handler
                            // below catches it, and nothing is written.
                            SharedPreferenceHelper.setLastDetailIdForSync(task.context, Integer.valueOf(receivedDetailId));
                        }

                        msgArray = task.getMessageBytes();
                        // Decoded only for the log; the bytes that are sent are msgArray
                        // unchanged.
                        String result = null;
                        try {
                            result = new String(msgArray, "UTF-8");
                            Log.d(TAG, "message =" + result);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }


                    writeMessageToStream(socket, msgArray);

                } else {
                    Log.e(CLIENT_TAG, "receivedDetailId NULL");
                }


            } catch (UnknownHostException e) {
                Log.d(CLIENT_TAG, "Unknown Host", e);
            } catch (IOException e) {
                Log.d(CLIENT_TAG, "I/O Exception", e);
            } catch (Exception e) {
                Log.d(CLIENT_TAG, "Error3", e);
            }

            Log.d(CLIENT_TAG, "sendMessage() END");
        }


        // writes the message length followed by the message bytes
        private void writeMessageToStream(Socket socket, byte[] msgArray) {

            // The frame is the length from Util.intToByteArray followed by the payload, so a
            // 120-byte payload goes out as the encoded 120 and then the 120 bytes. A null msgArray
            // throws here, outside the try, and reaches sendMessage's generic handler.
            byte[] msgLen = Util.intToByteArray(msgArray.length);
            try {

                OutputStream os = socket.getOutputStream();
                os.write(msgLen, 0, msgLen.length);
                os.write(msgArray, 0, msgArray.length);
                os.flush();
                // The task hears of success only after flush returns; an I/O error asks it to
                // retry instead.
                task.jobAfterSuccessSending();
            } catch (UnknownHostException e) {
                Log.d(CLIENT_TAG, "Unknown Host", e);
            } catch (IOException e) {
                Log.d(CLIENT_TAG, "I/O Exception", e);
                task.tryAgain();
            } catch (Exception e) {
                Log.d(CLIENT_TAG, "Error3", e);
            }
            Log.d(CLIENT_TAG, "writeMessageToStream() END");
        }

        /**
         * Reads newline-terminated replies until it is interrupted or the stream ends. Every line,
         * including the final null, is passed to sendMessage while the thread holds its own
         * monitor. Only a non-null line sets mReplyRead and wakes the sending thread, and end of
         * stream breaks out and closes the reader.
         */
        class ReceivingThread extends Thread {
            @Override
            public void run() {
                BufferedReader input;
                try {
                    input = new BufferedReader(new InputStreamReader(
                            mSocket.getInputStream()));

                    while (!Thread.currentThread().isInterrupted()) {
                        synchronized (this) {
                            receivedDetailId = input.readLine();
                            Log.d(CLIENT_TAG, "after receivedDetailId = input.readLine()");
                            Log.d(CLIENT_TAG, "Read from the stream: receivedDetailId =" + receivedDetailId);

                            sendMessage();
                            if (receivedDetailId != null) {
                                Log.d(CLIENT_TAG, "Read from the stream: receivedDetailId =" + receivedDetailId);
                                mReplyRead = true;
                                notify();
                            } else {
                                Log.d(CLIENT_TAG, "receivedDetailId The nulls! The nulls!");
                                break;
                            }
                        }
                    }
                    input.close();

                } catch (IOException e) {
                    Log.e(CLIENT_TAG, "Server loop error: ", e);
                }
                Log.e(CLIENT_TAG, "ReceivingThread Run END ");
            }
        }//class ReceivingThread
    }//class ChatClient

}
