/*
 * Shows the patient's records in a vertical list, or a no-data text when there are none. onCreate
 * sets up a custom toolbar whose title, back button and textView4 are looked up inside mToolbar,
 * not on the whole layout. It then calls showList, which takes its rows from getData, chooses
 * between the RecyclerView and mNodata by the list's size, and attaches a MyRecordAdapter over
 * that list.
 */
package com.allanor.patientlib.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.MyRecordAdapter;
import com.allanor.patientlib.model.MyRecord;

import java.util.ArrayList;

/**
 * Lists the patient's records. getData returns a new empty list, so the screen shows mNodata.
 */
public class MyRecordActivity extends AppCompatActivity implements View.OnClickListener {

    public MyRecordAdapter myRecordAdapter;
    public TextView mNodata;
    private Toolbar mToolbar;

    public ArrayList<MyRecord> myRecords;
    public RecyclerView mRecycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrecord);

        // When the portrait_only resource is true, the activity is fixed to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        // The default home, up and title elements are hidden so the toolbar's own txt_title and
        // img_back serve as the header.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = mToolbar.findViewById(R.id.txt_title);
        title.setText("" + getApplicationContext().getString(R.string.myrecords));


        ImageView Back = mToolbar.findViewById(R.id.img_back);
        Back.setOnClickListener(this);
        TextView textView4 = mToolbar.findViewById(R.id.textView4);
        textView4.setVisibility(View.GONE);
        mNodata = findViewById(R.id.mNodata);
        mRecycleView = findViewById(R.id.recycle);

        // showList needs mNodata and mRecycleView, so it must run after they are assigned.
        showList();
    }

    /**
     * Each call builds a new layout manager, divider, list and adapter.
     */
    public void showList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(layoutManager);
        myRecords = new ArrayList<>();
        // The list returned by getData replaces the one created on the line before.
        myRecords = getData();
        // With an empty list the RecyclerView is set to GONE and mNodata to VISIBLE; with one or
        // more records the two are swapped.
        if (myRecords.size() == 0) {
            mRecycleView.setVisibility(View.GONE);
            mNodata.setVisibility(View.VISIBLE);

        } else {
            mRecycleView.setVisibility(View.VISIBLE);
            mNodata.setVisibility(View.GONE);
        }
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(),
                DividerItemDecoration.VERTICAL);
        mRecycleView.addItemDecoration(dividerItemDecoration);

        // The third argument is always true here.
        myRecordAdapter = new MyRecordAdapter(myRecords, MyRecordActivity.this, true);

        mRecycleView.setAdapter(myRecordAdapter);

    }


    /**
     * Whatever this returns drives both the visibility choice and the adapter contents in
     * showList.
     */
    public ArrayList<MyRecord> getData() {
        return new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        // Only img_back is registered with this listener, so any other view id does nothing.
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }
}
