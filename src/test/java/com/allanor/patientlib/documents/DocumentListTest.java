/*
 * Drives the document list screen against a freshly seeded portal server, started once for the
 * class, with the seed patient signed in again before each test. The tests open the list through
 * DocumentScreens, change its visit and type spinners, tap Search and compare the group headers
 * and row titles the adapter renders. One test holds the AsyncTask serial executor so the list
 * closes before its request runs. Another signs in with a wrong password and then drops the
 * network.
 */
package com.allanor.patientlib.documents;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.DocumentActivity;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Semaphore;

import static com.allanor.patientlib.documents.DocumentScreens.assertShown;
import static com.allanor.patientlib.documents.DocumentScreens.choose;
import static com.allanor.patientlib.documents.DocumentScreens.chooseVisit;
import static com.allanor.patientlib.documents.DocumentScreens.openList;
import static com.allanor.patientlib.documents.DocumentScreens.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The document list, its visit and type filters and Search (DocumentActivity). */
@RunWith(RobolectricTestRunner.class)
public class DocumentListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * One server serves the whole class because these tests only read documents. The upload tests
     * restart it for each test instead.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        PortalTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PortalTestSupport.stopServer();
    }

    /**
     * Storing the login again before each test undoes the wrong password that the fault test
     * writes into the shared preferences.
     */
    @Before
    public void signIn() throws Exception {
        PortalTestSupport.signIn(app);
    }

    @Test
    public void listShowsTheThreeGroupsAndSearchFiltersByVisitAndType() {
        DocumentActivity list = openList();
        // A freshly opened list starts with All in both spinners, so every group shows all of the
        // seed documents.
        assertEquals("All", list.mSpiVisit.getSelectedItem().toString());
        assertEquals("All", list.mSpiDocType.getSelectedItem().toString());
        assertShown(list, "Documents: Blood test scan, Referral to cardiology, Blood pressure log",
                "Filled PDF Forms: Consent to treatment", "Blank PDF Forms: Health history form");

        // Changing the spinner alone does not reload the list. search() waits for a new adapter,
        // so the filter takes effect only when Search is tapped.
        chooseVisit(list, "504");
        search(list);
        assertShown(list, "Documents: Blood test scan, Referral to cardiology", "Filled PDF Forms: ",
                "Blank PDF Forms: Health history form");

        // Adding the Lab Report type narrows both the Documents group and the Blank PDF Forms
        // group, so the type filter applies across groups.
        choose(list.mSpiDocType, "Lab Report");
        search(list);
        assertShown(list, "Documents: Blood test scan", "Filled PDF Forms: ", "Blank PDF Forms: ");
    }

    @Test
    public void aListClosedBeforeItsAnswerOpensNoDialogOnItsGoneWindow() throws Exception {
        // Tasks run one after another: the list's request waits for this one, so the list closes first.
        Semaphore hold = new Semaphore(0), answered = new Semaphore(0);
        // The held task blocks the serial executor, so the list's own request, queued behind it,
        // cannot run until the activity has been destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(hold::acquireUninterruptibly);
        Robolectric.buildActivity(DocumentActivity.class, new Intent(app, DocumentActivity.class)).setup().pause().stop().destroy();
        hold.release();
        // This task is queued after the list's request, so its permit is released only once that
        // request has run. Acquiring it waits for the late answer without polling.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::release);
        answered.acquire();
        shadowOf(Looper.getMainLooper()).idle();
        // One shown dialog is expected in total: the answer that arrives after destroy must add
        // none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aFaultLeavesOnlyAllAndEmptyGroupsAndNoConnectionIsTold() {
        // With a wrong password the server answers with a fault, so the list gets no visits and no
        // types. Each spinner holds only All, and every group is empty.
        SharedPreferenceUtils.getInstance().setLogin(app, "John Smith", PortalTestSupport.USER, "wrong", "1", true,
                "1001", "https://api.portal.example", "1");
        DocumentActivity list = openList();
        assertEquals(1, list.mSpiVisit.getCount());
        assertEquals("All", list.mSpiDocType.getSelectedItem().toString());
        assertEquals(1, list.mSpiDocType.getCount());
        assertShown(list, "Documents: ", "Filled PDF Forms: ", "Blank PDF Forms: ");

        // Clearing the active network makes a connectivity check report no connection, so Search
        // is expected to show the turn-on-internet toast rather than reload.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.mSearch.performClick();
        assertEquals(app.getString(R.string.pleaseTurnOnInternet), ShadowToast.getTextOfLatestToast());
    }
}
