/*
 * Tests the order lists limited to one doctor or one technician, reached from that person's detail
 * screen. Records are stored first and then the user signs in. Each test builds the detail screen
 * directly with the person as an extra, presses its works button and follows the list with
 * Lab.next. The doctor's list must show only his order and open it, and its add button must hand
 * the doctor to the add form. The technician's list must show and open the order recorded under
 * him.
 */
package com.quatetia.adtd.adtlab.orders;

import android.content.Intent;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailAddActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByTechnicianListActivity;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorDetailsActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianDetailActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrdersOfOneTest extends AppTest {

    @Test
    public void ordersOfOneDoctorFromHisScreenOpenAndAddForHim() {
        Doctor smith = Lab.doctor("Smith");
        Detail his = Lab.order(smith, Lab.teeth("1", 11), 100, System.currentTimeMillis());
        // Brown's order is stored second, so the check below for the absence of "№2" shows that
        // another doctor's order is filtered out.
        Lab.order(Lab.doctor("Brown"), Lab.teeth("1", 12), 100, System.currentTimeMillis());
        MainMenuActivity menu = Lab.signedIn();
        // the doctor's screen, as the doctors list opens it
        DoctorDetailsActivity doctor = Robolectric.buildActivity(DoctorDetailsActivity.class,
                new Intent(menu, DoctorDetailsActivity.class).putExtra("doctor_data", smith)).setup().get();
        Lab.settle();
        // The works button starts the doctor's order list, which Lab.next then builds from the
        // started intent.
        doctor.findViewById(R.id.v2_doctor_details_btn_works).performClick();
        DetailsByDoctorListActivity list = Lab.next(doctor);
        // The list fills after background loading, so until settles repeatedly before the text is
        // checked.
        Lab.until(() -> AppHost.screenText(list).contains("№" + his._id));
        assertFalse(AppHost.screenText(list).contains("№2"));

        Lab.tap(list, "№" + his._id);
        DetailDetailsActivity shown = Lab.next(list);
        // The detail screen must receive the same order that was tapped, passed as "detail_data".
        assertEquals(his._id, ((Detail) shown.getIntent().getParcelableExtra("detail_data"))._id);
        // The list's add button must pass the doctor as the "doctor" extra so the new order is
        // added for him.
        list.findViewById(R.id.details_list_fragment_add).performClick();
        DetailAddActivity add = Lab.next(list);
        assertEquals("Smith", ((Doctor) add.getIntent().getParcelableExtra("doctor")).soname);
    }

    @Test
    public void ordersOfOneTechnicianFromHisScreen() {
        Detail order = Lab.order(Lab.doctor("Smith"), Lab.teeth("1", 11), 100, System.currentTimeMillis());
        MainMenuActivity menu = Lab.signedIn();
        // The technician is looked up by the order's technician field, so this screen belongs to
        // the technician the order is recorded under.
        TechnicianDetailActivity technician = Robolectric.buildActivity(TechnicianDetailActivity.class,
                new Intent(menu, TechnicianDetailActivity.class).putExtra("technician_data",
                        TechniciansDataSource.getInstance().getTechnicianById(order.technician))).setup().get();
        Lab.settle();
        technician.findViewById(R.id.technician_details_btn_works).performClick();
        DetailsByTechnicianListActivity list = Lab.next(technician);
        // As with the doctor's list, rows appear only after loading, hence the repeated settling.
        Lab.until(() -> AppHost.screenText(list).contains("№" + order._id));
        Lab.tap(list, "№" + order._id);
        assertTrue(Lab.next(list) instanceof DetailDetailsActivity);
    }
}
