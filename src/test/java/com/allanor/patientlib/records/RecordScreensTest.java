/*
 * Opens each record list screen (lab results, clinic notes, education materials, practices,
 * providers) against one server kept up for the whole class, and checks titles, rows and the
 * detail screen a row opens. It also covers failed loads, a refused password, missing rights, the
 * detail screen's missing extras, rotation while loading and log output. openList() opens a screen
 * and waits until its R.id.recycle list has an adapter, which stands for the load having ended;
 * list() reads that same RecyclerView. Because the server is shared across tests, the one test
 * that stops it starts it again in a finally block.
 */
package com.allanor.patientlib.records;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.EducationDetailActivity;
import com.allanor.patientlib.activity.EducationMaterialActivity;
import com.allanor.patientlib.activity.EncounterActivity;
import com.allanor.patientlib.activity.LabResultActivity;
import com.allanor.patientlib.activity.LabResultDetailsActivity;
import com.allanor.patientlib.activity.PracticeActivity;
import com.allanor.patientlib.activity.PracticeDetailsActivity;
import com.allanor.patientlib.activity.ProviderActivity;
import com.allanor.patientlib.activity.ProviderDetailsActivity;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.allanor.patientlib.records.Screens.daysAgo;
import static com.allanor.patientlib.records.Screens.open;
import static com.allanor.patientlib.records.Screens.row;
import static com.allanor.patientlib.records.Screens.started;
import static com.allanor.patientlib.records.Screens.text;
import static com.allanor.patientlib.records.Screens.texts;
import static com.allanor.patientlib.records.Screens.wrongPassword;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Lab results, clinic notes, education materials, practices and providers, with their details. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; no test here changes server data through the app, so it need
        // not be restarted per test.
        PortalTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PortalTestSupport.stopServer();
    }

    @Before
    public void signIn() throws Exception {
        // Each test signs in again before it runs.
        PortalTestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    /** Opens a list screen as MainActivity's tile does and waits for its list. */
    private static <T extends Activity> T openList(Class<T> screen) {
        T activity = open(screen);
        RecyclerView list = activity.findViewById(R.id.recycle);
        // Also holds for failed, refused and rights-limited loads, which several tests here rely
        // on.
        PortalTestSupport.waitFor(screen.getSimpleName() + "'s list", () -> list.getAdapter() != null);
        return activity;
    }

    private static RecyclerView list(Activity screen) {
        // Looked up anew on each call, so after a recreate it finds the new activity's list.
        return screen.findViewById(R.id.recycle);
    }

    @Test
    public void labResultsListTheAllowedResultsAndOpenTheirDetails() {
        LabResultActivity screen = openList(LabResultActivity.class);
        assertEquals("Test Results", text(screen, R.id.txt_title));
        // The seed's HIV screen (304) is not in the TestResults right.
        assertEquals(asList("CBC panel - Blood by Automated count", "Lipid panel with direct LDL - Serum or Plasma",
                "Hemoglobin A1c/Hemoglobin.total in Blood"), texts(list(screen), R.id.txt_filename));

        // Row 2 is the HbA1c result ordered one day before today.
        row(list(screen), 2).performClick();
        LabResultDetailsActivity details = started(screen, LabResultDetailsActivity.class);
        assertEquals("Hemoglobin A1c/Hemoglobin.total in Blood", text(details, R.id.mName));
        assertEquals("Hemoglobin A1c", text(details, R.id.mOrdertext));
        assertEquals("Pending", text(details, R.id.mStatus));
        assertEquals("HbA1c", text(details, R.id.mDetail));
        assertEquals(daysAgo(1, "MM-dd-yyyy"), text(details, R.id.mOrderdate));
    }

    @Test
    public void clinicNotesListTheAllowedNotesAndOpenTheirText() {
        EncounterActivity screen = openList(EncounterActivity.class);
        assertEquals("Clinic Notes", text(screen, R.id.txt_title));
        // The counselling note (404) is not in the EncounterNotes right.
        assertEquals(asList("Annual physical note", "Visit note (draft)", "Diabetes follow-up note"),
                texts(list(screen), R.id.txt_filename));
        // The rows keep the seed's order, not date order: 10, 0 and 9 days back, shown
        // year-month-day.
        assertEquals(asList(daysAgo(10, "yyyy-MM-dd"), daysAgo(0, "yyyy-MM-dd"), daysAgo(9, "yyyy-MM-dd")),
                texts(list(screen), R.id.txt_date));

        // A signed note shows its signed text; an unsigned one its draft.
        row(list(screen), 0).performClick();
        assertEquals("Annual physical. Patient in good health.",
                text(started(screen, EducationDetailActivity.class), R.id.textView13).trim());
        row(list(screen), 1).performClick();
        assertEquals("Cough and fever for three days. Draft.",
                text(started(screen, EducationDetailActivity.class), R.id.textView13).trim());
    }

    /** With the server down, lab results (and clinic notes) say the request failed, not just "no data". */
    @Test
    public void aFailedLoadIsTold() throws Exception {
        PortalTestSupport.stopServer();
        try {
            // Both screens are checked in one loop while the server is down.
            for (Class<? extends Activity> screen : asList(LabResultActivity.class, EncounterActivity.class)) {
                // Reset per screen so each screen must show its own failure toast.
                ShadowToast.reset();
                openList(screen);
                assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Restarts the server in finally, even after a failed assertion, because the class's
            // other tests share it.
            PortalTestSupport.startServer();
        }
    }

    /** The notes' text is not written to the device log. */
    @Test
    public void clinicNotesStayOutOfTheLog() {
        openList(EncounterActivity.class);
        // Searches every captured log message for a phrase from the signed note's text.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Patient in good health")));
    }

    /** Clinic notes recreated (as on rotation) while they load leave no dialog on the old window, and still list. */
    @Test
    public void clinicNotesRecreatedWhileLoadingLeaveNoDialogBehind() {
        List<Runnable> held = new ArrayList<>();
        // Background work is held in the list, so the notes' load is still pending when the
        // activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<EncounterActivity> screen = Robolectric.buildActivity(EncounterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EncounterActivity.class)).setup();
        // The latest dialog right after setup is the loading dialog the pending request showed.
        Dialog loading = ShadowDialog.getLatestDialog();
        screen.recreate();
        // Recreating destroys the old window, and its loading dialog must be dismissed with it.
        assertFalse(loading.isShowing());
        held.forEach(Runnable::run);
        PortalTestSupport.waitFor("the notes", () -> list(screen.get()).getAdapter() != null);
        // The recreated activity still lists all three allowed notes once the held work runs.
        assertEquals(3, list(screen.get()).getAdapter().getItemCount());
    }

    @Test
    public void educationMaterialsListAndOpenTheirTextWithTheAssignedDate() {
        EducationMaterialActivity screen = openList(EducationMaterialActivity.class);
        assertEquals("Education Material", text(screen, R.id.txt_title));
        assertEquals(asList("Living with high blood pressure", "Diabetes and diet"), texts(list(screen), R.id.txt_filename));

        row(list(screen), 0).performClick();
        EducationDetailActivity details = started(screen, EducationDetailActivity.class);
        String shown = text(details, R.id.textView13);
        assertTrue(shown, shown.startsWith("Living with high blood pressure"));
        // The assigned date is the seed's, ten days back, shown year-month-day.
        assertTrue(shown, shown.contains("Assign Date: " + daysAgo(10, "yyyy-MM-dd")));
        assertTrue(shown, shown.contains("Eat less salt, move every day and take your medicine."));

        ((SeekBar) details.findViewById(R.id.seekbar)).setProgress(8);
        // 20sp is converted to pixels with the test display's metrics, because getTextSize()
        // returns pixels.
        float twentySp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, details.getResources().getDisplayMetrics());
        assertEquals(twentySp, ((TextView) details.findViewById(R.id.textView13)).getTextSize(), 0.01f);
    }

    /** Opened without the date extra, or without any extra, the detail screen shows what it was given. */
    @Test
    public void educationDetailWithoutADateStillOpens() {
        // Title and Description are given, but there is no date extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EducationDetailActivity.class)
                .putExtra("Title", "Diet").putExtra("Description", "Eat less salt.");
        String shown = text(Robolectric.buildActivity(EducationDetailActivity.class, intent).setup().get(), R.id.textView13);
        // The title and description appear, and the missing date adds no literal "null".
        assertTrue(shown, shown.startsWith("Diet") && shown.contains("Eat less salt.") && !shown.contains("null"));
        // With no extras at all, the text view is blank once whitespace is trimmed.
        assertEquals("", text(open(EducationDetailActivity.class), R.id.textView13).trim());
    }

    @Test
    public void practicesListAndOpenTheirDetails() {
        PracticeActivity screen = openList(PracticeActivity.class);
        assertEquals("Practice Info", text(screen, R.id.txt_title));
        assertEquals(asList("Springfield Family Clinic", "Lakeside Medical Center"), texts(list(screen), R.id.txt_filename));
        // The second column shows each practice's initials.
        assertEquals(asList("SC", "LC"), texts(list(screen), R.id.textView15));

        row(list(screen), 1).performClick();
        PracticeDetailsActivity details = started(screen, PracticeDetailsActivity.class);
        assertEquals("Lakeside Medical Center", text(details, R.id.mOfficeName));
        assertEquals("5 Harbor Road", text(details, R.id.mAddress));
        assertEquals("217-555-0300", text(details, R.id.mPhoneNumber));
        assertEquals("217-555-0399", text(details, R.id.mFax));
        assertEquals("1234567891", text(details, R.id.mUserNPI));
    }

    @Test
    public void providersListAndOpenTheirDetails() {
        ProviderActivity screen = openList(ProviderActivity.class);
        assertEquals("Providers", text(screen, R.id.txt_title));
        assertEquals(asList("Emily Carter", "Raj Patel", "Laura Chen"), texts(list(screen), R.id.txt_filename));
        // The initials follow the listed names: Emily Carter gives EC.
        assertEquals(asList("EC", "RP", "LC"), texts(list(screen), R.id.textView15));

        // Row 2 is Laura Chen.
        row(list(screen), 2).performClick();
        ProviderDetailsActivity details = started(screen, ProviderDetailsActivity.class);
        assertEquals("Laura Chen", text(details, R.id.mUserName));
        assertEquals("Chen, Laura", text(details, R.id.mPhysicianName));
        assertEquals("217-555-0130", text(details, R.id.mOfficePhone));
        assertEquals("217-555-0131", text(details, R.id.mMobileNumber));
        assertEquals("IL-036-100203", text(details, R.id.mUserlicense));
        assertEquals("1902837467", text(details, R.id.mUserNPI));
        assertEquals("lchen@clinic.example", text(details, R.id.mEmailID));
    }

    @Test
    public void withoutTheirRightsLabResultsAndClinicNotesShowNoData() {
        // Rights are changed in the app's shared preferences, leaving lab results and clinic notes
        // without their rights.
        SharedPreferenceUtils.getInstance().SetRights(RuntimeEnvironment.getApplication(), "", "1", "1", "1", "50", "");
        for (Class<? extends Activity> screen : asList(LabResultActivity.class, EncounterActivity.class)) {
            Activity activity = openList(screen);
            // The adapter is still set but empty, so openList() returns normally.
            assertEquals(0, list(activity).getAdapter().getItemCount());
            // Missing rights look like an empty list: the no-data view shows and the list is
            // hidden.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.mNodata).getVisibility());
            assertEquals(View.GONE, list(activity).getVisibility());
        }
    }

    @Test
    public void aRefusedPasswordListsNothing() {
        // The refused password applies to every screen opened after it in this test.
        wrongPassword();
        LabResultActivity results = openList(LabResultActivity.class);
        assertEquals(View.VISIBLE, results.findViewById(R.id.mNodata).getVisibility());
        // Education materials also load an adapter with no rows.
        assertEquals(0, list(openList(EducationMaterialActivity.class)).getAdapter().getItemCount());
    }
}
