/*
 * Fetches the logged-in user's practice list from a SOAP web service, shows it as a tappable list,
 * and opens a detail screen for the tapped row. onCreate sets up the toolbar and, unless the
 * connectivity check fails, starts the getPatientPracticeInfo task. The task replaces the shared
 * practices list in its constructor and makes the SOAP call off the main thread. It then parses
 * the response rows into Practice objects on the main thread and calls showList. clickedIndex
 * later reads that same practices list by row position and passes the chosen Practice to
 * PracticeDetailsActivity.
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

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.PracticeAdapter;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.model.Practice;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PracticeActivity extends AppCompatActivity implements View.OnClickListener, ClickedIndex {
    public RecyclerView mRecycleView;
    /**
     * Each new getPatientPracticeInfo task replaces this list and fills it in onPostExecute; it is
     * null until the first task is built.
     */
    ArrayList<Practice> practices;
    Iterator<Practice> practiceIterator;
    PracticeAdapter practiceAdapter;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_material);
        // portrait_only is a boolean resource, so its value can differ per device configuration;
        // when it is true, the screen is locked to portrait.
        boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);
        if (portraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar ran just above; the
        // default title and home controls are hidden, so the toolbar's own title text and back
        // image stand in for them.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTxttitle = mToolbar.findViewById(R.id.txt_title);
        mTxttitle.setText("" + getApplicationContext().getString(R.string.practice));
        ImageView mImgback = mToolbar.findViewById(R.id.img_back);
        mImgback.setOnClickListener(this);
        TextView mTxtNext = mToolbar.findViewById(R.id.textView4);
        mTxtNext.setVisibility(View.GONE);

        mRecycleView = findViewById(R.id.recycle);

        // With a status of -1 no task starts, so practices stays null and no adapter is ever set;
        // the screen stays empty behind the toast.
        if (NetworkUtils.getConnectivityStatus(this) == -1) {

            Toast.makeText(this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();

        } else {
            // The task must be created on the main thread, since its constructor replaces
            // practices and builds the progress dialog, and onPostExecute touches views.
            new getPatientPracticeInfo().execute();

        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * The adapter keeps the practices list, so that list must not be swapped out while
     * rows are on screen, or clickedIndex will read a different list.
     */
    public void showList() {
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(), DividerItemDecoration.VERTICAL);
        mRecycleView.addItemDecoration(dividerItemDecoration);
        practiceAdapter = new PracticeAdapter(practices, this, true);
        mRecycleView.setAdapter(practiceAdapter);
    }

    @Override
    public void clickedIndex(int index) {
        Bundle bundle = new Bundle();
        // The index is a row position in practices. The keys "Practice" and "bundle" must
        // match what PracticeDetailsActivity reads.
        bundle.putSerializable("Practice", practices.get(index));
        Intent intent = new Intent(this, PracticeDetailsActivity.class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        // Called right after startActivity, which is when overridePendingTransition takes effect
        // for the opening screen.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    public class getPatientPracticeInfo extends AsyncTask<Void, Void, Void> {
        /**
         * The credentials are read once, when the task object is built before execute, and are
         * then placed in the request envelope.
         */
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(PracticeActivity.this);
        public String Password = SharedPreferenceUtils.getInstance().getPassword(PracticeActivity.this);
        SoapObject soapObject;
        CustomProgressBar mProgressDialog;

        public getPatientPracticeInfo() {
            mProgressDialog = new CustomProgressBar(PracticeActivity.this, "");
            // A fresh list per task means a later task does not append to an earlier task's rows;
            // an adapter built earlier keeps the old list until showList runs again.
            practices = new ArrayList<>();
            practices.clear();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground starts and dismissed at the end of onPostExecute.
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // soapObject is null when the call threw in doInBackground: the user is told, and
                // showList still runs, so the screen shows an empty list.
                if (soapObject != null) {

                    SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                    // An empty diffgram has no NewDataSet child, so this check lets an empty
                    // result reach showList with an empty list instead of throwing.
                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject NewDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                        // Each child of NewDataSet is one table row, and its fields are read by
                        // element name, so a row lacking any of these names throws and lands in
                        // the catch below.
                        for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
                            SoapObject row = (SoapObject) NewDataSet.getProperty(i);
                            // ksoap2 renders an empty element's value as anyType{} in its string
                            // form, and the replace turns such values into empty strings; for
                            // example, an empty FaxNo element yields an empty mFaxNo.
                            String mOffID = row.getProperty("OffID").toString().replace("anyType{}", "");
                            String mOffName = row.getProperty("OffName").toString().replace("anyType{}", "");
                            String mStreet = row.getProperty("Street").toString().replace("anyType{}", "");
                            String mCity = row.getProperty("City").toString().replace("anyType{}", "");
                            String mState = row.getProperty("State").toString().replace("anyType{}", "");
                            String mZip = row.getProperty("Zip").toString().replace("anyType{}", "");
                            String mPhoneNo = row.getProperty("PhoneNo").toString().replace("anyType{}", "");
                            String mFaxNo = row.getProperty("FaxNo").toString().replace("anyType{}", "");
                            String mUser_NPI = row.getProperty("User_NPI").toString().replace("anyType{}", "");

                            Practice practice = new Practice(mOffID, mOffName, mStreet, mCity, mState, mZip, mPhoneNo, mFaxNo, mUser_NPI);
                            practices.add(practice);
                        }
                    }
                } else {
                    Toast.makeText(PracticeActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
                }

                showList();

            } catch (Exception e) {
                // A missing property or failed cast skips showList, and the user is told. Rows
                // parsed before the failure stay in the list but are never shown.
                e.printStackTrace();
                Toast.makeText(PracticeActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            // The dismiss sits after the try-catch, so the dialog closes on both the normal and
            // the exception path.
            mProgressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only IOException and XmlPullParserException are caught below, so any other exception
            // from the call is not handled in this method.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getPatientPracticeInfo", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatientPracticeInfo(UserName, Password);
            try {
                androidHttpTransport.call(SOAPActions.getPatientPracticeInfo, envelope);
                // If call throws, soapObject keeps its null default, and onPostExecute tells the user
                // and shows no data.
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
