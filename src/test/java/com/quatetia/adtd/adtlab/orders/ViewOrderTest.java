/*
 * Tests the order detail screen and the counting of a removable prosthesis type per jaw. The first
 * test stores an order with an element, a rise element, a part payment and files in the add form's
 * temporary folders. It then opens the order from the orders list and checks the text, the photo
 * list and the voice note name. The second test saves an order through the add form with teeth on
 * both jaws. It checks the end price and the "2 pcs" count on the list, on the detail screen,
 * after an unchanged edit is saved, and on the order-choice screen.
 */
package com.quatetia.adtd.adtlab.orders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.CheckOrdersForActionsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailAddTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailEditTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;


import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ViewOrderTest extends AppTest {

    /** A photo and a voice note waiting in the add form's folders, as the form leaves them. */
    private static void attachments() throws Exception {
        File photos = new File(FileManager.FILES_DIRECTORY("temp_order"));
        photos.mkdirs();
        // A 40×30 bitmap is encoded as a real JPEG file; the detail screen is expected to list it
        // as the order's one photo.
        try (FileOutputStream out = new FileOutputStream(new File(photos, "JPEG_1.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File records = new File(FileManager.FILES_DIRECTORY("temp_voice"));
        records.mkdirs();
        // The voice note holds three arbitrary bytes; the test checks only that its file name
        // shows on screen.
        try (FileOutputStream out = new FileOutputStream(new File(records, "RECORD_1_.3gp"))) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    private static DetailDetailsActivity open(String number) {
        MainMenuActivity menu = Lab.signedIn();
        Lab.tap(menu, "Orders");
        DetailTabsActivity orders = Lab.next(menu);
        Lab.tap(orders, number);
        return Lab.next(orders);
    }

    @Test
    public void orderShowsTeethElementsPricesDatesPhotosAndVoiceNotes() throws Exception {
        Doctor smith = Lab.doctor("Smith");
        ElementProsthesis pin = ElementsProsthesisDataSource.getInstance().createElementProsthesis(new ElementProsthesis(null, "Pin", 10, 1));
        RiseElement urgent = RiseElementsDataSource.getInstance().createRiseElement(new RiseElement(null, "Urgent", "", "", 10, 1));
        // The files are written before the order is stored, so they are already in place when the
        // order is saved.
        attachments();
        // 86400000 ms is 24 hours, so the fitting date is a day ahead. Lab.order uses it for both
        // date fields.
        long fitting = System.currentTimeMillis() + 86400000L;
        Detail order = Lab.order(smith, Lab.teeth("1", 11, 12), 250, fitting);
        // The elements JSON gives the pin a count of "2", which the screen must show as "+Pin - 2
        // pcs".
        order.elementsProsthesis = "{\"elementsProsthesis\": [{\"elementProsthesis\": \"" + pin._id + "\", \"count\": \"2\"}]}";
        order.riseElements = "{\"riseElements\": [{\"riseElement\": \"" + urgent._id + "\"}]}";
        // With a price of 250 and 100 paid, the screen must show a debt of 250 − 100 = 150.
        order.payed = 100;
        // The changes are written back with updateDetail, and settle lets the cache catch up
        // before the list is opened.
        DetailsDataSource.getInstance().updateDetail(order, true);
        Lab.settle();

        DetailDetailsActivity shown = open("№1");
        String screen = AppHost.screenText(shown);
        assertTrue(screen, screen.contains("№ 1"));
        assertTrue(screen, screen.contains("Smith J. P."));
        assertTrue(screen, screen.contains("Metal ceramic - 2 pcs"));
        assertTrue(screen, screen.contains("+Pin - 2 pcs\n+ Urgent"));
        // Amounts are shown with two decimals and the UAH suffix, in the order price, paid, debt.
        assertTrue(screen, screen.contains("Price\n250.00 UAH\nPaid\n100.00 UAH\nDebt\n150.00 UAH"));
        // The expected date uses the default time zone and the dd.MM.yyyy HH:mm pattern.
        assertTrue(screen, screen.contains(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(fitting))));
        RecyclerView photos = shown.findViewById(R.id.v2_detail_details_fragment_photosRecycleView);
        // Exactly one photo is expected: the single JPEG written by attachments.
        assertEquals(1, photos.getAdapter().getItemCount());
        assertTrue(screen, screen.contains("RECORD_1_.3gp"));
    }

    @Test
    public void removableTypeIsCountedAndPricedForEachJaw() {
        Doctor smith = Lab.doctor("Smith");
        // Type "2" is the type the teeth below are given; the assertions expect it to be named
        // "Denture". Its price is set to 100 so the total can be traced.
        TypeProsthesis denture = TypesProsthesisDataSource.getInstance().getTypeProsthesisById("2");
        denture.price = 100;
        TypesProsthesisDataSource.getInstance().updateTypeProsthesis(denture);
        MainMenuActivity menu = Lab.signedIn();
        // the add form, with tooth 11 (upper jaw) and tooth 31 (lower jaw) of the denture
        Intent intent = new Intent(menu, DetailAddTabsActivity.class)
                .putExtra("teeth", Lab.teeth("2", 11, 31)).putExtra("page", "Step1").putExtra("doctor", smith);
        DetailAddTabsActivity form = Robolectric.buildActivity(DetailAddTabsActivity.class, intent).setup().get();
        Lab.settle();
        // Pressing done saves the form. No order existed before, so the new one gets ID "1".
        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        Lab.settle();
        assertEquals(200, DetailsDataSource.getInstance().getDetailById("1").endPrice, 0.001);

        Lab.tap(menu, "Orders");
        DetailTabsActivity orders = Lab.next(menu);
        View list = orders.findViewById(R.id.v2_details_doctor_list_fragment_rv);
        assertTrue(Lab.text(list).contains("Denture - 2 pcs"));
        Lab.tap(list, "№1");
        DetailDetailsActivity shown = Lab.next(orders);
        assertTrue(AppHost.screenText(shown).contains("Denture - 2 pcs"));
        ((NavigationView) shown.findViewById(R.id.detail_details_nav_view)).getMenu().performIdentifierAction(R.id.edit_detail, 0);
        Lab.settle();
        DetailEditTabsActivity edit = Lab.nextForResult(shown);
        // Saving the edit without changes must keep the per-jaw total of 200, so the count
        // survives the edit path as well.
        edit.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        Lab.settle();
        assertEquals(200, DetailsDataSource.getInstance().getDetailById("1").endPrice, 0.001);

        Intent pick = new Intent(menu, CheckOrdersForActionsActivity.class).putExtra("doctor", smith).putExtra("checked_action", 100);
        // The order-choice screen for Smith must also count the denture as 2 pcs.
        CheckOrdersForActionsActivity choose = Robolectric.buildActivity(CheckOrdersForActionsActivity.class, pick).setup().get();
        Lab.settle();
        assertTrue(AppHost.screenText(choose), AppHost.screenText(choose).contains("Denture - 2 pcs"));
    }
}
