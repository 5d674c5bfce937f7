package com.allanor.patientlib.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.utils.CustomProgressBar;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.allanor.patientlib.PortalTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the profile and appointment tests do on screen, as a user would. */
final class Screens {
    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request's progress dialog is up any more. */
    static void waitForRequests(String what) {
        waitFor(what, () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof CustomProgressBar && d.isShowing()));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a pick-list field; the rows of the list dialog it opens, or an empty list if none opened. */
    static List<String> openList(View field) {
        Dialog before = ShadowDialog.getLatestDialog();
        field.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> rows = new ArrayList<>();
        if (dialog != before && dialog != null && dialog.isShowing()) {
            ListView list = dialog.findViewById(R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.add(text(list.getAdapter().getView(i, null, list), R.id.textView12));
            }
        }
        return rows;
    }

    /** Taps a pick-list field, taps the row showing the text and confirms. */
    static void pick(View field, String row) {
        tap(field, row, R.id.btn_confirm);
    }

    /** Taps a pick-list field, taps the row showing the text, then the dialog's button (confirm or cancel). */
    static void tap(View field, String row, int button) {
        List<String> rows = openList(field);
        int position = rows.indexOf(row);
        assertTrue(row + " is not among " + rows, position >= 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        dialog.findViewById(button).performClick();
        idle();
    }

    /** Answers the date picker the field opened (month zero-based). */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the time picker that is showing. */
    static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
