/*
 * Fetches the logged-in patient's education materials from a SOAP web service and lists them. When
 * a network connection is reported, onCreate starts the background task. The task's constructor
 * reads the stored credentials and creates a new empty list, doInBackground makes the call, and
 * onPostExecute parses the rows into EducationMaterial objects before showList binds them to the
 * recycler view. The shared educationMaterials list is replaced by each new task and filled only
 * in onPostExecute on the UI thread. Screen orientation is locked from just before the request
 * until its results are shown.
 */
package com.allanor.patientlib.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.EducationAdapter;
import com.allanor.patientlib.model.EducationMaterial;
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

public class EducationMaterialActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * This is null until the first task is constructed, then replaced by each task's constructor
     * and filled in onPostExecute. showList relies on a task having created it.
     */
    ArrayList<EducationMaterial> educationMaterials;
    EducationAdapter educationAdapter;
    public RecyclerView mRecycleView;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_material);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(false); //for back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);//for back button
        getSupportActionBar().setDisplayShowHomeEnabled(false);//for back button
        getSupportActionBar().setDisplayShowTitleEnabled(false); //for setTitle
        ((TextView) mToolbar.findViewById(R.id.txt_title)).setText("" + getApplicationContext().getString(R.string.educationmaterial).replace("\n"," "));
        mToolbar.findViewById(R.id.img_back).setOnClickListener(EducationMaterialActivity.this);
        mToolbar.findViewById(R.id.textView4).setVisibility(View.GONE);

        mRecycleView=findViewById(R.id.recycle);

        // The code treats -1 as no connection. In that case only a toast appears, and no request,
        // list or adapter is created.
        if(NetworkUtils.getConnectivityStatus(EducationMaterialActivity.this) == -1){
            Toast.makeText(EducationMaterialActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        }else{
            new getPatietEduMaterial().execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * Runs one getPatietEduMaterial SOAP request. The constructor does the preparation on the
     * creating thread: it reads the credentials, builds the progress dialog and swaps in a new
     * empty list. Execute must therefore follow construction.
     */
    public class getPatietEduMaterial extends AsyncTask<Void, Void, Void> {
        SoapObject response;
        public String UserName,Password;
        CustomProgressBar mProgressDialog;
        public getPatietEduMaterial() {
            UserName = SharedPreferenceUtils.getInstance().getLoginUser(EducationMaterialActivity.this);
            Password = SharedPreferenceUtils.getInstance().getPassword(EducationMaterialActivity.this);
            mProgressDialog=new CustomProgressBar(EducationMaterialActivity.this,"");
            educationMaterials=new ArrayList<>();
            educationMaterials.clear();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
            // This lock pairs with the unlock at the end of onPostExecute, which is reached on
            // both success and failure.
            Constant.lockScreenOrientation(EducationMaterialActivity.this);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // response stays null when the call threw. The list is then built empty and a toast
            // says the request failed.
            if(response!=null) {
                // The rows arrive in diffgram form. NewDataSet is read only when diffgram has
                // children, otherwise the list stays empty.
                final SoapObject diffgram = (SoapObject) response.getProperty("diffgram");

                if (diffgram.getPropertyCount() > 0) {
                    SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                    for (int k = 0; k < newDataSet.getPropertyCount(); k++) {
                        SoapObject row = (SoapObject) newDataSet.getProperty(k);
                        // ksoap2 prints an empty element as anyType{}, so the replace turns empty
                        // fields into empty strings. Each row becomes one EducationMaterial, in
                        // the order the server sent them.
                        String EduID = row.getProperty("EduID").toString().replace("anyType{}", "");
                        String Description = row.getProperty("Description").toString().replace("anyType{}", "");
                        String Title = row.getProperty("Title").toString().replace("anyType{}", "");
                        String AssignedDate = row.getProperty("AssignedDate").toString().replace("anyType{}", "");
                        String Uname = row.getProperty("Uname").toString().replace("anyType{}", "");
                        educationMaterials.add(new EducationMaterial(EduID,Description,Title,AssignedDate,Uname));
                    }
                }
            } else {
                Toast.makeText(EducationMaterialActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            // This is called after both branches, so the recycler view gets an adapter even when
            // the list is empty.
            showList();
            mProgressDialog.dismiss();
            Constant.unlockScreenOrientation(EducationMaterialActivity.this);
        }
        @Override
        protected Void doInBackground(Void... params) {
            // This runs on the worker thread with a fixed endpoint and the shared connect timeout.
            HttpTransportSE ht = new HttpTransportSE("https://api.clinic-portal.example/PCPortal.asmx?op=getPatietEduMaterial",Constant.ConnectTimeout);
            ht.debug = true;
            // The envelope carries the username and password read in the constructor.
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().getPatietEduMaterial(UserName,Password);
            try {
                ht.call(SOAPActions.getPatietEduMaterial, envelope);
                // This field is written on the worker thread and read in onPostExecute on the UI
                // thread, and AsyncTask orders those two steps.
                response = (SoapObject)envelope.getResponse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Each call rebuilds the layout manager and adapter around the current list and adds one more
     * divider decoration to the recycler view. The adapter gets the list, this activity and true.
     */
    public void showList(){
        LinearLayoutManager llm = new LinearLayoutManager(EducationMaterialActivity.this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(llm);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(),
                DividerItemDecoration.VERTICAL);
        mRecycleView.addItemDecoration(mDividerItemDecoration);
        educationAdapter = new EducationAdapter(educationMaterials, this,true);
        mRecycleView.setAdapter(educationAdapter);
    }
}
