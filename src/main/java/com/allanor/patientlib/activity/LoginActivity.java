/*
 * Signs the user in through two AsyncTasks run one after the other: loginCredentialPoral checks
 * the credentials and, when a row comes back, stores the session; SaveDeviceWithChatID then sends
 * the push token with device details and moves on to the user agreement. The push token arrives
 * asynchronously in mToken and is read when the registration request is built. A stored session
 * with Remember checked skips the form.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allanor.patientlib.R;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The launcher. A stored login with Remember on goes straight to MainActivity; otherwise the user
 * signs in, the login is stored, the device is registered and the user agreement opens.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText mUserName;
    public EditText mPassword;
    public CheckBox mRemember;
    public Button mLogin;
    /**
     * Push registration token, empty until the token request succeeds.
     */
    private String mToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags are needed, so a login stored without Remember shows the form again.
        if (SharedPreferenceUtils.getInstance().getisLogin(LoginActivity.this)
                && SharedPreferenceUtils.getInstance().getLoginRemember(LoginActivity.this)) {
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return here.
            finish();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            // Returning skips setContentView and the rest of the setup, since this activity is
            // closing.
            return;
        }

        setContentView(R.layout.activity_login);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The registration token is handed over on the main thread, before any sign-in can finish.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                mToken = task.getResult();
            }
        });

        mUserName = findViewById(R.id.edt_username);
        mPassword = findViewById(R.id.edt_password);
        mRemember = findViewById(R.id.chk_remember);
        mLogin = findViewById(R.id.btn_login);
        mLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_login) {
            String userName = mUserName.getText().toString().trim();
            // The password is not trimmed, unlike the user name, so leading or trailing spaces are
            // sent as typed.
            String password = mPassword.getText().toString();
            if (userName.length() == 0) {
                Toast.makeText(LoginActivity.this, getString(R.string.Pleaseenterusername), Toast.LENGTH_SHORT).show();
            } else if (password.length() == 0) {
                Toast.makeText(LoginActivity.this, getString(R.string.Pleaseenterpassword), Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.getConnectivityStatus(LoginActivity.this) == -1) {
                Toast.makeText(LoginActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
            } else {
                // The Remember choice is taken when the button is pressed and stored only after a
                // successful login.
                new loginCredentialPoral(userName, password, mRemember.isChecked()).execute();
            }
        }
    }

    public class loginCredentialPoral extends AsyncTask<Void, Void, Void> {
        public String UserName;
        public String Password;
        public Boolean Remember;
        CustomProgressBar mProgressDialog = new CustomProgressBar(LoginActivity.this, "");
        SoapObject soapObject;

        public loginCredentialPoral(String userName, String password, Boolean remember) {
            UserName = userName;
            Password = password;
            Remember = remember;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Holds the orientation while the request runs, since a rotation would recreate the
            // activity under the running task and its dialog; onPostExecute releases it.
            Constant.lockScreenOrientation(LoginActivity.this);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=loginCredentialPoral", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            // The app name is sent along with the credentials.
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildLoginRequest(UserName, Password, getString(R.string.app_name));
            try {
                androidHttpTransport.call(SOAPActions.Login, envelope);
                // A network or parse error leaves soapObject null.
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            Constant.unlockScreenOrientation(LoginActivity.this);
            // Null here means the request itself failed, which is reported differently from wrong
            // credentials.
            if (soapObject == null) {
                Toast.makeText(LoginActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                SoapObject Diffgram = (SoapObject) soapObject.getProperty("diffgram");
                // No rows: the user name and password do not match.
                if (Diffgram.getPropertyCount() == 0) {
                    Toast.makeText(LoginActivity.this, getString(R.string.Invalidusernameorpassword), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the first row of the result is read.
                SoapObject row = (SoapObject) ((SoapObject) Diffgram.getProperty("NewDataSet")).getProperty(0);
                // A new login begins here, as after Logout or Decline: the previous user's rights go.
                SharedPreferenceUtils.getInstance().DeleteRights(LoginActivity.this);
                // Empty fields come back as "anyType{}" and are stored as "".
                SharedPreferenceUtils.getInstance().setLogin(LoginActivity.this,
                        row.getProperty("ServerName").toString().replace("anyType{}", ""), UserName, Password,
                        row.getProperty("AccID").toString().replace("anyType{}", ""), Remember,
                        row.getProperty("PatID").toString().replace("anyType{}", ""),
                        row.getProperty("SiteURL").toString().replace("anyType{}", ""),
                        row.getProperty("AccountID").toString().replace("anyType{}", ""));
                // This task reads AccID and the user name from preferences in its field
                // initializers, so it must be created only after setLogin has stored them.
                new SaveDeviceWithChatID().execute();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers this device for the signed-in account, then opens the user agreement. A failed
     * registration does not stop the sign-in.
     */
    public class SaveDeviceWithChatID extends AsyncTask<Void, Void, Void> {
        /**
         * Field initializers run when the task is constructed, after setLogin in
         * loginCredentialPoral.
         */
        public String AccID = SharedPreferenceUtils.getInstance().getAccId(LoginActivity.this);
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(LoginActivity.this);
        public String Version = "";
        public String IPAddress;

        public SaveDeviceWithChatID() {
            try {
                // versionName comes from this app's own package; on failure the empty default is
                // sent.
                Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            IPAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://accounts.portal.example/GeneralDocsService.asmx?op=SaveDeviceWithChatID", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            // The arguments are positional, so their order must match buildSaveDeviceWithChatID.
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildSaveDeviceWithChatID(mToken, AccID,
                    getString(R.string.app_name), Version, String.valueOf(Build.VERSION.SDK_INT), UserName,
                    Constant.getDeviceName(), Build.VERSION.RELEASE, "", "true", "true", "", "", "", "", "", IPAddress);
            try {
                androidHttpTransport.call(SOAPActions.SaveDeviceWithChatID, envelope);
                // The response is read but not used, and errors are only logged, so onPostExecute
                // runs either way.
                envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Finishing first keeps the login screen out of the back stack.
            finish();
            startActivity(new Intent(LoginActivity.this, UserAgreementActivity.class));
        }
    }
}
