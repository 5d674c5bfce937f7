/*
 * Drives the medications screen and its active and refill tabs under Robolectric against the
 * server PortalTestSupport starts. The tests check the lists, the detail screen, the toasts, and
 * what the server holds afterward. Each test signs in first and opens the screen through
 * activeTab(), and reaches the second tab only through refillTab(), which relies on the screen
 * field activeTab() set. refillRequestsOnServer() reads the server's refill requests with the same
 * SOAP call the app makes, so the app's view can be compared with the server's. Two tests hold
 * AsyncTask work in a list so background requests end only after a chosen lifecycle step.
 */
package com.allanor.patientlib.records;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.MedicationActivity;
import com.allanor.patientlib.activity.MedicationDetailsActivity;
import com.allanor.patientlib.activity.NewMedicationActivity;
import com.allanor.patientlib.fragment.ActiveMediationFragment;
import com.allanor.patientlib.fragment.RefillMedicationFragment;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The medication tile's screen (NewMedicationActivity) and its two tabs. */
@RunWith(RobolectricTestRunner.class)
public class MedicationScreensTest {
    /**
     * Set by activeTab() or directly by the two tests that build the activity themselves; tab()
     * and refillTab() read it, so one of those must run first.
     */
    private NewMedicationActivity screen;

    /**
     * Runs before every test because several tests add or remove refill requests, yet each test
     * expects the seed's two requests (901, 902) at its start.
     */
    @Before
    public void freshServerAndSignIn() throws Exception {
        PortalTestSupport.startServer();
        PortalTestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server once, after the last test of the class.
        PortalTestSupport.stopServer();
    }

    /** Opens the screen as MainActivity's tile does and waits for its first tab's list. */
    private ActiveMediationFragment activeTab() {
        // Keeps the activity in the field so tab() and refillTab() can find its fragments and tab
        // layout.
        screen = open(NewMedicationActivity.class);
        ActiveMediationFragment tab = tab(ActiveMediationFragment.class);
        // A non-null adapter is the sign the first load has ended; failed and refused loads must
        // still set it, since aFailedLoadIsTold and the refused-password tests wait on the same
        // condition.
        PortalTestSupport.waitFor("the active medications", () -> tab.medicationAdapter != null);
        return tab;
    }

    /** The second tab of the screen activeTab() opened, chosen as the user does. */
    private RefillMedicationFragment refillTab() {
        // Index 1 is the "Refill Requests" tab, as the first test asserts; selecting it is what
        // makes the refill fragment load.
        screen.mTabLayout.getTabAt(1).select();
        RefillMedicationFragment tab = tab(RefillMedicationFragment.class);
        PortalTestSupport.waitFor("the refill requests", () -> tab.refillMedicationAdapter != null);
        return tab;
    }

    /**
     * Scans the fragments the activity's manager holds right now and returns the first of the
     * given type; a missing tab throws AssertionError, so it fails like an assertion.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The medications of the seed patient's refill requests on the server, in the server's order. */
    private static List<String> refillRequestsOnServer() throws Exception {
        // Collects Medication_ID values, not names, so a medication requested twice appears twice
        // in the result, for example 901 after a second Zestril request.
        List<String> requests = new ArrayList<>();
        // Asks for patient "1001", the seed patient, with the test account's user and password,
        // independent of whatever password the app currently holds.
        for (SoapObject row : Screens.rows("https://api.clinic-portal.example/PCWinApplication.asmx",
                SOAPActions.GetRefillMedicationDetail, SOAPRequest.getInstance().buildGetRefillMedicationDetail(
                        PortalTestSupport.USER, PortalTestSupport.PASSWORD, "1001"))) {
            requests.add(row.getPropertyAsString("Medication_ID"));
        }
        return requests;
    }

    @Test
    public void activeMedicationsListAndARowOpensItsDetails() {
        ActiveMediationFragment active = activeTab();
        assertEquals("Medications", text(screen, R.id.txt_title));
        assertEquals("Refill Requests", screen.mTabLayout.getTabAt(1).getText().toString());
        // The deleted medication (Amoxil) is not listed.
        assertEquals(asList("Zestril", "Glucophage", "Lipitor"), texts(active.mRecycleView, R.id.txt_filename));

        // Row 1 is Glucophage; tapping the row, not its check box, opens the details screen.
        row(active.mRecycleView, 1).performClick();
        MedicationDetailsActivity details = started(screen, MedicationDetailsActivity.class);
        assertEquals("Glucophage", text(details, R.id.mBrandName));
        assertEquals("Metformin", text(details, R.id.mGenericname));
        assertEquals("500 mg", text(details, R.id.mStrength));
        assertEquals("60", text(details, R.id.mQuantity));
        // The expected start date is built with the same month-day-year pattern the details screen
        // shows.
        assertEquals(daysAgo(60, "MM-dd-yyyy"), text(details, R.id.mStartdate));
    }

    @Test
    public void checkedMedicationsAreSentForRefill() throws Exception {
        ActiveMediationFragment active = activeTab();
        // Rows 0 and 2 are Zestril (901) and Lipitor (903); only their check boxes are ticked
        // before sending.
        row(active.mRecycleView, 0).findViewById(R.id.mChecked).performClick();
        row(active.mRecycleView, 2).findViewById(R.id.mChecked).performClick();
        assertEquals("Refill request sent successfully.", toastAfter(active.mSendRefil::performClick));

        // A successful send clears the ticks; row 0 stands in for both ticked rows.
        assertFalse(((CheckBox) row(active.mRecycleView, 0).findViewById(R.id.mChecked)).isChecked());
        // The new requests (Zestril 901, Lipitor 903) follow the seed's two.
        assertEquals(asList("901", "902", "901", "903"), refillRequestsOnServer());
    }

    @Test
    public void refillRequestsListAndACommentOpensItsDialog() {
        activeTab();
        RefillMedicationFragment refills = refillTab();
        // Row 0 is Zestril (pending, removable) and row 1 is Glucophage (approved, with an
        // attending provider and a comment).
        assertEquals(asList("Zestril", "Glucophage"), texts(refills.mRecycleView, R.id.mBrandName));
        assertEquals(asList("Pending", "Approved"), texts(refills.mRecycleView, R.id.mStaus));
        assertEquals("Patel, Raj", text(row(refills.mRecycleView, 1), R.id.mRequestAttended));
        // Only the removable request (VisDel 1) offers the delete icon.
        assertEquals(View.VISIBLE, row(refills.mRecycleView, 0).findViewById(R.id.mDelete).getVisibility());
        assertEquals(View.GONE, row(refills.mRecycleView, 1).findViewById(R.id.mDelete).getVisibility());

        row(refills.mRecycleView, 1).findViewById(R.id.mComment).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        // The comment dialog's text is read from the platform message view in its decor view.
        assertEquals("Pick up at the pharmacy.", text(comment.getWindow().getDecorView(), android.R.id.message));
        // An empty comment opens no dialog.
        row(refills.mRecycleView, 0).findViewById(R.id.mComment).performClick();
        // assertSame proves tapping the empty comment opened no new dialog, since the latest
        // dialog is still the earlier one.
        assertSame(comment, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRemovableRequestIsRemoved() throws Exception {
        activeTab();
        RefillMedicationFragment refills = refillTab();
        // Row 0 is Zestril (901), the only request that shows the delete icon.
        row(refills.mRecycleView, 0).findViewById(R.id.mDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to remove this request?", text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the list to drop from two rows to one, which happens only after the removal
        // request returns.
        PortalTestSupport.waitFor("the removal", () -> refills.refillMedicationAdapter.getItemCount() == 1);

        assertEquals(asList("Glucophage"), texts(refills.mRecycleView, R.id.mBrandName));
        // Only the Glucophage request (902) is left on the server.
        assertEquals(asList("902"), refillRequestsOnServer());
    }

    /** With the server down, the active medications and the older medications screen say the request failed. */
    @Test
    public void aFailedLoadIsTold() {
        // The server is down before the screen opens; the next test's @Before starts it again.
        PortalTestSupport.stopServer();
        activeTab();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // Clearing the toast keeps the second screen from passing on the first screen's message.
        ShadowToast.reset();
        MedicationActivity older = open(MedicationActivity.class);
        PortalTestSupport.waitFor("the medications", () -> older.medicationAdapter != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    /** The refill tab chosen before the screen is first laid out loads its list once it has its views. */
    @Test
    public void refillTabChosenBeforeTheFirstLayoutLoads() {
        // Only onCreate runs here, so the refill tab is selected before the screen has been
        // started, resumed or laid out.
        ActivityController<NewMedicationActivity> opening = Robolectric.buildActivity(NewMedicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMedicationActivity.class)).create();
        screen = opening.get();
        screen.mTabLayout.getTabAt(1).select();
        // The rest of the lifecycle runs after the selection; the refill list must still load once
        // its views exist.
        opening.start().postCreate(null).resume().visible();
        RefillMedicationFragment refills = tab(RefillMedicationFragment.class);
        PortalTestSupport.waitFor("the refill requests", () -> refills.refillMedicationAdapter != null);
        assertEquals(asList("Zestril", "Glucophage"), texts(refills.mRecycleView, R.id.mBrandName));
    }

    /** A refill request, and the refill list's load, that end after the user has left the screen do no harm. */
    @Test
    public void requestsEndingAfterTheScreenIsLeftDoNoHarm() throws Exception {
        // setup() runs the full lifecycle to a visible screen.
        ActivityController<NewMedicationActivity> opened = Robolectric.buildActivity(NewMedicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMedicationActivity.class)).setup();
        screen = opened.get();
        ActiveMediationFragment active = tab(ActiveMediationFragment.class);
        PortalTestSupport.waitFor("the active medications", () -> active.medicationAdapter != null);
        row(active.mRecycleView, 0).findViewById(R.id.mChecked).performClick();

        List<Runnable> held = new ArrayList<>();
        // From here on, AsyncTask work is collected in the list instead of run, so the refill send
        // and the refill tab's load stay pending while the screen is left.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        active.mSendRefil.performClick();
        screen.mTabLayout.getTabAt(1).select();
        // The screen is paused, stopped and destroyed before any held request has run.
        opened.pause().stop().destroy();
        // The held requests run only now, after destroy; any result they post to the screen must
        // not crash.
        held.forEach(Runnable::run);
        // Idling the main looper delivers the posted results.
        shadowOf(Looper.getMainLooper()).idle();
        // The send still reached the server: Zestril (901) is added once after the seed's 901 and
        // 902.
        assertEquals(asList("901", "902", "901"), refillRequestsOnServer());
    }

    private static String toastAfter(Runnable action) {
        // Reset first so a toast from an earlier step is not mistaken for this action's.
        ShadowToast.reset();
        action.run();
        // Waits until any toast text appears, then returns that latest text.
        PortalTestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sendRefillTellsWhenNothingIsCheckedOrNothingIsListed() {
        ActiveMediationFragment active = activeTab();
        // Nothing is ticked, so sending only warns and sends nothing.
        assertEquals("Please select a medication to refill.", toastAfter(active.mSendRefil::performClick));

        // A Fault (here: a refused password) lists nothing.
        wrongPassword();
        // activeTab() opens a new screen and replaces the field; with the refused password its
        // load lists nothing.
        ActiveMediationFragment none = activeTab();
        assertEquals(View.VISIBLE, none.mNodata.getVisibility());
        assertEquals(View.GONE, none.mRecycleView.getVisibility());
        // With an empty list the send gives a different message than with nothing ticked.
        assertEquals("There is no active medication to refill.", toastAfter(none.mSendRefil::performClick));
    }

    @Test
    public void aRefusedSendOrRemovalIsToldAndChangesNothing() throws Exception {
        ActiveMediationFragment active = activeTab();
        RefillMedicationFragment refills = refillTab();
        // The password is refused only after both tabs have loaded with the good one, so both
        // lists have rows to act on.
        wrongPassword();

        row(active.mRecycleView, 0).findViewById(R.id.mChecked).performClick();
        assertEquals("Something went wrong. Please try again.", toastAfter(active.mSendRefil::performClick));
        // A refused send leaves the tick in place.
        assertTrue(((CheckBox) row(active.mRecycleView, 0).findViewById(R.id.mChecked)).isChecked());

        row(refills.mRecycleView, 0).findViewById(R.id.mDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Something went wrong. Please try again.",
                toastAfter(confirm.getButton(AlertDialog.BUTTON_POSITIVE)::performClick));
        // A refused removal leaves both rows listed.
        assertEquals(asList("Zestril", "Glucophage"), texts(refills.mRecycleView, R.id.mBrandName));
        // The server still holds exactly the seed's two requests.
        assertEquals(asList("901", "902"), refillRequestsOnServer());
    }
}
