/*
 * Shows the logged-in patient's messages in a vertical list loaded from a SOAP web service.
 * onCreate sets up the custom toolbar and back button, then checks connectivity and starts a
 * getPatietMessage task only when a connection exists. The floating button opens
 * NewMessageActivity. The task resets the shared messages list when it is constructed and makes
 * the SOAP call off the UI thread. onPostExecute parses the returned rows into Message objects and
 * calls showList, which picks between the list and the no-data text and attaches a new
 * MessageAdapter.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.MessageAdapter;
import com.allanor.patientlib.model.Message;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    /**
     * Handed to MessageAdapter in showList; it is not assigned in this class, so here it carries
     * the field default of false.
     */
    boolean IsPortrait;
    /**
     * Replaced by a new list each time a getPatietMessage is constructed and filled in its
     * onPostExecute; showList reads it, so showList needs a task to have been constructed first or
     * this is still null.
     */
    public ArrayList<Message> messages;

    public MessageAdapter messageAdapter;
    public RecyclerView mRecycleView;

    public TextView mNodata;
    public FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // portrait_only is a boolean resource; when it is true the activity is pinned to portrait,
        // otherwise the system orientation applies.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Any exception during setup is printed and the remaining steps are skipped; for example,
        // a failure before the fab lines leaves the button without its listener.
        try {

            mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            // The default home, up and title elements are turned off so the layout's own txt_title
            // and img_back serve as the header instead.
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView title = findViewById(R.id.txt_title);
            title.setText("" + getApplicationContext().getString(R.string.message));

            ImageView Back = findViewById(R.id.img_back);
            Back.setOnClickListener(this);
            TextView textView4 = findViewById(R.id.textView4);
            textView4.setVisibility(View.GONE);

            mNodata = findViewById(R.id.mNodata);
            mRecycleView=findViewById(R.id.recycle);
            int status = NetworkUtils.getConnectivityStatus(MessageActivity.this);
            // -1 means no network connection
            if (status == -1) {
                // Only the fetch path calls showList. Without a connection, neither the list nor
                // the no-data text is updated.
                Toast.makeText(MessageActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
            }
            else{
                // Constructing the task here, on the UI thread, reads the stored login and message
                // numbers and resets messages before execute queues the background call.
                new getPatietMessage().execute();
            }

            // The list is loaded only from onCreate, so coming back from NewMessageActivity shows
            // the list as it was when this screen was created.
            fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MessageActivity.this, NewMessageActivity.class);
                    startActivity(intent);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new layout manager, divider and adapter on every call; with 0 messages the
     * RecyclerView is hidden and mNodata shown, with 3 messages the reverse.
     */
    public void showList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(layoutManager);
        if (messages.size() == 0) {
            mRecycleView.setVisibility(View.GONE);
            mNodata.setVisibility(View.VISIBLE);

        } else {
            mRecycleView.setVisibility(View.VISIBLE);
            mNodata.setVisibility(View.GONE);
        }
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(),
                DividerItemDecoration.VERTICAL);
        mRecycleView.addItemDecoration(dividerItemDecoration);

        // The adapter receives the messages list itself, the same reference onPostExecute appends
        // to.
        messageAdapter = new MessageAdapter(messages, MessageActivity.this, IsPortrait);

        mRecycleView.setAdapter(messageAdapter);
    }

    @Override
    public void onClick(View view) {
        // Only img_back is registered with this listener; the fab has its own anonymous listener.
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    public ArrayList<Message> getData() {
        return new ArrayList<>();
    }
    /**
     * Fetches messages in the background and fills the activity's messages list on the UI thread.
     * Credentials and MessageNumbers are read when the task is built, on the caller's thread, not
     * in doInBackground.
     */
    public class getPatietMessage extends AsyncTask<Void, Void, Void> {
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(MessageActivity.this);
        public String Password = SharedPreferenceUtils.getInstance().getPassword(MessageActivity.this);
        public String MessageNumbers;
        /**
         * Created with an empty message when the task is built; shown in onPreExecute and
         * dismissed at the end of onPostExecute.
         */
        CustomProgressBar mProgressDialog=new CustomProgressBar(MessageActivity.this,"");
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs them in that order,
         * so the UI thread sees the value the background thread stored.
         */
        SoapObject soapObject;
        public getPatietMessage() {
            try{
                // MessageNumbers is the third request argument. If reading it throws, it stays
                // null and the request is still built.
                MessageNumbers=SharedPreferenceUtils.getInstance().getmessageCenter(MessageActivity.this);
            }catch (Exception e){
                e.printStackTrace();
            }

            messages = new ArrayList<>();
            messages.clear();

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with the unlockScreenOrientation call that ends onPostExecute, so orientation
            // stays fixed while the progress dialog is up.
            Constant.lockScreenOrientation(MessageActivity.this);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // soapObject stays null when the call threw: the user is told, and showList then shows
            // the no-data state.
            if (soapObject != null) {
                // The response is read as a DataSet diffgram whose NewDataSet child holds one
                // SoapObject per table row; a diffgram with no properties adds no rows, and
                // showList then shows the no-data text.
                SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                if (diffgram.getPropertyCount() > 0) {
                    SoapObject newdataset = (SoapObject) diffgram.getProperty("NewDataSet");
                    // Each row becomes one Message, appended in the order the service returned the
                    // rows.
                    for (int k = 0; k < newdataset.getPropertyCount(); k++) {
                        SoapObject TableRow = (SoapObject) newdataset.getProperty(k);
                        // empty values arrive as "anyType{}"
                        String ReceiverID = TableRow.getProperty("ReceiverID").toString().replace("anyType{}", "");
                        String CreatedBy = TableRow.getProperty("CreatedBy").toString().replace("anyType{}", "");
                        String PCreatedBy = TableRow.getProperty("PCreatedBy").toString().replace("anyType{}", "");
                        String Receiver = TableRow.getProperty("Receiver").toString().replace("anyType{}", "");
                        String PatientAsSender = TableRow.getProperty("PatientAsSender").toString().replace("anyType{}", "");
                        String MSG = TableRow.getProperty("MSG").toString().replace("anyType{}", "");
                        String Attachment = TableRow.getProperty("Attachment").toString().replace("anyType{}", "");
                        String Priority = TableRow.getProperty("Priority").toString().replace("anyType{}", "");
                        String Subject = TableRow.getProperty("Subject").toString().replace("anyType{}", "");
                        String CreatedDate = TableRow.getProperty("CreatedDate").toString().replace("anyType{}", "");
                        String ID = TableRow.getProperty("ID").toString().replace("anyType{}", "");
                        String UserId = TableRow.getProperty("UserId").toString().replace("anyType{}", "");

                        // The values are passed positionally, so this order must match the Message
                        // constructor's parameter order.
                        messages.add(new Message(ReceiverID, CreatedBy, PCreatedBy, Receiver, PatientAsSender, MSG, Attachment, Priority, Subject, CreatedDate, ID, UserId));

                    }
                }
            } else {
                Toast.makeText(MessageActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            // showList runs on both branches, so a failed or empty response still ends in the
            // no-data view before the dialog is dismissed.
            showList();
            mProgressDialog.dismiss();
            Constant.unlockScreenOrientation(MessageActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new transport with the shared Constant.ConnectTimeout is created for each run of
            // the task.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getPatietMessage", Constant.ConnectTimeout);
            // Uses the three values captured at construction; MessageNumbers may be null if
            // reading it failed.
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatietMessage(UserName, Password, MessageNumbers);
            try {

                // If call or getResponse throws an IOException or XmlPullParserException, the
                // stack trace is printed and soapObject stays null for onPostExecute.
                androidHttpTransport.call(SOAPActions.getPatietMessage, envelope);

                soapObject = (SoapObject) envelope.getResponse();


            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // The result travels through the soapObject field rather than the return value.
            return null;
        }
    }
}
