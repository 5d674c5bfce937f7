/*
 * Shows the notification screen: a toolbar with a title and back arrow, and the mNodata
 * empty-state view made visible. It has no data source or list, so the empty state is all it
 * displays.
 */
package com.allanor.patientlib.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;

/**
 * Opened from the drawer with no extras. Nothing gives it notifications yet, so it shows mNodata.
 */
public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    public TextView mNodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // The portrait_only resource decides whether the screen is locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = mToolbar.findViewById(R.id.txt_title);
        title.setText("" + getApplicationContext().getString(R.string.notification));

        ImageView Back = mToolbar.findViewById(R.id.img_back);
        Back.setOnClickListener(this);
        mNodata = findViewById(R.id.mNodata);
        // Shown without any check, since nothing here loads items to hide it.
        mNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }
}
