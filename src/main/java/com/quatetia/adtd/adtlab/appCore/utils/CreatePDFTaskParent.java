/*
 * Builds PDF files from dental work orders on a background thread, one file per doctor, then
 * reports back to the calling activity. doInBackground sorts any given ids, loads the orders if
 * only ids were passed, and groups them by doctor. For each order it calls setDetails to fill
 * shared per-order fields (names, colour, tooth maps), and createPdf then reads those fields to
 * lay out the order's page. The written flag carries any write failure to onPostExecute, which
 * hides the progress bar and then shows an error, offers the PDF folder or finishes the activity,
 * before notifying the optional listener. The order of calls matters: setDetails, through
 * getTeeth, must run before createPdf, and the fonts must be loaded before any addParagraph.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.DottedLineSeparator;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePDFTaskParent extends AsyncTask<Void,Void,Void>{
    /**
     * Optional; when set, it is notified at the end of onPostExecute whatever the outcome was.
     */
    protected OnPDFGeneratedListener listener;

    private static final String TAG = "CreatePDFTask";
    /**
     * Held weakly so a task that outlives its activity does not keep it alive; onPostExecute
     * checks for null before each use.
     */
    private WeakReference<ADTD_Activity> activityRef = null;
    /**
     * setDetails overwrites these per-order text fields (doctorName is set once per doctor) and
     * createPdf reads them, so they only hold values for the order currently being written.
     */
    private String doctorName = "";
    private String technician = "";
    private String patient = "";
    private String color = "";
    private String cast = "";
    private String cadCam = "";
    /**
     * Maps a doctor id to that doctor's orders, kept in input order; groupByDoctors fills it once
     * per run.
     */
    private HashMap<String,ArrayList<Detail>> mapDetails = new HashMap<>();
    /**
     * Maps a legend label ("type name - formatted count") to the type's colour int; getTeeth
     * rebuilds it for each order.
     */
    private HashMap<String,Integer> typeProsthesisListWithCount;
    /**
     * Maps a tooth number, as text, to that tooth's colour string; getTeeth rebuilds it and
     * addTeethTable reads it.
     */
    private HashMap<String,String> typeProsthesisColorList;
    private Font defaultFont;
    private Font boldFont;


    private Detail[] details;
    private String[] detailIds;
    /**
     * Starts true and is only ever set to false, so one failed doctor file marks the whole run as
     * failed.
     */
    private boolean written = true;

    /**
     * Either details or detailIds may be null, but not both, because getDetails reads detailIds
     * when details is null. When both are given, the details are used as they are and the ids only
     * name the files.
     */
    CreatePDFTaskParent(ADTD_Activity activity,Detail[] details,String[] detailIds){
        Log.e(TAG, "CreatePDFTaskParent");
        this.activityRef = new WeakReference<ADTD_Activity>(activity);
        this.details = details;
        this.detailIds = detailIds;
    }



    CreatePDFTaskParent(ADTD_Activity activity, Detail[] details, String[] detailIds, OnPDFGeneratedListener arg){
        this(activity,details,detailIds);
        this.listener = arg;
    }

    /**
     * Fonts are reloaded for each doctor. If loading fails the error is only printed, and the
     * fonts keep their previous values.
     */
    @Override
    protected Void doInBackground(Void... param) {
        // Sorting first makes the first and last ids the smallest and largest, which is what
        // generateFileNameFromIds puts in the name.
        if(detailIds!=null){
            sortDetailIdsArray();
        }

        if(details==null) details = getDetails();
        groupByDoctors();

        for (String doctorId : mapDetails.keySet()){
            doctorName = getDoctor(doctorId);


            try{
                BaseFont baseDefaultFont = BaseFont.createFont("assets/fonts/Alegreya-Regular.ttf", BaseFont.IDENTITY_H, true);
                defaultFont = new Font(baseDefaultFont, 14);

                BaseFont baseBoldFont = BaseFont.createFont("assets/fonts/Alegreya-Bold.ttf", BaseFont.IDENTITY_H, true);
                boldFont = new Font(baseBoldFont, 14);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (DocumentException de){
                de.printStackTrace();
            }


            String fileName;
            // With ids, every doctor's file gets the same name, built from the whole id list. The
            // files stay apart because each one goes into a folder named after its doctor.
            if(detailIds!=null) {
                fileName = generateFileNameFromIds(detailIds);
            }
            else {
                fileName = generateFileNameFromDetails(mapDetails.get(doctorId));
            }

            File file = new File(FilePaths.PDF_DIRECTORY+File.separator+doctorName.trim()+File.separator+fileName);
            // Creates the doctor's folder, and any missing parents, on first use.
            file.getParentFile().mkdirs();

            Document document = new Document();

            try {
                // The writer is attached before open so that it receives everything added to the
                // document.
                setPDFWriter(document,file);

                document.open();

                boolean needNewPage = false;

                for (Detail detail:mapDetails.get(doctorId)){
                    // Every order after the first starts on a new page, so each order begins at
                    // the top of its own page.
                    if(needNewPage) document.newPage();
                    needNewPage = true;

                    // Must run before createPdf, which reads the fields this call fills.
                    setDetails(detail);

                    createPdf(document,detail);
                }
                document.close();


            } catch (IOException ioe) {
                written = false;
                ioe.printStackTrace();
            } catch (DocumentException de){
                written = false;
                de.printStackTrace();
            } finally {
                // After an exception the document may still be open. Closing it here flushes what
                // it can, and a runtime error from close is only printed, so the loop goes on to
                // the next doctor.
                try {
                    if(document.isOpen()) document.close();
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // By now the activity may have been destroyed, so the weak reference can return null.
        ADTD_Activity activity = activityRef.get();
        if(activity!=null && activity.progressBar!=null){
            if(activity.progressBar.isShown()) activity.progressBar.setVisibility(View.INVISIBLE);
        }
        // A failed write shows the export error. Otherwise, without ids the user is offered the PDF
        // folder, and only while the activity is not finishing. With ids the calling screen gets
        // RESULT_OK and closes.
        if(!written){
            if(activity!=null) Toast.makeText(activity, R.string.export_error, Toast.LENGTH_LONG).show();
        } else if(detailIds == null){
            if( !(activity==null) && !(activity.isFinishing())) activity.showDialogGoToPDFFolder();
        } else if(activity!=null) {
            Intent intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        // The listener is called after the activity handling in every branch, including after
        // finish.
        Log.e(TAG, "LISTENER == null is "+(listener==null)+"EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEee");
        if(listener!=null) listener.onPDFGenerated();
    }

    /**
     * Protected so a subclass can attach the writer differently; the default writes straight to
     * the file's absolute path.
     */
    protected void setPDFWriter(Document document,File file) throws FileNotFoundException,DocumentException{
        PdfWriter.getInstance(document, new FileOutputStream(file.getAbsolutePath()));
    }

    /**
     * Loads each order by id, keeping the order of detailIds. Each result is stored as returned,
     * with no null check here.
     */
    private Detail[] getDetails(){
        DetailsDataSource dataSource = DetailsDataSource.getInstance();

        Detail[] detailsTemp = new Detail[detailIds.length];

        for (int i =0; i < detailIds.length; i++){
            detailsTemp[i] = dataSource.getDetailById(detailIds[i]);
        }

        return detailsTemp;
    }

    /**
     * Keeps each doctor's orders in input order. HashMap iteration gives no fixed order across
     * doctors, so the order in which doctor files are written is not fixed.
     */
    private void groupByDoctors(){
        for (Detail detail:details){
            if(mapDetails.containsKey(detail.doctor)){
                mapDetails.get(detail.doctor).add(detail);
            } else {
                ArrayList<Detail> newList = new ArrayList<>();
                newList.add(detail);

                mapDetails.put(detail.doctor,newList);
            }
        }
    }

    private void setDetails(Detail detail){
        technician = getTechnician(detail);

        patient = getPatient(detail);

        color = getColor(detail);

        cast = getCast(detail);

        cadCam = getCadCam(detail);

        getTeeth(detail);
    }

    /*
     * Create pdf file
     */
    private void createPdf(Document document,Detail detail) throws IOException,DocumentException {
        // Lays out one order: a title with the logo and the order number in 18-point bold, then
        // the name rows, teeth table and legend, and extra elements. Optional cast and CAD/CAM
        // rows follow, then the dates, optional notes and the final price, with dashed lines
        // between sections.
        BaseFont baseBoldFont = BaseFont.createFont("assets/fonts/Alegreya-Bold.ttf", BaseFont.IDENTITY_H, true);
        Font chapterFont = new Font(baseBoldFont,18);
        Paragraph title = new Paragraph();

        Image image = getLogo();
        // The logo chunk is shifted 2 points down from the text line it sits on.
        Chunk c = new Chunk(image,0,-2);
        title.add(c);

        Chunk c1 = new Chunk(ADTD_Application.getContext().getString(R.string.doctor_detail_details_activity_toolbar_title)+" №"+detail._id,chapterFont);
        title.add(c1);

        title.setSpacingAfter(15);
        document.add(title);

        // text
        addParagraph(document,ADTD_Application.getContext().getString(R.string.details_add_doctor),doctorName);

        addParagraph(document,ADTD_Application.getContext().getString(R.string.technician),technician);

        addParagraph(document,ADTD_Application.getContext().getString(R.string.details_add_patient),patient);

        addParagraph(document,ADTD_Application.getContext().getString(R.string.details_add_color),color);

        addTeethTable(document);
        addTeethText(document);

        addElementProsthesisText(detail, document);
        addRiseElementsText(detail, document);

        // Cast and CAD/CAM rows appear only when getCast or getCadCam found a record. Their labels
        // lose their final character before addParagraph appends its own ": ".
        if(cast!= null && !cast.isEmpty()) {
            String titleCast = ADTD_Application.getContext().getString(R.string.details_cast);
            addParagraph(document, titleCast.substring(0, titleCast.length() - 1), cast);
        }

        if(cadCam!= null && !cadCam.isEmpty()) {
            String titleCadCam = ADTD_Application.getContext().getString(R.string.details_CadCam);
            addParagraph(document, titleCadCam.substring(0, titleCadCam.length() - 1), cadCam);
        }

        addDashedLine(document);

        addDates(detail,document);

        if(detail.detailInformation!=null && !detail.detailInformation.isEmpty()){
            addParagraph(document,ADTD_Application.getContext().getString(R.string.cast_information),detail.detailInformation);
        }

        addDashedLine(document);

        // The short currency is appended to the money format pattern before formatting, so the
        // currency text becomes part of the pattern itself.
        String textDoctorPrise = String.format(ADTD_Application.getResString(R.string.moneyFormat)+ SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()),detail.endPrice);
        addParagraph(document,ADTD_Application.getContext().getString(R.string.cost_of_the_work_performed),textDoctorPrise);
    }

    /**
     * A null or empty value prints as "---", so every label row appears even without data. The row
     * uses boldFont and defaultFont, which must already be loaded.
     */
    private void addParagraph(Document document,String title,String text) throws DocumentException{
        Chunk titleChunk = new Chunk(title+": ",boldFont);
        
        if (text==null || text.isEmpty()) text = "---";
        Chunk textChunk = new Chunk(text,defaultFont);

        Paragraph paragraph = new Paragraph();
        paragraph.add(titleChunk);
        paragraph.add(textChunk);
        paragraph.setSpacingBefore(5);

        document.add(paragraph);

    }

    private void addTeethTable(Document document) throws DocumentException{
        // Lays out the 32 teeth as two rows of 16 cells.
        PdfPTable table= new PdfPTable(16);

        int numberTooth = 18;

        // The number walk runs as follows: cells 0-7 count from 18 down to 11, cell 8 jumps to 21
        // and counts up to 28, cell 16 jumps to 48 and counts down to 41, and cell 24 jumps to 31
        // and counts up to 38. The top row therefore reads 18…11 21…28 and the bottom row 48…41
        // 31…38.
        for(int i=0;i<32;i++){
            PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(numberTooth)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Teeth present in the order are filled with their colour. The stored colour string
            // must parse as an int, which BaseColor reads as packed colour bits.
            if(typeProsthesisColorList.containsKey(String.valueOf(numberTooth))){
                cell.setBackgroundColor(new BaseColor(Integer.valueOf(typeProsthesisColorList.get(String.valueOf(numberTooth)))));
            }
            table.addCell(cell);

            if (i<7){
                numberTooth--;
            } else if (i<15){
                if (i==7) numberTooth=21;
                else numberTooth++;
            } else if (i<23){
                if (i==15) numberTooth=48;
                else numberTooth--;
            } else {
                if (i==23) numberTooth=31;
                else numberTooth++;
            }
        }

        table.setSpacingBefore(17f);
        table.setSpacingAfter(10f);

        document.add(table);
    }

    private void addTeethText(Document document) throws DocumentException,IOException{
        // Iterates in HashMap order, so the legend lines have no fixed order.
        Set<String> set = typeProsthesisListWithCount.keySet();

        for(String key:set) {
            Log.d(TAG, "key ="+key+" value ="+String.valueOf(typeProsthesisListWithCount.get(key)));

            // Splits the label at its last hyphen. For "Crown - 3", the name chunk is "Crown " in
            // the type colour and the count chunk is "- 3" in the plain font.
            int index = key.lastIndexOf("-");
            String typeProsthesisName = key.substring(0,index);
            String count = key.substring(index,key.length());

            BaseFont urName = BaseFont.createFont("assets/fonts/Alegreya-Regular.ttf", BaseFont.IDENTITY_H, true);

            // The map value is the type's colour int, used as the text colour of the name.
            Font coloredFont = new Font(urName,14, Font.BOLD,new BaseColor(typeProsthesisListWithCount.get(key)));
            Chunk typeProsthesis = new Chunk(typeProsthesisName,coloredFont);

            Font defFont = new Font(urName,14);
            Chunk countText = new Chunk(count,defFont);


            Paragraph paragraph = new Paragraph();
            paragraph.add(typeProsthesis);
            paragraph.add(countText);
            paragraph.setSpacingBefore(5);

            document.add(paragraph);
        }
    }

    /**
     * Writes one plain line per element returned by getElementProsthesisText; writes nothing when
     * the list is empty.
     */
    private void addElementProsthesisText(Detail detail,Document document) throws DocumentException{
        ArrayList<String> list = getElementProsthesisText(detail);
        for(String elProsthesis:list){
            document.add(new Paragraph(elProsthesis,defaultFont));
        }
    }

    /**
     * Writes one plain line per rise element; an order without any adds nothing.
     */
    private void addRiseElementsText(Detail detail,Document document) throws DocumentException{
        ArrayList<String> list = getRiseElementsText(detail);
        for(String riseElement:list){
            Paragraph paragraph = new Paragraph(riseElement,defaultFont);

            document.add(paragraph);
        }
    }

    private void addDates(Detail detail, Document document) throws DocumentException{
        String titleFirstDate = ADTD_Application.getContext().getString(R.string.details_firstDateText);
        // Formats with the default locale and time zone. Each date is stored as epoch milliseconds
        // in text and is parsed only when its flag is 1; otherwise the "not installed" text is
        // shown.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");

        String firstDate;
        if(detail.isFirstDate == 1){
            firstDate = dateFormat.format(new Date(Long.parseLong(detail.firstDate)));
        } else {
            firstDate = ADTD_Application.getResString(R.string.details_date_not_installed);
        }

        // As with the cast label, the final character is dropped because addParagraph adds ": ".
        addParagraph(document,titleFirstDate.substring(0,titleFirstDate.length() - 1),firstDate);

        String titleSecondDate = ADTD_Application.getContext().getString(R.string.details_secondDateText);
        String secondDate;
        if(detail.isSecondDate == 1){
            secondDate = dateFormat.format(new Date(Long.parseLong(detail.secondDate)));
        } else {
            secondDate = ADTD_Application.getResString(R.string.details_date_not_installed);
        }

        addParagraph(document,titleSecondDate.substring(0,titleSecondDate.length() - 1),secondDate);

    }

    private void addDashedLine(Document document) throws DocumentException{
        // Dashes are 10 points long with 7-point gaps and a 1-point line; the phase stays at its
        // 2.5 default.
        CustomDashedLineSeparator separator = new CustomDashedLineSeparator();
        separator.setDash(10);
        separator.setGap(7);
        separator.setLineWidth(1);

        Chunk linebreak = new Chunk(separator);
        document.add(linebreak);
    }

    /*
     * Get Doctor Name
     */
    private String getDoctor(String doctorId){
        // The surname always comes first, and name and patronymic are each added only when
        // non-empty, so no double spaces appear. With an empty name, for example, the result is
        // "surname patronymic".
        DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
        Doctor doctor = doctorsDataSource.getDoctorById(doctorId);
        String result = doctor.soname;
        if (!doctor.name.isEmpty()) result = result + " " + doctor.name;
        if (!doctor.patronymic.isEmpty())result = result + " "  + doctor.patronymic;
        return result;
    }

    /*
     * Get Technician Name
     */
    private String getTechnician(Detail detail){
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        Technician technician = techniciansDataSource.getTechnicianById(detail.technician);
        // Unlike getDoctor, the parts are joined even when empty, which can leave extra spaces.
        return technician.soname+" "+technician.name+" "+technician.patronymic;
    }

    /*
     * Get Patient Name
     */
    private String getPatient(Detail detail){
        // Age 0 is left out, and trim removes the trailing space that leaves, so surname and
        // gender with age 0 give "surname gender".
        String s = detail.patientAge==0?"":String.valueOf(detail.patientAge);
        return (detail.patientSoname + " " + detail.patientGander+" " + s ).trim();
    }

    /*
     * Get Cast Name
     */
    private String getCast(Detail detail){
        String s = "";

        Log.e(TAG,"detail.cast ="+detail.cast);

        // An id that is null, empty, "0" or "-1" means no cast. The empty result then makes
        // createPdf skip the row.
        if(detail.cast != null && !detail.cast.isEmpty() && !detail.cast.equals("0") && !detail.cast.equals("-1")) {
            CastsDataSource castsDataSource = CastsDataSource.getInstance();
            Cast cast = castsDataSource.getCastById(detail.cast);

            s = cast.soname + " " + cast.name + " " + cast.patronymic;
        }
        return s;
    }

    /*
     * Get Cad Cam Name
     */
    private String getCadCam(Detail detail){
        String s = "";

        Log.e(TAG,"detail.cadCam ="+detail.cadCam);

        // The same rule applies here: null, empty, "0" or "-1" gives an empty name and no CAD/CAM
        // row.
        if(detail.cadCam != null && !detail.cadCam.isEmpty() && !detail.cadCam.equals("0") && !detail.cadCam.equals("-1")) {
            CAD_CAMsDataSource cad_caMsDataSource = CAD_CAMsDataSource.getInstance();
            CAD_CAM cad_cam = cad_caMsDataSource.getCAD_CAMById(detail.cadCam);

            s = cad_cam.name;
        }
        return s;
    }

    /*
     * Get Color Teeth Name
     */
    private String getColor(Detail detail){
        ColorsDataSource colorsDataSource = ColorsDataSource.getInstance();
        Color color = colorsDataSource.getColorById(detail.colorTeeth);
        return color.color_name;
    }

    /*
     * Get all teeth
     */
    private void getTeeth(Detail detail){
        // Expects JSON of the form
        // {"teeth":[{"typeProsthesis":id,"tooth":number,"tooth_color":colour}, ...]}.
        HashMap<String,Integer> tempTypesProsthesis = new HashMap<>();
        HashMap<String,Integer> tempTeethNumbersUpper = new HashMap<>();
        HashMap<String,Integer> tempTeethNumbersDown = new HashMap<>();
        HashMap<String,String> typeProsthesisList = new HashMap<>();
        // This local map shadows the field of the same name. Here the map is type id to type
        // colour int, while the field maps tooth numbers to tooth colours.
        HashMap<String,Integer> typeProsthesisColorList = new HashMap<>();
        // Both fields get fresh maps, so nothing from the previous order carries over.
        typeProsthesisListWithCount = new HashMap<>();
        this.typeProsthesisColorList = new HashMap<>();


        try {
            JSONObject dataJsonObj = new JSONObject(detail.teeth);
            JSONArray teeth = dataJsonObj.getJSONArray("teeth");

            for (int index = 0; index < teeth.length(); index++) {
                JSONObject tooth = teeth.getJSONObject(index);
                String typeProsthesisIdTemp = tooth.getString("typeProsthesis");
                String teethNumberTemp = tooth.getString("tooth");
                String tooth_color = tooth.getString("tooth_color");

                // If a tooth number appears twice, the later entry's colour replaces the earlier
                // one.
                this.typeProsthesisColorList.put(teethNumberTemp,tooth_color);

                int typeProsthesisTeethCount = 0;

                if(tempTypesProsthesis.containsKey(typeProsthesisIdTemp))
                    typeProsthesisTeethCount = tempTypesProsthesis.get(typeProsthesisIdTemp);

                // Every tooth flags its jaw.
                int teethNumberInt = Integer.parseInt(teethNumberTemp);
                // The upper jaw is 11-28 and the lower jaw 31-48. A number outside both, such as
                // 29, flags neither jaw.
                if (teethNumberInt>=11 && teethNumberInt<=28){
                    tempTeethNumbersUpper.put(typeProsthesisIdTemp,1);
                }
                if (teethNumberInt>=31 && teethNumberInt<=48){
                    tempTeethNumbersDown.put(typeProsthesisIdTemp,1);
                }
                typeProsthesisTeethCount++;

                tempTypesProsthesis.put(typeProsthesisIdTemp,typeProsthesisTeethCount);

                // Recount teeth per prosthesis type (removable types count once per jaw)
                for (String key :tempTypesProsthesis.keySet()){
                    // The recount writes back into tempTypesProsthesis, and the next tooth
                    // increments from that value. For a removable type with teeth 11, 12 and 36,
                    // the count goes 1, then 2 recounted to 1, then 2 recounted to 2 (both jaws).
                    // A non-removable type simply grows by one per tooth.
                    TempCalculationTeeth tempCalculation = new TempCalculationTeeth();
                    tempCalculation.idTypeProsthesis = key;
                    tempCalculation.count = tempTypesProsthesis.get(key);
                    if(tempTeethNumbersUpper.containsKey(key)) tempCalculation.upper_removable = tempTeethNumbersUpper.get(key);
                    if(tempTeethNumbersDown.containsKey(key)) tempCalculation.down_removable = tempTeethNumbersDown.get(key);

                    int countT = tempCalculation.start();

                    tempTypesProsthesis.put(key,countT);
                }

                // Each type's name and colour are looked up once per order, then reused from these
                // maps.
                if(!typeProsthesisList.containsKey(typeProsthesisIdTemp)){
                    TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
                    TypeProsthesis tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(typeProsthesisIdTemp);

                    typeProsthesisList.put(typeProsthesisIdTemp,tempTypeProsthesis.name);
                    typeProsthesisColorList.put(typeProsthesisIdTemp,tempTypeProsthesis.colorTypeProsthesis);
                }

            }

        } catch (JSONException e) {
            // A malformed entry stops parsing at that point; teeth read before it still appear in
            // the table and legend.
            e.printStackTrace();
        }

        Log.d(TAG, "teeth will be loaded");

        for (String key:tempTypesProsthesis.keySet()){
            // The label is the type name, " - ", and the count formatted with countFormat. Two
            // types with the same name and count produce one key, and the later colour wins.
            typeProsthesisListWithCount.put(typeProsthesisList.get(key)+" - "+String.format(ADTD_Application.getResString(R.string.countFormat),tempTypesProsthesis.get(key)),typeProsthesisColorList.get(key));
        }
    }

    /**
     * Computes one type's count: the tooth count for a non-removable type, otherwise 0, 1 or 2
     * depending on which jaws were flagged. It reads the type's removable flag from the data
     * source on each call.
     */
    private class TempCalculationTeeth {
        String idTypeProsthesis;
        private TypeProsthesis tempTypeProsthesis;
        int count = 0;
        int down_removable = 0;
        int upper_removable = 0;

        public int start(){
            int resultPrice;

            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);

            if(tempTypeProsthesis.removable == 0){
                resultPrice = count;
            } else {
                resultPrice = ((down_removable==1)?1:0) + ((upper_removable==1)?1:0);
            }

            return resultPrice;
        }
    }

    private ArrayList<String>  getElementProsthesisText(Detail detail){
        ArrayList<String> list = new ArrayList<String>();

        // A string of two characters or fewer, such as "{}", is treated as having no elements and
        // is not parsed.
        if(detail.elementsProsthesis != null && detail.elementsProsthesis.length()>2) {
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();

            try {
                JSONObject dataJsonObj = new JSONObject(detail.elementsProsthesis);

                JSONArray elementsProsthesisJSON = dataJsonObj.getJSONArray("elementsProsthesis");

                for (int index = 0; index < elementsProsthesisJSON.length(); index++) {
                    JSONObject elementProsthesisJSON = elementsProsthesisJSON.getJSONObject(index);
                    String elementProsthesisIdTemp = elementProsthesisJSON.getString("elementProsthesis");
                    String elementProsthesisCount = elementProsthesisJSON.getString("count");

                    int elementProsthesisCount1 = Integer.parseInt(elementProsthesisCount);
                    // Each line reads "+name - count", with the count formatted by countFormat; a
                    // non-numeric count throws NumberFormatException.
                    list.add("+" + elementsProsthesisDataSource.getElementProsthesisById(elementProsthesisIdTemp).name + " - " + String.format(ADTD_Application.getResString(R.string.countFormat), elementProsthesisCount1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    private ArrayList<String> getRiseElementsText(Detail detail){
        ArrayList<String> list = new ArrayList<String>();

        // As with prosthesis elements, a string of two characters or fewer is skipped; each entry
        // becomes "+name".
        if(detail.riseElements!=null && detail.riseElements.length()>2){

            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();

            try{
                JSONObject dataJsonObj = new JSONObject(detail.riseElements);

                JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");

                for (int index = 0; index<riseElementsJSON.length(); index++) {
                    JSONObject riseElement = riseElementsJSON.getJSONObject(index);
                    String riseElementTempId = riseElement.getString("riseElement");
                    list.add("+"+riseElementsDataSource.getRiseElementById(riseElementTempId).name);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return list;
    }

    public Image getLogo() throws IOException,BadElementException{
        // Decodes the launcher icon asset and re-encodes it as PNG bytes, which iText's
        // Image.getInstance takes. The finally block closes the asset stream even if decoding
        // throws.
        InputStream ims = ADTD_Application.getContext().getAssets().open("ic_launcher.png");

        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(ims);
        } finally {
            ims.close();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Image image = Image.getInstance(stream.toByteArray());
        // The logo is drawn at 20 by 20 points whatever the source size.
        image.scaleAbsolute(20,20);

        return image;
    }

    private String generateFileNameFromIds(String[] listId){
        String fileName;

        // With several ids, the first and last go into the name: {"3","7","12"} gives
        // "Orders_3_12.pdf", and {"5"} gives "Order_5.pdf". At least one id is required.
        if(listId.length>1){
            String minId = listId[0];
            String maxId = listId[listId.length-1];

            fileName = "Orders_"+ minId+"_"+maxId + ".pdf";
        } else {
            fileName = "Order_"+ listId[0] + ".pdf";
        }

        return fileName;
    }

    /**
     * Groups from groupByDoctors always hold at least one order, so the name builder always gets
     * an id. Here the ids keep input order, so first and last are the smallest and largest only if
     * the input was sorted.
     */
    private String generateFileNameFromDetails(ArrayList<Detail> details){
        Log.d(TAG,"details.size() ="+details.size());

        String[] listSelectedDetailsId = new String[details.size()];
        int i = 0;
        for (Detail detail:details) {
            Log.d(TAG, "detail ="+detail);
            listSelectedDetailsId[i] = detail._id;
            i++;
        }

        return generateFileNameFromIds(listSelectedDetailsId);
    }


    /**
     * Fired from onPostExecute, so it runs on the main thread.
     */
    public interface OnPDFGeneratedListener{
        void onPDFGenerated();
    }

    /**
     * Sorts numerically, not as text: {"10","9","100"} becomes {"9","10","100"}, where a text sort
     * would give "10","100","9". The result is written back into detailIds in place, so the
     * caller's array is reordered too, and a non-numeric id throws NumberFormatException.
     */
    private void sortDetailIdsArray(){
        String[] listSelectedDetailsId = detailIds;
        int[] detailsIdsArray = new int[listSelectedDetailsId.length];

        for (int i = 0; i<listSelectedDetailsId.length; i++){
            detailsIdsArray[i] = Integer.valueOf(listSelectedDetailsId[i]);
        }
        Arrays.sort(detailsIdsArray);

        for (int i = 0; i<listSelectedDetailsId.length; i++){
            detailIds[i] = String.valueOf(detailsIdsArray[i]);
        }
    }

    /**
     * Draws a dashed line using the dash, gap and phase values instead of the parent's dots.
     */
    class CustomDashedLineSeparator extends DottedLineSeparator {
        float dash = 5f;
        float phase = 2.5F;

        public float getDash() {
            return dash;
        }

        public float getPhase() {
            return phase;
        }

        void setDash(float dash){this.dash = dash;}

        public void setPhase(float phase) {
            this.phase = phase;
        }

        @Override
        public void draw(final PdfContentByte canvas, final float llx, final float lly, final float urx, final float ury, final float y) {
            // saveState and restoreState keep this dash pattern and width from carrying over to
            // content drawn later. lineWidth and gap are inherited from the parent.
            canvas.saveState();
            canvas.setLineWidth(lineWidth);
            canvas.setLineDash(dash, gap, phase);
            drawLine(canvas, llx, urx, y);
            canvas.restoreState();
        }
    }
}
