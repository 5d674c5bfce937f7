/*
 * Shows the patient portal's home dashboard. It sets up a toolbar with a navigation drawer and
 * wires each dashboard tile to its feature screen. It also keeps a local copy of the patient's
 * portal rights, fetched over SOAP on first need or when the refresh icon is tapped. CallRights
 * checks connectivity and starts getPatietProtalRights. That task's constructor swaps the toolbar
 * refresh icon for a spinner, doInBackground makes the call, and onPostExecute restores the icons
 * and passes six right values from the first response row to SharedPreferenceUtils.SetRights.
 * Separately, onStart runs a store version check at most once per calendar day, keyed by a date
 * string kept in the "MyPrefsFile" preferences.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.allanor.patientlib.R;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.model.Rights;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.MarketVersionChecker;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends AppCompatActivity implements ClickedIndex {
    public LinearLayout mAppointment;
    public LinearLayout mEncounter;
    public LinearLayout mLabResult;
    public LinearLayout mMedication;
    public LinearLayout mVirtualVisit;
    public LinearLayout mEducationMaterial;
    public LinearLayout mMessage;
    public LinearLayout mPracticeInfo;
    public LinearLayout mProviderInfo;

    private DrawerLayout drawer;
    private Toolbar mToolbar;
    private Menu mMenu;
    private ImageView mRefresh;
    public ArrayList<Rights> rights=new ArrayList<>();
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The orientation lock comes from a boolean resource, so resource qualifiers decide per
        // device configuration whether this screen is held in portrait.
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // toolBarNavigation must run before initUI, because initUI looks up the spinner and
        // refresh icon inside mToolbar, which is assigned only here.
        toolBarNavigation();
        initUI();

        // An empty cached education-material value is taken to mean no rights are stored yet, so
        // the rights are fetched; otherwise the cached values are kept until the user taps
        // refresh.
        if (SharedPreferenceUtils.getInstance().geteducationMaterial(MainActivity.this).length()==0){
            CallRights();
        }
    }


    public void toolBarNavigation(){
        mToolbar=findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);


        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer layout, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // close drawer when item is tapped
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(

                menuItem -> {

                    // The drawer is closed before any item is handled, so it is not left open when
                    // the user comes back from the started screen.
                    closeDrawer();
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.mNotification) {
                        Intent mIntent=new Intent(MainActivity.this,NotificationActivity.class);
                        startActivity(mIntent);
                    } else if (itemId == R.id.mDocument) {
                        Intent document=new Intent(MainActivity.this,DocumentActivity.class);
                        startActivity(document);
                    } else if (itemId == R.id.mLogout) {
                        // Logout finishes this screen, clears the stored login and rights, and
                        // opens LoginActivity with CLEAR_TOP so an existing login instance is
                        // reused rather than stacked.
                        finish();
                        SharedPreferenceUtils.getInstance().DeleteLogin(MainActivity.this);
                        SharedPreferenceUtils.getInstance().DeleteRights(MainActivity.this);
                        Intent logout=new Intent(MainActivity.this,LoginActivity.class);
                        logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(logout);
                    }

                    // Returning true marks the tapped item as handled, so the drawer shows it as
                    // selected.
                    return true;
                }
        );

        mMenu = navigationView.getMenu();
        View headerView = navigationView.getHeaderView(0);
        TextView navUsername = headerView.findViewById(R.id.textView2);
        // The header text puts the stored server user name between a welcome line and a "View
        // Profile" prompt; tapping the header opens ProfileActivity.
        navUsername.setText("Welcome\n"+SharedPreferenceUtils.getInstance().getServerUser(MainActivity.this)+" \n\nView Profile");
        TextView mTxtVersion=headerView.findViewById(R.id.mTxtVersion);
        try {

            // The version label reads versionName from this app's own package info; if the lookup
            // throws, the error is only logged and the label keeps its layout text.
            mTxtVersion.setText("Version :"+MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        headerView.setOnClickListener(view -> {
            closeDrawer();
                startActivity(new Intent(MainActivity.this,ProfileActivity.class));
        });

    }
    public void initUI(){
        // The spinner and refresh icon are children of the toolbar. The spinner starts hidden and
        // is shown only while a rights fetch runs.
        mProgressBar=mToolbar.findViewById(R.id.progressBar2);
        mRefresh=mToolbar.findViewById(R.id.img_refresh);
        mProgressBar.setVisibility(View.GONE);
        // Refresh calls the same connectivity-checked path as onCreate, so an offline tap only
        // shows a toast.
        mRefresh.setOnClickListener(view-> CallRights());

        mProgressBar.setOnClickListener(view->{

        });
        mAppointment=findViewById(R.id.ll_appointment);
        mEncounter=findViewById(R.id.ll_encounter);
        mLabResult=findViewById(R.id.ll_labresult);
        mMedication=findViewById(R.id.ll_medication);
        mVirtualVisit=findViewById(R.id.ll_virtual);
        mEducationMaterial=findViewById(R.id.ll_education);
        mMessage=findViewById(R.id.ll_message);
        mPracticeInfo=findViewById(R.id.ll_practiceinfo);
        mProviderInfo=findViewById(R.id.ll_providerinfo);

                mAppointment.setOnClickListener(view-> startActivity(new Intent(MainActivity.this,AppointmentActivity.class)));
                mEncounter.setOnClickListener(view-> startActivity(new Intent(MainActivity.this,EncounterActivity.class)));
                mLabResult.setOnClickListener(view-> startActivity(new Intent(MainActivity.this,LabResultActivity.class)));
                mMedication.setOnClickListener(view-> startActivity(new Intent(MainActivity.this,NewMedicationActivity.class)));
                mEducationMaterial.setOnClickListener(view-> startActivity(new Intent(MainActivity.this,EducationMaterialActivity.class)));
                mMessage.setOnClickListener(view-> startActivity(new Intent(MainActivity.this,MessageActivity.class)));
                // The virtual visit tile uses the same portrait_only resource to choose between
                // the phone screen and the other layout's screen.
                mVirtualVisit.setOnClickListener(view-> startActivity(getResources().getBoolean(R.bool.portrait_only)?new Intent(MainActivity.this,VirtualVisit_phoneActivity.class): new Intent(MainActivity.this,VirtualVisitActivity.class)));
                mPracticeInfo.setOnClickListener(view-> startActivity(new Intent(MainActivity.this,PracticeActivity.class)));
                mProviderInfo.setOnClickListener(view-> startActivity(new Intent(MainActivity.this,ProviderActivity.class)));




    }


    private void closeDrawer(){
        // Closing is done only when the start-edge drawer is actually open, so this can be called
        // from any tap without side effects.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    public void CallRights(){

        // A status of -1 is treated as no network. In that case no task is created, so the spinner
        // never appears and the refresh icon stays visible.
        if (NetworkUtils.getConnectivityStatus(MainActivity.this) == -1) {

            Toast.makeText(MainActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();

        } else {
            // A new task is needed on every call because an AsyncTask instance can be executed
            // only once. Its constructor hides the refresh icon, which blocks a second fetch until
            // this one finishes.
            new getPatietProtalRights().execute();

        }
    }


    // CheckMarket version

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen comes to the foreground, but the version check itself
        // is gated by the stored date string.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String lastCheckDate = prefs.getString("Update", "");
        // The stored value and today's value are both MM/dd/yyyy strings. On the first start of a
        // new day they differ, so UpdateChecker runs and today's string is saved, and any later
        // start that same day skips the check.
        if (!lastCheckDate.equalsIgnoreCase(GetCurrentDate())) {
            new MarketVersionChecker().UpdateChecker(MainActivity.this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Update", GetCurrentDate()).apply();
        }
    }
    /**
     * Formats the current time with the device's default time zone and locale as MM/dd/yyyy. Any
     * exception is logged and the initial value is returned.
     */
    public static String GetCurrentDate() {
        String currentDate = "";
        try {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            currentDate = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentDate;
    }

    // getRIghts

    public class getPatietProtalRights extends AsyncTask<Void,Void,Void>{
        /**
         * The credentials are read once at construction on the calling thread, so the background
         * call uses the values stored when the fetch began.
         */
        public String UserName ;
        public String Password ;
        CustomProgressBar mProgressDialog;


        /**
         * soapObject is assigned by doInBackground and read afterwards in onPostExecute on the
         * main thread. It stays null if the call threw.
         */
        SoapObject soapObject;
        public getPatietProtalRights() {
            // Locking orientation keeps the activity from being recreated by rotation while the
            // request runs; onPostExecute unlocks it.
            Constant.lockScreenOrientation(MainActivity.this);
            UserName = SharedPreferenceUtils.getInstance().getLoginUser(MainActivity.this);
            Password = SharedPreferenceUtils.getInstance().getPassword(MainActivity.this);
            mProgressDialog=new CustomProgressBar(MainActivity.this,"");
            mRefresh.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            mProgressBar.setVisibility(View.GONE);
            mRefresh.setVisibility(View.VISIBLE);
            // The icons and orientation are restored before parsing, so they are restored whether
            // or not the response is usable.
            Constant.unlockScreenOrientation(MainActivity.this);
            // soapObject stays null when the call threw, which leaves the previously cached rights
            // untouched; the user is told.
            if (soapObject!=null){
                // Any exception from an unexpected response shape, such as a missing NewDataSet or
                // a row that is not a SoapObject, is logged and the cached rights stay as they
                // were.
                try {
                    SoapObject Diffgram = (SoapObject) soapObject.getProperty("diffgram");
                    // Only the first row of NewDataSet is read. A diffgram with no children leaves
                    // the cache unchanged.
                    if (Diffgram.getPropertyCount() > 0) {
                        SoapObject NewDataSet = (SoapObject) Diffgram.getProperty("NewDataSet");
                        SoapObject row = (SoapObject) NewDataSet.getProperty(0);
                        // Each right is read the same way: an absent field becomes an empty
                        // string, and ksoap2's "anyType{}" text for an empty element is removed.
                        String TestResults = row.hasProperty("TestResults")?row.getProperty("TestResults").toString().replace("anyType{}",""):"";
                        String EducationMaterial = row.hasProperty("EducationMaterial")?row.getProperty("EducationMaterial").toString().replace("anyType{}",""):"";
                        String GeneralScan = row.hasProperty("GeneralScan")?row.getProperty("GeneralScan").toString().replace("anyType{}",""):"";
                        String Forms = row.hasProperty("Forms")?row.getProperty("Forms").toString().replace("anyType{}",""):"";
                        String MessageCenter = row.hasProperty("MessageCenter")?row.getProperty("MessageCenter").toString().replace("anyType{}",""):"";
                        String EncounterNotes = row.hasProperty("EncounterNotes")?row.getProperty("EncounterNotes").toString().replace("anyType{}",""):"";
                        try{
                            // The old rights are deleted before the six new values are written, so
                            // the values stored afterwards all come from this one response.
                            SharedPreferenceUtils.getInstance().DeleteRights(MainActivity.this);
                            SharedPreferenceUtils.getInstance().SetRights(MainActivity.this,TestResults,EducationMaterial,GeneralScan,Forms,MessageCenter,EncounterNotes);

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The transport uses the shared Constant.ConnectTimeout, and the envelope is built
            // from the credentials captured at construction.
            HttpTransportSE aht = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getPatietProtalRights", Constant.ConnectTimeout);
            aht.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatietProtalRights(UserName,Password);

            try {
                // Only IOException and XmlPullParserException are caught; both leave soapObject
                // null, which onPostExecute reports with a toast.
                aht.call(SOAPActions.getPatietProtalRights, envelope);
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    @Override
    public void clickedIndex(int position) {

    }

}
