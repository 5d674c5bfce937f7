/*
 * Shows an agreement text built from the app name, version, date, saved user name, Wi-Fi IP and an
 * FCM registration token, and lets the user accept or decline it. The token arrives asynchronously
 * and is patched into the text already on screen by string replacement. Agreeing finishes this
 * screen and opens MainActivity. Declining clears the saved login and rights and returns to
 * LoginActivity.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.allanor.patientlib.R;
import com.allanor.patientlib.utils.DateFormate;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

public class UserAgreementActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    private TextView mAgreement;
    private Button mDecline;
    private Button mAgree;
    private String mToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        TextView mTitle = mToolbar.findViewById(R.id.txt_title);
        mTitle.setText("" + (getApplicationContext().getString(R.string.UserAgreement)));
        ImageView mBack = mToolbar.findViewById(R.id.img_back);
        // The back arrow is hidden, so the two buttons are the only way off this screen.
        mBack.setVisibility(View.GONE);
        TextView mSave = mToolbar.findViewById(R.id.textView4);
        mSave.setVisibility(View.GONE);

        String version = "";
        try {
            // If the package lookup fails, version stays empty and the header reads "V " with no
            // number.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs asynchronously, after the text below is shown: the token then fills in its device
        // ID. On failure it only logs, and mToken keeps its initial empty string.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                return;
            }
            // Get new FCM registration token
            mToken = task.getResult();
            // The search string must match what agreementText produces when mToken is empty: " My
            // device ID is " + "" + " and " leaves two spaces between "is" and "and". With the
            // token "abc" that span becomes " My device ID is abc and ". Any change to the
            // agreement wording must keep both strings in step, or the token never appears.
            mAgreement.setText(mAgreement.getText().toString().replace(" My device ID is  and ", " My device ID is " + mToken + " and "));
            Log.i("System out", "FCM registration token received");
        });

        WifiManager wm = (WifiManager) getApplication().getApplicationContext().getSystemService(WIFI_SERVICE);
        // The integer IP from the connection info is formatted as a dotted IPv4 string, and a zero
        // address becomes 0.0.0.0.
        @SuppressWarnings("deprecation")
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        String userName = SharedPreferenceUtils.getInstance().getServerUser(this);

        mAgreement = findViewById(R.id.mAgreement);
        // Built here, with the device ID filled in when the token arrives: a header with name,
        // version and date, then the statement, then a signed line with date and 24-hour time.
        String agreementText = "Application Name:  " + getString(R.string.app_name) + "  V " + version + " on " + DateFormate.GetCurrentDate("MM/dd/yyyy") + "\n\n" +
                "I agree to the term and conditions of patientclick. My UserName is " + userName + " and " +
                " My device ID is " + mToken + " and my IP Address is " + ip + "\n\n" +
                "Digitally Signed by on " + DateFormate.GetCurrentDate("MM/dd/yyyy HH:mm:ss");
        // At this point mToken is normally still empty, so the device ID slot shows nothing until
        // the callback above fills it in.
        mAgreement.setText(agreementText);

        mDecline = findViewById(R.id.mDecline);
        mAgree = findViewById(R.id.mAgree);

        // Agreeing stores nothing in this handler; it only closes this screen and opens
        // MainActivity.
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(UserAgreementActivity.this, MainActivity.class);
                startActivity(intent);

            }
        });

        mDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rest of the handler still runs after finish(). The saved login and rights
                // are deleted before LoginActivity starts, and FLAG_ACTIVITY_CLEAR_TOP removes any
                // activities above an existing LoginActivity in the task.
                finish();
                SharedPreferenceUtils.getInstance().DeleteLogin(UserAgreementActivity.this);
                SharedPreferenceUtils.getInstance().DeleteRights(UserAgreementActivity.this);

                Intent intent = new Intent(UserAgreementActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });

    }


}
