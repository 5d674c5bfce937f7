/*
 * Robolectric tests fill in the appointment request screen field by field with the Screens
 * helpers, which pick dialog rows, a date and a time, then submit it and check the Toast and
 * whether the screen finishes. After steps that fetch data, such as opening the screen, choosing
 * an office, which loads its physicians, and submitting, each test waits through waitForRequests.
 * visitsOfTheDay then asks the server for the appointments of the booked day, so a request is
 * judged by what the server stored as well as by the screen. The booked day lies three days after
 * the run's date and is worked out in setUp.
 */
package com.allanor.patientlib.profile;

import android.app.Application;
import android.content.Intent;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.AppointmentActivity;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.allanor.patientlib.profile.Screens.openList;
import static com.allanor.patientlib.profile.Screens.pick;
import static com.allanor.patientlib.profile.Screens.pickDate;
import static com.allanor.patientlib.profile.Screens.pickTime;
import static com.allanor.patientlib.profile.Screens.tap;
import static com.allanor.patientlib.profile.Screens.toast;
import static com.allanor.patientlib.profile.Screens.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A new appointment request, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /**
     * Office names as the seed data holds them; they are both picked on the screen and expected in
     * stored rows.
     */
    private static final String SPRINGFIELD = "Springfield Family Clinic", LAKESIDE = "Lakeside Medical Center";
    private final Application app = RuntimeEnvironment.getApplication();
    /** The day the tests book: three days ahead. */
    private final Calendar day = Calendar.getInstance();
    /**
     * The booked day as yyyy-MM-dd, set in setUp and used for the displayed dates and the server
     * query.
     */
    private String ymd;

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.startServer();
        PortalTestSupport.signIn(app);
        // JUnit makes a new instance for each test, so day starts at now every time and the three
        // days never add up across tests.
        day.add(Calendar.DATE, 3);
        // %tY gives the four-digit year and %<tm and %<td reuse the same argument for a two-digit
        // month and day; Locale.US keeps the digits ASCII whatever the default locale.
        ymd = String.format(Locale.US, "%tY-%<tm-%<td", day);
    }

    @AfterClass
    public static void tearDown() {
        PortalTestSupport.stopServer();
    }

    /** Opens the screen as the dashboard's tile does and waits for the types and offices. */
    private AppointmentActivity open() {
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent(app, AppointmentActivity.class)).setup().get();
        // Opening fires the requests for appointment types and offices, which must finish before
        // any list can be picked from.
        waitForRequests("types and offices");
        return screen;
    }

    private static void office(AppointmentActivity screen, String name) {
        // Choosing an office fetches that office's physicians, so the wait must come before a
        // physician is picked.
        pick(screen.mOfficeName, name);
        waitForRequests("getPhylistByOffice");
    }

    private static void submit(AppointmentActivity screen) {
        // R.id.button is the screen's submit button.
        screen.findViewById(R.id.button).performClick();
    }

    private void dateAndTime(AppointmentActivity screen) {
        // Calendar.MONTH is zero-based and is passed unchanged; in ProfileTest month index 2 shows
        // as 03.
        pickDate(screen.mStartDate, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        pickTime(10, 30);
    }

    /** The stored visits of the booked day, as the visit screens ask for them: "start|physician|office|status|type". */
    private List<String> visitsOfTheDay() throws Exception {
        // Asks for the whole booked day, from 00:00:00 to 23:59:59, with the correct password.
        HttpTransportSE transport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getPatientMonthlyAppointment", Constant.ConnectTimeout);
        SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatientMonthlyAppointment(
                PortalTestSupport.USER, PortalTestSupport.PASSWORD, ymd + "T00:00:00", ymd + "T23:59:59");
        transport.call(SOAPActions.getPatientMonthlyAppointment, envelope);
        SoapObject diffgram = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty("diffgram");
        List<String> visits = new ArrayList<>();
        // An empty diffgram means no appointments that day, and NewDataSet is read only when it
        // has content.
        if (diffgram.getPropertyCount() > 0) {
            SoapObject rows = (SoapObject) diffgram.getProperty("NewDataSet");
            for (int i = 0; i < rows.getPropertyCount(); i++) {
                SoapObject row = (SoapObject) rows.getProperty(i);
                // Five fields joined with "|", so a whole stored row is compared as one string.
                visits.add(row.getPropertyAsString("AppStartTime") + "|" + row.getPropertyAsString("Physician") + "|"
                        + row.getPropertyAsString("OffName") + "|" + row.getPropertyAsString("AppStatusID")
                        + "|" + row.getPropertyAsString("Visit"));
            }
        }
        return visits;
    }

    @Test
    public void aRequestedAppointmentIsStoredForItsDay() throws Exception {
        AppointmentActivity screen = open();
        // The day starts empty, so the one row found afterwards is the one this test sent.
        assertTrue(visitsOfTheDay().isEmpty());
        pick(screen.mTxtAppointment, "Follow-up");
        office(screen, SPRINGFIELD);
        pick(screen.mPhysicianName, "Patel, Raj");
        dateAndTime(screen);
        assertEquals(ymd + " 10:30", screen.mStartDate.getText().toString());
        // The end time is the start plus twenty minutes: 10:30 becomes 10:50.
        assertEquals(ymd + " 10:50", screen.mEndDate.getText().toString());
        screen.mReason.setText("Knee pain");

        submit(screen);
        waitForRequests("requestAppointment");
        // The Toast is passed as the assertion message, so a failure shows the text actually
        // given.
        assertTrue(toast(), toast().startsWith("Your appointment request for") && toast().contains("Patel, Raj"));
        assertTrue(screen.isFinishing());
        // The server stores the start with a T and seconds, and this row's status field is 5.
        assertEquals(Arrays.asList(ymd + "T10:30:00|Patel, Raj|" + SPRINGFIELD + "|5|Follow-up"), visitsOfTheDay());
    }

    /** A row tapped and then cancelled changes nothing: the confirmed type, office and physician are sent. */
    @Test
    public void aCancelledDialogKeepsTheConfirmedChoice() throws Exception {
        AppointmentActivity screen = open();
        pick(screen.mTxtAppointment, "Follow-up");
        office(screen, SPRINGFIELD);
        pick(screen.mPhysicianName, "Patel, Raj");
        // Each tap picks a different row and then presses Cancel, so the earlier confirmed values
        // must survive.
        tap(screen.mTxtAppointment, "Office Visit", R.id.btn_cancel);
        tap(screen.mOfficeName, LAKESIDE, R.id.btn_cancel);
        tap(screen.mPhysicianName, "Carter, Emily", R.id.btn_cancel);
        assertEquals("Follow-up", screen.mTxtAppointment.getText().toString());
        dateAndTime(screen);
        screen.mReason.setText("Knee pain");
        submit(screen);
        waitForRequests("requestAppointment");
        assertEquals(Arrays.asList(ymd + "T10:30:00|Patel, Raj|" + SPRINGFIELD + "|5|Follow-up"), visitsOfTheDay());
    }

    /** Each empty field is told by its own Toast, in screen order; the physician waits for an office. */
    @Test
    public void eachEmptyFieldIsTold() throws Exception {
        AppointmentActivity screen = open();
        // Before any office is chosen, the physician list is empty.
        assertTrue(openList(screen.mPhysicianName).isEmpty());
        submit(screen);
        assertEquals("Please select Appointment Name", toast());
        pick(screen.mTxtAppointment, "Office Visit");
        submit(screen);
        assertEquals("Please select Office Name", toast());
        office(screen, LAKESIDE);
        submit(screen);
        assertEquals("Please select Physician Name", toast());
        pick(screen.mPhysicianName, "Chen, Laura");
        submit(screen);
        assertEquals("Please select Appointment Date and Time", toast());
        dateAndTime(screen);
        submit(screen);
        assertEquals("Please Enter Proper Reason for Appointment reason", toast());
        // No check passes, so the screen stays open.
        assertFalse(screen.isFinishing());
        // None of the refused submits reached the server.
        assertTrue(visitsOfTheDay().isEmpty());
    }

    /**
     * The physician list follows the chosen office. Another office drops the physician chosen for
     * the office before, so that one is never sent with the new office.
     */
    @Test
    public void physiciansFollowTheOfficeAndAnotherOfficeDropsThePhysician() throws Exception {
        AppointmentActivity screen = open();
        pick(screen.mTxtAppointment, "Office Visit");
        office(screen, SPRINGFIELD);
        // Springfield lists two physicians; Lakeside shares one of them, Carter, Emily.
        assertEquals(Arrays.asList("Carter, Emily", "Patel, Raj"), openList(screen.mPhysicianName));
        pick(screen.mPhysicianName, "Patel, Raj");
        office(screen, LAKESIDE);
        // Changing the office clears the physician field.
        assertEquals("", screen.mPhysicianName.getText().toString());
        assertEquals(Arrays.asList("Carter, Emily", "Chen, Laura"), openList(screen.mPhysicianName));
        dateAndTime(screen);
        screen.mReason.setText("Check-up");
        submit(screen);
        // The cleared physician is caught by the same check as an empty field.
        assertEquals("Please select Physician Name", toast());
        pick(screen.mPhysicianName, "Chen, Laura");
        submit(screen);
        waitForRequests("requestAppointment");
        // The stored row has the second office and the physician picked for it.
        assertEquals(Arrays.asList(ymd + "T10:30:00|Chen, Laura|" + LAKESIDE + "|5|Office Visit"), visitsOfTheDay());
    }
}
