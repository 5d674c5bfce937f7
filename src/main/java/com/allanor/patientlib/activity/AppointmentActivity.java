/*
 * Screen for requesting a new appointment. When it opens, it loads appointment types, offices and
 * other lookup lists from a SOAP service. The user then picks a type, an office, a physician of
 * that office, and a start date and time before submitting. Each pick goes through a list dialog
 * whose confirm button copies the chosen name into a TextView and the chosen ID into a field of
 * the activity, and confirming an office starts a second request that fills the physician list for
 * that office. The date is picked before the time, the end time is the start plus 20 minutes, and
 * CreateAppointment checks the TextViews before requestAppointment sends the stored IDs with the
 * reformatted times. The three AsyncTask classes share the activity's lists and ID fields and fill
 * them on the UI thread in onPostExecute.
 */
package com.allanor.patientlib.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.AppointmentDialogAdapter;
import com.allanor.patientlib.adapter.OfficeDialogAdapter;
import com.allanor.patientlib.adapter.PhysicianByOfficeDialogAdapter;
import com.allanor.patientlib.fragment.SelectDateFragment;
import com.allanor.patientlib.fragment.SelectTimeFragment;
import com.allanor.patientlib.interfacecommunicator.TimeInterface;
import com.allanor.patientlib.interfacecommunicator.TodayDateInterface;
import com.allanor.patientlib.model.AppointmentType;
import com.allanor.patientlib.model.Ethnicity;
import com.allanor.patientlib.model.Office;
import com.allanor.patientlib.model.PLanguage;
import com.allanor.patientlib.model.Physician;
import com.allanor.patientlib.model.PhysicianByOffice;
import com.allanor.patientlib.model.Race;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.DateFormate;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements OnClickListener for taps on the form fields, and TodayDateInterface and
 * TimeInterface, whose selectDate and selectTime methods receive the values from the date and time
 * picker fragments.
 */
public class AppointmentActivity extends AppCompatActivity implements View.OnClickListener, TodayDateInterface, TimeInterface {
    private Toolbar mToolbar;
    public TextView mTxtAppointment;
    public TextView mOfficeName;
    public TextView mStartDate;
    public TextView mEndDate;
    public TextView mPhysicianName;
    public EditText mReason;

    /**
     * Holds the text of the most recent XML text event seen by ParseXml. Each end tag there reads
     * this value, and it is never reset between elements.
     */
    String mValue;
    /**
     * These hold the row confirmed in each dialog. They stay "" until a row is confirmed.
     */
    String AppointmentName = "";
    String AppointmentID = "";
    String OfficeName = "";
    String OfficeID = "";
    String PhysicianName = "";
    String PhysicianID = "";
    /**
     * Lookup lists shared by the fetch task and ParseXml. appointmentTypes and offices are the
     * same list objects handed to the first two dialogs, so rows added later show up the next time
     * a dialog is built.
     */
    ArrayList<Ethnicity> ethnicities = new ArrayList<>();
    ArrayList<PLanguage> pLanguages = new ArrayList<>();
    ArrayList<Race> races = new ArrayList<>();
    ArrayList<Physician> physicianArrayList = new ArrayList<>();
    ArrayList<AppointmentType> appointmentTypes = new ArrayList<>();
    ArrayList<Office> offices = new ArrayList<>();
    /**
     * Physicians of the last office sent to getPhylistByOffice. The list is emptied when such a
     * task is built and refilled when it finishes, and the physician field opens its dialog only
     * while it has rows.
     */
    ArrayList<PhysicianByOffice> physicianByOffices = new ArrayList<>();
    private SelectDateFragment mDateFragment;
    /**
     * These are set to the current date and time each time a picker opens and are passed to it as
     * starting values. Calendar.MONTH is zero-based, so March is sent as 2.
     */
    private int mYear, mMonth, mDate;
    private int mHours, mMinutes;
    Button button;
    private SelectTimeFragment mTimeFragment;
    /**
     * Built by setSelectedDate and completed by SetTime. SetTime then adds 20 minutes to it in
     * place, so after a full pick it holds the end time, not the start.
     */
    public Calendar SelectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        // When the resource flag portrait_only is true, the screen is locked to portrait. The same
        // flag hides the toolbar submit text below.
        if (this.getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);

        TextView title = mToolbar.findViewById(R.id.txt_title);
        title.setText("" + getApplicationContext().getString(R.string.newappointment));

        ImageView imgBack = mToolbar.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        // The toolbar submit text and the form button both lead to CreateAppointment. Only the
        // toolbar one is hidden on portrait-only layouts.
        TextView mTxtSubmit = mToolbar.findViewById(R.id.textView4);
        if (this.getResources().getBoolean(R.bool.portrait_only)) {
            mTxtSubmit.setVisibility(View.GONE);
        }
        mTxtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateAppointment();
            }
        });
        mTxtAppointment = findViewById(R.id.txt_appointmenttype);
        mTxtAppointment.setOnClickListener(this);
        mOfficeName = findViewById(R.id.txt_officename);
        mOfficeName.setOnClickListener(this);
        mStartDate = findViewById(R.id.txt_startdate);
        mStartDate.setOnClickListener(this);
        // The end date gets no click listener because SetTime is the only place that writes it.
        mEndDate = findViewById(R.id.txt_enddate);
        mPhysicianName = findViewById(R.id.txt_physicianame);
        mPhysicianName.setOnClickListener(this);
        mReason = findViewById(R.id.txt_reason);
        button = findViewById(R.id.button);
        button.setOnClickListener(this);

        /*Call webservices*/
        if (NetworkUtils.getConnectivityStatus(this) == -1) {
            Toast.makeText(this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            // The results arrive later, in onPostExecute, so a dialog opened before then lists
            // only the rows present at that moment.
            new getExtraDetailforDemography().execute();
        }
    }

    @Override
    public void onClick(View view) {
        // Each view id leads to one action, and any other view is ignored.
        if (view.getId() == R.id.img_back) {
            finish();
        } else if (view.getId() == R.id.txt_appointmenttype) {
            OpenAppointmentDialog(mTxtAppointment, appointmentTypes);
        } else if (view.getId() == R.id.txt_officename) {
            OpenOfficeDialog(mOfficeName, offices);
        } else if (view.getId() == R.id.txt_physicianame) {
            // With no physicians loaded, tapping the field does nothing. This is the case before
            // any office is confirmed and while a fetch for an office is still running, because
            // building that task empties the list.
            if (physicianByOffices.size() != 0) {
                OpenPhysicianDialog(mPhysicianName);
            }
        } else if (view.getId() == R.id.txt_startdate) {
            openDatePicker();
        } else if (view.getId() == R.id.button) {
            CreateAppointment();
        }

    }

    /**
     * A new dialog and adapter are built on every tap over the list passed in. A row tap only
     * records a choice, and the confirm button commits it to the fields and the TextView.
     */
    public void OpenAppointmentDialog(final TextView textView, final ArrayList<AppointmentType> appointmentTypes) {
        final Dialog dialog = new Dialog(AppointmentActivity.this);
        dialog.setContentView(R.layout.dialog_listview);

        Resources res = getResources();

        final ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(new AppointmentDialogAdapter(AppointmentActivity.this, appointmentTypes, res));
        // The choice is kept in an array because the anonymous listeners may only capture
        // effectively final locals but can change the array's elements. It starts with the last
        // confirmed values, so on the first open it is {"", ""}, and confirming without a tap
        // leaves the field blank, which CreateAppointment then rejects.
        final String[] picked = {AppointmentName, AppointmentID};
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //Write OnItemClickListener of items in list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // The adapter is asked for a row view for pos and that view's checkbox is flipped.
                // The choice recorded below comes from the list item at pos, not from any checkbox
                // state.
                View vChild = listView.getAdapter().getView(pos, null, null);
                final CheckBox chkBox = vChild.findViewById(R.id.checkBox);
                if (chkBox.isChecked()) {
                    chkBox.setChecked(false);
                } else {
                    chkBox.setChecked(true);
                }
                // The tapped row is only noted here. Confirm stores it and copies the name into
                // the field, and that name is what the checks in CreateAppointment test. Cancel
                // keeps the choice confirmed before.
                picked[0] = appointmentTypes.get(pos).getAppName().toString();
                picked[1] = appointmentTypes.get(pos).getAppTypeID().toString();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the name and the ID are committed together, so the text shown and the ID
                // sent by requestAppointment always come from the same tap.
                AppointmentName = picked[0];
                AppointmentID = picked[1];
                textView.setText(AppointmentName);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * This follows the same tap, confirm and cancel pattern as the appointment dialog. Confirming
     * an office also decides whether the physician choice survives and then fetches that office's
     * physicians.
     */
    public void OpenOfficeDialog(final TextView textView, final ArrayList<Office> offices) {
        final Dialog dialog = new Dialog(AppointmentActivity.this);
        dialog.setContentView(R.layout.dialog_listview);

        Resources res = getResources();

        final ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(new OfficeDialogAdapter(AppointmentActivity.this, offices, res));
        // It starts with the confirmed office, so confirming without a tap gives the same ID and
        // keeps the physician.
        final String[] picked = {OfficeName, OfficeID};
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //Write OnItemClickListener of items in list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                View vChild = listView.getAdapter().getView(pos, null, null);
                final CheckBox chkBox = vChild.findViewById(R.id.checkBox);
                if (chkBox.isChecked()) {
                    chkBox.setChecked(false);
                } else {
                    chkBox.setChecked(true);
                }
                // This records the office at pos, and nothing is committed until confirm.
                picked[0] = offices.get(pos).getOffName().toString();
                picked[1] = offices.get(pos).getOffID().toString();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As an example, if OfficeID is "3" and row ID "5" is confirmed, the physician
                // fields and text are cleared. Confirming "3" again leaves them as they were.
                if (!picked[1].equals(OfficeID)) {
                    // The physician chosen belongs to the office before, so it is dropped.
                    PhysicianName = "";
                    PhysicianID = "";
                    mPhysicianName.setText("");
                }
                // The new office is stored before the fetch below reads OfficeID.
                OfficeName = picked[0];
                OfficeID = picked[1];
                textView.setText(OfficeName);
                dialog.dismiss();
                /*Call getPhylistByOffice*/
                if (NetworkUtils.getConnectivityStatus(AppointmentActivity.this) == -1) {
                    Toast.makeText(AppointmentActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
                } else {
                    // This runs on every confirm, even when the office is unchanged, and each run
                    // empties the physician list first. The physician name already chosen stays on
                    // screen only while the office is unchanged.
                    new getPhylistByOffice(OfficeID).execute();
                }
            }
        });
        dialog.show();
    }

    /**
     * Unlike the other two dialogs, the adapter here reads the physicianByOffices field directly.
     * Its rows are therefore the physicians from the latest completed fetch.
     */
    public void OpenPhysicianDialog(final TextView textView) {
        final Dialog dialog = new Dialog(AppointmentActivity.this);
        dialog.setContentView(R.layout.dialog_listview);

        Resources res = getResources();

        final ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(new PhysicianByOfficeDialogAdapter(AppointmentActivity.this, physicianByOffices, res));
        // Because this starts with the current physician, confirming without a tap keeps it.
        final String[] picked = {PhysicianName, PhysicianID};
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //Write OnItemClickListener of items in list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                View vChild = listView.getAdapter().getView(pos, null, null);
                final CheckBox chkBox = vChild.findViewById(R.id.checkBox);
                if (chkBox.isChecked()) {
                    chkBox.setChecked(false);
                } else {
                    chkBox.setChecked(true);
                }

                // This records the name and ID of the physician at pos, and confirm copies them
                // into the fields.
                picked[0] = physicianByOffices.get(pos).getUserName().toString();
                picked[1] = physicianByOffices.get(pos).getUserID().toString();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PhysicianID is what requestAppointment sends, while the text set here is what
                // CreateAppointment checks.
                PhysicianName = picked[0];
                PhysicianID = picked[1];
                textView.setText(PhysicianName);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /* WebService Request and Response for getExtraDetailforDemography*/
    public class getExtraDetailforDemography extends AsyncTask<Void, Void, Void> {
        CustomProgressBar mProgressDialog;
        /**
         * The field initialisers read the stored credentials when the task object is constructed
         * on the UI thread, before doInBackground runs.
         */
        String UserName = SharedPreferenceUtils.getInstance().getLoginUser(AppointmentActivity.this);
        String Password = SharedPreferenceUtils.getInstance().getPassword(AppointmentActivity.this);
        String response;
        SoapObject soapObject;

        public getExtraDetailforDemography() {
            // The progress bar is created here so that it exists when onPreExecute shows it.
            mProgressDialog = new CustomProgressBar(AppointmentActivity.this, "");
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Orientation stays locked while the request runs and is unlocked in onPostExecute.
            // Without the lock, a rotation would recreate the activity while this task still
            // points to the old one.
            Constant.lockScreenOrientation(AppointmentActivity.this);
            mProgressDialog.show();
            // The six lists are cleared before loading so that a repeated run replaces their rows
            // instead of adding duplicates.
            ethnicities.clear();
            pLanguages.clear();
            races.clear();
            physicianArrayList.clear();
            appointmentTypes.clear();
            offices.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            Constant.unlockScreenOrientation(AppointmentActivity.this);
            try {
                // soapObject stays null when doInBackground caught an exception. In that case
                // every list stays empty.
                if (soapObject != null) {
                    // The rows sit under diffgram and then NewDataSet. Each child of NewDataSet is
                    // one row, and the child's element name tells which table it belongs to.
                    SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                        for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
                            SoapObject table = (SoapObject) newDataSet.getProperty(i);
                            PropertyInfo propertyInfo = new PropertyInfo();
                            // getProperty(i) gives only the row's value, so the element name is
                            // read separately through PropertyInfo.
                            newDataSet.getPropertyInfo(i, propertyInfo);
                            String UserId, UserName1;
                            String OffID, OffName;
                            String AppTypeID, AppName;
                            String Ethnicity;
                            String PLanguage;
                            String Race;
                            // Table goes to ethnicities, Table1 to languages, Table2 to races,
                            // Table3 to physicians, Table4 to appointment types and Table5 to
                            // offices. A child with any other name is skipped.
                            if (propertyInfo.name.equals("Table")) {
                                // A missing property gives "". ksoap2 returns an empty element as
                                // the text anyType{}, and removing that text also turns it into
                                // "".
                                Ethnicity = table.hasProperty("Ethnicity") ? table.getPropertyAsString("Ethnicity").replace("anyType{}", "") : "";
                                ethnicities.add(new Ethnicity(Ethnicity));
                            } else if (propertyInfo.name.equals("Table1")) {
                                PLanguage = table.hasProperty("PLanguage") ? table.getPropertyAsString("PLanguage").replace("anyType{}", "") : "";
                                pLanguages.add(new PLanguage(PLanguage));
                            } else if (propertyInfo.name.equals("Table2")) {
                                Race = table.hasProperty("Race") ? table.getPropertyAsString("Race").replace("anyType{}", "") : "";
                                races.add(new Race(Race));
                            } else if (propertyInfo.name.equals("Table3")) {
                                UserId = table.hasProperty("UserID") ? table.getPropertyAsString("UserID").replace("anyType{}", "") : "";
                                UserName1 = table.hasProperty("UserName") ? table.getPropertyAsString("UserName").replace("anyType{}", "") : "";
                                physicianArrayList.add(new Physician(UserId, UserName1));
                            } else if (propertyInfo.name.equals("Table4")) {
                                AppTypeID = table.hasProperty("AppTypeID") ? table.getPropertyAsString("AppTypeID").replace("anyType{}", "") : "";
                                AppName = table.hasProperty("AppName") ? table.getPropertyAsString("AppName").replace("anyType{}", "") : "";
                                appointmentTypes.add(new AppointmentType(AppTypeID, AppName));
                            } else if (propertyInfo.name.equals("Table5")) {
                                OffID = table.hasProperty("OffID") ? table.getPropertyAsString("OffID").replace("anyType{}", "") : "";
                                OffName = table.hasProperty("OffName") ? table.getPropertyAsString("OffName").replace("anyType{}", "") : "";
                                offices.add(new Office(OffID, OffName));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The transport waits up to Constant.ConnectTimeout. debug = true makes ksoap2 keep
            // the raw response in responseDump, which is logged below.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.clinicportal.example/PCPortal.asmx?op=getExtraDetailforDemography", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope soapSerializationEnvelope = SOAPRequest.getInstance().buildExtraDetailforDemography(UserName, Password);
            try {
                // This blocks on the background thread. An IOException or XmlPullParserException
                // leaves soapObject null.
                androidHttpTransport.call(SOAPActions.getExtraDetailforDemography, soapSerializationEnvelope);
                Log.i("System out", "getExtraDetailforDemography :" + androidHttpTransport.responseDump);
                // The result is cast to SoapObject, so it must be a complex result with a
                // diffgram.
                soapObject = (SoapObject) soapSerializationEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the physicians of one office. A new task is started on each office confirm.
     */
    public class getPhylistByOffice extends AsyncTask<Void, Void, Void> {
        CustomProgressBar mProgressDialog;
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(AppointmentActivity.this);
        public String Password = SharedPreferenceUtils.getInstance().getPassword(AppointmentActivity.this);
        public String OffID;
        SoapObject soapObject;

        public getPhylistByOffice(String OffID) {
            // The office ID is copied when the task is built, so a task already running keeps
            // asking for that office even if another office is confirmed later.
            this.OffID = OffID;
            mProgressDialog = new CustomProgressBar(AppointmentActivity.this, "");
            // The list is emptied here, on the UI thread, when the task is built rather than when
            // it runs. The physician dialog stays closed from that moment until onPostExecute adds
            // rows.
            physicianByOffices.clear();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Constant.lockScreenOrientation(AppointmentActivity.this);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            Constant.unlockScreenOrientation(AppointmentActivity.this);

            // With a null response the list stays empty, and tapping the physician field does
            // nothing until another office confirm succeeds.
            if (soapObject != null) {
                SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                if (diffgram.getPropertyCount() > 0) {
                    SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                    // Each row must carry UserId, UserName and OffID properties, and it becomes
                    // one PhysicianByOffice with anyType{} removed from each value.
                    for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
                        SoapObject table = (SoapObject) newDataSet.getProperty(i);
                        PhysicianByOffice physicianByOffice = new PhysicianByOffice();
                        physicianByOffice.setUserID(table.getProperty("UserId").toString().replace("anyType{}", ""));
                        physicianByOffice.setUserName(table.getProperty("UserName").toString().replace("anyType{}", ""));
                        physicianByOffice.setOffID(table.getProperty("OffID").toString().replace("anyType{}", ""));
                        physicianByOffices.add(physicianByOffice);
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.clinicportal.example/PCPortal.asmx?op=getPhylistByOffice", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            // The envelope carries the stored credentials and the office ID captured by the
            // constructor.
            SoapSerializationEnvelope soapSerializationEnvelope = SOAPRequest.getInstance().buildgetPhylistByOffice(UserName, Password, OffID);
            try {
                androidHttpTransport.call(SOAPActions.getPhylistByOffice, soapSerializationEnvelope);
                soapObject = (SoapObject) soapSerializationEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Builds a SOAP 1.1 envelope by string formatting, with the stored login and password filling
     * the two %s slots in order. It then posts the envelope through CallWebService on the calling
     * thread and returns the raw response XML, or "" on any failure.
     */
    public String CreateWebServicesDate() {
        String message = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "  <soap:Body>\n" +
                "    <getExtraDetailforDemography xmlns=\"http://www.clinicportal.example/\">\n" +
                "      <Username>%s</Username>\n" +
                "      <Mypass>%s</Mypass>\n" +
                "    </getExtraDetailforDemography>\n" +
                "  </soap:Body>\n" +
                "</soap:Envelope>", SharedPreferenceUtils.getInstance().getLoginUser(this), SharedPreferenceUtils.getInstance().getPassword(AppointmentActivity.this));
        return CallWebService("https://api.clinicportal.example/PCPortal.asmx?op=getExtraDetailforDemography", SOAPActions.getExtraDetailforDemography, message);
    }

    /**
     * Posts a prepared SOAP envelope and returns the response body as text. It blocks until the
     * response arrives or a timeout passes, and it returns "" instead of throwing when anything
     * goes wrong.
     */
    String CallWebService(String url, String method, String envelope) {
        String response = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        // The client allows 10 seconds to connect and 15 seconds of waiting for data on the
        // socket.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);

        // This makes the client send an Expect: 100-continue header and wait for the server's
        // go-ahead before it sends the body.
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);
        // Setting the parameters:
        HttpPost httpPost = new HttpPost(url);

        // The soapaction header names the operation. text/xml with utf-8 is the SOAP 1.1 content
        // type.
        httpPost.setHeader("soapaction", method);
        httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");

        try {
            httpPost.setEntity(new StringEntity(envelope));

            ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
                public String handleResponse(HttpResponse response)
                        throws ClientProtocolException, IOException {
                    HttpEntity entity = response.getEntity();

                    StringBuffer out = new StringBuffer();
                    // The whole body is read into bytes and decoded with the platform's default
                    // charset.
                    byte[] b = EntityUtils.toByteArray(entity);

                    String temp = new String(b, 0, b.length);

                    out.append(temp);
                    return out.toString();
                }
            };
            // The response handler turns the body into a string. Any exception, including a
            // timeout, skips the assignment and leaves response as "".
            response = httpClient.execute(httpPost, responseHandler);
        } catch (Exception ex) {
            Log.v("exception", ex.toString());
        }

        // The connection manager is shut down after each call, so every call builds and discards
        // its own client.
        httpClient.getConnectionManager().shutdown();
        return response;

    }

    /**
     * Parses the demography XML in a single flat pass into the same six lists. The lists are only
     * appended to, never cleared, and their sizes are logged at the end.
     */
    public void ParseXml(InputStream myInputStream) {
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser myparser = parserFactory.newPullParser();

            myparser.setInput(myInputStream, null);
            int event = myparser.getEventType();
            Physician physician = null;
            AppointmentType appointmentType = null;
            Office office = null;
            // The loop calls next() on each pass until END_DOCUMENT. getName() is only used for
            // tag events.
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // A record object is opened at the start of its ID element. The end of the
                        // matching name element closes it and adds it to its list.
                        if (name.equalsIgnoreCase("UserID")) {
                            physician = new Physician();
                        }
                        if (name.equalsIgnoreCase("AppTypeID")) {
                            appointmentType = new AppointmentType();
                        }
                        if (name.equalsIgnoreCase("OffID")) {
                            office = new Office();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Every text event is stored, including whitespace between tags, so an end
                        // tag uses the latest text seen before it.
                        mValue = myparser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Ethnicity, PLanguage and Race are single-value rows, so each one is
                        // added at its own end tag.
                        if (name.equalsIgnoreCase("Ethnicity")) {
                            ethnicities.add(new Ethnicity(mValue));
                        }
                        if (name.equalsIgnoreCase("PLanguage")) {
                            pLanguages.add(new PLanguage(mValue));
                        }

                        if (name.equalsIgnoreCase("Race")) {
                            races.add(new Race(mValue));
                        }
                        // The ID must come before the name within a record. For example,
                        // <UserID>7</UserID><UserName>X</UserName> gives one Physician with ID 7
                        // and name X, and the null reset waits for the next UserID.
                        if (physician != null) {
                            if (name.equalsIgnoreCase("UserID")) {
                                physician.setUserID(mValue);
                            } else if (name.equalsIgnoreCase("UserName")) {
                                physician.setUserName(mValue);
                                physicianArrayList.add(physician);
                                physician = null;
                            }
                        }

                        // This follows the same rule: the AppTypeID end tag sets the ID, and the
                        // AppName end tag adds the record.
                        if (appointmentType != null) {
                            if (name.equalsIgnoreCase("AppTypeID")) {
                                appointmentType.setAppTypeID(mValue);
                            } else if (name.equalsIgnoreCase("AppName")) {
                                appointmentType.setAppName(mValue);
                                appointmentTypes.add(appointmentType);
                                appointmentType = null;
                            }
                        }

                        // The office record is filled by OffID and then added when OffName closes.
                        if (office != null) {
                            if (name.equalsIgnoreCase("OffID")) {
                                office.setOffID(mValue);
                            } else if (name.equalsIgnoreCase("OffName")) {
                                office.setOffName(mValue);
                                offices.add(office);
                                office = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = myparser.next();
            }

            Log.i("System out", "rewe :" + ethnicities.size());
            Log.i("System out", "rewe :" + pLanguages.size());
            Log.i("System out", "rewe :" + races.size());
            Log.i("System out", "rewe :" + physicianArrayList.size());
            Log.i("System out", "rewe :" + appointmentTypes.size());
            Log.i("System out", "rewe :" + offices.size());

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the date picker with today as its starting value. The date chosen returns through
     * selectDate, which then leads to the time picker.
     */
    private void openDatePicker() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mDate = c.get(Calendar.DATE);
        mMonth = c.get(Calendar.MONTH);
        mDateFragment = new SelectDateFragment();
        Bundle data = new Bundle();
        data.putInt("month", mMonth);
        data.putInt("year", mYear);
        data.putInt("day", mDate);
        mDateFragment.setArguments(data);
        mDateFragment.show(getFragmentManager(), "Date picker");

    }

    @Override
    public void selectDate(int month, int date, int year) {
        setSelectedDate(year, month, date);
    }

    /**
     * DocType:    Method call when we select date from fragment Date Picker
     */

    private void setSelectedDate(int year, int month, int day) {
        try {
            // A fresh Calendar starts at the current moment, and only the date parts are
            // overwritten. Hour, minute and seconds keep the current values until SetTime sets
            // hour and minute.
            SelectedDate = Calendar.getInstance();
            SelectedDate.set(Calendar.YEAR, year);
            SelectedDate.set(Calendar.MONTH, month);
            SelectedDate.set(Calendar.DAY_OF_MONTH, day);
            // The time picker opens only from here, which is why a time is always picked after a
            // date.
            OpenTimePicker();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void OpenTimePicker() {
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is on the 24-hour clock (0 to 23), so 3 PM starts the picker at 15.
        mHours = c.get(Calendar.HOUR_OF_DAY);
        mMinutes = c.get(Calendar.MINUTE);
        mTimeFragment = new SelectTimeFragment();
        Bundle data = new Bundle();
        data.putInt("hours", mHours);
        data.putInt("minutes", mMinutes);
        mTimeFragment.setArguments(data);
        mTimeFragment.show(getFragmentManager(), "Time picker");
    }


    @Override
    public void selectTime(int hours, int mins) {
        SetTime(hours, mins);
    }


    /**
     * Sets the start time, shows it, then adds 20 minutes and shows the end time. For example,
     * 10:45 gives an end of 11:05, and 23:50 rolls over to 00:10 of the next day, because
     * Calendar.add carries into the day.
     */
    public void SetTime(int hours, int mins) {
        try {
            // SelectedDate must already be set by setSelectedDate; the time picker opens only from
            // there, so a date is always picked before a time. Only ParseException is caught here.
            SelectedDate.set(Calendar.HOUR_OF_DAY, hours);
            SelectedDate.set(Calendar.MINUTE, mins);
            // The start text is formatted before the add below, because that add changes
            // SelectedDate in place.
            java.util.Date ResultDate = SelectedDate.getTime();
            // The Date's toString text is passed to DateFormate.ParseDate_DT, which can throw the
            // ParseException caught below.
            mStartDate.setText("" + DateFormate.ParseDate_DT(ResultDate.toString()));
            /*Add 20 min to End Appointment*/

            SelectedDate.add(Calendar.MINUTE, 20);
            java.util.Date ResultEndDate = SelectedDate.getTime();
            mEndDate.setText("" + DateFormate.ParseDate_DT(ResultEndDate.toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the form using the text shown in the fields. When every field is filled, it starts
     * requestAppointment with the date texts and the reason.
     */
    public void CreateAppointment() {
        String appointmentType = mTxtAppointment.getText().toString().trim();
        String officeName = mOfficeName.getText().toString().trim();
        String physicianName = mPhysicianName.getText().toString().trim();
        String startDate = mStartDate.getText().toString().trim();
        String endDate = mEndDate.getText().toString().trim();
        String reason = mReason.getText().toString().trim();
        Calendar calendar = Calendar.getInstance();
        // The creation time is now in the device time zone, in the pattern yyyy-MM-dd HH:mm.
        // requestAppointment reformats it.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime());
        // The checks run in order, and the first empty field shows its message and stops. The end
        // date is not checked because SetTime writes it together with the start date.
        if (appointmentType.length() == 0) {
            Toast.makeText(this, "Please select Appointment Name", Toast.LENGTH_SHORT).show();
        } else if (officeName.length() == 0) {
            Toast.makeText(this, "Please select Office Name", Toast.LENGTH_SHORT).show();
        } else if (physicianName.length() == 0) {
            Toast.makeText(this, "Please select Physician Name", Toast.LENGTH_SHORT).show();
        } else if (startDate.length() == 0) {
            Toast.makeText(this, "Please select Appointment Date and Time", Toast.LENGTH_SHORT).show();
        } else if (reason.length() == 0) {
            Toast.makeText(this, "Please Enter Proper Reason for Appointment reason", Toast.LENGTH_SHORT).show();
        } else {
            /*Call webservices*/
            if (NetworkUtils.getConnectivityStatus(AppointmentActivity.this) == -1) {
                Toast.makeText(AppointmentActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
            } else {
                // The shown date texts are passed on as they are, and the task's constructor
                // converts them.
                new requestAppointment(startDate, endDate, reason, currentDate).execute();
            }
        }
    }

    /**
     * Sends the appointment request and reports the service's reply. It finishes the activity only
     * when the reply is not "error".
     */
    public class requestAppointment extends AsyncTask<Void, Void, Void> {
        SoapPrimitive soapPrimitive;
        CustomProgressBar mProgressDialog;
        public String UserName;
        public String Password;
        public String AppStartTime;
        public String AppEndtime;
        public String Reason;
        public String CreateDate;

        /**
         * All three date conversions run here, on the UI thread, when the task is built.
         */
        public requestAppointment(String AppStartTime, String AppEndtime, String Reason, String CreateDate) {
            try {
                this.AppStartTime = DateFormate.ParseDate_MMDDYYYYHHMM(AppStartTime);
                this.AppEndtime = DateFormate.ParseDate_MMDDYYYYHHMM(AppEndtime);
                this.Reason = Reason;
                this.CreateDate = DateFormate.ParseDate_MMDDYYYYHHMM(CreateDate);
                UserName = SharedPreferenceUtils.getInstance().getLoginUser(AppointmentActivity.this);
                Password = SharedPreferenceUtils.getInstance().getPassword(AppointmentActivity.this);
                mProgressDialog = new CustomProgressBar(AppointmentActivity.this, "");
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Constant.lockScreenOrientation(AppointmentActivity.this);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            Constant.unlockScreenOrientation(AppointmentActivity.this);
            // With no response, which happens when doInBackground caught an exception, only the
            // progress bar is dismissed and the form stays for another try.
            if (soapPrimitive != null) {
                String mResponseMessage = soapPrimitive.toString();
                // Only a reply that equals "error", ignoring case, counts as failure. A reply like
                // "Error: busy" is shown as the message and closes the screen.
                if (mResponseMessage.toLowerCase().contentEquals("error")) {
                    Toast.makeText(AppointmentActivity.this, "Appointment not created. Please Try Again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AppointmentActivity.this, "" + mResponseMessage, Toast.LENGTH_SHORT).show();
                    AppointmentActivity.this.finish();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.clinicportal.example/PCPortal.asmx?op=requestAppointment", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            // PhysicianID, OfficeID and AppointmentID are read when this runs, not when the task
            // is built. They hold the row last confirmed in each dialog, and they stay empty
            // strings if no row was ever confirmed. The checks in CreateAppointment only look at the
            // TextView text, not at these IDs.
            SoapSerializationEnvelope soapSerializationEnvelope = SOAPRequest.getInstance().buildrequestAppointment(UserName, Password, PhysicianID, OfficeID, AppStartTime, AppEndtime, Reason, CreateDate, AppointmentID);
            try {
                androidHttpTransport.call(SOAPActions.requestAppointment, soapSerializationEnvelope);
                Log.i("System out", "requestAppointment :" + androidHttpTransport.responseDump);
                // The reply is cast to SoapPrimitive, so the service must answer with a single
                // simple value.
                soapPrimitive = (SoapPrimitive) soapSerializationEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
