package com.allanor.patientlib.records;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the records and medication tests share: opening screens, reading list rows, asking the server. */
final class Screens {
    private Screens() {
    }

    /** Opens a screen as the app does: a plain Intent (MainActivity's tiles) or the one a screen started. */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The screen that {@code from} started last, opened with the Intent it sent. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Row {@code i} of a list, laid out as on a phone screen. */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The text of view {@code id} in every row of a list. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Stores the seed patient's login with a password the server refuses (every call then faults). */
    static void wrongPassword() {
        SharedPreferenceUtils.getInstance().setLogin(RuntimeEnvironment.getApplication(), "John Smith",
                PortalTestSupport.USER, "wrong", "1", true, "1001", "https://api.portal.example", "1");
    }

    /** Today minus {@code days} in the given pattern (the seed's dates are relative to today). */
    static String daysAgo(int days, String pattern) {
        return LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The rows of a data-set answer (none: an empty list), asked as the app asks. */
    static List<SoapObject> rows(String url, String action, SoapSerializationEnvelope envelope) throws Exception {
        new HttpTransportSE(url, Constant.ConnectTimeout).call(action, envelope);
        SoapObject diffgram = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty("diffgram");
        List<SoapObject> rows = new ArrayList<>();
        if (diffgram.getPropertyCount() > 0) {
            SoapObject dataSet = (SoapObject) diffgram.getProperty("NewDataSet");
            for (int i = 0; i < dataSet.getPropertyCount(); i++) {
                rows.add((SoapObject) dataSet.getProperty(i));
            }
        }
        return rows;
    }
}
