/*
 * Runs the patient's side of a video consultation. The token fetched from Firebase Messaging
 * starts the permission request, and once camera and audio are granted a SOAP call returns the
 * session key and token that start the OpenTok wrapper. The wrapper then carries chat signals, the
 * mute, camera and speaker toggles, and pause, resume and destroy from the activity lifecycle.
 * Ending the call by the cancel button or back goes through a confirmation dialog and a second
 * SOAP call. Only a reply of true closes the screen. Both SOAP tasks share mToken, AppId and the
 * intent extras as activity state.
 */
package com.allanor.patientlib.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.opentok.android.Connection;
import com.opentok.android.Session;
import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.SignalMessageAdapter;
import com.allanor.patientlib.model.SignalMessage;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.tokbox.OpenTok;
import com.allanor.patientlib.tokbox.WebServiceCoordinator;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click handler for every control, as the EasyPermissions callback target and as
 * the session's signal listener, so chat messages arrive in onSignalReceived.
 */
public class VideoCallingActivity extends AppCompatActivity implements
        pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks, View.OnClickListener, Session.SignalListener {

    /**
     * Request code for the app settings dialog shown after a permanent denial; RC_VIDEO_APP_PERM
     * ties the runtime request to the annotated requestPermissions.
     */
    private static final int RC_SETTINGS_SCREEN_PERM = 123;
    private static final int RC_VIDEO_APP_PERM = 124;
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Both start false, so the first tap on each control turns that stream off.
     */
    private boolean isAudioOff, isVideoOff;
    private WebServiceCoordinator mWebServiceCoordinator;
    OpenTok openTok;
    public  RelativeLayout ll_wait,ll_video;
    private LinearLayout ll_chat;
    public String AppId;
    public String AppStartTime ="";
    public String AppEndTime ="";
    private FrameLayout mPublisherViewContainer, mSubscriber;
    private FrameLayout mSubscriberViewContainer;
    TextView mBandwidth;
    EditText mChatMsg;
    ListView mChatlist;
    public ProgressBar mBandwidthprogressBar;
    private ImageView mAudioOff, mFlipCam, mCancel, mSpeaker, mVideoOff, mChat, mSend;
    /**
     * True while remote audio plays; speakerOnOff flips it and the speaker icon together.
     */
    private boolean isSubscriberAudio = true;
    public String PhysicianName,PhyId;
    public Animation animSlideUp, animSlideDown;
    /**
     * Records which slide animation last ran on the chat panel; onSignalReceived reads it to
     * decide whether to blink the chat icon.
     */
    private boolean IsShow = false;
    Animation animation;
    private SignalMessageAdapter mMessageHistory;
    /**
     * Signal type used for both sending and filtering chat; signals of any other type never reach
     * the message list.
     */
    public static final String SIGNAL_TYPE = "msg";
    /**
     * Filled by the Firebase callback and copied into each SOAP task when that task is
     * constructed, so a task built after a failed fetch sends "".
     */
    private String mToken="";


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocall);


        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mPublisherViewContainer = findViewById(R.id.publisher_container);
        mSubscriberViewContainer = findViewById(R.id.subscriber_container);

        animSlideUp= AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        animSlideDown=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_down);
        animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(1000); // duration - one second
        animation.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation
        // infinitely
        animation.setRepeatMode(Animation.REVERSE);

        // The chat panel starts hidden and is raised above its siblings so it draws over the video
        // containers once shown.
        ll_wait=findViewById(R.id.ll_wait);
        mSubscriber=findViewById(R.id.mSubscriber);
        ll_video=findViewById(R.id.ll_video);
        ll_chat=findViewById(R.id.ll_chat);
        ll_chat.setVisibility(View.GONE);
        ll_chat.bringToFront();

        // The token arrives asynchronously, so the permission request and with it StartVideoService
        // wait for it; on failure mToken stays "".
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                        } else {
                            // Get new FCM registration token
                            mToken = task.getResult();

                            Log.i("System out","SDSDSDSD: " +mToken);
                        }
                        // The listener runs on the main thread after onCreate, so openTok, which
                        // StartVideoService's onPostExecute uses, is built by then.
                        requestPermissions();//This method request the patient permission for camera and audio
                    }
                });


        // A missing extras bundle leaves all five fields at their defaults; a bundle without a
        // given key sets that field to null, including the two times that otherwise start as "".
        Bundle mExtra = getIntent().getExtras();

        if (mExtra != null) {
            PhyId = mExtra.getString("PhyId");
            AppId = mExtra.getString("AppId");
            PhysicianName = mExtra.getString("PhysicianName");
            AppStartTime = mExtra.getString("AppStartTime");
            AppEndTime = mExtra.getString("AppEndTime");

        }

        TextView mName = findViewById(R.id.mPatientName);
        mName.setText(PhysicianName);

        mBandwidth = findViewById(R.id.mBandwidth);
        mBandwidthprogressBar = findViewById(R.id.mBandwidthprogressBar);
        mAudioOff = findViewById(R.id.audioOff);
        mFlipCam = findViewById(R.id.flipCam);
        mCancel = findViewById(R.id.cancelVideo);
        mVideoOff = findViewById(R.id.muteVideo);
        mSpeaker = findViewById(R.id.mSpeaker);
        mChat=findViewById(R.id.img_chat);
        mSend=findViewById(R.id.img_send);

        mAudioOff.setOnClickListener(this);
        mFlipCam.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mVideoOff.setOnClickListener(this);
        mSpeaker.setOnClickListener(this);
        mChat.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mChatMsg=findViewById(R.id.edt_msg);
        mChatlist=findViewById(R.id.mChatlist);
        mMessageHistory = new SignalMessageAdapter(VideoCallingActivity.this);
        mChatlist.setAdapter(mMessageHistory);

        // The wrapper draws into the two containers and reports bandwidth into the bar and text.
        // Every control handler and lifecycle method below goes through it, so it must exist
        // before any of them run.
        openTok = new OpenTok(this,mPublisherViewContainer,mSubscriberViewContainer,mBandwidthprogressBar,mBandwidth);

    }

    /**
     * Cancel opens the same confirmation as back; the other buttons toggle media or chat without
     * asking.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelVideo) {
            OpenDialog();
        } else if (v.getId() == R.id.flipCam) {
            openTok.SwapCamera(); //This method swaps the camera from back to front and front to back
        } else if (v.getId() == R.id.audioOff) {
            toggleAudio();//mute and un-mute the audio
        } else if (v.getId() == R.id.muteVideo) {
            toggleVideo();//mute and un-mute the video
        } else if (v.getId() == R.id.mSpeaker) {
            speakerOnOff();//turn the remote audio on and off
        }else if (v.getId() == R.id.img_chat) {
            // Stops the blinking that an incoming message started, then alternates slide down and
            // slide up on each tap. The panel stays VISIBLE after the first tap.
            mChat.clearAnimation();
            ll_chat.setVisibility(View.VISIBLE);
            if (IsShow) {
                IsShow = false;
                ll_chat.startAnimation(animSlideUp);

            } else {
                IsShow = true;
                ll_chat.startAnimation(animSlideDown);

            }
        }else if (v.getId() == R.id.img_send) {
           sendMessage();
        }
    }
    /**
     * Each branch passes the inverse of the current flag, then stores that same inverse, so the
     * icon, the flag and the subscriber state stay in step.
     */
    public void speakerOnOff() {

        // isSubscriberAudio true means remote audio is playing; the call passes the new state, the
        // opposite of the current one.
        if (isSubscriberAudio) {
            openTok.SubscribeAudio(!isSubscriberAudio);
            mSpeaker.setImageResource(R.drawable.ic_speakeroff);
            isSubscriberAudio = false;
        } else {
            openTok.SubscribeAudio(!isSubscriberAudio);
            mSpeaker.setImageResource(R.drawable.ic_speaker);
            isSubscriberAudio = true;
        }
    }

    /**
     * Passes the flag's value before flipping it, so Video(false) is sent when video was on and
     * Video(true) when it was off.
     */
    private void toggleVideo() {
        if (isVideoOff) {
            mVideoOff.setImageResource(R.drawable.turn_on_video);
            openTok.Video(isVideoOff);
            isVideoOff = false;
        } else {
            openTok.Video(isVideoOff);
            isVideoOff = true;
            mVideoOff.setImageResource(R.drawable.mute_camera);
        }
    }

    /**
     * Same pattern as toggleVideo: Audio(false) when audio was on, Audio(true) when it was off,
     * then the flag and icon flip.
     */
    private void toggleAudio() {
        if (isAudioOff) {
            openTok.Audio(isAudioOff);
            isAudioOff = false;
            mAudioOff.setImageResource(R.drawable.turn_off_video);
        } else {
            openTok.Audio(isAudioOff);
            isAudioOff = true;
            mAudioOff.setImageResource(R.drawable.mute_audio);
        }
    }
    /**
     * Hides the keyboard, then sends the typed text to the whole session. Any exception is only
     * printed, and the field is then not cleared, so the text stays for another try.
     */
    private void sendMessage(){
        try{
            InputMethodManager imm = (InputMethodManager)mChatMsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mChatMsg.getWindowToken(), 0);
            SignalMessage msg = new SignalMessage(mChatMsg.getText().toString());

            // The sender's own message is not added here; it comes back through onSignalReceived
            // and is added as local there.
            openTok.GetSession().sendSignal(SIGNAL_TYPE,msg.getMessageText());
            mChatMsg.setText("");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Pauses the session whenever the activity leaves the foreground; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.d(LOG_TAG, "onPause");

        super.onPause();
        openTok.PauseSession();// for pause the current session
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(LOG_TAG, "onResume");

        super.onResume();
        openTok.ResumeSession();//for resume the current session
    }

    /**
     * Hands the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied and reruns requestPermissions once everything is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only logs; the call is started by EasyPermissions rerunning the method annotated with
     * RC_VIDEO_APP_PERM.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @androidx.annotation.NonNull List<String> perms) {
        Log.d(LOG_TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @androidx.annotation.NonNull List<String> perms) {
        Log.d(LOG_TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // Only a permanent denial shows the settings dialog; after an ordinary denial nothing else
        // happens and the video service is not called.
        if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new pub.devrel.easypermissions.AppSettingsDialog.Builder(this)
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setRationale(getString(R.string.rationale_ask_again))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel))
                    .setRequestCode(RC_SETTINGS_SCREEN_PERM)
                    .build()
                    .show();
        }
    }
    /**
     * Called first from the Firebase callback and again by EasyPermissions after a grant for code
     * 124; either path reaches StartVideoService only when all three permissions are held.
     */
    @AfterPermissionGranted(RC_VIDEO_APP_PERM)
    private void requestPermissions() {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, perms)) {
            // A new task is built on each pass, so its field initializers read mToken, AppId and
            // the times at this moment.
            new VideoCallingActivity.StartVideoService().execute();

        } else {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.rationale_video_app),
                    RC_VIDEO_APP_PERM, perms);
        }
    }
    /**
     * Ends the session as the activity is destroyed, including after stopVideoCalling finishes it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        openTok.DestroySession();
    }

    /**
     * Shared by the cancel button and back; closing the screen happens only through YES, and then
     * only if the service confirms.
     */
    public void OpenDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Only the warning differs by connection state; YES runs SaveTeleMed either way.
        if(openTok.isConnected())
        {
            alertDialogBuilder
                    .setMessage("System will not allow you to connect this session again once disconnected, Are you sure you want to disconnect current session?");
        }
        else {

            alertDialogBuilder
                    .setMessage("Provide will be joining in few moment, if you still want to end this session press YES. Your credit card will be charged for the session.Thanks You.");

        }
        // YES starts the network check and end-of-session request; NO dismisses the dialog and the
        // call goes on.
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        SaveTeleMed();
                    }
                });
        alertDialogBuilder.setNegativeButton("NO",

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();

                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Checks connectivity before starting the request, so without a network only a toast appears
     * and the call continues.
     */
    public void SaveTeleMed() {

        int status = NetworkUtils.getConnectivityStatus(VideoCallingActivity.this);
        // -1 means no network connection
        if (status == -1) {
            Toast.makeText(VideoCallingActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
         new VideoCallingActivity.SaveTeleMedMeetings().execute();
        }

    }

    /**
     * Records the end of the meeting. The start and end flags are the reverse of
     * StartVideoService's, with the update flag, and it sends whatever AppId the start reply last
     * wrote.
     */
    public class SaveTeleMedMeetings extends AsyncTask<Void, Void, Void> {
        String PatId = SharedPreferenceUtils.getInstance().getPatID(VideoCallingActivity.this);
        String Username =SharedPreferenceUtils.getInstance().getLoginUser(VideoCallingActivity.this);
        String  Mypass =  SharedPreferenceUtils.getInstance().getPassword(VideoCallingActivity.this);
        String IPAddress = mToken;
        String UserType="Patient";
        String BrowserName =Constant.getDeviceName();
        String description="Patient ended TeleMed meeting";
        String ISStartSessionTime = "0";
        String ISEndSessionTime = "1";
        String Flag="updateEndSessionTime";
        /**
         * Built with the task on the main thread; shown in onPreExecute and dismissed in
         * onPostExecute on every outcome.
         */
        CustomProgressBar mProgressDialog = new CustomProgressBar(VideoCallingActivity.this,"");
        SoapPrimitive mReturn;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only a reply equal to "true", in any case, ends the call; any other reply, a null
            // reply or an exception leaves the activity open, and a null reply (the request
            // failed) is told. The progress dialog is dismissed in every case.
            if (mReturn != null && mReturn.toString().toLowerCase().equalsIgnoreCase("true")){
                stopVideoCalling();

            } else if (mReturn == null) {
                Toast.makeText(VideoCallingActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();
        }

        /**
         * Runs off the main thread; on a caught IOException or XmlPullParserException mReturn
         * stays null, which onPostExecute reports.
         */
        @Override
        protected Void doInBackground(Void... paValue) {

            SoapSerializationEnvelope envelope = null;
            HttpTransportSE transport = null;

            try {
                transport = new HttpTransportSE("https://api.telehealth.example/PCWinApplication.asmx?op=SaveTeleMedMeetings",Constant.ConnectTimeout);
                envelope = SOAPRequest.getInstance().buildSaveTeleMedMeetings(Username,Mypass,PatId,AppId,IPAddress,UserType,BrowserName,description,PhyId, ISStartSessionTime,ISEndSessionTime,Flag);
                transport.call(SOAPActions.SaveTeleMedMeetings,envelope);
                mReturn = (SoapPrimitive) envelope.getResponse();
                Log.i("System out", "SaveTeleMedMeetings :" + mReturn);


            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;

        }
    }


    /**
     * Registers the patient joining and fetches the OpenTok session credentials. It runs at most
     * once per permission pass and has no progress dialog.
     */
    public class StartVideoService extends AsyncTask<Void, Void, Void> {
        String PatId = SharedPreferenceUtils.getInstance().getPatID(VideoCallingActivity.this);
        String Username = SharedPreferenceUtils.getInstance().getLoginUser(VideoCallingActivity.this);
        String Mypass = SharedPreferenceUtils.getInstance().getPassword(VideoCallingActivity.this);
        /**
         * Field initializers run when the task is constructed, which is only after the FCM
         * callback: this holds the token, or "" if the fetch failed.
         */
        String IPAddress = mToken;
        String UserType = "Patient";
        String BrowserName = Constant.getDeviceName();
        String description = "Patient joined TeleMed meeting";
        /**
         * "1"/"0" mark this as a start-of-session record, with "save" as the flag.
         */
        String ISStartSessionTime = "1";
        String ISEndSessionTime = "0";
        String Flag = "save";
        SoapPrimitive mReturn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (mReturn != null) {
                    String ReturnValue = mReturn.toString();
                    StringTokenizer stringTokenizer = new StringTokenizer(ReturnValue, ",");
                    // The reply must be "key,token,appId" split on commas; with fewer than three
                    // parts nextToken throws, the catch below tells the user, and the session is
                    // never started.
                    String SessionKey = stringTokenizer.nextToken();//Session key
                    String SessionToken = stringTokenizer.nextToken();//Session Token
                     // Overwrites the activity's AppId with the third part of the reply; a later
                     // SaveTeleMedMeetings sends this value. For example, "k1,t9,42" gives key k1,
                     // token t9 and AppId "42", and any fourth part is ignored.
                     AppId = stringTokenizer.nextToken();

                    openTok.initializeSession("YOUR_OPENTOK_API_KEY", SessionKey, SessionToken);
                    // Set right after initializeSession so signals of the new session reach
                    // onSignalReceived; chat sent before this point goes through the catch in
                    // sendMessage.
                    openTok.GetSession().setSignalListener(VideoCallingActivity.this);
                    Log.i("system out", "odovcv :" + SessionKey);
                } else {
                    // The request failed, so the session cannot start.
                    Toast.makeText(VideoCallingActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(VideoCallingActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * Also catches ClassCastException, so a response that is not a SoapPrimitive leaves
         * mReturn null and the toast path in onPostExecute runs.
         */
        @Override
        protected Void doInBackground(Void... paValue) {
            SoapSerializationEnvelope envelope = null;
            HttpTransportSE transport = null;

            try {
                transport = new HttpTransportSE("https://api.telehealth.example/PCVideoCallService.asmx?op=StartVideoService", Constant.ConnectTimeout);
                envelope = SOAPRequest.getInstance().buildStartVideoService(Username, Mypass, PatId, AppId, IPAddress, UserType, BrowserName, description, PhyId, ISStartSessionTime, ISEndSessionTime, Flag,AppStartTime,AppEndTime);
                transport.call(SOAPActions.StartVideoService, envelope);
                mReturn = (SoapPrimitive) envelope.getResponse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (ClassCastException fg) {
                fg.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Ends the session before finishing; reached only after the end-of-session service replied
     * true.
     */
    private void stopVideoCalling() {
        openTok.DestroySession();
        finish();

    }
    /**
     * The blink check comes before the type check, so a remote signal of another type can still
     * blink the chat icon without adding a message.
     */
    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        // Signals sent by this client are delivered back to it as well; comparing with the
        // session's own connection marks those as local.
        boolean mIsReceivedMessage = !connection.equals(openTok.GetSession().getConnection());
        if(mIsReceivedMessage && !IsShow)
            mChat.startAnimation(animation);
        if (type != null && type.equals(SIGNAL_TYPE)) {
            showMessage(data, mIsReceivedMessage);
        }
    }
    /**
     * Appends to the adapter and refreshes the list at once; the remote flag travels with the
     * message into the adapter.
     */
    private void showMessage(String msgText, boolean remote) {
        SignalMessage msg = new SignalMessage(msgText, remote);
        mMessageHistory.add(msg);
        mMessageHistory.notifyDataSetChanged();
    }
    /**
     * Back does not finish the activity directly; it opens the same confirmation as the cancel
     * button.
     */
    @Override
    public void onBackPressed() {

        OpenDialog();
    }
}
