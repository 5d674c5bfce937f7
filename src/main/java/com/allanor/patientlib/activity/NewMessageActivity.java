/*
 * Composes a message and sends it in two server calls. When the screen opens,
 * getMessageContactsAndPriority fills the shared contacts and priority lists. The user ticks
 * recipients in OpenContactDialog, and ShowRecipients lists them in the To field. SendMessage then
 * checks the form and starts sendMessage. Recipient choice lives only in each Contacts.isSelected
 * flag, which the dialog, ShowRecipients, SendMessage and the reply pre-selection all read or
 * write. For a reply or forward, the Message from the intent fills the subject (and, for a
 * forward, the text) and sets the parent and attachment fields of the request.
 */
package com.allanor.patientlib.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.ContactDialogAdapter;
import com.allanor.patientlib.model.Contacts;
import com.allanor.patientlib.model.Message;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.DateFormate;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes a message: a new one (no extras), or a reply or forward of the Message passed as
 * "MessageData", with "MessageType" "reply" or "Fwd". The contacts and priorities come from one
 * request when the screen opens; the recipients are ticked in a dialog.
 */
public class NewMessageActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    public TextView mTo;
    public Spinner mPriority;
    public EditText mSubject;
    public EditText mMessage;
    Button mSend;

    /**
     * The original message and "reply" or "Fwd"; null and "" for a new message.
     */
    Message message;
    String MessageType = "";
    /**
     * Filled only by getMessageContactsAndPriority. Each contact's isSelected flag is the single
     * record of who will receive the message.
     */
    ArrayList<Contacts> contacts = new ArrayList<>();
    /**
     * Parallel to priorities: the spinner shows priorities[i], and SendMessage sends
     * priorityIDs[i] for the same position i.
     */
    ArrayList<String> priorityIDs = new ArrayList<>();
    ArrayList<String> priorities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        // The portrait_only resource decides whether this device is held to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Null when the screen is opened for a new message; later code checks for null before
        // using it.
        message = (Message) getIntent().getSerializableExtra("MessageData");
        // Without the extra, MessageType stays "", so the equals checks below never run on null
        // and fall through to the new-message title.
        if (getIntent().getStringExtra("MessageType") != null) {
            MessageType = getIntent().getStringExtra("MessageType");
        }

        TextView title = mToolbar.findViewById(R.id.txt_title);
        if (MessageType.equals("reply")) {
            title.setText(getString(R.string.replymessage));
        } else if (MessageType.equals("Fwd")) {
            title.setText(getString(R.string.forwardmessage));
        } else {
            title.setText(getString(R.string.newmessage));
        }
        ImageView imgBack = mToolbar.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);

        mTo = findViewById(R.id.txt_to);
        mTo.setOnClickListener(this);
        mPriority = findViewById(R.id.spn_priority);
        mSubject = findViewById(R.id.edt_subject);
        mMessage = findViewById(R.id.edt_message);
        mSend = findViewById(R.id.btn_send);
        mSend.setOnClickListener(this);

        // A reply and a forward keep the original's subject; a forward also carries its text.
        if (message != null) {
            mSubject.setText(message.getSubject());
            if (MessageType.equals("Fwd")) {
                // Html.fromHtml strips the original's markup, and the "" + turns the styled result
                // into plain text for the editor.
                mMessage.setText("" + Html.fromHtml(message.getMSG()));
            }
        }

        // With no connection the request is skipped. The contacts stay empty and the spinner gets
        // no adapter, so SendMessage later stops at the missing-recipient check.
        if (NetworkUtils.getConnectivityStatus(this) == -1) {
            Toast.makeText(this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            new getMessageContactsAndPriority().execute();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        } else if (view.getId() == R.id.txt_to) {
            OpenContactDialog();
        } else if (view.getId() == R.id.btn_send) {
            SendMessage();
        }
    }

    /**
     * A tap on a row toggles that contact's tick. Cancel puts the ticks back as they were when
     * the dialog opened; OK shows the ticked names in the To field.
     */
    public void OpenContactDialog() {
        final Dialog dialog = new Dialog(NewMessageActivity.this);
        dialog.setContentView(R.layout.dialog_listview);

        Resources res = getResources();
        TextView dialogTitle = dialog.findViewById(R.id.textView5);
        dialogTitle.setText(getString(R.string.selectrecipients));

        // Snapshot of every tick as the dialog opens; the Cancel button copies it back, because
        // row taps change the shared flags at once.
        final boolean[] before = new boolean[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            before[i] = contacts.get(i).isSelected;
        }
        final ListView listView = dialog.findViewById(R.id.list);
        final ContactDialogAdapter adapter = new ContactDialogAdapter(NewMessageActivity.this, contacts, res);
        listView.setAdapter(adapter);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < before.length; i++) {
                    contacts.get(i).isSelected = before[i];
                }
                dialog.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Flips the shared flag directly and redraws, so the tick is already live in
                // contacts before OK or Cancel.
                contacts.get(pos).isSelected = !contacts.get(pos).isSelected;
                adapter.notifyDataSetChanged();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ShowRecipients reads the flags just set; the dialog is dismissed after, so the
                // To field is up to date when it closes.
                ShowRecipients();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Joins the ticked names with ", " in list order. For example, ticked "Ann" and "Bo" give
     * "Ann, Bo". With nothing ticked it writes "", which clears the field.
     */
    public void ShowRecipients() {
        String names = "";
        for (Contacts contact : contacts) {
            if (contact.isSelected) {
                names = names.length() == 0 ? contact.getName() : names + ", " + contact.getName();
            }
        }
        mTo.setText(names);
    }

    /**
     * Builds the recipient list from the ticks. IDs are joined by a comma without a space, so
     * ticked users 12 and 40 give "12,40". Then it checks recipients, subject, text and network in
     * that order before sending.
     */
    public void SendMessage() {
        String ReceiverIDs = "";
        for (Contacts contact : contacts) {
            if (contact.isSelected) {
                ReceiverIDs = ReceiverIDs.length() == 0 ? contact.getUserID() : ReceiverIDs + "," + contact.getUserID();
            }
        }
        String subject = mSubject.getText().toString().trim();
        String text = mMessage.getText().toString().trim();
        // Only the first missing part is told.
        if (ReceiverIDs.length() == 0) {
            Toast.makeText(this, getString(R.string.Pleaseselectrecipient), Toast.LENGTH_SHORT).show();
        } else if (subject.length() == 0) {
            Toast.makeText(this, getString(R.string.Pleaseentersubject), Toast.LENGTH_SHORT).show();
        } else if (text.length() == 0) {
            Toast.makeText(this, getString(R.string.Pleaseentermessage), Toast.LENGTH_SHORT).show();
        } else if (NetworkUtils.getConnectivityStatus(this) == -1) {
            Toast.makeText(this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            String Priority = "";
            int position = mPriority.getSelectedItemPosition();
            // getSelectedItemPosition returns -1 when the spinner has no adapter or no items. The
            // range check then leaves Priority as "" instead of throwing.
            if (position >= 0 && position < priorityIDs.size()) {
                Priority = priorityIDs.get(position);
            }
            new sendMessage(ReceiverIDs, text, Priority, subject).execute();
        }
    }

    /**
     * Fills the contacts (rows named Table: UserID, Name) and the priorities (rows named Table1:
     * PriorityID, Priority). For a reply the original's UserId, the provider on the other
     * side, is ticked.
     */
    public class getMessageContactsAndPriority extends AsyncTask<Void, Void, Void> {
        /**
         * These fields are set when the task object is built on the UI thread, so the credentials
         * are read before the background call.
         */
        CustomProgressBar mProgressDialog = new CustomProgressBar(NewMessageActivity.this, "");
        String UserName = SharedPreferenceUtils.getInstance().getLoginUser(NewMessageActivity.this);
        String Password = SharedPreferenceUtils.getInstance().getPassword(NewMessageActivity.this);
        SoapObject soapObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Constant.lockScreenOrientation(NewMessageActivity.this);
            mProgressDialog.show();
            // Emptied before the request, so the lists hold only the rows of this response.
            contacts.clear();
            priorityIDs.clear();
            priorities.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            Constant.unlockScreenOrientation(NewMessageActivity.this);
            try {
                if (soapObject != null) {
                    // The response is a DataSet diffgram whose NewDataSet holds rows of both
                    // tables mixed, each row named after its table.
                    SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                        for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
                            SoapObject table = (SoapObject) newDataSet.getProperty(i);
                            PropertyInfo propertyInfo = new PropertyInfo();
                            // A row's element name is only available through PropertyInfo. It
                            // decides whether the row is a contact or a priority.
                            newDataSet.getPropertyInfo(i, propertyInfo);
                            if (propertyInfo.name.equals("Table")) {
                                // ksoap2 renders an empty element as "anyType{}", and replace
                                // turns that into an empty string.
                                contacts.add(new Contacts(table.getPropertyAsString("UserID").replace("anyType{}", ""),
                                        table.getPropertyAsString("Name").replace("anyType{}", "")));
                            } else if (propertyInfo.name.equals("Table1")) {
                                priorityIDs.add(table.getPropertyAsString("PriorityID").replace("anyType{}", ""));
                                priorities.add(table.getPropertyAsString("Priority").replace("anyType{}", ""));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when the call or parsing failed, in which case the spinner is empty and
            // SendMessage sends Priority "".
            mPriority.setAdapter(new ArrayAdapter<>(NewMessageActivity.this, android.R.layout.simple_spinner_dropdown_item, priorities));
            // For a reply, only the contact whose UserID equals the original's UserId is ticked,
            // and every other tick is cleared. If no contact matches, none is ticked.
            if (message != null && MessageType.equals("reply")) {
                for (Contacts contact : contacts) {
                    contact.isSelected = contact.getUserID().equals(message.getUserId());
                }
                ShowRecipients();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The call is bounded by Constant.ConnectTimeout. On an IO or XML error soapObject
            // stays null and onPostExecute skips parsing.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getMessageContactsAndPriority", Constant.ConnectTimeout);
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetMessageContactsAndPriority(UserName, Password);
            try {
                androidHttpTransport.call(SOAPActions.getMessageContactsAndPriority, envelope);
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sends the message. A reply or forward names the original as ParentMessageID, and a forward
     * of a message with an attachment passes that attachment on through AttachMSGID.
     */
    public class sendMessage extends AsyncTask<Void, Void, Void> {
        CustomProgressBar mProgressDialog = new CustomProgressBar(NewMessageActivity.this, "");
        String UserName = SharedPreferenceUtils.getInstance().getLoginUser(NewMessageActivity.this);
        String Password = SharedPreferenceUtils.getInstance().getPassword(NewMessageActivity.this);
        /**
         * Set when the task is built, not when the request goes out, in year-month-day T
         * hour:minute:second form.
         */
        String CreatedDate = DateFormate.GetCurrentDate("yyyy-MM-dd'T'HH:mm:ss");
        String ReceiverIDs, MSG, Priority, Subject;
        String ParentMessageID = "";
        String AttachMSGID = "";
        Boolean Attachment = false;
        SoapPrimitive soapPrimitive;

        public sendMessage(String ReceiverIDs, String MSG, String Priority, String Subject) {
            this.ReceiverIDs = ReceiverIDs;
            this.MSG = MSG;
            this.Priority = Priority;
            this.Subject = Subject;
            // For a new message, ParentMessageID and AttachMSGID stay "" and Attachment stays
            // false.
            if (message != null) {
                ParentMessageID = message.getID();
                // Calling equalsIgnoreCase on the literal means a null attachment flag simply
                // counts as no attachment.
                if (MessageType.equals("Fwd") && "true".equalsIgnoreCase(message.getAttachment())) {
                    Attachment = true;
                    AttachMSGID = message.getID();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Constant.lockScreenOrientation(NewMessageActivity.this);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            Constant.unlockScreenOrientation(NewMessageActivity.this);
            // "error" keeps the screen open; a failed call is told the same way.
            if (soapPrimitive == null || soapPrimitive.toString().toLowerCase().contentEquals("error")) {
                Toast.makeText(NewMessageActivity.this, getString(R.string.Messagenotsent), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(NewMessageActivity.this, getString(R.string.Messagesentsuccessfully), Toast.LENGTH_SHORT).show();
                NewMessageActivity.this.finish();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=sendMessage", Constant.ConnectTimeout);
            // MessageType goes out as is: "reply", "Fwd", or "" for a new message.
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildsendMessage(UserName, Password, CreatedDate,
                    ReceiverIDs, MSG, Attachment, Priority, Subject, ParentMessageID, MessageType, AttachMSGID, "", "");
            try {
                androidHttpTransport.call(SOAPActions.sendMessage, envelope);
                // Left null when the call throws, which onPostExecute reports as not sent.
                soapPrimitive = (SoapPrimitive) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
