/*
 * Runs a peer-to-peer sync link over a single TCP socket. A background thread listens on a free
 * port, reports that port to the UI handler, and for each accepted connection builds a client that
 * reuses the accepted socket. The client's sending thread first announces the next detail id; a
 * receiving thread then reads framed packets and passes each payload to handleResult. handleResult
 * decodes the payload into model objects or UTF-8 text and routes it to SyncHelper, background
 * tasks or the detail insert and update methods. All threads share the one mSocket field, which is
 * replaced only through setSocket, and results reach the UI as Handler messages.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nsd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncChangePriceTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncCombineTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncDecomposeTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncDeleteTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncPaymentTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.sync.security.ChangeLoginTask;
import com.quatetia.adtd.adtlab.appCore.utils.sync.security.ChangePasswordTask;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ChatConnectionServer
{
    private static final String TAG = "ChatConnectionServer";
    Context context;
    private Handler mUpdateHandler;
    private ChatServer mChatServer;
    private ChatClient mChatClient;
    /**
     * The one live connection, shared by the accept loop, the sending thread, the receiving thread
     * and sendMessage; it is written only through setSocket, which closes the previous connected
     * socket first.
     */
    private Socket mSocket;
    private volatile boolean stopWorker;
    /**
     * Stays -1 until the server thread has bound its socket and called setLocalPort, so
     * getLocalPort returns -1 before then.
     */
    private int mPort = -1;
    /**
     * Id that handleDetail forces onto an incoming detail; it is assigned only on the main device,
     * so on other devices it stays 0 and incoming ids are kept as sent.
     */
    private int nextDetailIdForSync = 0;
    /**
     * Read once in the constructor from shared preferences; it decides whether
     * setNextDetailIdForSync computes anything at all.
     */
    boolean isMainDevice;

    /**
     * The server thread starts inside the ChatServer constructor, so listening begins as soon as
     * this object is built, before any client exists; the next detail id is computed here so it is
     * ready for the first incoming detail.
     */
    public ChatConnectionServer(Handler handler, Context context)
    {
        mUpdateHandler = handler;
        mChatServer = new ChatServer(handler);
        this.context = context;
        isMainDevice = SharedPreferenceHelper.isMainDevice(context);
        Log.d(TAG, "isMainDevice =" + isMainDevice);
        setNextDetailIdForSync();
    }

    /**
     * Stops the listener first, then the client if one was ever created; the client's teardown
     * closes the shared socket, which also ends a receiving thread blocked in read.
     */
    public void tearDown()
    {
        mChatServer.tearDown();
        if (mChatClient != null)
        {
            mChatClient.tearDown();
        }
    }

    /**
     * Interrupts the previous client's threads but leaves mSocket open, so the new ChatClient's
     * sending thread finds the socket already set and reuses it instead of dialing address and
     * port.
     */
    public void connectToServer(InetAddress address, int port)
    {
        Log.e(TAG, "new ChatClient(address, port)");
        if (mChatClient != null)
        {
            Log.e(TAG, "mChatClient != null");
            if (mChatClient.mRecThread != null)
            {
                mChatClient.mRecThread.interrupt();
            }
            if (mChatClient.mSendThread != null)
            {
                mChatClient.mSendThread.interrupt();
            }
        }
        // Replacing the field drops the old client; its send thread may still be blocked in the
        // queue take until the interrupt above reaches it.
        mChatClient = new ChatClient(address, port, context);
    }

    /**
     * Silently does nothing until a connection has produced a client.
     */
    public void sendMessage(String msg)
    {
        if (mChatClient != null)
        {
            mChatClient.sendMessage(msg);
        }
    }

    public int getLocalPort()
    {
        return mPort;
    }

    /**
     * Besides storing the port, notifies the handler with SET_PORT so the UI side can read
     * getLocalPort once it is valid.
     */
    public void setLocalPort(int port)
    {
        mPort = port;
        mUpdateHandler.sendEmptyMessage(ConstantsValues.SET_PORT);
    }

    /**
     * Owns the listening socket and the thread that accepts connections on it.
     */
    private class ChatServer
    {
        ServerSocket mServerSocket = null;
        Thread mThread = null;

        public ChatServer(Handler handler)
        {
            mThread = new Thread(new ServerThread());
            mThread.start();
        }

        /**
         * Interrupting the thread alone does not unblock ServerSocket.accept; closing the socket
         * does, making accept throw a SocketException that ends the accept loop. If the thread has
         * not yet created the socket, the close fails on null and is only logged.
         */
        public void tearDown()
        {
            Log.d(TAG, "mThread.interrupt();");
            mThread.interrupt();
            try
            {
                Log.d(TAG, "mServerSocket.close()");
                mServerSocket.close();
            } catch (Exception ioe)
            {
                Log.e(TAG, "Error when closing server socket.");
            }
        }

        /**
         * Binds to an ephemeral port, publishes it, then accepts connections one after another
         * until interrupted or until the socket is closed.
         */
        class ServerThread implements Runnable
        {
            @Override
            public void run()
            {
                try
                {
                    // Any free port will do; the chosen port is reported via setLocalPort.
                    mServerSocket = new ServerSocket(0);
                    Log.d(TAG, "mServerSocket.getLocalPort() =" + mServerSocket.getLocalPort());

                    setLocalPort(mServerSocket.getLocalPort());
                    // The interrupt flag is only checked between connections; a thread blocked in
                    // accept leaves only when tearDown closes mServerSocket.
                    while (!Thread.currentThread().isInterrupted())
                    {
                        Log.d(TAG, "ServerSocket Created, awaiting connection");
                        // Each newly accepted connection replaces, and through setSocket closes,
                        // whatever connection was active before, so only one peer is served at a
                        // time.
                        setSocket(mServerSocket.accept());
                        Log.d(TAG, "Connected.");
                        if (mSocket != null)
                        {
                            Log.e(TAG, "mChatClient == null");
                            int port = mSocket.getPort();
                            InetAddress address = mSocket.getInetAddress();
                            // Uses the peer's own address and port; since mSocket is already set,
                            // the new client's sending thread skips opening a socket and talks
                            // over this accepted one.
                            connectToServer(address, port);
                        }
                    }
                } catch (SocketException se)
                {
                    Log.e(TAG, "Error creating ServerSocket: ", se);
                } catch (IOException e)
                {
                    Log.e(TAG, "Error creating ServerSocket: ", e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drives one connection: the sending thread ensures a socket exists, starts the receiving
     * thread, then sends the next detail id, while the receiving thread decodes incoming packets
     * through handleResult.
     */
    private class ChatClient
    {
        private InetAddress mAddress;
        private int PORT;
        private final String CLIENT_TAG = "ChatClient";
        Thread mSendThread;
        Thread mRecThread;
        Context context;

        /**
         * The receiving thread is not started here but by the sending thread after the socket is
         * ready, so mRecThread stays null until then.
         */
        public ChatClient(InetAddress address, int port, Context context)
        {
            Log.d(CLIENT_TAG, "Creating chatClient");
            this.mAddress = address;
            this.PORT = port;
            this.context = context;
            try
            {
                mSendThread = new Thread(new SendingThread());
                mSendThread.start();
            } catch (Exception e)
            {
                Log.e(TAG, "mSendThread = new Thread(new SendingThread()) " + e);
            }
        }

        /**
         * Interrupts both worker threads, then closes the shared socket; only IOException is
         * caught, so a null socket at this point is not handled here.
         */
        public void tearDown()
        {
            try
            {
                if (mRecThread != null)
                {
                    mRecThread.interrupt();
                }
                if (mSendThread != null)
                {
                    mSendThread.interrupt();
                }
                // Closing the socket is what actually stops the receiving thread, because its
                // blocked read then fails with an IOException.
                getSocket().close();
            } catch (IOException ioe)
            {
                Log.e(CLIENT_TAG, "Error when closing server socket.");
            }
        }

        /**
         * Writes msg as one text line over the shared socket, then echoes it to the UI as a local
         * message. All exceptions are logged and swallowed, and the final "sent" log runs even
         * when sending failed.
         */
        public void sendMessage(String msg)
        {
            try
            {
                Socket socket = getSocket();
                Log.d(CLIENT_TAG, "sendSyncType");
                Log.d(CLIENT_TAG, "Socket = " + socket);
                // With no socket yet, the message is dropped without retry and without the UI
                // echo.
                if (socket == null)
                {
                    Log.d(CLIENT_TAG, "Socket is null, wtf?");
                    return;
                }
                else if (socket.getOutputStream() == null)
                {
                    Log.d(CLIENT_TAG, "Socket output stream is null, wtf?");
                }

                // A fresh PrintWriter is wrapped around the socket stream on every call and never
                // closed, because closing it would close the socket's output stream and with it
                // the socket; autoflush plus println pushes the line out immediately.
                PrintWriter out = new PrintWriter(
                        new BufferedWriter(
                                new OutputStreamWriter(getSocket().getOutputStream())), true);
                out.println(msg);
                out.flush();
                // Runs only after a successful write, so the UI shows "me: msg" only for messages
                // actually written.
                updateMessages(msg, true);
            } catch (UnknownHostException e)
            {
                Log.d(CLIENT_TAG, "Unknown Host", e);
            } catch (IOException e)
            {
                Log.d(CLIENT_TAG, "I/O Exception", e);
            } catch (Exception e)
            {
                Log.d(CLIENT_TAG, "Error3", e);
            }
            Log.d(CLIENT_TAG, "Client sent message: " + msg);
        }

        /**
         * Turns one complete payload into an action chosen by syncType. Text-carrying types decode
         * the bytes as UTF-8; entity types unmarshal a Parcelable through its CREATOR. A syncType
         * matching no case is ignored, and a payload that unmarshals to null is only logged.
         */
        private void handleResult(int syncType, byte[] receivedArray)
        {
            String message = null;
            switch (syncType)
            {
                // UTF-8 is a charset every Java platform must support, so the catch never fires in
                // practice and message is non-null after decoding.
                case ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL:
                    try
                    {
                        message = new String(receivedArray, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (message != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: message =" + message);

                        // The decoded text goes to the UI handler as message code 3 with the
                        // string as its object, rather than being handled on this thread.
                        ChatConnectionServer.this.mUpdateHandler.obtainMessage(3, message)
                                .sendToTarget();
                    }
                    break;
                // Image and record payloads go to SyncHelper as raw bytes without any decoding
                // here; a new helper is built for each packet.
                case ConstantsValues.TYPE_SYNC_IMAGE:
                    Log.d(CLIENT_TAG, "Read from the stream: IMAGE");
                    SyncHelper syncHelper = new SyncHelper();
                    syncHelper.handleImage(receivedArray);
                    break;
                case ConstantsValues.TYPE_SYNC_RECORD:
                    Log.d(CLIENT_TAG, "Read from the stream: RECORD");
                    SyncHelper syncHelper1 = new SyncHelper();
                    syncHelper1.handleRecord(receivedArray);
                    break;
                case ConstantsValues.TYPE_SYNC_CREATE_DETAIL:
                    // A created detail goes through handleDetail, which may replace its _id with
                    // this device's next id before storing it.
                    Detail detail = ParcelableUtil.toParcelable(receivedArray, Detail.CREATOR);
                    if (detail != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: Detail =" + detail);
                        handleDetail(detail);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "DETAIL The nulls! The nulls!");
                    }
                    break;
                // An edited detail is stored through updateDetail, which merges its payment and
                // sent flags with the local copy.
                case ConstantsValues.TYPE_SYNC_EDIT_DETAIL:
                    Detail detailUpdate = ParcelableUtil.toParcelable(receivedArray, Detail.CREATOR);
                    if (detailUpdate !=null)
                    {
                        Log.e("my_logs", "firstDate = " + detailUpdate.firstDate);
                        // Long.parseLong throws NumberFormatException when firstDate is not a
                        // plain number; that exception is not caught by the IOException handler of
                        // the receive loop, and the parsed value itself is only logged.
                        long dateTimeSort = Long.parseLong(detailUpdate.firstDate);
                        Log.e("my_logs", "dateTimeSort = " + dateTimeSort);
                        // Both fields are cleared before storing, so the received copy is never
                        // saved with the sender's values for them.
                        detailUpdate.needSync = 0;
                        detailUpdate.typeDetail = 0;
                        Log.d(CLIENT_TAG, "Read from the stream: Detail =" + detailUpdate.toString());
                        updateDetail(detailUpdate);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "DETAIL The nulls! The nulls!");
                    }
                    break;
                // The password, login, delete, decompose, combine, payment and price-change cases
                // below all follow the same shape: decode the payload as UTF-8 and hand the string
                // to a dedicated task, which runs asynchronously.
                case ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD:
                    try
                    {
                        message = new String(receivedArray, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (message != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: change password message");

                        new ChangePasswordTask(message).execute();
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_CHANGE_LOGIN:
                    try
                    {
                        message = new String(receivedArray, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (message != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: message =" + message);

                        new ChangeLoginTask(message).execute();
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_DELETE_DETAIL:
                    try
                    {
                        message = new String(receivedArray, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (message != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: message =" + message);
                        new SyncDeleteTask(message).execute();

                    }
                    break;
                case ConstantsValues.TYPE_SYNC_DECOMPOSE:
                    try
                    {
                        message = new String(receivedArray, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (message != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: message =" + message);
                        new SyncDecomposeTask(message).execute();
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_COMBINE:
                    try
                    {
                        message = new String(receivedArray, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (message != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: message =" + message);
                        new SyncCombineTask(message).execute();
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_PAYMENT:
                    try
                    {
                        message = new String(receivedArray, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (message != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: message =" + message);
                        new SyncPaymentTask(message).execute();
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_CHANGE_PRICE:
                    try
                    {
                        message = new String(receivedArray, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (message != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: message =" + message);
                        new SyncChangePriceTask(message).execute();
                    }
                    break;
                // Each create-or-update type shares a branch with its delete counterpart; syncType
                // is passed through so SyncHelper can tell the two apart for the same decoded
                // object.
                case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                    TypeProsthesis typeProsthesis = ParcelableUtil.toParcelable(receivedArray, TypeProsthesis.CREATOR);
                    if (typeProsthesis != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: TypeProsthesis =" + typeProsthesis);
                        SyncHelper syncHelper2 = new SyncHelper();
                        syncHelper2.handleTypeProsthesis(typeProsthesis, syncType);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "TypeProsthesis The nulls! The nulls!");
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                    ElementProsthesis elementProsthesis = ParcelableUtil.toParcelable(receivedArray, ElementProsthesis.CREATOR);
                    if (elementProsthesis != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: ElementProsthesis =" + elementProsthesis);
                        SyncHelper syncHelper3 = new SyncHelper();
                        syncHelper3.handleElementProsthesis(elementProsthesis, syncType);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "ElementProsthesis The nulls! The nulls!");
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_PRICE:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                    Price price = ParcelableUtil.toParcelable(receivedArray, Price.CREATOR);
                    if (price != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: Price =" + price);
                        SyncHelper syncHelper7 = new SyncHelper();
                        syncHelper7.handlePrice(price, syncType);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "Price The nulls! The nulls!");
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                    PriceForTechnician priceForTechnician = ParcelableUtil.toParcelable(receivedArray, PriceForTechnician.CREATOR);
                    if (priceForTechnician != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: Price =" + priceForTechnician);
                        SyncHelper syncHelper8 = new SyncHelper();
                        syncHelper8.handlePriceForTechnician(priceForTechnician, syncType);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "Price The nulls! The nulls!");
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
                case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                    RiseElement riseElement = ParcelableUtil.toParcelable(receivedArray, RiseElement.CREATOR);
                    if (riseElement != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: RiseElementSync =" + riseElement);
                        SyncHelper syncHelper10 = new SyncHelper();
                        syncHelper10.handleRiseElement(riseElement, syncType);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "RiseElementSync The nulls! The nulls!");
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                    Technician technician = ParcelableUtil.toParcelable(receivedArray, Technician.CREATOR);
                    if (technician != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: Technician =" + technician);
                        SyncHelper syncHelper5 = new SyncHelper();
                        syncHelper5.handleTechnician(technician, syncType);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "Technician The nulls! The nulls!");
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_DOCTOR:
                case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                    Doctor doctor = ParcelableUtil.toParcelable(receivedArray, Doctor.CREATOR);
                    if (doctor != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: Doctor =" + doctor);
                        SyncHelper syncHelper9 = new SyncHelper();
                        syncHelper9.handleDoctor(doctor, syncType);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "Doctor The nulls! The nulls!");
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_CAST:
                case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                    Cast cast = ParcelableUtil.toParcelable(receivedArray, Cast.CREATOR);
                    if (cast != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: Cast =" + cast);
                        SyncHelper syncHelper6 = new SyncHelper();
                        syncHelper6.handleCast(cast, syncType);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "Cast The nulls! The nulls!");
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_CAD_CAM:
                case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                    CAD_CAM cad_cam = ParcelableUtil.toParcelable(receivedArray, CAD_CAM.CREATOR);
                    if (cad_cam != null)
                    {
                        Log.d(CLIENT_TAG, "Read from the stream: CAD_CAM =" + cad_cam);
                        SyncHelper syncHelper4 = new SyncHelper();
                        syncHelper4.handleCadCam(cad_cam, syncType);
                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "CAD_CAM The nulls! The nulls!");
                    }
                    break;
            }
        }

        /**
         * Performs the connection setup once and sends the next detail id; it sends only that
         * single message during its lifetime.
         */
        class SendingThread implements Runnable
        {
            BlockingQueue<String> mMessageQueue;
            /**
             * Bounds the queue at 10 entries; take below blocks until an entry exists or the
             * thread is interrupted.
             */
            private int QUEUE_CAPACITY = 10;

            public SendingThread()
            {
                Log.d(CLIENT_TAG, "public SendingThread()");
                mMessageQueue = new ArrayBlockingQueue<String>(QUEUE_CAPACITY);
            }

            @Override
            public void run()
            {
                try
                {
                    // When the accept loop already placed a socket, it is reused; otherwise this
                    // opens an outgoing connection to the stored address and port.
                    if (getSocket() == null)
                    {
                        setSocket(new Socket(mAddress, PORT));
                        Log.d(CLIENT_TAG, "Client-side socket initialized.");

                    }
                    else
                    {
                        Log.d(CLIENT_TAG, "Socket already initialized. skipping!");
                    }

                    // Started only after the socket exists, because the receiving thread reads
                    // mSocket's input stream immediately. If opening the socket failed, no
                    // receiving thread is started.
                    mRecThread = new ReceivingThread();
                    mRecThread.start();
                } catch (UnknownHostException e)
                {
                    Log.d(CLIENT_TAG, "Initializing socket failed, UHE", e);
                } catch (IOException e)
                {
                    Log.d(CLIENT_TAG, "Initializing socket failed, IOE.", e);
                }
                boolean stopSending = false;
                while (!stopSending)
                {
                    // The id is recomputed just before sending, so it reflects any detail inserted
                    // since the constructor ran; on a non-main device it stays 0 and "0" is sent.
                    setNextDetailIdForSync();
                    Log.e(CLIENT_TAG, "IIIIIIIIIIIIIIDDDDDDDDDDDDDDDD sendMessage(nextDetailIdForSync)" + nextDetailIdForSync);
                    ChatClient.this.sendMessage(String.valueOf(nextDetailIdForSync));
                    try
                    {
                        Log.d(CLIENT_TAG, "mMessageQueue.take() before");
                        // Blocks here; an interrupt from connectToServer or tearDown wakes it and
                        // is only logged.
                        String msg = mMessageQueue.take();
                        Log.d(CLIENT_TAG, "mMessageQueue.take() after");
                    } catch (InterruptedException ie)
                    {
                        Log.d(CLIENT_TAG, "Message sending loop interrupted, exiting");
                    }
                    // Set unconditionally, so the loop body runs exactly once whether take
                    // returned or was interrupted.
                    stopSending = true;
                    Log.d(CLIENT_TAG, "SendingThread stop");
                }
            }
        }

        /**
         * Reads packets from mSocket until the stream ends, an IOException occurs, the
         * end-of-session type arrives or the thread is interrupted.
         */
        class ReceivingThread extends Thread
        {
            private ByteArrayOutputStream writeDataStream;

            @Override
            public void run()
            {
                InputStream mInStream = null;
                Log.d(CLIENT_TAG, "ReceivingThread");
                try
                {
                    mInStream = mSocket.getInputStream();
                } catch (IOException e)
                {
                    Log.e(CLIENT_TAG, "Server error: IOException ", e);
                }
                // One 1024-byte buffer serves both the 4-byte headers, filled from index 0, and
                // the payload chunks; the payload is copied out to writeDataStream after each
                // read.
                byte[] buffer = new byte[1024]; // buffer store for the stream
                int syncType = 0;
                int totalBytes = 0;
                int sumReceivedBytes = 0;
                // Alternates the meaning of a completed 4-byte header: first the sync type, then
                // the payload length.
                boolean needSyncType = true;
                // True while reading headers, false while reading a payload body.
                boolean readPrefix = true;
                // Counts header bytes received so far, because a read may return fewer than 4
                // bytes and the rest must be appended at the right offset.
                int prefixRead = 0;
                stopWorker = false;
                // Each packet: 4-byte sync type, 4-byte payload length, then the payload.
                // A sync type of -1 ends the session.
                while (!Thread.currentThread().isInterrupted())
                {
                    Log.d(TAG, "BEGIN mConnectedThread");
                    try
                    {

                        Log.d(TAG, "while (!stopWorker)");
                        if (mInStream != null)
                        {
                            if (readPrefix)
                            {
                                Log.d(TAG, "readPrefix");
                                // Reads only the bytes still missing from the current header: with
                                // 1 byte already read, this asks for at most 3 more at offset 1.
                                int prefixBytes = mInStream.read(buffer, prefixRead, 4 - prefixRead);
                                // A negative count means the peer closed the stream, which ends
                                // the thread.
                                if (prefixBytes < 0)
                                {
                                    break;
                                }
                                prefixRead += prefixBytes;
                                if (prefixRead == 4)
                                {
                                    prefixRead = 0;
                                    // The first completed header is decoded as the sync type; the
                                    // counter resets so the next header, the length, is read from
                                    // offset 0 again.
                                    if (needSyncType)
                                    {
                                        syncType = Util.byteArrayToInt(buffer);
                                        needSyncType = false;
                                        Log.d(TAG, "syncType =" + syncType);
                                    }
                                    else
                                    {
                                        // The second completed header gives the payload length and
                                        // switches the loop to body reading.
                                        totalBytes = Util.byteArrayToInt(buffer);
                                        Log.d(TAG, "totalBytes =" + totalBytes);
                                        readPrefix = false;
                                        // A negative length makes the ByteArrayOutputStream
                                        // constructor throw IllegalArgumentException, which the
                                        // IOException handler does not catch.
                                        recreateWriteDataStream(totalBytes);
                                    }
                                }
                                // Checked after every header read, so a type of -1 ends the
                                // session right after its first header, without reading any
                                // length; -1 is echoed back, sync is marked possible again, and
                                // execution falls through to the break after the try.
                                if (syncType == -1)
                                {
                                    Log.e(TAG, "syncType == -1 END READ");
                                    sendMessage("-1");
                                    ADTD_Application.haveSyncPossibility = true;
                                    ADTD_Application.update();
                                }
                                else
                                {
                                    Log.d(TAG, "after readPrefix");
                                    continue;
                                }
                            }
                            else
                            {
                                Log.d(TAG, "totalBytes = " + totalBytes);
                                Log.d(TAG, "sumReceivedBytes = " + sumReceivedBytes);
                                // Example: for a 2500-byte payload, successive passes request
                                // 1024, 1024 and then 452 bytes, so a read never runs past the
                                // packet into the next header.
                                int leftBytes = totalBytes - sumReceivedBytes;
                                Log.d(TAG, "leftBytes = " + leftBytes);
                                int needReadBytes = leftBytes > 1024 ? 1024 : leftBytes;
                                Log.d(TAG, "needReadBytes = " + needReadBytes);
                                // With a zero-length payload, needReadBytes is 0 and read returns
                                // 0, so the packet completes at once and handleResult gets an
                                // empty array.
                                int bytes = mInStream.read(buffer, 0, needReadBytes);
                                if (bytes < 0)
                                {
                                    break;
                                }
                                sumReceivedBytes += bytes;
                                Log.d(TAG, "!Thread.currentThread().isInterrupted() bytes = " + bytes);
                                Log.d(TAG, "sumReceivedBytes = " + sumReceivedBytes);
                                writeDataStream.write(buffer, 0, bytes);
                                Log.d(TAG, "writeDataStream.write(buffer) = " + buffer);
                                // Resets all header state before dispatch, so the next loop pass
                                // starts a new packet with its sync type.
                                if (sumReceivedBytes >= totalBytes)
                                {
                                    stopWorker = true;
                                    needSyncType = true;
                                    readPrefix = true;
                                    sumReceivedBytes = 0;
                                    // Dispatch runs on this receiving thread, so a slow handler
                                    // delays reading the next packet.
                                    handleResult(syncType, writeDataStream.toByteArray());
                                }
                                continue;
                            }
                        } else
                        {
                            Log.d(TAG, "mInStream == null");
                        }

                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        Log.e(TAG, "disconnected" + e);
                        break;
                    }
                    // Reached only by the end-of-session packet or a missing stream; every normal
                    // header or body step continues past it.
                    break;
                }
            }

            /**
             * Sizes the collector to the announced payload length so it usually needs no growth
             * while the body is read.
             */
            private void recreateWriteDataStream(int totalBytes)
            {
                writeDataStream = new ByteArrayOutputStream(totalBytes);
            }
        }
    }

    /**
     * Posts msg to the UI handler under the bundle key "msg", prefixed "me: " for local and "them:
     * " otherwise; synchronized so concurrent callers post one at a time.
     */
    public synchronized void updateMessages(String msg, boolean local)
    {
        Log.e(TAG, "Updating message: " + msg);

        if (local)
        {
            msg = "me: " + msg;
        }
        else
        {
            msg = "them: " + msg;
        }

        Bundle messageBundle = new Bundle();
        messageBundle.putString("msg", msg);

        // A plain new Message has what equal to 0, which is how the handler tells these text
        // updates apart from the SET_PORT and REGISTER_WIFI_SERVICE codes.
        Message message = new Message();
        message.setData(messageBundle);
        mUpdateHandler.sendMessage(message);
    }

    /**
     * Stores a detail received as new. On the main device it first gets this device's next id and
     * the stored counter advances; then the UI is told of success and asked to register the Wi-Fi
     * service.
     */
    public synchronized void handleDetail(Detail detail)
    {
        Log.e(TAG, "handleDetail... ");
        Log.d(TAG, "nextDetailIdForSync =" + nextDetailIdForSync);
        // Zero means no id was computed, as on a non-main device, so the sender's _id is kept.
        if (nextDetailIdForSync != 0)
        {
            detail._id = String.valueOf(nextDetailIdForSync);
        }
        // Example: if the stored last id is 41, nextDetailIdForSync is 42, the detail becomes
        // "42", 42 is saved, and the call below moves the next id to 43. A non-numeric _id makes
        // Integer.valueOf throw NumberFormatException.
        SharedPreferenceHelper.setLastDetailIdForSync(context, Integer.valueOf(detail._id));
        setNextDetailIdForSync();

        // The insert happens after the counter is saved, so a failing insert still leaves that id
        // consumed.
        DetailsDataSource.getInstance().insertDetailSync(detail, 0);

        Bundle messageBundle = new Bundle();
        messageBundle.putString("msg", "Sync Success");
        Message message = new Message();
        message.setData(messageBundle);
        mUpdateHandler.sendMessage(message);
        mUpdateHandler.sendEmptyMessage(ConstantsValues.REGISTER_WIFI_SERVICE);
    }

    /**
     * Applies an edited detail from the peer: it inserts when no local copy exists, otherwise
     * merges flags and updates. Any exception, including one from the lookup, is logged and
     * returns before the success messages are posted.
     */
    public synchronized void updateDetail(Detail detail)
    {
        Log.e(TAG, "updateDetail... ");
        try
        {
            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            Detail dtl = detailsDataSource.getDetailById(detail._id);
            // A lookup result with a null _id counts as "not stored here", so the edit is saved as
            // a new record.
            if (dtl._id == null)
            {
                detailsDataSource.insertDetailSync(detail, 0);
            }
            else
            {
                boolean doDetailSync = false;
                // Payment is sticky: if either copy has fullPayment 1 the result is 1. Example:
                // local 1, incoming 0 sets doDetailSync, because the peer lacks this state; local
                // 0, incoming 1 just keeps 1 with no flag.
                if (detail.fullPayment == 1 || dtl.fullPayment == 1)
                {
                    if (dtl.fullPayment == 1 && detail.fullPayment != dtl.fullPayment)
                    {
                        doDetailSync = true;
                    }
                    detail.fullPayment = 1;
                }

                // Same sticky merge for isSended: a 1 on either side wins, and only a local 1
                // against an incoming 0 sets doDetailSync.
                if (detail.isSended == 1 || dtl.isSended == 1)
                {
                    if (dtl.isSended == 1 && detail.isSended != dtl.isSended)
                    {
                        doDetailSync = true;
                    }
                    detail.isSended = 1;
                }

                // When the local copy was ahead of the peer, sync is marked possible again and the
                // detail's own id is copied into its videos field before updating.
                if (doDetailSync)
                {
                    ADTD_Application.haveSyncPossibility = true;
                    detail.videos = detail._id;
                }
                // Runs only for an existing detail; the insert branch above skips this helper.
                UpdateDetailHelper.updateDetail(detail, false);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "updateDetail Error" + ex);
            return;
        }
        Bundle messageBundle = new Bundle();
        messageBundle.putString("msg", "Sinc Success");
        Message message = new Message();
        message.setData(messageBundle);
        mUpdateHandler.sendMessage(message);
        mUpdateHandler.sendEmptyMessage(ConstantsValues.REGISTER_WIFI_SERVICE);
    }

    /**
     * Synchronized so the accept thread and the sending thread cannot swap the socket at the same
     * time; a previous socket that reports connected is closed before being replaced, and a null
     * argument is stored as given.
     */
    private synchronized void setSocket(Socket socket)
    {
        Log.d(TAG, "setSocket being called.");
        if (socket == null)
        {
            Log.d(TAG, "Setting a null socket.");
        }
        if (mSocket != null)
        {
            if (mSocket.isConnected())
            {
                try
                {
                    mSocket.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        mSocket = socket;
    }

    /**
     * Not synchronized, so a reader may see the socket from just before a concurrent setSocket.
     */
    private Socket getSocket()
    {
        return mSocket;
    }

    /**
     * Computes the id that handleDetail assigns to the next incoming detail; on a non-main device
     * nextDetailIdForSync is left unchanged.
     */
    private void setNextDetailIdForSync()
    {
        if(isMainDevice)
            {
            int lastDetailIdForSync = SharedPreferenceHelper.getLastDetailIdForSync(context);
            boolean isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(context);
                Log.d(TAG, "lastDetailIdForSync =" + lastDetailIdForSync);
                // Falls back to the database's last detail id when no sync id has been saved yet
                // or nearby sync is off. Example: saved value 0 and database last id "17" give a
                // next id of 18; a non-numeric database id throws NumberFormatException.
                if (lastDetailIdForSync == 0 || !isWiFiSyncEnabled)
            {
                    lastDetailIdForSync = Integer.valueOf(DetailsDataSource.getInstance().getLastDetailId());
                    Log.d(TAG, "lastDetailIdForSync =" + lastDetailIdForSync);
                }
            // Example: a saved last id of 41 with nearby sync enabled gives 42.
            nextDetailIdForSync = lastDetailIdForSync + 1;
            Log.d(TAG, "nextDetailIdForSync =" + nextDetailIdForSync);
        }
    }
}
