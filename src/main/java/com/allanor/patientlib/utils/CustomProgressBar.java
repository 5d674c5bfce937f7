/*
 * Shows a dialog with a transparent background and a single text line from the customprogressbar
 * layout. The message can be given in the constructor or through setMessage, before or after the
 * dialog is created. onCreate copies the stored mMessage into the view, and setMessage updates the
 * view once it exists.
 */
package com.allanor.patientlib.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.allanor.patientlib.R;

public class CustomProgressBar extends Dialog {
    public String mMessage="";
    public TextView txt_message;
    /**
     * This constructor leaves mMessage empty, so the text stays blank until setMessage is called.
     */
    public CustomProgressBar(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    public CustomProgressBar(@NonNull Context context, String message) {
        super(context);
        mMessage=message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.customprogressbar);
        txt_message=findViewById(R.id.txt_message);
        txt_message.setText(mMessage);
        // Touching outside the dialog does not close it, while cancelling with back stays at the
        // Dialog default.
        setCanceledOnTouchOutside(false);
    }
    public void setMessage(final CharSequence message) {
        if (message != null) {
            // Kept for onCreate when the dialog is not shown yet.
            mMessage = message.toString();
            if (txt_message != null) {
                txt_message.setText(message);
            }
        }
    }
}
