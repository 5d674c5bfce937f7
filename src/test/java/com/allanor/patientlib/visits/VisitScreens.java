/*
 * Helpers shared by the visit tests: opening a screen and waiting for its list, reading rows back
 * as text, building the rows the seeded visits should give, and driving the call icon, dialogs and
 * started intents. Rows are read by forcing a measure and layout of the RecyclerView so its
 * children exist. Each text lookup casts the view with that id to TextView. expected and date both
 * count days from today with the default calendar, so the expected rows move with the clock just
 * as the screens do.
 */
package com.allanor.patientlib.visits;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.allanor.patientlib.PortalTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** What the visit tests share: opening the lists, reading their rows, the seed's visits. */
final class VisitScreens {
    /** jsmith's visits in stubs/server/seed.xml: day from today, times, physician, office, call icon. */
    private static final Object[][] SEED = {
            {-10, "09:00 AM", "09:30 AM", "Carter, Emily", "Springfield Family Clinic", false},
            {0, "10:00 AM", "10:30 AM", "Carter, Emily", "Springfield Family Clinic", true},
            {0, "03:00 PM", "03:30 PM", "Chen, Laura", "Lakeside Medical Center", false}, // cancelled
            {1, "11:00 AM", "11:30 AM", "Patel, Raj", "Springfield Family Clinic", true},
            {7, "02:00 PM", "02:30 PM", "Chen, Laura", "Lakeside Medical Center", false}};

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private VisitScreens() {
    }

    /** Opens a visit list as MainActivity does (a plain Intent) and waits for its first answer. */
    static <T extends Activity> T open(Class<T> screen) {
        // setup() drives the activity through create, start and resume; open returns once the list
        // has any adapter, even one without rows.
        T activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle);
        waitFor("the visits", () -> list.getAdapter() != null);
        return activity;
    }

    /** Each row as the user reads it: date, times, physician, initials, and "call" when the icon shows. */
    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(activity)) {
            // A phone row reads like "MM/dd/yyyy 10:00 AM-10:30 AM <physician> at <office>
            // <initials> call"; textView15 holds the initials, and " call" is added only for a
            // VISIBLE icon, so INVISIBLE and GONE read alike.
            rows.add(text(row, R.id.mVisitDate) + " " + text(row, R.id.mStartTime) + "-" + text(row, R.id.mEndtime)
                    + " " + text(row, R.id.mPhysician) + " " + text(row, R.id.textView15)
                    + (row.findViewById(R.id.img_calling).getVisibility() == View.VISIBLE ? " call" : ""));
        }
        return rows;
    }

    /** The seed's visits from the day `from` days ahead to the end of its month (all of it with wholeMonth). */
    static List<String> expected(int from, boolean phone, boolean wholeMonth) {
        List<String> rows = new ArrayList<>();
        for (Object[] v : SEED) {
            int day = (Integer) v[0];
            // A visit counts when it is in the same calendar month as the start day and, unless
            // wholeMonth, not before it; e.g. from 0 on the 25th drops the visit 10 days back and
            // keeps the one 7 days ahead only if that day is still in this month.
            if ((wholeMonth || day >= from) && month(day) == month(from)) {
                String physician = (String) v[3];
                // Initials are the first character and the character after the first space, so a
                // "Last, First" name gives the first letters of the last and the first name.
                String initials = "" + physician.charAt(0) + physician.charAt(physician.indexOf(' ') + 1);
                // Phone rows add " at " and the office after the physician, while tablet rows show
                // the physician alone.
                rows.add(date(day, "MM/dd/yyyy") + " " + v[1] + "-" + v[2] + " "
                        + (phone ? physician + " at " + v[4] : physician) + " " + initials + ((Boolean) v[5] ? " call" : ""));
            }
        }
        return rows;
    }

    /** Taps the call icon of the first row of this physician. */
    static void tapCall(Activity activity, String physician) {
        for (View row : rowViews(activity)) {
            // Matches on the start of the physician text, so a phone row with the office appended
            // still matches; only laid-out rows are searched, and no match fails the test.
            if (text(row, R.id.mPhysician).startsWith(physician)) {
                row.findViewById(R.id.img_calling).performClick();
                return;
            }
        }
        throw new AssertionError("no row of " + physician);
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog is dismissed, so callers can wait for a dialog to
        // close or for a new one to show.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String message(Dialog dialog) {
        // Dialogs without the standard message view give an empty string instead of failing.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for the screen the activity starts next. */
    static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued, so the following get returns and removes that same
        // intent.
        waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String date(int daysFromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        // Uses the default locale, which leaves the numeric patterns passed in here unchanged
        // under German.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /**
     * Zero-based month of the day that many days from today, so a shift past a month's end gives
     * the next month.
     */
    private static int month(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return c.get(Calendar.MONTH);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Loads a page as the WebView would; POSTs the form fields when given. */
    static String page(String url, String form) throws Exception {
        // Without form fields the request is a GET; setting doOutput and writing a body makes
        // HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and up are read from the error stream, so a failed save still returns its
        // body; the result is the status code, a space, then the body.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return c.getResponseCode() + " " + body.toString(StandardCharsets.UTF_8);
        }
    }

    private static List<View> rowViews(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycle);
        // The list's children exist only after it is measured and laid out; a 1080 by 4000 pixel
        // area leaves room for the seeded rows, and any row beyond it would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
