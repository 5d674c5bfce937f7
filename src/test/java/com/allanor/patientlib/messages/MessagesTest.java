/*
 * Robolectric tests drive the messages screens through their views against the server
 * PortalTestSupport starts before each test, with the user signed in. Each test builds a screen,
 * clicks rows, buttons and dialog rows, then checks texts, visibilities and the latest Toast.
 * Screens are never launched by Robolectric, so the helpers take the Intent a screen started and
 * build the next activity from it: list, then message, then a new, reply or forward screen.
 * Network work is awaited through PortalTestSupport.waitFor with a condition, and serverMessages
 * asks the server itself what it stored, so each send is also checked on the server's side.
 */
package com.allanor.patientlib.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.MessageActivity;
import com.allanor.patientlib.activity.NewMessageActivity;
import com.allanor.patientlib.activity.ShowMessageActivity;
import com.allanor.patientlib.model.Message;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the list, one message, and new messages, replies and forwards. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The Robolectric application, used to build intents, read string resources and rewrite the
     * stored login and rights.
     */
    private Context context;

    /**
     * Runs before every test, so each test starts with the server started and the user signed in.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PortalTestSupport.startServer();
        PortalTestSupport.signIn(context);
    }

    @AfterClass
    public static void tearDown() {
        PortalTestSupport.stopServer();
    }

    /** The seed patient's three messages, newest first: subject, receiver and day. */
    @Test
    public void listShowsThePatientsMessages() {
        MessageActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recycle);
        // The seed holds three messages; rows are read with getChildAt, so they must already be
        // laid out when openList returns.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Appointment reminder", text(rows.getChildAt(0), R.id.mSubject));
        assertEquals("John Smith", text(rows.getChildAt(0), R.id.mReceiver));
        // Row 0 is the newest message, dated the day before the run; deriving it from
        // LocalDate.now keeps the check true on any day, in the yyyy-MM-dd form LocalDate.toString
        // gives.
        assertEquals(LocalDate.now().minusDays(1).toString(), text(rows.getChildAt(0), R.id.mCreatedDate));
        assertEquals("Question about medication", text(rows.getChildAt(2), R.id.mSubject));
        assertEquals(View.GONE, list.findViewById(R.id.mNodata).getVisibility());
    }

    /** No rows (MessageCenter 0) and a Fault (a wrong password) both show mNodata. */
    @Test
    public void listShowsNoDataWithoutRowsOrOnAFault() {
        // The fifth rights value drops to 0, the one the method's comment ties to MessageCenter,
        // and the list then shows no rows.
        SharedPreferenceUtils.getInstance().SetRights(context, "301,302,303", "1", "1", "1", "0", "401,402,403");
        MessageActivity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.mNodata).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.recycle).getVisibility());

        // The value goes back to 50, the count serverMessages also asks for, so only the wrong
        // password makes this second fetch fail.
        SharedPreferenceUtils.getInstance().SetRights(context, "301,302,303", "1", "1", "1", "50", "401,402,403");
        storePassword("wrong");
        list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.mNodata).getVisibility());
    }

    /** A failed fetch (the server stopped) is told, not shown as an empty inbox alone. */
    @Test
    public void listTellsAFailedFetch() {
        // With the server stopped the fetch cannot succeed, so the screen must report it.
        PortalTestSupport.stopServer();
        openList();
        // The expected text comes from the app's own string resource, so the check follows any
        // change to its wording.
        assertEquals(context.getString(R.string.Somethingwentwrong), ShadowToast.getTextOfLatestToast());
    }

    /** A row opens its message, its HTML shown as text. */
    @Test
    public void rowOpensTheMessageText() {
        // Row 1 is the middle one of the three seed messages.
        ShowMessageActivity show = openMessage(openList(), 1);
        // trim drops surrounding whitespace, which the HTML-to-text conversion may leave around
        // the body.
        assertEquals("Your blood test results are normal.", text(show.getWindow().getDecorView(), R.id.mMessage).trim());
        assertEquals("Messages", text(show.getWindow().getDecorView(), R.id.txt_title));
    }

    /** The fab's new message to the ticked contact, with a priority, then lists first. */
    @Test
    public void newMessageIsSentAndListed() throws Exception {
        MessageActivity list = openList();
        // The fab only records a start of NewMessageActivity; openNext builds that screen from the
        // recorded intent.
        list.findViewById(R.id.fab).performClick();
        NewMessageActivity write = openNext(list, NewMessageActivity.class);
        ListView contacts = openContacts(write);
        // The row view is built directly with the adapter's getView, so the check does not depend
        // on the dialog's list being laid out.
        assertEquals("Emily Carter", text(contacts.getAdapter().getView(0, null, contacts), R.id.textView12));
        // Position 1 is ticked, position 2 ticked and then unticked, so only position 1 stays
        // chosen: Raj Patel, sent below as ReceiverID 202.
        contacts.performItemClick(null, 1, 1);
        contacts.performItemClick(null, 2, 2);
        contacts.performItemClick(null, 2, 2);
        // Confirm closes the dialog, which clickDialogButton checks, and writes the chosen name to
        // the To field.
        clickDialogButton(R.id.btn_confirm);
        assertEquals("Raj Patel", text(write.getWindow().getDecorView(), R.id.txt_to));
        ((Spinner) write.findViewById(R.id.spn_priority)).setSelection(1);
        type(write, R.id.edt_subject, "Dizziness");
        type(write, R.id.edt_message, "I feel dizzy in the mornings.");
        send(write);
        assertEquals("Message sent successfully.", ShadowToast.getTextOfLatestToast());

        // A fresh list fetches again, and the newest-first order puts the message just sent in row
        // 0.
        RecyclerView rows = openList().findViewById(R.id.recycle);
        assertEquals("Dizziness", text(rows.getChildAt(0), R.id.mSubject));
        assertEquals("Raj Patel", text(rows.getChildAt(0), R.id.mReceiver));
        // Entry 0 of the server's newest-first list is the message just sent.
        SoapObject sent = serverMessages().get(0);
        assertEquals("202", sent.getPropertyAsString("ReceiverID"));
        // Priority spinner position 1 is stored by the server as High.
        assertEquals("High", sent.getPropertyAsString("Priority"));
        assertEquals("I feel dizzy in the mornings.", sent.getPropertyAsString("MSG"));
        assertEquals("true", sent.getPropertyAsString("PatientAsSender"));
    }

    /** A reply goes to the original's provider, a forward carries its text and attachment. */
    @Test
    public void replyAndForwardAreSent() throws Exception {
        ShowMessageActivity show = openMessage(openList(), 1);
        // The Reply button records a start of NewMessageActivity carrying the shown message.
        show.findViewById(R.id.mReplay).performClick();
        NewMessageActivity reply = openNext(show, NewMessageActivity.class);
        // No contact dialog is opened here, but the screen still has to finish loading before its
        // fields are read.
        waitForContacts(reply);
        assertEquals("Emily Carter", text(reply.getWindow().getDecorView(), R.id.txt_to));
        assertEquals("Your lab results", text(reply.getWindow().getDecorView(), R.id.edt_subject));
        type(reply, R.id.edt_message, "Thank you.");
        send(reply);

        // getNextStartedActivity takes each recorded start once, so after the reply was consumed
        // the next one is the forward.
        show.findViewById(R.id.mForward).performClick();
        NewMessageActivity forward = openNext(show, NewMessageActivity.class);
        ListView contacts = openContacts(forward);
        // A forward starts with no recipient; the original's subject and body are filled in.
        assertEquals("", text(forward.getWindow().getDecorView(), R.id.txt_to));
        assertEquals("Your lab results", text(forward.getWindow().getDecorView(), R.id.edt_subject));
        assertEquals("Your blood test results are normal.", text(forward.getWindow().getDecorView(), R.id.edt_message).trim());
        // Position 2 is ticked alone here, which the server holds as ReceiverID 203.
        contacts.performItemClick(null, 2, 2);
        clickDialogButton(R.id.btn_confirm);
        send(forward);

        List<SoapObject> held = serverMessages();
        // Five rows: the three seeded messages plus the reply and the forward.
        assertEquals(5, held.size());
        SoapObject replied = byReceiver(held, "201");
        assertEquals("Thank you.", replied.getPropertyAsString("MSG"));
        // The reply carries no attachment, while the forward below keeps the original's, so its
        // Attachment is true.
        assertEquals("false", replied.getPropertyAsString("Attachment"));
        SoapObject forwarded = byReceiver(held, "203");
        assertEquals("Your lab results", forwarded.getPropertyAsString("Subject"));
        assertTrue(forwarded.getPropertyAsString("MSG").contains("normal"));
        assertEquals("true", forwarded.getPropertyAsString("Attachment"));
    }

    /**
     * Sending tells the first missing part (Cancel in the dialog undoes its ticks), sends nothing
     * then, and tells a failed send while the screen stays open.
     */
    @Test
    public void sendTellsWhatIsMissingAndAFailure() throws Exception {
        // A blank write screen, built from a plain intent with no extras as the fab would start
        // it.
        NewMessageActivity write = Robolectric.buildActivity(NewMessageActivity.class,
                new Intent(context, NewMessageActivity.class)).setup().get();
        ListView contacts = openContacts(write);
        // A tick followed by Cancel leaves no recipient, so the first send attempt fails on that.
        contacts.performItemClick(null, 0, 0);
        clickDialogButton(R.id.btn_cancel);
        write.findViewById(R.id.btn_send).performClick();
        assertEquals("Please select a recipient.", ShadowToast.getTextOfLatestToast());

        // The dialog is opened again; Confirm now keeps the tick at position 0.
        contacts = openContacts(write);
        contacts.performItemClick(null, 0, 0);
        clickDialogButton(R.id.btn_confirm);
        write.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter a subject.", ShadowToast.getTextOfLatestToast());
        type(write, R.id.edt_subject, "Hello");
        write.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter a message.", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server: it still holds only the three seeded
        // messages.
        assertEquals(3, serverMessages().size());

        type(write, R.id.edt_message, "Hello doctor.");
        // With every field filled, only the wrong password makes the server answer with a Fault.
        storePassword("wrong");
        write.findViewById(R.id.btn_send).performClick();
        // The send runs in the background, so the test waits for the failure Toast rather than
        // reading it at once.
        PortalTestSupport.waitFor("the failure", () -> "Message not sent. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after a failed send, so what was typed is not lost.
        assertFalse(write.isFinishing());
    }

    /**
     * Builds the list screen from a plain intent and waits only until its RecyclerView has an
     * adapter; rows may still be absent, as in the no-data and failure tests.
     */
    private MessageActivity openList() {
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class,
                new Intent(context, MessageActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycle);
        PortalTestSupport.waitFor("the message list", () -> rows.getAdapter() != null);
        return list;
    }

    /**
     * Clicks the laid-out row at the given index, checks the started intent carries a Message
     * under MessageData, and builds the message screen from that intent.
     */
    private ShowMessageActivity openMessage(MessageActivity list, int row) {
        RecyclerView rows = list.findViewById(R.id.recycle);
        rows.getChildAt(row).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertTrue(intent.getSerializableExtra("MessageData") instanceof Message);
        return Robolectric.buildActivity(ShowMessageActivity.class, intent).setup().get();
    }

    /**
     * Takes the next recorded start and checks its target class first, so a wrong screen fails on
     * a clear class-name mismatch before anything is built.
     */
    private <T extends Activity> T openNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The priority spinner getting an adapter is the only sign waited for before the contacts are
     * used.
     */
    private void waitForContacts(NewMessageActivity write) {
        Spinner priority = write.findViewById(R.id.spn_priority);
        PortalTestSupport.waitFor("the contacts", () -> priority.getAdapter() != null);
    }

    /**
     * Tapping the To field opens the contact dialog; the list is taken from the latest dialog
     * Robolectric recorded.
     */
    private ListView openContacts(NewMessageActivity write) {
        waitForContacts(write);
        write.findViewById(R.id.txt_to).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    /**
     * Used for both Confirm and Cancel; each must close the dialog.
     */
    private static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Waits until the screen finishes, which happens only on a successful send; the failure test
     * waits for its Toast instead.
     */
    private static void send(NewMessageActivity write) {
        write.findViewById(R.id.btn_send).performClick();
        PortalTestSupport.waitFor("the message to be sent", write::isFinishing);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Rewrites the whole stored login with the same user and the given password, so every later
     * request of the app uses that password.
     */
    private void storePassword(String password) {
        SharedPreferenceUtils.getInstance().setLogin(context, "John Smith", PortalTestSupport.USER, password,
                "1", true, "1001", "https://api.portal.example", "1");
    }

    /** The patient's messages as the server holds them, newest first. */
    private static List<SoapObject> serverMessages() throws Exception {
        // Uses the app's own request builder and action, with the correct password and a count of
        // 50, so it reads the server whatever a test stored in the preferences.
        HttpTransportSE transport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getPatietMessage", Constant.ConnectTimeout);
        SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatietMessage(PortalTestSupport.USER, PortalTestSupport.PASSWORD, "50");
        transport.call(SOAPActions.getPatietMessage, envelope);
        // The response holds a diffgram whose NewDataSet has one child per message row, in the
        // server's newest-first order.
        SoapObject dataSet = (SoapObject) ((SoapObject) ((SoapObject) envelope.getResponse()).getProperty("diffgram")).getProperty("NewDataSet");
        List<SoapObject> rows = new ArrayList<>();
        for (int i = 0; i < dataSet.getPropertyCount(); i++) {
            rows.add((SoapObject) dataSet.getProperty(i));
        }
        return rows;
    }

    /**
     * Returns the first row whose ReceiverID matches.
     */
    private static SoapObject byReceiver(List<SoapObject> rows, String receiverId) {
        for (SoapObject row : rows) {
            if (row.getPropertyAsString("ReceiverID").equals(receiverId)) {
                return row;
            }
        }
        // fail throws an AssertionError, so the null return below only satisfies the compiler.
        fail("no message to " + receiverId);
        return null;
    }
}
