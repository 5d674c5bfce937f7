/*
 * Shows a patient intake form inside a WebView and only moves on to the video call after a SOAP
 * check. onCreate reads the physician and appointment values from the intent extras. It Base64-
 * and URL-encodes the stored login, password and patient id, plus the appointment and physician
 * ids, into the form page's query, then loads the page. The toolbar's Next text starts
 * CheckIntakeFormBeforeVideoCall, whose onPostExecute either calls OpenVideoScreen or shows
 * OpenDialog's reminder. The five public appointment fields carry the extras on to the next
 * screen, and the service reply can replace AppId.
 */
package com.allanor.patientlib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class IntakeFormActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    WebView webview;
    /**
     * Page-load spinner; myWebClient shows it when each page starts and dismisses it when that
     * page finishes.
     */
    CustomProgressBar mWebProgress;
    /**
     * Filled from the intent extras in onCreate. getString returns null for a missing key, so the
     * empty defaults of the two times only last when the intent has no extras at all.
     */
    public String PhyId,AppId,PhysicianName,AppStartTime = "",AppEndTime = "";
    public TextView mNodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intakeform);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mWebProgress=new CustomProgressBar(this,"");
        // Everything after the spinner runs inside one try. For example, a null AppId throws at
        // its encoding after Next is already wired, so the screen shows with no page loaded.
        try {

            mToolbar = findViewById(R.id.action_bar);
            setSupportActionBar(mToolbar);

            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            TextView mTitle = mToolbar.findViewById(R.id.txt_title);
            mTitle.setText(getApplicationContext().getString(R.string.IntakeForm) + "");

            ImageView mBack = mToolbar.findViewById(R.id.img_back);
            mBack.setOnClickListener(this);

            // The toolbar's textView4 becomes the Next action here, whereas the lab result screens
            // in this package hide it.
            TextView mNext = mToolbar.findViewById(R.id.textView4);
            mNext.setText(getApplicationContext().getString(R.string.Next) + "");
            mNext.setVisibility(View.VISIBLE);
            webview = findViewById(R.id.webview);

            Bundle bundle=getIntent().getExtras();
            if(bundle!=null) {
                PhyId=bundle.getString("PhyId");
                AppId=bundle.getString("AppId");
                PhysicianName=bundle.getString("PhysicianName");
                AppStartTime=bundle.getString("AppStartTime");
                AppEndTime=bundle.getString("AppEndTime");
            }


            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // AsyncTask instances can run only once, so each tap builds a new check with
                    // the current appointment values.
                    new CheckIntakeFormBeforeVideoCall(AppId,AppStartTime,AppEndTime).execute();

                }
            });


            String EncodedUserName ="";
            String Password="";
            String PatientID ="";

            // The credentials and patient id come from stored preferences, not from the extras.
            String UserName=SharedPreferenceUtils.getInstance().getLoginUser(this);

            Password=SharedPreferenceUtils.getInstance().getPassword(this);
            PatientID=SharedPreferenceUtils.getInstance().getPatID(this);

            // The form page expects all its query parameters Base64-encoded (one line, URL-escaped in the query)
            try {
                // For example, the bytes of "ab" encode to YWI=, and Uri.encode turns the padding
                // '=' into %3D so it cannot break the query.
                EncodedUserName = Uri.encode(Base64.encodeToString(UserName.getBytes("UTF-8"), Base64.NO_WRAP));
                Password = Uri.encode(Base64.encodeToString(Password.getBytes("UTF-8"), Base64.NO_WRAP));
                PatientID = Uri.encode(Base64.encodeToString(PatientID.getBytes("UTF-8"), Base64.NO_WRAP));
                String EncodedAppId = Uri.encode(Base64.encodeToString(AppId.getBytes("UTF-8"), Base64.NO_WRAP));
                String EncodedPhyId = Uri.encode(Base64.encodeToString(PhyId.getBytes("UTF-8"), Base64.NO_WRAP));

                WebSettings webSettings = webview.getSettings();
                // JavaScript is on for the form page, while pages loaded from file URLs may not
                // read other files or other origins.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                // Pinch zoom works, but the on-screen zoom buttons are hidden.
                webview.getSettings().setBuiltInZoomControls(true);
                webview.getSettings().setDisplayZoomControls(false);

                // Set before loadUrl so the very first page already drives the spinner.
                webview.setWebViewClient(new myWebClient());
                String Url="https://telemed.example/PatientIntakeFormForMobileApp.aspx?UName="+EncodedUserName+"&Pass="+Password+"&PatID="+PatientID+"&AppID="+EncodedAppId+"&PhyID="+EncodedPhyId;

                webview.loadUrl(Url.toString());
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps navigation inside this WebView and ties the spinner to page loads, showing it in
     * onPageStarted and dismissing it in onPageFinished.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(mWebProgress!=null)
                mWebProgress.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the URL being handed to another app; loading it in the same
            // view keeps every link of the form on this screen.
            view.loadUrl(url);
            return true; // loaded here already

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(mWebProgress!=null)
                mWebProgress.dismiss();
        }

    }

    /**
     * Passes the same five values on to VideoCallingActivity, where AppId may by now hold the id
     * returned by the check. finish() only schedules this screen's removal, so startActivity after
     * it still launches the call screen, and Back from the call does not return to the form.
     */
    public void OpenVideoScreen() {
        Bundle bundle = new Bundle();
        bundle.putString("PhyId", PhyId);
        bundle.putString("AppId", AppId);
        bundle.putString("PhysicianName", PhysicianName);
        bundle.putString("AppStartTime", AppStartTime);
        bundle.putString("AppEndTime", AppEndTime);
        Intent intent = new Intent(IntakeFormActivity.this, VideoCallingActivity.class);
        intent.putExtras(bundle);
        finish();
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * Reminder that the form must be filled and saved. Its only button just closes it, and a touch
     * outside does not close it, so the user stays on the form.
     */
    public void OpenDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(IntakeFormActivity.this);
        builder.setTitle("" + getString(R.string.app_name));
        builder.setMessage(getString(R.string.PleasefillandsavePDFformtostartmeeting));
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

    }

    /**
     * Asks the service whether the appointment may start. Its field initializers read the
     * credentials on the UI thread when the task is created. The background call stores the reply
     * in soapPrimitive, which onPostExecute reads after AsyncTask returns to the main thread.
     */
    public class CheckIntakeFormBeforeVideoCall extends AsyncTask<Void, Void, Void> {

        CustomProgressBar mProgressDialog;
        String UserName= SharedPreferenceUtils.getInstance().getLoginUser(IntakeFormActivity.this);
        String Password=SharedPreferenceUtils.getInstance().getPassword(IntakeFormActivity.this);
        SoapPrimitive soapPrimitive;
        /**
         * These copies are what the request sends, not the activity's fields of the same names.
         */
        String AppID,AppStartTime,AppEndTime;

        public CheckIntakeFormBeforeVideoCall(String AppID,String AppStartTime,String AppEndTime){
            this.AppID=AppID;
            this.AppStartTime=AppStartTime;
            this.AppEndTime=AppEndTime;
            mProgressDialog = new CustomProgressBar(IntakeFormActivity.this, "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                mProgressDialog.dismiss();
                // Null means the call threw in doInBackground, for example a network or parse
                // error or a response that is not a single primitive, so nothing was stored.
                if (soapPrimitive == null) {
                    Toast.makeText(IntakeFormActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reply is read as three comma-separated tokens: an appointment id, a
                // form-required flag and a form-saved flag. An empty reply, or one without a
                // comma, does nothing beyond closing the spinner. Fewer than three tokens make
                // nextToken throw NoSuchElementException, which the catch prints.
                String reply=soapPrimitive.toString();
                if (reply.contentEquals("")) {
                } else {
                    if (reply.contains(",")) {
                        StringTokenizer tokenizer = new StringTokenizer(reply, ",");
                        AppId = tokenizer.nextToken().toString();
                        String needsIntakeForm = tokenizer.nextToken().toString();
                        String intakeFormSaved = tokenizer.nextToken().toString();
                        // Only true for both flags opens the video screen; any other pair shows
                        // the reminder. For example, the reply 42,true,false sets AppId to 42 and
                        // shows the dialog.
                        if (needsIntakeForm.toLowerCase().equalsIgnoreCase("true")) {
                            if (intakeFormSaved.toLowerCase().equalsIgnoreCase("true")) {
                                OpenVideoScreen();
                            } else {
                                OpenDialog();
                            }
                        } else {
                            OpenDialog();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Constant.ConnectTimeout is the transport timeout. debug=true makes ksoap2 keep the
            // raw response in responseDump for the log below.
            HttpTransportSE httpTransport = new HttpTransportSE("https://api.example/PCVideoCallService.asmx?op=CheckIntakeFormBeforeVideoCall", Constant.ConnectTimeout);
            httpTransport.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().CheckIntakeForm(UserName,Password,AppID,AppStartTime,AppEndTime);
            try{
                httpTransport.call(SOAPActions.CheckIntakeForm, envelope);
                Log.i("System out","CheckIntakeForm :"+httpTransport.responseDump);
                // The cast fails when the response is not a single primitive value; that
                // ClassCastException is caught below and soapPrimitive stays null.
                soapPrimitive = (SoapPrimitive) envelope.getResponse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (java.lang.ClassCastException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
