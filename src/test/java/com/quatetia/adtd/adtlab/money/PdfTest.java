/*
 * Checks the export of order sheets to PDF from three places: several orders chosen in the orders
 * list, the print action of a doctor's order list, and an order screen's drawer. It also checks
 * the failure report when the doctor's folder cannot be made. Files are read back with iText's
 * PdfReader from a folder under FilePaths.PDF_DIRECTORY named after the doctor's full name. The
 * tests expect Order_<n>.pdf for one order and Orders_<first>_<last>.pdf for several. Success is
 * read from the latest dialog's text, failure from a toast.
 */
package com.quatetia.adtd.adtlab.money;

import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.CheckOrdersForActionsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PdfTest extends AppTest {

    /** One PDF per doctor, one page per order. */
    @Test
    public void orderSheetsOfChosenOrders() throws Exception {
        Technician admin = Lab.admin();
        Doctor smith = Lab.doctor("Smith");
        Lab.order(smith, admin, "Doe", 300);
        Lab.order(Lab.doctor("Jones"), admin, "Roe", 200);
        Lab.order(smith, admin, "Poe", 100);
        DetailTabsActivity orders = ActionsTest.orders();

        ActionsTest.choose(orders, "Patient: Doe", "Patient: Roe", "Patient: Poe");
        // Taps row 2 of the list dialog left open after choosing; the tests use that row to export
        // to PDF.
        Lab.choose(2);
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        // dialogText reads the latest dialog, so the wait ends only once export has reported
        // success.
        Lab.await(() -> Lab.dialogText().contains("PDF created"));

        // Smith has orders 1 and 3, so his file is named by both numbers and holds two pages;
        // Jones's single order 2 gets Order_2.pdf.
        PdfReader smithPdf = new PdfReader(FilePaths.PDF_DIRECTORY + "/Smith Ann/Orders_1_3.pdf");
        assertEquals(2, smithPdf.getNumberOfPages());
        String page = PdfTextExtractor.getTextFromPage(smithPdf, 1);
        // The two teeth of type 1 that Lab.detail sets make "2 pcs", and the cost line repeats
        // Doe's price of 300.
        assertTrue(page, page.startsWith("Order №1") && page.contains("Doctor: Smith Ann") && page.contains("Patient: Doe")
                && page.contains("18 17 16 15 14 13 12 11 21 22") && page.contains("Metal ceramic - 2 pcs")
                && page.contains("Cost of the work: 300.00 UAH"));
        assertEquals(1, new PdfReader(FilePaths.PDF_DIRECTORY + "/Jones Ann/Order_2.pdf").getNumberOfPages());
    }

    /** A sheet that cannot be written is reported as failed, not as created. */
    @Test
    public void aSheetThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        Lab.order(Lab.doctor("Locked"), Lab.admin(), "Doe", 300);
        new File(FilePaths.PDF_DIRECTORY).mkdirs();
        // A plain file takes the place of the doctor's folder, so the sheet cannot be written
        // under it.
        assertTrue(new File(FilePaths.PDF_DIRECTORY, "Locked Ann").createNewFile());
        DetailTabsActivity orders = ActionsTest.orders();

        ActionsTest.choose(orders, "Patient: Doe");
        Lab.choose(2);
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        Lab.await(() -> "Export failed".equals(ShadowToast.getTextOfLatestToast()));
        // The failure must not also produce the success dialog.
        assertFalse(Lab.dialogText().contains("PDF created"));
    }

    /** The doctor's orders (print): the chosen ones go into the doctor's PDF, and the list offers the folder. */
    @Test
    public void printFromDoctorsOrders() throws Exception {
        Technician admin = Lab.admin();
        Doctor smith = Lab.doctor("Smith");
        Lab.order(smith, admin, "Doe", 300);
        Lab.order(smith, admin, "Roe", 200);
        DetailTabsActivity orders = ActionsTest.orders();
        Lab.tap(orders, "Smith Ann");
        DetailsByDoctorListActivity byDoctor = Lab.follow(orders);
        // Waits for the list to load before using the menu, so the check screen has orders to
        // offer.
        Lab.await(() -> AppHost.screenText(byDoctor).contains("№2"));
        shadowOf(byDoctor).clickMenuItem(R.id.action_btn_print);
        CheckOrdersForActionsActivity check = Lab.follow(byDoctor);
        Lab.tap(check, "№2");
        check.findViewById(R.id.fab_combination_orders_activity_done).performClick();
        Lab.await(check::isFinishing);
        assertEquals(1, new PdfReader(FilePaths.PDF_DIRECTORY + "/Smith Ann/Order_2.pdf").getNumberOfPages());
        // The check screen was started for a result; Robolectric does not deliver it on its own,
        // so the test hands it back to byDoctor, which then shows the dialog.
        shadowOf(byDoctor).receiveResult(shadowOf(byDoctor).getNextStartedActivityForResult().intent,
                shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertTrue(Lab.dialogText().contains("PDF created"));

        // and from the order's own screen
        Lab.tap(byDoctor, "№1");
        DetailDetailsActivity screen = Lab.follow(byDoctor);
        // The count makes the wait below need a new dialog; the one from the print step already
        // reads "PDF created".
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((NavigationView) screen.findViewById(R.id.detail_details_nav_view)).getMenu().performIdentifierAction(R.id.to_pdf, 0);
        Lab.await(() -> ShadowDialog.getShownDialogs().size() > dialogs && Lab.dialogText().contains("PDF created"));
        assertEquals(1, new PdfReader(FilePaths.PDF_DIRECTORY + "/Smith Ann/Order_1.pdf").getNumberOfPages());
    }
}
