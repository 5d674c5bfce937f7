/*
 * Shows a DatePickerDialog opened at the year, month and day in the fragment's arguments, and
 * passes the chosen date to the host activity through TodayDateInterface. Both onAttach overloads
 * cast the host to that interface, so whichever one the platform calls sets the callback. A host
 * that does not implement it fails with ClassCastException at attach.
 */
package com.allanor.patientlib.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.allanor.patientlib.interfacecommunicator.TodayDateInterface;

public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private TodayDateInterface mDobInterface;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Initial date in the picker comes from the arguments
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");
        int year = getArguments().getInt("year");

        // Arguments must be set before showing; a missing key reads as 0. DatePickerDialog takes a
        // zero-based month.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Reorders the picker's year, month, day into month, day, year and passes the zero-based
        // month unchanged.
        mDobInterface.selectDate(month, day, year);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mDobInterface = (TodayDateInterface) context;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDobInterface = (TodayDateInterface) activity;
    }
}
