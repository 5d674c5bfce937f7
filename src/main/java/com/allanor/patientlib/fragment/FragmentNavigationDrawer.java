/*
 * Builds the navigation drawer. It shows a welcome text with the stored server user and a profile
 * link, and sends clicks on that text and on the notification, logout and document rows to one
 * handler. Each click first calls the host activity's ClickedIndex with a fixed value, then opens
 * the matching screen. Logout instead finishes the host, deletes the stored login and rights, and
 * starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.allanor.patientlib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.DocumentActivity;
import com.allanor.patientlib.activity.LoginActivity;
import com.allanor.patientlib.activity.NotificationActivity;
import com.allanor.patientlib.activity.ProfileActivity;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentNavigationDrawer extends Fragment implements View.OnClickListener {


    public LinearLayout ll_notification;
    public LinearLayout ll_logout;
    private ClickedIndex mClickedIndex;
    public LinearLayout ll_document;



    public LinearLayout ll_setting;
    public LinearLayout ll_faq;
    public LinearLayout ll_contact;


    public FragmentNavigationDrawer() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        TextView textView2 = view.findViewById(R.id.textView2);
        textView2.setOnClickListener(this);
        // The welcome line and the "View Profile" label share one view, so tapping anywhere on it
        // opens the profile.
        textView2.setText("Welcome\n"+ SharedPreferenceUtils.getInstance().getServerUser(getActivity())+" \n\nView Profile");
        // The host activity must implement ClickedIndex, or this cast throws ClassCastException.
        mClickedIndex = (ClickedIndex) getActivity();


        ll_notification = view.findViewById(R.id.ll_notification);
        ll_notification.setOnClickListener(this);

        ll_logout = view.findViewById(R.id.ll_logout);
        ll_logout.setOnClickListener(this);

        ll_document = view.findViewById(R.id.ll_document);
        ll_document.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();

        // Called on every click before the branches below, with the same fixed value whichever
        // item was tapped.
        mClickedIndex.clickedIndex(85858);
        if(view.getId()==R.id.ll_notification){

            Intent intent=new Intent(getActivity(),NotificationActivity.class);
            startActivity(intent);
        }else if(view.getId()==R.id.textView2){
            Intent intent=new Intent(getActivity(),ProfileActivity.class);
            startActivity(intent);
        }else  if(view.getId()==R.id.ll_logout){

            // finish() only schedules the end of the activity, so getActivity() still returns it
            // for the preference calls and the intent below.
            getActivity().finish();
            SharedPreferenceUtils.getInstance().DeleteLogin(getActivity());

            SharedPreferenceUtils.getInstance().DeleteRights(getActivity());


            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Clears any activities above an existing LoginActivity in the task when returning to
            // login.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else if(view.getId()==R.id.ll_document){
            Intent intent = new Intent(getActivity(), DocumentActivity.class);
            startActivity(intent);

        }
    }
}
