/*
 * Tests the dashboard against the local portal server, with each test starting it and storing a
 * remembered login before the screen is built. open() builds MainActivity and blocks twice: first
 * until the rights task has shown the refresh icon, then until the version-check task has run, by
 * queueing a latch behind it on AsyncTask's serial executor. Started screens are read one by one
 * from the activity shadow. Alerts come from Robolectric's list of shown dialogs. The once-a-day
 * version check keeps its record in the "MyPrefsFile" preferences, which tests clear to force a
 * fresh check.
 */
package com.allanor.patientlib.start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.AppointmentActivity;
import com.allanor.patientlib.activity.DocumentActivity;
import com.allanor.patientlib.activity.EducationMaterialActivity;
import com.allanor.patientlib.activity.EncounterActivity;
import com.allanor.patientlib.activity.LabResultActivity;
import com.allanor.patientlib.activity.LoginActivity;
import com.allanor.patientlib.activity.MainActivity;
import com.allanor.patientlib.activity.MessageActivity;
import com.allanor.patientlib.activity.NewMedicationActivity;
import com.allanor.patientlib.activity.NotificationActivity;
import com.allanor.patientlib.activity.PracticeActivity;
import com.allanor.patientlib.activity.ProfileActivity;
import com.allanor.patientlib.activity.ProviderActivity;
import com.allanor.patientlib.activity.VirtualVisit_phoneActivity;
import com.allanor.patientlib.utils.SharedPreferenceUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, the rights, the version check, logout, notifications. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The application context that the screens also use, so preferences written here are the ones
     * the app reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferenceUtils prefs = SharedPreferenceUtils.getInstance();
    /**
     * Set by open() and, in one test, directly; next() reads the activities this instance started.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        PortalTestSupport.startServer();
        // A remembered login for patient 1001, so MainActivity opens as an already signed-in user.
        prefs.setLogin(context, "John Smith", PortalTestSupport.USER, PortalTestSupport.PASSWORD, "1", true, "1001", "", "1");
    }

    private MainActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refresh icon becoming visible is the sign that the rights request has finished.
        PortalTestSupport.waitFor("the rights", () -> main.findViewById(R.id.img_refresh).getVisibility() == View.VISIBLE);
        // The version check's task runs after the rights' task (AsyncTask's one serial queue).
        CountDownLatch checked = new CountDownLatch(1);
        // The serial executor runs jobs one at a time in order, so this countDown runs only after
        // every task queued before it, including the version check.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        PortalTestSupport.waitFor("the version check", () -> checked.getCount() == 0);
        return main;
    }

    private String next() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started screens in order; null when none remain.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The newest alert shown (the progress dialogs are plain Dialogs). */
    private static AlertDialog alert() {
        AlertDialog latest = null;
        // Dialogs are listed in the order they were shown, so the last AlertDialog found is the
        // newest; null when only progress dialogs or nothing were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                latest = (AlertDialog) dialog;
            }
        }
        return latest;
    }

    /**
     * Runs the drawer item's action as a tap would, without opening the drawer.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void tilesDrawerAndHeaderOpenTheirScreens() {
        open();
        // Parallel arrays: the tile at index i must open the screen at index i.
        int[] tiles = {R.id.ll_appointment, R.id.ll_encounter, R.id.ll_labresult, R.id.ll_medication, R.id.ll_virtual,
                R.id.ll_education, R.id.ll_message, R.id.ll_practiceinfo, R.id.ll_providerinfo};
        Class<?>[] screens = {AppointmentActivity.class, EncounterActivity.class, LabResultActivity.class,
                NewMedicationActivity.class, VirtualVisit_phoneActivity.class, EducationMaterialActivity.class,
                MessageActivity.class, PracticeActivity.class, ProviderActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // Each click is checked right away, so a tile that starts nothing or the wrong screen
            // fails at its own index.
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), next());
        }
        drawer(R.id.mNotification);
        assertEquals(NotificationActivity.class.getName(), next());
        drawer(R.id.mDocument);
        assertEquals(DocumentActivity.class.getName(), next());

        // The drawer header is child 0 of the NavigationView; it shows the user's name and the app
        // version, and tapping it opens the profile.
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertTrue(((TextView) header.findViewById(R.id.textView2)).getText().toString().contains("John Smith"));
        assertEquals("Version :1.0", ((TextView) header.findViewById(R.id.mTxtVersion)).getText().toString());
        header.performClick();
        assertEquals(ProfileActivity.class.getName(), next());
    }

    @Test
    public void rightsAreFetchedOnFirstOpenAndByTheRefreshIcon() throws Exception {
        // Before the dashboard first opens, no rights are stored.
        assertEquals("", prefs.geteducationMaterial(context));
        open();
        assertFalse(prefs.geteducationMaterial(context).isEmpty());
        assertFalse(prefs.gettestResults(context).isEmpty());
        String notes = prefs.getencounterNotes(context);

        // With the rights wiped, only the refresh icon can bring them back; the encounter-notes
        // value must match the one fetched on first open.
        prefs.DeleteRights(context);
        main.findViewById(R.id.img_refresh).performClick();
        PortalTestSupport.waitFor("the rights again", () -> !prefs.geteducationMaterial(context).isEmpty());
        assertEquals(notes, prefs.getencounterNotes(context));
    }

    @Test
    public void theDailyVersionCheckAsksOnlyWhenAnotherVersionIsPublished() throws Exception {
        open();
        assertNull(alert());

        // The server now publishes version 2.0 while the app reports 1.0, but today's check was
        // already recorded by the first open().
        PortalTestSupport.startServer("-Dportal.publishedVersion=2.0");
        // Checked at most once a day: today's check is done.
        open();
        assertNull(alert());

        // Clearing this file removes the record of today's check, so the next open() asks the
        // store again and shows the new-version alert.
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
        open();
        AlertDialog dialog = alert();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.Newversionavailableonplaystore), message.getText().toString());
    }

    @Test
    public void theVersionCheckWaitsOffTheUiThreadAndStaysQuietWhenTheStoreCannotBeRead() throws Exception {
        PortalTestSupport.startServer("-Dportal.publishedVersion=2.0");
        // The first queued job blocks on release, standing in for a slow network; held counts down
        // only once that job has finished.
        CountDownLatch release = new CountDownLatch(1), held = new CountDownLatch(1); // a slow network holds the queue
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { release.await(60, TimeUnit.SECONDS); } catch (InterruptedException e) { } held.countDown(); });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // held is still 1 after setup() returns, which shows the screen came up while the serial
        // queue was blocked.
        assertEquals("the screen opens before the store page is read", 1, held.getCount());
        assertNull(alert());
        // Unblocking the queue lets the rights and version tasks run; open() then builds a
        // dashboard and waits for both.
        release.countDown();
        open();
        assertTrue(alert().isShowing());

        // Forgets the alert just shown, so alert() only sees dialogs from the next open().
        ShadowDialog.reset();
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
        // With the server stopped, the store page cannot be read, and no alert may appear.
        PortalTestSupport.stopServer();
        open();
        assertNull(alert());
    }

    @Test
    public void logoutWipesTheLoginAndNotificationsOpen() {
        open();
        drawer(R.id.mNotification);
        assertEquals(NotificationActivity.class.getName(), next());
        // Built directly, without the drawer's Intent; with no notifications stored, the
        // empty-state view is shown.
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.mNodata).getVisibility());

        drawer(R.id.mLogout);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with CLEAR_TOP set, and the dashboard finishes itself.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
        // Logout clears both the login flag and the stored rights.
        assertFalse(prefs.getisLogin(context));
        assertEquals("", prefs.geteducationMaterial(context));
    }
}
