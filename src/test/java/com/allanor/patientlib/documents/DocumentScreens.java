package com.allanor.patientlib.documents;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.DocumentActivity;
import com.allanor.patientlib.activity.Document_ViewActivity;
import com.allanor.patientlib.model.DocVisitType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The document screens as the user drives them: the list, its rows, the viewer. */
final class DocumentScreens {
    private DocumentScreens() {
    }

    /** Opens the document list as the drawer does (no extras) and waits for its three groups. */
    static DocumentActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class);
        DocumentActivity list = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        PortalTestSupport.waitFor("the document list", () -> list.mExplist.getExpandableListAdapter() != null);
        return list;
    }

    /** Picks the spinner row whose text is {@code text}, as a tap on it does. */
    static void choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(text + " is not offered");
    }

    /** Picks the visit {@code appId} in the list's visit spinner. */
    static void chooseVisit(DocumentActivity list, String appId) {
        for (DocVisitType visit : list.docVisitTypes) {
            if (visit.getAppID().equals(appId)) {
                choose(list.mSpiVisit, visit.toString());
                return;
            }
        }
        fail("visit " + appId + " is not offered");
    }

    /** Taps Search and waits for the reloaded list. */
    static void search(DocumentActivity list) {
        ExpandableListAdapter before = list.mExplist.getExpandableListAdapter();
        list.mSearch.performClick();
        PortalTestSupport.waitFor("the reloaded list", () -> list.mExplist.getExpandableListAdapter() != before);
    }

    /** The group headers and, for each, the titles its rows show: "Documents: a, b". */
    static List<String> shown(DocumentActivity list) {
        ExpandableListAdapter adapter = list.mExplist.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View header = adapter.getGroupView(g, true, null, list.mExplist);
            List<String> titles = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                titles.add(text(adapter.getChildView(g, c, false, null, list.mExplist), R.id.txt_filetitle));
            }
            groups.add(text(header, R.id.lblListHeader) + ": " + String.join(", ", titles));
        }
        return groups;
    }

    /** Taps the row titled {@code title} and returns the Intent it starts. */
    static Intent tap(DocumentActivity list, String title) {
        ExpandableListAdapter adapter = list.mExplist.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list.mExplist);
                if (text(row, R.id.txt_filetitle).equals(title)) {
                    row.performClick();
                    return shadowOf(list).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    /** Opens the viewer with the Intent the list sent. */
    static Document_ViewActivity openViewer(Intent intent) {
        return Robolectric.buildActivity(Document_ViewActivity.class, intent).setup().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void assertShown(Activity screen, String... expected) {
        assertEquals(Arrays.asList(expected), shown((DocumentActivity) screen));
    }
}
