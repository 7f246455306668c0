/*
 * Collects static helpers used across the app: string and int conversions, packing files into
 * name-prefixed byte frames, Wi-Fi and fingerprint checks, image resizing and writing under
 * external storage, and moving a temporary order's files to its final id. The framing methods
 * share one layout: a 4-byte big-endian name length from intToByteArray, then the UTF-8 name, then
 * file bytes from readBitmap or readRecord. readBitmap and readRecord resolve paths under external
 * storage. writeBitmap checks that its target stays inside external storage before writing, then
 * passes the file through decodeFile.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class Util {
    public final static String TAG = "util";

    /**
     * Only the exact lowercase string "true" gives true; "True" or "1" give false, and a null
     * value throws NullPointerException.
     */
    public static boolean getBooleanFromString(String value) {
        return value.equals("true");
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Only 1 maps to true; any other value, including 2 or -1, gives false.
     */
    public static boolean intToBoolean(int value) {
        return value == 1;
    }

    /**
     * Big-endian, with the most significant byte first, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToByteArray(int data){
        return new byte[] {
                (byte)(data >>> 24),
                (byte)(data >>> 16),
                (byte)(data >>> 8),
                (byte)data
        };
    }

    /**
     * Inverse of intToByteArray. It needs at least four bytes and ignores any after the fourth.
     * The lower three bytes are masked with 0xFF because a byte is sign-extended when widened, so
     * 0x80 would otherwise fill the upper bits with ones. b[0] needs no mask because its extension
     * bits are shifted out.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[0] << 24
                | (b[1] & 0xFF) << 16
                | (b[2] & 0xFF) << 8
                | (b[3] & 0xFF);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch only guards the checked
     * exception; if it ran, the result would stay an empty string.
     */
    public static String byteArrayToString(byte[] bytes){
        String str = "";

        try {
            str = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }

    public static byte[] stringToByteArray(String str){
        byte[] dataArray;

        try {
            dataArray = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On failure callers get an empty array, so a frame built from it carries name length
            // 0.
            dataArray = new byte[0];
        }

        return dataArray;
    }

    /**
     * Frame layout: a 4-byte name length, the UTF-8 bytes of path itself as the name, then the
     * image re-encoded as JPEG. Example: path "/a.jpg" is 6 bytes, so the frame starts 00 00 00
     * 06. Any IOException, including an image that cannot be decoded, yields an empty array
     * instead of a partial frame.
     */
    public static byte[] getBytesFromBitmap(String path){
        Log.d(TAG, "getBytesFromBitmap path =" + path);
        byte[] fileNameArray = stringToByteArray(path);
        int fileNameLength = fileNameArray.length;
        byte[] imageNameLengthArray = intToByteArray(fileNameLength);

        byte[] sendBuf;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byteArrayOutputStream.write(imageNameLengthArray);
            byteArrayOutputStream.write(fileNameArray);
            byteArrayOutputStream.write(readBitmap(path));

            sendBuf = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            sendBuf = new byte[0];
        }

        return sendBuf;
    }

    /**
     * Same frame as the one-argument overload, but the name field carries imgName while the image
     * is still read from path.
     */
    public static byte[] getBytesFromBitmap(String path, String imgName) {
        byte[] fileNameArray = stringToByteArray(imgName);
        int fileNameLength = fileNameArray.length;
        byte[] imageNameLengthArray = intToByteArray(fileNameLength);

        byte[] sendBuf;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byteArrayOutputStream.write(imageNameLengthArray);
            byteArrayOutputStream.write(fileNameArray);
            byteArrayOutputStream.write(readBitmap(path));

            sendBuf = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            sendBuf = new byte[0];
        }

        return sendBuf;
    }

    /**
     * Same frame, but the payload is the file's raw bytes from readRecord instead of a re-encoded
     * image.
     */
    public static byte[] getBytesFromRecord(String path){
        byte[] fileNameArray = stringToByteArray(path);
        int fileNameLength = fileNameArray.length;
        byte[] imageNameLengthArray = intToByteArray(fileNameLength);

        byte[] sendBuf;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byteArrayOutputStream.write(imageNameLengthArray);
            byteArrayOutputStream.write(fileNameArray);
            byteArrayOutputStream.write(readRecord(path));

            sendBuf = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            sendBuf = new byte[0];
        }

        return sendBuf;
    }

    /**
     * Returns true only when the nearby-sync preference is on, there is an active network, Wi-Fi
     * is enabled and the active network is of Wi-Fi type. The preference is checked first, so the
     * system services are not queried when it is off.
     */
    public static boolean hasWiFiConnection(Context context){
        boolean wifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(context);

        if(wifiSyncEnabled) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            if (activeNetwork != null && (WifiManager.WIFI_STATE_ENABLED == wifi.getWifiState()) && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(TAG, "Wifi is now enabled");
                return true;
            } else {
                Log.e(TAG, "activeNetwork == null");
                return false;
            }
        }else{
            Log.e(TAG, "wifiSyncEnabled = false");
            return false;
        }
    }

    /**
     * Resizes the image at oldPath to fit within DESIREDWIDTH by DESIREDHEIGHT, writes it as JPEG
     * at quality 75 to newPath and returns newPath's absolute path. Once that path is resolved it
     * is returned even if writing then fails. Only an exception before that point, such as a null
     * decode result reaching getWidth, makes the method return oldPath.
     */
    public static String decodeFile(String oldPath, int DESIREDWIDTH, int DESIREDHEIGHT, String newPath) {
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;

        Log.d(TAG, "Util decodeFile");

        try {
            Bitmap unscaledBitmap;

            Log.d(TAG, "ScalingUtilities.decodeFile");

            unscaledBitmap = ScalingUtilities.decodeFile(oldPath, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            if(unscaledBitmap == null)
                Log.e(TAG, "unscaledBitmap == null");

            // Scales only when either side exceeds the target; a smaller image is written at its
            // decoded size and is not enlarged.
            if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
                Log.d(TAG, "!(unscaledBitmap.getWidth() <= DESIREDWIDTH");

                // Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
            } else {
                Log.d(TAG, "ELSE !(unscaledBitmap.getWidth() <= DESIREDWIDTH");
                scaledBitmap = unscaledBitmap;
            }

            // Store to new file

            File f = new File(newPath);
            Log.d(TAG, "oldPath="+oldPath);
            Log.d(TAG, "newPath="+newPath);
            strMyImagePath = f.getAbsolutePath();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);

                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);

                fos.flush();
            } catch (FileNotFoundException e) {
                Log.e(TAG,"FileNotFoundException"+e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG,"Exception"+e);
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Frees the pixel memory after writing. When no scaling happened, this is the decoded
            // bitmap itself.
            scaledBitmap.recycle();
        } catch (Exception e) {
            Log.e(TAG,"Exception"+e);
            e.printStackTrace();
        }

        if (strMyImagePath == null) {
            return  oldPath;
        }

        return strMyImagePath;

    }

    /**
     * path is appended to the storage root as a string, so it must start with a separator.
     * Whatever the source format, the file is decoded as ARGB_8888 and the result is JPEG at
     * quality 75.
     */
    public static byte[] readBitmap(String path) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + path;

        Bitmap bitmap = BitmapFactory.decodeFile(FILE_PATH, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + FILE_PATH);
        }

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, blob);

        return blob.toByteArray();
    }

    /**
     * Unlike readBitmap, File(parent, child) inserts the separator itself, and the bytes are
     * returned unchanged.
     */
    public static byte[] readRecord(String path) throws IOException {
        return readFile(new File(Environment.getExternalStorageDirectory(), path));
    }

    public static byte[] readFile(File file) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        try {
            long longlength = randomAccessFile.length();
            // A byte array is indexed by int, so a file of 2^31 bytes or more does not survive the
            // cast and is rejected.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            // readFully throws EOFException if the file turns out shorter than its reported
            // length. The finally block closes the file on every path.
            randomAccessFile.readFully(data);
            return data;
        } finally {
            randomAccessFile.close();
        }
    }

    /**
     * Writes content verbatim to path under external storage and returns whether that succeeded.
     * path must contain a separator; without one, substring(0, -1) throws
     * StringIndexOutOfBoundsException, which the IOException catch does not handle.
     */
    public static boolean writeBitmap(byte[] content, String path) {
        Log.d(TAG, "writeBitmap path =" + path);

        try {
            // tmp.png sits in the same directory as the target and keeps path's leading separator,
            // so it can be appended to the storage root below.
            String tmpPath = path.substring(0, path.lastIndexOf(File.separator) + 1) + "tmp.png";
            String dirPath = path.substring(0, path.lastIndexOf(File.separator));

            File file = new File(Environment.getExternalStorageDirectory(), path);

            // Canonical paths resolve ".." and symbolic links, so a path such as "../x" that
            // leaves the storage root is refused before anything is written.
            if (!isInsideDirectory(Environment.getExternalStorageDirectory(), file)) {
                Log.e(TAG, "writeBitmap path outside storage directory");
                return false;
            }

            File dir = new File(Environment.getExternalStorageDirectory(), dirPath);
            // mkdir creates only the last level and its result is ignored. If the parent is
            // missing, FileOutputStream fails and the method returns false.
            dir.mkdir();

            BufferedOutputStream bos;

            bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bos.write(content);
                bos.flush();
            } finally {
                bos.close();
            }

            // The resized copy goes to tmp.png, not over the file, and is deleted right after, so
            // path keeps the bytes as received.
            Util.decodeFile(file.getAbsolutePath(), 500, 500, Environment.getExternalStorageDirectory().getAbsolutePath() + tmpPath);

            File tmpFile = new File(Environment.getExternalStorageDirectory(), tmpPath);
            tmpFile.delete();

            return true;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }
    }

    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator stops a sibling whose name is the root's name plus a suffix from
        // matching by prefix.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Moves a temporary order's image and record directories to the directories for newId.
     */
    public static void copyTempOrderFiles(String tempDetailId, String newId){
        File fromImg = new File(FileManager.FILES_DIRECTORY("temp_orders" + File.separator + "order" + tempDetailId));
        File toImg = new File(FileManager.FILES_DIRECTORY("order" + newId));

        File fromRecord = new File(FileManager.FILES_DIRECTORY("temp_orders_records" + File.separator + "order_record" + tempDetailId));
        File toRecord = new File(FileManager.FILES_DIRECTORY("order_record" + newId));

        CopyFilesHelper cfh = new CopyFilesHelper();
        try {
            cfh.copyDirectory(fromImg, toImg);
            cfh.copyDirectory(fromRecord, toRecord);

            // Sources are deleted only after both copies succeed. An IOException from either copy
            // skips deletion, so the temporary files stay in place.
            CopyFilesHelper.deleteRecursive(fromImg);
            CopyFilesHelper.deleteRecursive(fromRecord);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false below API 23, where FingerprintManager does not exist. Otherwise it returns
     * true only when a sensor is present and at least one fingerprint is enrolled.
     */
    public static boolean canUseFingerPrint(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                Log.e(TAG, "Hardware NOT Detected");
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Log.e(TAG, "Does not have Enrolled Fingerprints");
                return false;
            } else {
                Log.e(TAG, "Everything is ready for fingerprint authentication");
                return true;
            }
        }

        return false;
    }
}
