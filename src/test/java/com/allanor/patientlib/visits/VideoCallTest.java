/*
 * Tests the video call screen with the OpenTok SDK as it runs under Robolectric and with the
 * portal server started before each test. call() builds VideoCallingActivity with a visit's
 * extras. connectedCall() grants the permissions first and waits until the own camera view has
 * been added. One test joins a second Session with the same session id to act as the doctor, so
 * remote video, mute, chat and leaving can be observed from both sides. Other tests cover denied
 * permissions, a visit the server refuses, an offline end, an unreachable server, and the device
 * token carried by the start request.
 */
package com.allanor.patientlib.visits;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.VideoCallingActivity;
import com.allanor.patientlib.tokbox.OpenTok;
import com.google.firebase.messaging.FirebaseMessaging;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.allanor.patientlib.PortalTestSupport.waitFor;
import static com.allanor.patientlib.visits.VisitScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Kept in the order the screen requests them, since assertArrayEquals compares position by
     * position.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.startServer();
        // A signed-in login is stored before every test.
        PortalTestSupport.signIn(app);
    }

    /** As the visit list opens it for tomorrow's visit with Dr Patel (OpenVideoScreen). */
    private VideoCallingActivity call(String appId) {
        // Physician 202 is fixed; appId 502 is a visit the server accepts, while 511 belongs to
        // another patient and is refused.
        Intent intent = new Intent(app, VideoCallingActivity.class).putExtra("PhyId", "202").putExtra("AppId", appId)
                .putExtra("PhysicianName", "Patel, Raj").putExtra("AppStartTime", "").putExtra("AppEndTime", "");
        return Robolectric.buildActivity(VideoCallingActivity.class, intent).setup().get();
    }

    private VideoCallingActivity connectedCall() {
        // Granted before the screen is built, so it can start the call without the permission
        // prompt.
        shadowOf(app).grantPermissions(PERMISSIONS);
        VideoCallingActivity screen = call("502");
        FrameLayout own = screen.findViewById(R.id.publisher_container);
        // The own camera view is added only after the start request succeeds and the session
        // publishes.
        waitFor("the own camera", () -> own.getChildCount() == 1);
        return screen;
    }

    private static void assertIconsSwitch(VideoCallingActivity screen, int control, int first, int second) {
        // Each click must switch the icon, and the test checks which drawable resource it was
        // created from. The second state is checked separately, since it need not be the icon
        // shown before the first click.
        ImageView icon = screen.findViewById(control);
        icon.performClick();
        assertEquals(first, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertEquals(second, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static ListView chat(VideoCallingActivity screen) {
        // ListView creates its row views only during layout, so the list is measured and laid out
        // first; without this getChildCount stays 0.
        ListView list = screen.findViewById(R.id.mChatlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        return list;
    }

    /** Asks for camera and microphone, starts with StartVideoService, its controls switch, chat, and ends with SaveTeleMedMeetings. */
    @Test
    public void callAsksPermissionsStartsChatsAndEnds() {
        VideoCallingActivity screen = call("502");
        // With no permissions granted, the screen asks for all three and adds no camera view.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        FrameLayout own = screen.findViewById(R.id.publisher_container);
        assertEquals(0, own.getChildCount());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A zero-filled array reports every permission as PERMISSION_GRANTED (0).
        screen.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[3]);
        waitFor("the own camera", () -> own.getChildCount() == 1);
        assertEquals("Patel, Raj", text(screen.getWindow().getDecorView(), R.id.mPatientName));
        // The waiting note stays visible until a remote stream arrives.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_wait).getVisibility());

        // Each control switches its icon on both clicks; audioOff, for example, shows mute_audio
        // and then turn_off_video.
        assertIconsSwitch(screen, R.id.audioOff, R.drawable.mute_audio, R.drawable.turn_off_video);
        assertIconsSwitch(screen, R.id.muteVideo, R.drawable.mute_camera, R.drawable.turn_on_video);
        assertIconsSwitch(screen, R.id.mSpeaker, R.drawable.ic_speakeroff, R.drawable.ic_speaker);

        screen.findViewById(R.id.img_chat).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_chat).getVisibility());
        EditText typed = screen.findViewById(R.id.edt_msg);
        typed.setText("Hello doctor");
        screen.findViewById(R.id.img_send).performClick();
        // The sent message becomes the first chat row, and the input box is cleared.
        waitFor("the message", () -> chat(screen).getChildCount() == 1);
        assertEquals("", typed.getText().toString());
        View row = chat(screen).getChildAt(0);
        assertEquals("Hello doctor", text(row, R.id.txt_chat));
        // Own messages are aligned to the end of the row.
        assertEquals(Gravity.END, ((LinearLayout) row).getGravity() & Gravity.END);

        screen.findViewById(R.id.cancelVideo).performClick();
        AlertDialog end = (AlertDialog) latestDialog();
        assertTrue(message(end).startsWith("System will not allow you to connect this session again"));
        // Confirming the end dialog sends the end request; the screen finishes only after that
        // returns, so the test waits.
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the end of the call", screen::isFinishing);
    }

    /** The doctor's side: their video replaces the waiting note and shows its quality; they see the mute; their chat is theirs. */
    @Test
    public void theOtherSideIsSeenAndReadAsRemote() throws Exception {
        VideoCallingActivity screen = connectedCall();
        // openTok is private, so it is read by reflection to get the session id the doctor joins.
        Field field = VideoCallingActivity.class.getDeclaredField("openTok");
        field.setAccessible(true);
        Session mine = ((OpenTok) field.get(screen)).GetSession();
        List<Stream> patient = new ArrayList<>();
        // A second client on the same session plays the doctor; the key and token strings are only
        // inputs to the builder and connect.
        Session doctor = new Session.Builder(app, "key", mine.getSessionId()).build();
        doctor.setSessionListener(new Session.SessionListener() {
            public void onConnected(Session session) {
                // Publishing on connect gives the screen a remote stream to subscribe to.
                session.publish(new Publisher.Builder(app).build());
            }

            public void onDisconnected(Session session) {
            }

            // Collects the patient's stream as the doctor receives it, so the mute can be checked
            // from the doctor's side.
            public void onStreamReceived(Session session, Stream stream) {
                patient.add(stream);
            }

            public void onStreamDropped(Session session, Stream stream) {
            }
        });
        doctor.connect("doctor's token");
        FrameLayout theirs = screen.findViewById(R.id.subscriber_container);
        // Both sides must see each other: the doctor view is added on the screen, and the patient
        // stream reaches the doctor.
        waitFor("the doctor's video", () -> theirs.getChildCount() == 1 && patient.size() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_wait).getVisibility());
        // Advances the clock two seconds so the screen takes its first reading of stream quality.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Good, 524 kbps", text(screen.getWindow().getDecorView(), R.id.mBandwidth));
        assertEquals(52, ((ProgressBar) screen.findViewById(R.id.mBandwidthprogressBar)).getProgress());

        assertTrue(patient.get(0).hasAudio());
        screen.findViewById(R.id.audioOff).performClick();
        // Muting on the screen turns off audio on the stream the doctor receives.
        assertFalse(patient.get(0).hasAudio());

        // A signal of SIGNAL_TYPE from the other side becomes an incoming chat row.
        doctor.sendSignal(VideoCallingActivity.SIGNAL_TYPE, "How are you feeling?");
        waitFor("the doctor's message", () -> chat(screen).getChildCount() == 1);
        View row = chat(screen).getChildAt(0);
        assertEquals("How are you feeling?", text(row, R.id.txt_chat));
        // Incoming messages are aligned to the start of the row, and the chat icon is animated to
        // draw attention.
        assertEquals(Gravity.START, ((LinearLayout) row).getGravity() & Gravity.START);
        assertNotNull(screen.findViewById(R.id.img_chat).getAnimation());

        doctor.disconnect();
        // When the doctor disconnects, the waiting note returns and the doctor view is removed.
        waitFor("the doctor leaving", () -> screen.findViewById(R.id.ll_wait).getVisibility() == View.VISIBLE);
        assertEquals(0, theirs.getChildCount());
    }

    /** Denied for good: the settings prompt and no call. A refused start: not connected, and a refused or offline end keeps the screen. */
    @Test
    public void deniedOrRefusedCallStaysUnconnectedAndOpen() {
        VideoCallingActivity denied = call("502");
        // -1 is PERMISSION_DENIED for each permission; the screen then starts easypermissions'
        // settings prompt instead of the call.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{-1, -1, -1});
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                shadowOf(denied).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((FrameLayout) denied.findViewById(R.id.publisher_container)).getChildCount());

        shadowOf(app).grantPermissions(PERMISSIONS);
        VideoCallingActivity screen = call("511"); // another patient's visit: StartVideoService and SaveTeleMedMeetings refuse it
        // Advances the clock three seconds so the refused start has time to complete; the camera
        // view must still be absent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ((FrameLayout) screen.findViewById(R.id.publisher_container)).getChildCount());
        // Back opens the same end dialog before any doctor has joined.
        screen.onBackPressed();
        AlertDialog end = (AlertDialog) latestDialog();
        assertTrue(message(end).startsWith("Provide will be joining in few moment"));
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused end request closes the dialog but leaves the screen open.
        waitFor("the refused end", () -> latestDialog() == null);
        assertFalse(screen.isFinishing());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network; confirming the end then shows the turn-on-internet toast and does not
        // finish the screen.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.findViewById(R.id.cancelVideo).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.pleaseTurnOnInternet), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** The server unreachable: the failed start is told, and no call starts. */
    @Test
    public void aFailedStartIsTold() {
        // Stopped before the screen is built, so the start request fails and a toast reports the
        // failure.
        PortalTestSupport.stopServer();
        shadowOf(app).grantPermissions(PERMISSIONS);
        VideoCallingActivity screen = call("502");
        String failed = app.getString(R.string.Somethingwentwrong);
        waitFor("the failed start", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((FrameLayout) screen.findViewById(R.id.publisher_container)).getChildCount());
    }

    /** The StartVideoService request carries this device's FCM token, which arrives after the screen opens. */
    @Test
    public void theStartCarriesTheDeviceToken() {
        List<String> tokens = new ArrayList<>(); // of each task the screen runs: only StartVideoService here
        // Every task the screen submits passes through this hook. It reads the IPAddress field of
        // the task that owns the future, through that future's enclosing-instance field, and then
        // runs the future on the thread pool so the call still proceeds.
        ShadowPausedAsyncTask.overrideExecutor(future -> {
            tokens.add(ReflectionHelpers.getField(ReflectionHelpers.getField(future, "this$0"), "IPAddress"));
            AsyncTask.THREAD_POOL_EXECUTOR.execute(future);
        });
        connectedCall();
        // Exactly one task ran, and its IPAddress held the messaging token.
        assertEquals(Arrays.asList(FirebaseMessaging.getInstance().getToken().getResult()), tokens);
    }
}
