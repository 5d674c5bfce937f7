/*
 * Shows one provider's details, read-only. onCreate sets up a custom toolbar that has only a title
 * and a back arrow, and takes a serialized Provider from the launching Intent. It then fills seven
 * text views from that Provider's fields, each parsed as HTML. The back arrow goes through this
 * class's onClick and closes the screen.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;
import com.allanor.patientlib.model.Provider;

public class ProviderDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView mPhysicianName;
    public TextView mOfficePhone;
    public TextView mMobileNumber;
    public TextView mUserlicense;
    public TextView mUserNPI;
    public TextView mEmailID;
    public TextView mUserName;
    public Provider provider;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_providerdetail);

        // The orientation lock comes from a resource flag, so it applies only in configurations
        // where portrait_only is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        // The stock action-bar home button and title are turned off because the toolbar layout
        // supplies its own title and back arrow.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = mToolbar.findViewById(R.id.txt_title);
        mTitle.setText("" + (getApplicationContext().getString(R.string.detail)));
        ImageView mBack = mToolbar.findViewById(R.id.img_back);
        mBack.setOnClickListener(this);
        TextView mSave = mToolbar.findViewById(R.id.textView4);
        // This screen has nothing to save, so the toolbar's textView4 action is hidden.
        mSave.setVisibility(View.GONE);

        Intent intent = getIntent();

        if (intent != null) {
            // The caller must wrap the Provider in a Bundle stored under the extra "bundle", with
            // the key "Provider"; a Provider put directly on the Intent is not found here.
            Bundle args = intent.getBundleExtra("bundle");

            provider = (Provider) args.getSerializable("Provider");
        }


        mUserName = findViewById(R.id.mUserName);
        mPhysicianName = findViewById(R.id.mPhysicianName);
        mOfficePhone = findViewById(R.id.mOfficePhone);
        mMobileNumber = findViewById(R.id.mMobileNumber);
        mUserlicense = findViewById(R.id.mUserlicense);
        mUserNPI = findViewById(R.id.mUserNPI);
        mEmailID = findViewById(R.id.mEmailID);

        // With no Provider, the views keep their layout defaults. Each field goes through
        // Html.fromHtml, so entities and tags in the stored text are rendered rather than shown
        // raw.
        if (provider != null) {
            mUserName.setText(Html.fromHtml(provider.getUname()));
            mPhysicianName.setText(Html.fromHtml(provider.getPhyName()));
            mOfficePhone.setText(Html.fromHtml(provider.getOfficePhone()));
            mMobileNumber.setText(Html.fromHtml(provider.getMobilePhone()));
            mUserlicense.setText(Html.fromHtml(provider.getUser_Medi_License()));
            mUserNPI.setText(Html.fromHtml(provider.getUser_NPI()));
            mEmailID.setText(Html.fromHtml(provider.getEmailID()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow registers this listener; clicks from any other id are ignored.
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
