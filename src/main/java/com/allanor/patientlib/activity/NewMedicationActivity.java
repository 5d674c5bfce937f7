/*
 * Hosts a toolbar with a back image and a ViewPager whose two pages come from
 * MedicationPagerAdapter. setupWithViewPager builds the tabs from the adapter's page titles and
 * keeps the selected tab and the shown page in step. Pressing the back image closes the screen.
 */
package com.allanor.patientlib.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allanor.patientlib.R;
import com.allanor.patientlib.fragment.ActiveMediationFragment;
import com.allanor.patientlib.fragment.RefillMedicationFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Medications in two tabs: the active medications (with Send refill) and the refill requests.
 */
public class NewMedicationActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_medication);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        // The default action bar parts are turned off so only the toolbar's own views show.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = mToolbar.findViewById(R.id.txt_title);
        mTitle.setText("" + this.getApplicationContext().getString(R.string.medication));

        ImageView mBack = mToolbar.findViewById(R.id.img_back);
        mBack.setOnClickListener(this);

        TextView textView4 = mToolbar.findViewById(R.id.textView4);
        // This toolbar view is hidden on this screen.
        textView4.setVisibility(View.GONE);

        mViewPager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.tabs);
        mViewPager.setAdapter(new MedicationPagerAdapter(getSupportFragmentManager()));
        // Tab labels come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * RefillMedicationFragment loads its list from setUserVisibleHint(true), so the pager still
     * tells each page when it becomes the visible one.
     */
    public class MedicationPagerAdapter extends FragmentPagerAdapter {

        public MedicationPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        /**
         * FragmentPagerAdapter calls getItem only when no fragment for that position exists yet,
         * so returning a new instance each time does not replace a page that is already shown.
         */
        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1: 0 is the active list and 1 is the refill
            // requests.
            if (position == 0) {
                return ActiveMediationFragment.newInstance("", "");
            }
            return RefillMedicationFragment.newInstance("", "");
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same position split as getItem, so each tab label matches its page.
            return getString(position == 0 ? R.string.activemedications : R.string.refillrequests);
        }
    }
}
