/*
 * Drives the phone and tablet visit-list screens under Robolectric against a local portal server,
 * and compares the rows they show with rows built from the seeded visits by VisitScreens.expected.
 * Each test opens a screen with VisitScreens.open, which returns once the list has its first
 * adapter. The test then acts through clicks, the date picker or dialogs, and waits on a new
 * adapter, a started intent or a dialog. The call-icon tests follow the chain from the upload
 * question through the intake-form check to the video call. The default locale is captured per
 * test instance and restored after each test, because two tests switch it to German.
 */
package com.allanor.patientlib.visits;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.DocumentUploadActivity;
import com.allanor.patientlib.activity.IntakeFormActivity;
import com.allanor.patientlib.activity.VideoCallingActivity;
import com.allanor.patientlib.activity.VirtualVisitActivity;
import com.allanor.patientlib.activity.VirtualVisit_phoneActivity;
import com.allanor.patientlib.adapter.VirtualVisitAdapter;
import com.allanor.patientlib.model.VirtualVisit;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static com.allanor.patientlib.PortalTestSupport.waitFor;
import static com.allanor.patientlib.visits.VisitScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visit lists, and the call icon's way to the upload, the intake form or the call. */
@RunWith(RobolectricTestRunner.class)
public class VirtualVisitListTest {
    /**
     * Month tab ids in calendar order, so MONTHS[Calendar.MONTH] is the tab of a zero-based month;
     * e.g. month 11 gives the December tab, and (11 + 1) % 12 wraps to the January tab.
     */
    private static final int[] MONTHS = {R.id.mJan, R.id.mFeb, R.id.mMar, R.id.mApr, R.id.mMay, R.id.mJun,
            R.id.mJul, R.id.mAug, R.id.mSep, R.id.mOct, R.id.mNov, R.id.mDec};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before the test body runs, so restoreLocale can
     * put back the default the test began with.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Runs before each test: the server must be up and the login stored before a screen is opened,
     * since opening a screen waits for its list of the signed-in user's visits.
     */
    @Before
    public void setUp() throws Exception {
        PortalTestSupport.startServer();
        PortalTestSupport.signIn(app);
    }

    /** Phone: from today (then from the picked day) to the month's end, the call icon on today's telemedicine visit. */
    @Test
    public void phoneListsVisitsFromThePickedDayToTheMonthsEnd() {
        VirtualVisit_phoneActivity screen = open(VirtualVisit_phoneActivity.class);
        // The date field starts at today in ISO form, and expected(0, true, false) gives today's
        // seeded visits through the month's end, each with physician and office, and none from
        // before today.
        assertEquals(date(0, "yyyy-MM-dd"), text(screen.getWindow().getDecorView(), R.id.mTxtDate));
        assertEquals(View.GONE, screen.findViewById(R.id.mNoappointment).getVisibility());
        assertEquals(expected(0, true, false), rows(screen));

        // Clicking the date field shows a DatePickerDialog; idling the main looper lets it show
        // before latestDialog reads it.
        screen.findViewById(R.id.mTxtDate).performClick();
        shadowOf(screen.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        // The current adapter is kept so the wait below can tell when the screen has set a new one
        // for the picked day, instead of asserting on the old list.
        RecyclerView.Adapter<?> before = ((RecyclerView) screen.findViewById(R.id.recycle)).getAdapter();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new list", () -> ((RecyclerView) screen.findViewById(R.id.recycle)).getAdapter() != before);
        assertEquals(date(1, "yyyy-MM-dd"), text(screen.getWindow().getDecorView(), R.id.mTxtDate));
        // If tomorrow falls in the next month, expected(1, ...) keeps only that month's seeded
        // rows from tomorrow on, matching a list that runs to the end of tomorrow's month.
        assertEquals(expected(1, true, false), rows(screen));
    }

    /**
     * Runs after every test, including those that never change the locale, so a German default set
     * by one test cannot carry into the next.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Phone, under a German default locale: the same day, visits and month as in English. */
    @Test
    public void phoneListsTodaysVisitsUnderAGermanLocale() {
        // The expected strings are also built under the German default, and the numeric date
        // patterns come out the same, so the rows must match the English ones exactly.
        Locale.setDefault(Locale.GERMAN);
        VirtualVisit_phoneActivity screen = open(VirtualVisit_phoneActivity.class);
        assertEquals(date(0, "yyyy-MM-dd"), text(screen.getWindow().getDecorView(), R.id.mTxtDate));
        assertEquals(expected(0, true, false), rows(screen));
    }

    /** Tablet, under a German default locale: the month tab of today is chosen and lists its visits. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletListsThisMonthUnderAGermanLocale() {
        Locale.setDefault(Locale.GERMAN);
        VirtualVisitActivity screen = open(VirtualVisitActivity.class);
        // The selected month tab shows white text; the tab of a month other than today's keeps
        // light blue.
        TextView thisMonth = screen.findViewById(MONTHS[Calendar.getInstance().get(Calendar.MONTH)]);
        assertEquals(app.getColor(R.color.white), thisMonth.getCurrentTextColor());
        // With wholeMonth true the rows include days before today in this month, such as the visit
        // ten days back when it falls in the same month; tablet rows carry no office.
        assertEquals(expected(0, false, true), rows(screen));
    }

    /** Tablet: the month tab of today, then the year arrows and a month tab choose the month. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletListsTheMonthOfTheChosenTabAndYear() {
        VirtualVisitActivity screen = open(VirtualVisitActivity.class);
        Calendar now = Calendar.getInstance();
        TextView year = screen.findViewById(R.id.txt_year);
        TextView thisMonth = screen.findViewById(MONTHS[now.get(Calendar.MONTH)]);
        // The year label starts at the current year as a plain number.
        assertEquals("" + now.get(Calendar.YEAR), year.getText().toString());
        assertEquals(app.getColor(R.color.white), thisMonth.getCurrentTextColor());
        // The following month's tab, wrapping from December to January by % 12, keeps the
        // unselected light-blue color.
        assertEquals(app.getColor(R.color.light_blue),
                ((TextView) screen.findViewById(MONTHS[(now.get(Calendar.MONTH) + 1) % 12])).getCurrentTextColor());
        assertEquals(expected(0, false, true), rows(screen));

        // The left arrow moves the year label back one year.
        screen.findViewById(R.id.img_left).performClick();
        assertEquals("" + (now.get(Calendar.YEAR) - 1), year.getText().toString());
        // The adapter is read after the arrow click, so the wait below sees only the change
        // brought by tapping the month tab.
        RecyclerView.Adapter<?> before = ((RecyclerView) screen.findViewById(R.id.recycle)).getAdapter();
        thisMonth.performClick();
        waitFor("last year's month", () -> ((RecyclerView) screen.findViewById(R.id.recycle)).getAdapter() != before);
        // The seed has no visits a year back, so the same month of last year lists no rows.
        assertEquals(Collections.emptyList(), rows(screen));
    }

    /** Phone, the server unreachable: the failed request is told, not only shown as a month without visits. */
    @Test
    public void phoneTellsAFailedRequest() {
        // With the server stopped the request fails, and the test checks the toast because an
        // empty list alone would look the same as a month without visits.
        PortalTestSupport.stopServer();
        open(VirtualVisit_phoneActivity.class);
        assertEquals(app.getString(R.string.Somethingwentwrong), ShadowToast.getTextOfLatestToast());
    }

    /** A visit without times, bound to a row that showed today's call, keeps nothing of that row. */
    @Test
    public void aVisitWithoutTimesKeepsNothingOfTheRowBefore() {
        VirtualVisit_phoneActivity screen = open(VirtualVisit_phoneActivity.class);
        String today = date(0, "yyyy-MM-dd");
        // The adapter is built directly with two visits, the second with empty date and times, to
        // check that binding it to the same holder clears what the first left behind.
        VirtualVisitAdapter adapter = new VirtualVisitAdapter(new ArrayList<>(Arrays.asList(
                new VirtualVisit("true", "1", today, today + "T10:00:00", today + "T10:30:00", "Carter, Emily", "501", "", "", "201", "", "", "0"),
                new VirtualVisit("true", "1", "", "", "", "Chen, Laura", "505", "", "", "203", "", "", "0"))), screen, true);
        // One holder is reused for both positions, as a RecyclerView recycles rows; 0 is passed as
        // the view type.
        VirtualVisitAdapter.MyViewHolder row = adapter.onCreateViewHolder(screen.findViewById(R.id.recycle), 0);
        adapter.onBindViewHolder(row, 0);
        // The first visit is today's, and it shows the call icon, so the holder starts with filled
        // views and a visible icon.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_calling).getVisibility());
        adapter.onBindViewHolder(row, 1);
        // All three fields must be empty, joined here as "||", so no date or time of the earlier
        // visit survives the rebind.
        assertEquals("||", text(row.itemView, R.id.mVisitDate) + "|" + text(row.itemView, R.id.mStartTime) + "|"
                + text(row.itemView, R.id.mEndtime));
        // The icon becomes INVISIBLE rather than GONE, so the row keeps its space for it.
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.img_calling).getVisibility());
    }

    /** The call icon offers an upload (Yes: DocumentUploadActivity); No checks the intake form, which this visit needs. */
    @Test
    public void callIconOffersUploadThenOpensTheIntakeFormTheVisitNeeds() {
        VirtualVisit_phoneActivity screen = open(VirtualVisit_phoneActivity.class);
        // Tapping the call icon on today's first visit first asks whether to upload documents.
        tapCall(screen, "Carter");
        Dialog upload = latestDialog();
        assertEquals(app.getString(R.string.UploadDoc), message(upload));
        ((AlertDialog) upload).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes starts the upload screen with the whole visit as a Serializable extra under
        // "MyVisit", here appointment 501.
        Intent uploadIntent = nextStarted(screen);
        assertEquals(DocumentUploadActivity.class.getName(), uploadIntent.getComponent().getClassName());
        assertEquals("501", ((VirtualVisit) uploadIntent.getSerializableExtra("MyVisit")).getAppID());

        // The icon is tapped again to reach the other answer of the same question.
        tapCall(screen, "Carter");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // This visit needs a form, so No leads to the intake form with appointment, physician id
        // and physician name as string extras and an empty start time, and the list screen
        // finishes.
        Intent form = nextStarted(screen);
        assertEquals(IntakeFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("501", form.getStringExtra("AppId"));
        assertEquals("201", form.getStringExtra("PhyId"));
        assertEquals("Carter, Emily", form.getStringExtra("PhysicianName"));
        assertEquals("", form.getStringExtra("AppStartTime"));
        assertTrue(screen.isFinishing());
    }

    /** A visit that needs no form goes straight to the call; once a form is saved, the user is asked (No: the call). */
    @Test
    public void noFormGoesToTheCallAndASavedFormAsksFirst() throws Exception {
        VirtualVisit_phoneActivity screen = open(VirtualVisit_phoneActivity.class);
        // Calls the screen's date handler directly, in the order month, day, year, to list
        // tomorrow's visits without going through the picker.
        screen.selectDate(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE) + 1,
                Calendar.getInstance().get(Calendar.YEAR));
        // Waits until the first row is tomorrow's visit, since the list may still show today's
        // rows.
        waitFor("tomorrow's list", () -> rows(screen).size() > 0 && rows(screen).get(0).contains("Patel"));
        tapCall(screen, "Patel");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // That visit needs no form, so No on the upload question starts the video call at once
        // with its appointment id 502.
        Intent call = nextStarted(screen);
        assertEquals(VideoCallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("502", call.getStringExtra("AppId"));

        // Submits intake form fields to the portal page the same way the in-app WebView would,
        // with the query carrying encoded login and visit parameters; the status prefix 200 shows
        // the server accepted the save.
        String saved = page("https://telemed.example/PatientIntakeFormForMobileApp.aspx?UName=anNtaXRo&Pass=V2VsY29tZTE="
                + "&PatID=MTAwMQ==&AppID=NTAx&PhyID=MjAx", "Reason=Cough&Symptoms=Fever&Allergies=None&Medications=None");
        assertTrue(saved, saved.startsWith("200"));
        // A fresh screen is opened so its call check runs against the server after the form was
        // saved.
        VirtualVisit_phoneActivity again = open(VirtualVisit_phoneActivity.class);
        tapCall(again, "Carter");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The intake-form question appears only after the server check answers, so the test waits
        // for a showing AlertDialog with that message instead of reading the latest dialog at
        // once.
        waitFor("the intake-form question", () -> latestDialog() instanceof AlertDialog
                && message(latestDialog()).equals(app.getString(R.string.intakeform)));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(VideoCallingActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /** Offline: told, nothing asked. Refused credentials: the no-appointment note, and the call check opens nothing. */
    @Test
    public void offlineOrRefusedTheListTellsTheUser() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Built directly rather than through open, because open waits for an adapter that this
        // offline screen is expected never to set.
        VirtualVisit_phoneActivity offline = Robolectric.buildActivity(VirtualVisit_phoneActivity.class, new Intent()).setup().get();
        assertEquals(app.getString(R.string.pleaseTurnOnInternet), ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) offline.findViewById(R.id.recycle)).getAdapter());
        // The active network saved above is put back before the next screen opens.
        shadowOf(network).setActiveNetworkInfo(online);

        VirtualVisit_phoneActivity screen = open(VirtualVisit_phoneActivity.class);
        // A wrong password is stored after the list has loaded, so the list shows but the later
        // call check uses the refused credentials.
        SharedPreferenceUtils.getInstance().setLogin(app, "John Smith", "jsmith", "wrong", "1", true, "1001",
                "https://api.portal.example", "1");
        tapCall(screen, "Carter");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The refused check leaves no dialog showing, and no screen may have been started.
        waitFor("the refused check", () -> latestDialog() == null);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A screen opened with the refused credentials shows the no-appointment note and no rows.
        VirtualVisit_phoneActivity refused = open(VirtualVisit_phoneActivity.class);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.mNoappointment).getVisibility());
        assertEquals(Collections.emptyList(), rows(refused));
    }
}
