/*
 * Tests the intake form screen from end to end. It is built with the extras the visit list sends,
 * and its WebView loads the form page with each credential Base64-encoded in the query. The test
 * fetches that page itself, then taps Next, which only shows a reminder dialog while the form is
 * unsaved. After the test submits the fields to the same URL, Next starts VideoCallingActivity
 * with the same visit extras and finishes the form screen.
 */
package com.allanor.patientlib.visits;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.IntakeFormActivity;
import com.allanor.patientlib.activity.VideoCallingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.allanor.patientlib.PortalTestSupport.waitFor;
import static com.allanor.patientlib.visits.VisitScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intake form page, and Next. */
@RunWith(RobolectricTestRunner.class)
public class IntakeFormTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.startServer();
        // Each test starts the server and stores a signed-in login before the screen is built.
        PortalTestSupport.signIn(app);
    }

    /** The form page of visit 501 loads; Next asks to save it first, and opens the call once it is saved. */
    @Test
    public void formPageLoadsAndNextOpensTheCallOnceSaved() throws Exception {
        // As the visit list opens it for today's visit with Dr Carter (OpenIntakeForm).
        Intent intent = new Intent(app, IntakeFormActivity.class).putExtra("PhyId", "201").putExtra("AppId", "501")
                .putExtra("PhysicianName", "Carter, Emily").putExtra("AppStartTime", "").putExtra("AppEndTime", "");
        // Appointment 501, physician 201, with empty start and end times.
        IntakeFormActivity screen = Robolectric.buildActivity(IntakeFormActivity.class, intent).setup().get();
        View bar = screen.findViewById(R.id.action_bar);
        assertEquals(app.getString(R.string.IntakeForm), text(bar, R.id.txt_title));
        assertEquals(app.getString(R.string.Next), text(bar, R.id.textView4));
        // The Robolectric WebView shadow records the URL without loading it, so the page itself is
        // fetched below.
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://telemed.example/PatientIntakeFormForMobileApp.aspx?UName="));
        // Each value is the Base64 of the value, on one line.
        String[][] values = {{"UName", PortalTestSupport.USER}, {"Pass", PortalTestSupport.PASSWORD}, {"PatID", "1001"},
                {"AppID", "501"}, {"PhyID", "201"}};
        // Each pair is a query-parameter name and its plain value; NO_WRAP encoding keeps the
        // value on one line, with no line breaks.
        for (String[] v : values) {
            assertEquals(Base64.encodeToString(v[1].getBytes(), Base64.NO_WRAP), Uri.parse(url).getQueryParameter(v[0]));
        }
        String form = page(url, null);
        // The form for visit 501 must come back with a status starting "200" and contain a form
        // element.
        assertTrue(form, form.startsWith("200") && form.contains("Visit 501") && form.contains("<form"));

        bar.findViewById(R.id.textView4).performClick();
        // Next is refused while the form is unsaved; the test waits for the dialog carrying the
        // save reminder.
        waitFor("the reminder", () -> latestDialog() != null && message(latestDialog())
                .equals(app.getString(R.string.PleasefillandsavePDFformtostartmeeting)));
        // No screen is started while the reminder shows.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Dismissed so that later lookups of the newest dialog do not find this one.
        latestDialog().dismiss();

        // Posts the form fields to the same URL; the answer must say the form has been saved.
        assertTrue(page(url, "Reason=Cough&Symptoms=Fever&Allergies=None&Medications=None").contains("has been saved"));
        bar.findViewById(R.id.textView4).performClick();
        // With the form saved, Next now starts the call and carries over the appointment,
        // physician and physician-name extras.
        Intent call = nextStarted(screen);
        assertEquals(VideoCallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("501", call.getStringExtra("AppId"));
        assertEquals("201", call.getStringExtra("PhyId"));
        assertEquals("Carter, Emily", call.getStringExtra("PhysicianName"));
        assertTrue(screen.isFinishing());
    }
}
