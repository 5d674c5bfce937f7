/*
 * Shows a TimePickerDialog opened at the hours and minutes in the arguments, and passes the chosen
 * time to the host activity through TimeInterface. Either onAttach overload casts the host, so the
 * host must implement that interface or attaching throws ClassCastException.
 */
package com.allanor.patientlib.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import com.allanor.patientlib.interfacecommunicator.TimeInterface;

public class SelectTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private TimeInterface mTimeInterface;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hours = getArguments().getInt("hours");
        int minutes = getArguments().getInt("minutes");

        // The false flag shows a 12-hour picker. The hours value is still read as 0 to 23, and a
        // missing key gives 0.
        return new TimePickerDialog(getActivity(), this, hours, minutes, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mTimeInterface = (TimeInterface) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTimeInterface = (TimeInterface) activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay arrives in 24-hour form, so 3 PM is passed as 15.
        mTimeInterface.selectTime(hourOfDay, minute);
    }
}
