/*
 * Shows the logged-in patient's profile and photo. onCreate sets up the toolbar and views. If
 * NetworkUtils does not report -1, it starts getPatientInfo, which sends the stored login and
 * password in a SOAP request off the UI thread. Back on the UI thread, the task copies the first
 * result row into the public string fields and the TextViews, then shows a cached photo file or
 * starts GetPatPhotoImage to fetch one. The toolbar's action button opens a dialog whose edit
 * choice passes the loaded fields to ProfileEditActivity through getData, so those values are only
 * filled once the load has finished.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Views filled only by getPatientInfo.onPostExecute after a response with at least one row.
     */
    public TextView mUserName, mSSN, mPhoneHome, mPhoneWork, mDOB, mGender,
            mMariticalStatus, mPrimaryPhysician, mEthinicity;

    /**
     * Raw profile values from the response. All stay null until the load's result is parsed, then
     * each is set to "" when its element is missing. getData copies them out under their own
     * names.
     */
    public String Lname,Fname, MName,Dob,Street,City,Zip,PhoneH,PhoneW,phyname
            ,Race,Ethnicity,MaritalStatus,Sex,Country,State;

    /**
     * Spinner over the photo. It is made visible in onCreate and hidden once a cached picture is
     * shown or GetPatPhotoImage finishes.
     */
    public ProgressBar mProgress_User;
    public CircleImageView img_UserPic;
    /** The load started in onCreate; its progress dialog is closed with the screen. */
    private getPatientInfo infoTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // portrait_only is a resource flag, so its value can vary by device configuration. Where
        // it is false, the screen can rotate and be recreated, which onDestroy deals with.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) mToolbar.findViewById(R.id.txt_title)).setText(getApplicationContext().getString(R.string.profile));
        mToolbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.findViewById(R.id.img_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenDialogforMore();
            }
        });
        mUserName = findViewById(R.id.mUserName);
        mSSN = findViewById(R.id.mSSN);
        mPhoneHome = findViewById(R.id.mPhoneHome);
        mPhoneWork = findViewById(R.id.mPhoneWork);
        mDOB = findViewById(R.id.mDOB);
        mGender = findViewById(R.id.mGender);
        mMariticalStatus = findViewById(R.id.mMariticalStatus);
        mPrimaryPhysician = findViewById(R.id.mPrimaryPhysician);
        mEthinicity = findViewById(R.id.mEthinicity);
        img_UserPic = findViewById(R.id.img_UserPic);
        mProgress_User = findViewById(R.id.mProgress_User);
        // bringToFront draws the spinner above its sibling views, such as the picture, while the
        // photo loads.
        mProgress_User.bringToFront();
        mProgress_User.setVisibility(View.VISIBLE);
        // A status of -1 means no connection. Only a toast is shown, no task starts, and infoTask
        // stays null, which onDestroy checks for.
        if (NetworkUtils.getConnectivityStatus(ProfileActivity.this) == -1) {
            Toast.makeText(ProfileActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            // Kept in a field so onDestroy can close this task's progress dialog.
            infoTask = new getPatientInfo();
            infoTask.execute();
        }
    }

    /**
     * A screen destroyed while its profile load (e.g. rotated where portrait is not forced) must
     * not leave the dialog on its window; the load's own dismiss later does nothing.
     */
    @Override
    protected void onDestroy() {
        if (infoTask != null) {
            infoTask.mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Offers edit, records or cancel in a dialog built from R.layout.dialogformore. The dialog is
     * created anew on each tap of the action button.
     */
    public void OpenDialogforMore() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(R.layout.dialogformore)
                .create();

        // show() must come first because an AlertDialog installs its custom view when shown.
        // Calling findViewById before it would return null, and the listener calls below would
        // then fail.
        dialog.show();
        Button btnCancel = dialog.findViewById(R.id.cancel);
        TextView mEdit = dialog.findViewById(R.id.mEdit);
        TextView mRecord = dialog.findViewById(R.id.mRecord);

        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
                // This screen is finished before the edit screen starts, so going back from
                // editing does not return here. getData still reads this instance's fields, which
                // stay readable after finish().
                finish();
                Intent openEdit = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                openEdit.putExtras(getData());
                startActivity(openEdit);
            }
        });


        mRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike edit, opening the records screen keeps this profile on the back stack.
                Intent openRecords = new Intent(ProfileActivity.this, MyRecordActivity.class);
                startActivity(openRecords);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Packs the sixteen profile strings under keys equal to the field names. The SSN is never
     * stored in a field, so it is not included. Dob holds only the date part once loaded, and
     * fields not yet loaded go in as null.
     */
    public Bundle getData() {
        Bundle bundle = new Bundle();
        bundle.putString("Lname", Lname);
        bundle.putString("Fname", Fname);
        bundle.putString("MName", MName);
        bundle.putString("Dob", Dob);
        bundle.putString("Street", Street);
        bundle.putString("City", City);
        bundle.putString("Zip", Zip);
        bundle.putString("PhoneH", PhoneH);
        bundle.putString("PhoneW", PhoneW);
        bundle.putString("phyname", phyname);
        bundle.putString("Race", Race);
        bundle.putString("Ethnicity", Ethnicity);
        bundle.putString("MaritalStatus", MaritalStatus);
        bundle.putString("Sex", Sex);
        bundle.putString("Country", Country);
        bundle.putString("State", State);
        return bundle;
    }


    /**
     * Loads the profile. The constructor reads the credentials and creates the dialog on the UI
     * thread, and onPreExecute shows the dialog. doInBackground makes the SOAP call and keeps the
     * response in soapObject, and onPostExecute parses it, dismisses the dialog and then handles
     * the photo.
     */
    public class getPatientInfo extends AsyncTask<Void, Void, Void> {

        public String UserName, Password;
        SoapObject soapObject;
        /**
         * Created with the task rather than in onPreExecute, so onDestroy can reach it through
         * infoTask at any time after onCreate started the load.
         */
        CustomProgressBar mProgressDialog = new CustomProgressBar(ProfileActivity.this, "");

        public getPatientInfo() {
            // Read once here on the UI thread and used unchanged by doInBackground.
            UserName = SharedPreferenceUtils.getInstance().getLoginUser(ProfileActivity.this);
            Password = SharedPreferenceUtils.getInstance().getPassword(ProfileActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A null soapObject means the call threw in doInBackground. The user gets a toast
                // and no field or view is changed.
                if (soapObject != null) {
                    // Expected shape: diffgram, then NewDataSet, whose first child is the patient
                    // row; any other rows are ignored. A diffgram with no children leaves the
                    // screen as it was, with no message.
                    SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                        SoapObject finalData = (SoapObject) newDataSet.getProperty(0);
                        // Stays "" when the response has no SSN element, which the masking below
                        // turns into the fully starred default.
                        String ssn = "";
                        if (finalData.hasProperty("PatID")) {
                            String PatID = finalData.getProperty("PatID").toString();
                            PatID = PatID.replace("anyType{}", "");
                        }
                        if (finalData.hasProperty("DisID")) {
                            String DisID = finalData.getProperty("DisID").toString();
                            DisID = DisID.replace("anyType{}", "");
                        }
                        if (finalData.hasProperty("Lname")) {
                            // Each field follows the same steps: take the element's text, strip
                            // the anyType{} text that ksoap2 prints for an empty element, and use
                            // "" when the element is missing. As a result, every public field is
                            // non-null after this block.
                            Lname = finalData.getProperty("Lname").toString();
                            Lname = Lname.replace("anyType{}", "");
                        } else {
                            Lname = "";
                        }
                        if (finalData.hasProperty("Fname")) {
                            Fname = finalData.getProperty("Fname").toString();
                            Fname = Fname.replace("anyType{}", "");
                        } else {
                            Fname = "";
                        }
                        if (finalData.hasProperty("Dob")) {
                            Dob = finalData.getProperty("Dob").toString();
                            // Lower-cased so the T between date and time becomes the t separator
                            // used further down.
                            Dob = Dob.replace("anyType{}", "").toLowerCase();
                        } else {
                            Dob = "";
                        }
                        if (finalData.hasProperty("Street")) {
                            Street = finalData.getProperty("Street").toString();
                            Street = Street.replace("anyType{}", "");
                        } else {
                            Street = "";
                        }
                        if (finalData.hasProperty("City")) {
                            City = finalData.getProperty("City").toString();
                            City = City.replace("anyType{}", "");
                        } else {
                            City = "";
                        }
                        if (finalData.hasProperty("SSN")) {
                            ssn = finalData.getProperty("SSN").toString();
                            ssn = ssn.replace("anyType{}", "");
                        }
                        if (finalData.hasProperty("State")) {
                            State = finalData.getProperty("State").toString();
                            State = State.replace("anyType{}", "");
                        } else {
                            State = "";
                        }
                        if (finalData.hasProperty("Zip")) {
                            Zip = finalData.getProperty("Zip").toString();
                            Zip = Zip.replace("anyType{}", "");
                        } else {
                            Zip = "";
                        }
                        if (finalData.hasProperty("PhoneH")) {
                            PhoneH = finalData.getProperty("PhoneH").toString();
                            PhoneH = PhoneH.replace("anyType{}", "");
                        } else {
                            PhoneH = "";
                        }
                        if (finalData.hasProperty("PhoneW")) {
                            PhoneW = finalData.getProperty("PhoneW").toString();
                            PhoneW = PhoneW.replace("anyType{}", "");
                        } else {
                            PhoneW = "";
                        }
                        if (finalData.hasProperty("PhyID")) {
                            String PhyID = finalData.getProperty("PhyID").toString();
                            PhyID = PhyID.replace("anyType{}", "");
                        }
                        if (finalData.hasProperty("phyname")) {
                            phyname = finalData.getProperty("phyname").toString();
                            phyname = phyname.replace("anyType{}", "");
                        } else {
                            phyname = "";
                        }
                        if (finalData.hasProperty("Nameprefix")) {
                            String Nameprefix = finalData.getProperty("Nameprefix").toString();
                            Nameprefix = Nameprefix.replace("anyType{}", "");
                        }
                        if (finalData.hasProperty("Namesuffix")) {
                            String Namesuffix = finalData.getProperty("Namesuffix").toString();
                            Namesuffix = Namesuffix.replace("anyType{}", "");
                        }
                        if (finalData.hasProperty("Race")) {
                            Race = finalData.getProperty("Race").toString();
                            Race = Race.replace("anyType{}", "");
                        } else {
                            Race = "";
                        }
                        if (finalData.hasProperty("Ethnicity")) {
                            Ethnicity = finalData.getProperty("Ethnicity").toString();
                            Ethnicity = Ethnicity.replace("anyType{}", "");
                        } else {
                            Ethnicity = "";
                        }
                        if (finalData.hasProperty("MaritalStatus")) {
                            MaritalStatus = finalData.getProperty("MaritalStatus").toString();
                            MaritalStatus = MaritalStatus.replace("anyType{}", "");
                        } else {
                            MaritalStatus = "";
                        }
                        if (finalData.hasProperty("Sex")) {
                            Sex = finalData.getProperty("Sex").toString();
                            Sex = Sex.replace("anyType{}", "");
                        } else {
                            Sex = "";
                        }
                        if (finalData.hasProperty("Country")) {
                            Country = finalData.getProperty("Country").toString();
                            Country = Country.replace("anyType{}", "");
                        } else {
                            Country = "";
                        }
                        if (finalData.hasProperty("MName")) {
                            MName = finalData.getProperty("MName").toString();
                            MName = MName.replace("anyType{}", "");
                        } else {
                            MName = "";
                        }
                        // Default shown when the SSN does not split into at least three
                        // dash-separated groups.
                        String maskedSsn = "***-**-" + "***";

                        // Mask all but the last group of the SSN
                        try {
                            // Example: "111-22-3333" gives tokens 111, 22 and 3333 and shows
                            // "***-**-3333". An empty SSN, or one without dashes, makes nextToken
                            // throw NoSuchElementException before the assignment, so the starred
                            // default stays. With more than three groups, only the third is shown.
                            StringTokenizer st = new StringTokenizer(ssn, "-");
                            String tok1 = st.nextToken();
                            String tok2 = st.nextToken();
                            String lasttoken = st.nextToken();
                            maskedSsn = "***-**-" + lasttoken;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Keep only the date part of the lower-cased timestamp
                        StringTokenizer tokens = new StringTokenizer(Dob, "t");
                        // Example: "1980-05-17t00:00:00" gives "1980-05-17". An empty Dob has no
                        // token and stays "", so the other fields are still shown.
                        Dob = tokens.hasMoreTokens() ? tokens.nextToken() : "";
                        // The views are set only after every field has been read, so a parse
                        // failure above leaves all of them unchanged.
                        mSSN.setText(maskedSsn);
                        mPhoneHome.setText(PhoneH);
                        mPhoneWork.setText(PhoneW);
                        mDOB.setText(Dob);
                        mGender.setText(Sex);
                        mMariticalStatus.setText(MaritalStatus);
                        mPrimaryPhysician.setText(phyname);
                        mEthinicity.setText(Ethnicity);
                        // Shown as last name, comma, first name, e.g. Lname "Lee" and Fname "Ana"
                        // give "Lee, Ana". When both are missing the text is just ", ", and the
                        // middle name is kept only for getData.
                        mUserName.setText(Lname + ", " + Fname);

                    }

                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissed whatever the parsing outcome, and before the photo step, which runs even
            // when the profile request failed.
            mProgressDialog.dismiss();

            try {
                // Cached picture path: the external cache dir, then a folder named after app_name,
                // then Download, then the file UserPic.
                String sdCardPath = new File(ProfileActivity.this.getExternalCacheDir().getAbsolutePath() + File.separator + getApplicationContext().getString(R.string.app_name) + File.separator + "Download").getAbsolutePath() + File.separator;
                File file = new File(sdCardPath + "UserPic");
                // A cached file avoids the network. Otherwise GetPatPhotoImage fetches the picture
                // and hides the spinner when it finishes.
                if (file.exists()) {
                    InputStream inputStream = new FileInputStream(file);
                    // decodeStream returns null for bytes it cannot decode, and
                    // setImageBitmap(null) then leaves the picture empty.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    img_UserPic.setImageBitmap(bitmap);
                    mProgress_User.setVisibility(View.GONE);
                } else {
                    new GetPatPhotoImage().execute();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // One request per task with the shared Constant.ConnectTimeout. The debug flag makes
            // the transport keep the raw request and response text.
            HttpTransportSE httpTransport = new HttpTransportSE("https://api.clinicportal.example/PCPortal.asmx?op=getPatientInfo", Constant.ConnectTimeout);
            httpTransport.debug = true;
            SoapSerializationEnvelope soapSerializationEnvelope = SOAPRequest.getInstance().buildgetPatientInfo(UserName, Password);

            try {
                httpTransport.call(SOAPActions.getPatientInfo, soapSerializationEnvelope);
                // Reached only when the call returns. On either caught exception soapObject stays
                // null, which onPostExecute reports with a toast.
                soapObject = (SoapObject) soapSerializationEnvelope.getResponse();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Fetches the patient photo when no cached file exists. It is started only from
     * getPatientInfo.onPostExecute, so it always runs after the profile has been parsed.
     */
    public class GetPatPhotoImage extends AsyncTask<Void, Void, Void> {

        public String UserName, Password;
        SoapObject soapObject;

        /**
         * Credentials are read again here, on the UI thread, because this task is constructed
         * independently of getPatientInfo.
         */
        public GetPatPhotoImage() {
            this.UserName = SharedPreferenceUtils.getInstance().getLoginUser(ProfileActivity.this);
            this.Password = SharedPreferenceUtils.getInstance().getPassword(ProfileActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Expected shape: diffgram, then DocumentElement, whose first row carries the
                // picture as Base64 text in ImageData. A null response, an empty diffgram or a row
                // without ImageData leaves the picture unchanged.
                if (this.soapObject != null) {
                    byte[] byteArrayResponse;
                    Bitmap bmp;
                    SoapObject diffgram = (SoapObject) this.soapObject.getProperty("diffgram");
                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject DocumentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                        SoapObject row = (SoapObject) DocumentElement.getProperty(0);
                        if (row.hasProperty("ImageData")) {
                            byteArrayResponse = Base64.decode(row.getPropertyAsString("ImageData"), Base64.DEFAULT);
                            // decodeByteArray returns null when the decoded bytes are not an
                            // image, which clears the picture view. Bad Base64 text instead throws
                            // IllegalArgumentException, which the catch below logs.
                            bmp = BitmapFactory.decodeByteArray(byteArrayResponse, 0, byteArrayResponse.length);
                            img_UserPic.setImageBitmap(bmp);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hidden in every outcome, including the failures caught above.
            mProgress_User.setVisibility(View.GONE);
        }


        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE httpTransport = new HttpTransportSE("https://accounts.clinicportal.example/GeneralDocsService.asmx?op=GetPatPhotoImage", Constant.ConnectTimeout);
            httpTransport.debug = true;
            SoapSerializationEnvelope soapSerializationEnvelope = SOAPRequest.getInstance().buildGetPatPhotoImage(UserName, Password);
            try {
                httpTransport.call(SOAPActions.GetPatPhotoImage, soapSerializationEnvelope);
                // responseDump holds the raw reply text only because debug is set above.
                Log.i("System out", "Response :" + httpTransport.responseDump);
                soapObject = (SoapObject) soapSerializationEnvelope.getResponse();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


}
