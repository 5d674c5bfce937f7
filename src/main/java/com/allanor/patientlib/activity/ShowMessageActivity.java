/*
 * Displays the body of one message and lets the user forward it or reply to it. onCreate wires a
 * toolbar with back, forward and reply icons, reads a serialized Message from the Intent, and
 * shows its text. Forward and reply both open NewMessageActivity with the same Message and a
 * "MessageType" extra, "Fwd" or "reply".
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
import com.allanor.patientlib.model.Message;

public class ShowMessageActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    private TextView mMessage;
    private ImageView mForward;
    private ImageView mReply;

    private Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // All setup sits in one try block: any exception is printed and onCreate returns early,
        // and views after the failing step are left unwired.
        try {
            mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            TextView mTitle = mToolbar.findViewById(R.id.txt_title);
            mTitle.setText("" + (getApplicationContext().getString(R.string.message)));
            ImageView mBack = mToolbar.findViewById(R.id.img_back);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mForward = mToolbar.findViewById(R.id.mForward);
            mReply = mToolbar.findViewById(R.id.mReplay);


            message = (Message) getIntent().getSerializableExtra("MessageData");
            // Starts empty, so a missing "MessageData" extra shows a blank message instead of
            // failing on a null.
            String msg = "";
            if (message != null) {
                msg = message.getMSG();
            }
            mMessage = findViewById(R.id.mMessage);
            // Concatenating with "" turns the Spanned from Html.fromHtml into a plain String, so
            // entities are decoded but styling such as bold is dropped.
            mMessage.setText("" + Html.fromHtml(msg));


            mForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message field is read when the click happens, so both handlers pass the
                    // same object; it is null if the extra was absent.
                    Intent intent = new Intent(ShowMessageActivity.this, NewMessageActivity.class);
                    intent.putExtra("MessageData", message);
                    intent.putExtra("MessageType", "Fwd");
                    startActivity(intent);
                }
            });

            mReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShowMessageActivity.this, NewMessageActivity.class);
                    intent.putExtra("MessageData", message);
                    intent.putExtra("MessageType", "reply");
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
