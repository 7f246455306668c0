/*
 * Applies incoming nearby-sync data to the local data sources and builds some outgoing payloads.
 * Each entity handler switches on a sync-type constant: one value saves the entity, the paired
 * delete value removes it, and any other value throws IllegalStateException. Image and record
 * payloads are parsed as a four-byte name length, then the name, then the body. Image names
 * containing a .. segment are dropped, and records are written under external storage only when
 * their canonical path stays inside it. Static helpers add and remove NeedSyncElement rows, and
 * createDetail saves the new detail's id as the last id for sync.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Holds no state of its own: the methods reach the data sources through their getInstance
 * accessors, so any instance behaves the same.
 */
public class SyncHelper {

    public static final String TAG = "SyncHelper";

    public SyncHelper(){
    }

    /**
     * The steps run in order: the doctor's and technician's ratings go up by one, the row is
     * inserted with the given needSync flag, and only then is its id saved as the last id for
     * sync. detail._id must parse as an integer; otherwise Integer.valueOf throws
     * NumberFormatException after the insert has already happened.
     */
    public void createDetail(Context context, Detail detail, int needSync) {
        // создать заказ
        DoctorsDataSource.getInstance().setPlus1Rating(detail.doctor, false);
        TechniciansDataSource.getInstance().setPlus1Rating(detail.technician, false);
        DetailsDataSource.getInstance().insertDetailSync(detail, needSync);
        Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!SetLastDetailIdForSync ="+detail._id);
        SharedPreferenceHelper.setLastDetailIdForSync(context, Integer.valueOf(detail._id));
    }

    public static void updateDetail(Detail detail, boolean needUpdateCache){
        DetailsDataSource.getInstance().updateDetail(detail, needUpdateCache);
    }

    /**
     * Writes the peer-supplied id into the detail held by syncElement before parceling, so that
     * object is changed in place. For "42", _id becomes "42" and combinedDetailId becomes 42. A
     * non-numeric string throws NumberFormatException before any bytes are produced.
     */
    public byte[] getCreateDetailMessageBytes(SyncElement syncElement, String receivedDetailId) {
        Log.d(TAG,"getMessageBytes");
        Detail detail = syncElement.detail;
        detail._id = receivedDetailId;
        detail.combinedDetailId = Integer.valueOf(receivedDetailId);
        Log.d(TAG, "Client sent detail: " + detail);
        return ParcelableUtil.toByteArray(syncElement);
    }

    public byte[] getCreateCadCamMessageBytes(CAD_CAM cad_cam) {
        return ParcelableUtil.toByteArray(cad_cam);
    }

    public void deleteTempDetail(String id) {
        TempDetailsForConfirmingDataSource.getInstance().deleteDetail(id);
    }

    /**
     * Builds the row with -1 as its id and the current time in milliseconds as its timestamp. It
     * returns whatever createNeedSyncElement hands back, not the object built here.
     */
    public static NeedSyncElement addNeedSyncElement(int type, int mode, int need_id, String message) {
        NeedSyncElement needSyncElement = new NeedSyncElement(-1 , type, mode, need_id, message, System.currentTimeMillis());
        return NeedSyncElsDataSource.getInstance().createNeedSyncElement(needSyncElement);
    }

    public static void deleteNeedSyncElement(final String needSyncElementId) {
        Log.e(TAG,"DELETE NEED_SYNC_ELEMENT");
        NeedSyncElsDataSource.getInstance().deleteNeedSyncElementById(needSyncElementId);
    }

    /**
     * Insert and delete are the only accepted types, and any other value throws
     * IllegalStateException. The same shape repeats in each entity handler down to
     * handlePriceForTechnician.
     */
    public void handleCadCam(CAD_CAM cad_cam, int syncType) {
        CAD_CAMsDataSource dataSource = CAD_CAMsDataSource.getInstance();
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_CAD_CAM:
                dataSource.insert(cad_cam);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                dataSource.deleteCAD_CAM(cad_cam);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public void handleCast(Cast cast, int syncType) {
        CastsDataSource dataSource = CastsDataSource.getInstance();
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_CAST:
                dataSource.insert(cast);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                dataSource.deleteCast(cast);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public void handleDoctor(Doctor doctor, int syncType) {
        DoctorsDataSource dataSource = DoctorsDataSource.getInstance();
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_DOCTOR:
                // Doctors, prosthesis elements, rise elements, technicians and prices are saved
                // with replace, while CAD/CAM, cast, prosthesis-type and technician-price entries
                // use insert.
                dataSource.replace(doctor);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                dataSource.deleteDoctor(doctor);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public void handleElementProsthesis(ElementProsthesis elementProsthesis, int syncType) {
        ElementsProsthesisDataSource dataSource = ElementsProsthesisDataSource.getInstance();
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
                dataSource.replace(elementProsthesis);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                dataSource.deleteElementProsthesis(elementProsthesis);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public void handleRiseElement(RiseElement riseElement, int syncType) {
        RiseElementsDataSource dataSource = RiseElementsDataSource.getInstance();
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
                dataSource.replace(riseElement);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                dataSource.deleteRiseElement(riseElement);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public void handleTechnician(Technician technician, int syncType) {
        TechniciansDataSource dataSource = TechniciansDataSource.getInstance();
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_TECHNICIAN:
                dataSource.replace(technician);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                dataSource.deleteTechnician(technician);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public void handleTypeProsthesis(TypeProsthesis typeProsthesis, int syncType) {
        TypesProsthesisDataSource dataSource = TypesProsthesisDataSource.getInstance();
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
                dataSource.insert(typeProsthesis);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                dataSource.deleteTypeProsthesis(typeProsthesis);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public void handlePrice(Price price, int syncType) {
        PricesDataSource dataSource = PricesDataSource.getInstance();
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_PRICE:
                dataSource.replace(price);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                dataSource.deletePrice(price);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public void handlePriceForTechnician(PriceForTechnician price, int syncType) {
        PricesForTechniciansDataSource dataSource = PricesForTechniciansDataSource.getInstance();
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
                dataSource.insert(price);
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                dataSource.deletePrice(price);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Payload layout is four bytes decoded by Util.byteArrayToInt as the name length, then that
     * many name bytes, then the image to the end. If the length decodes to 8, the name is bytes 4
     * to 11 and the image starts at byte 12. A negative length, or one reaching past the end,
     * makes copyOfRange throw before anything is written.
     */
    public void handleImage(byte[] bytes) {
        Log.d(TAG, "handleImage(byte[] receivedArray)");
        byte[] imageNameLengthArray = Arrays.copyOfRange(bytes, 0, 4);
        int imageNameLength = Util.byteArrayToInt(imageNameLengthArray);
        byte[] imageNameArray = Arrays.copyOfRange(bytes, 4, imageNameLength + 4);
        String imageName = Util.byteArrayToString(imageNameArray);
        Log.d(TAG, "handleImage(byte[] imageName ="+imageName);
        // The name is checked before the image bytes are copied. A null name, or one with a ..
        // segment between / or \ separators, is logged and dropped, and nothing is written.
        if (hasParentReference(imageName)) {
            Log.w(TAG, "handleImage: rejected image name " + imageName);
            return;
        }
        byte[] imageArray = Arrays.copyOfRange(bytes, imageNameLength + 4, bytes.length);
        Util.writeBitmap(imageArray, imageName);
    }

    /**
     * Uses the same length-prefixed layout as handleImage but has no .. check of its own. Path
     * containment is enforced inside writeRecord instead, and its boolean result is ignored here.
     */
    public void handleRecord(byte[] bytes) {
        Log.d(TAG, "handleRecord(byte[] receivedArray)");
        byte[] recordNameLengthArray = Arrays.copyOfRange(bytes, 0, 4);
        int recordNameLength = Util.byteArrayToInt(recordNameLengthArray);
        byte[] recordNameArray = Arrays.copyOfRange(bytes, 4, recordNameLength + 4);
        String recordName = Util.byteArrayToString(recordNameArray);
        byte[] recordArray = Arrays.copyOfRange(bytes, recordNameLength + 4, bytes.length);
        writeRecord(recordArray, recordName);
    }

    /**
     * Returns true only when the bytes were written and flushed and the stream was closed. A
     * rejected path or any IOException, including one from canonicalization or close, gives false.
     */
    public static boolean writeRecord(byte[] bytes, String pathName) {
        boolean res = false;
        Log.d(TAG, "");
        try{
            File baseDir = Environment.getExternalStorageDirectory();
            File videofile = new File(baseDir, pathName);
            // Canonical paths resolve .. and symbolic links, so a name like a/../../x that climbs
            // above the storage root is refused before any directory is created.
            if (!isInsideDir(baseDir, videofile)) {
                Log.w(TAG, "writeRecord: rejected path " + pathName);
                return false;
            }

            // A pathName with no separator gives index -1, and the file then goes directly into
            // the storage root.
            int index = pathName.lastIndexOf(File.separator);
            String dirPath = index < 0 ? "" : pathName.substring(0,index);
            File dir = new File(Environment.getExternalStorageDirectory(), dirPath);
            // mkdir creates only the last directory level, and its result is ignored. If an
            // intermediate folder is missing, the FileOutputStream below throws
            // FileNotFoundException, which the catch turns into false.
            dir.mkdir();

            // An existing file is removed first so the new bytes fully replace it, and the File is
            // rebuilt from the same root and pathName.
            if (videofile.exists()){
                videofile.delete();
                videofile = new File(Environment.getExternalStorageDirectory(), pathName);
            }

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(videofile));
            // written stays false if write or flush throws. The inner finally then deletes the
            // partial file after close, even when close itself fails, and the exception still
            // reaches the IOException catch.
            boolean written = false;
            try {
                bos.write(bytes);
                bos.flush();
                written = true;
            } finally {
                try {
                    bos.close();
                } finally {
                    if (!written) {
                        videofile.delete();
                    }
                }
            }
            res = true;
        }
        catch(IOException e){
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Adds a trailing separator to the canonical base so that a sibling such as /base2/x is not
     * taken as inside /base. A path equal to the base itself also returns false. getCanonicalPath
     * may throw IOException, which writeRecord catches.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Splits on both / and \ and flags only segments that are exactly "..", so "a/../b" and
     * "a\..\b" return true while "a..b" and "..." return false. A null name also returns true, so
     * the caller rejects it.
     */
    private static boolean hasParentReference(String name) {
        if (name == null) {
            return true;
        }
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }
}
