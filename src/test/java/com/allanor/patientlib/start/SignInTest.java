/*
 * Tests the launch path from LoginActivity, through UserAgreementActivity, to MainActivity against
 * a portal server started once for the class. launch() resolves the package's launcher Intent,
 * checks that it targets LoginActivity, and builds that screen with it. signIn() fills the fields,
 * sets the remember box and taps sign-in. The tests then read the stored login back from
 * SharedPreferenceUtils, look at the started Intents, and read the toasts. Device registration is
 * checked in the server's log file.
 */
package com.allanor.patientlib.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;


import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.LoginActivity;
import com.allanor.patientlib.activity.MainActivity;
import com.allanor.patientlib.activity.UserAgreementActivity;
import com.allanor.patientlib.utils.SharedPreferenceUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, sign in, the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferenceUtils prefs = SharedPreferenceUtils.getInstance();

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, while the app's stored preferences are reset for each test.
        PortalTestSupport.startServer();
    }

    private LoginActivity launch() {
        // Resolves the launcher entry from the manifest, so the test fails if any screen other
        // than LoginActivity becomes the launcher.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private void signIn(LoginActivity login, String user, String password) {
        // Signs in with remember checked.
        signIn(login, user, password, true);
    }

    private void signIn(LoginActivity login, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.chk_remember)).setChecked(remember);
        // The request runs off the UI thread, so callers wait for its result instead of asserting
        // right away.
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void launcherOpensSignInUnlessALoginIsRemembered() {
        LoginActivity login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        // With no stored login, the sign-in screen stays and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        prefs.setLogin(context, "John Smith", PortalTestSupport.USER, PortalTestSupport.PASSWORD, "1", false, "1001", "", "1");
        // A login that is stored but not remembered does not skip sign-in either.
        assertNull(shadowOf(launch()).getNextStartedActivity());

        prefs.setLogin(context, "John Smith", PortalTestSupport.USER, PortalTestSupport.PASSWORD, "1", true, "1001", "", "1");
        login = launch();
        // Only a remembered login forwards to the dashboard, and the sign-in screen finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInStoresTheLoginRegistersTheDeviceAndOpensTheAgreement() throws Exception {
        LoginActivity login = launch();
        signIn(login, PortalTestSupport.USER, PortalTestSupport.PASSWORD);
        // peekNextStartedActivity leaves the Intent in place, so the assertion below can still
        // take it.
        PortalTestSupport.waitFor("the agreement", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(UserAgreementActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getisLogin(context));
        assertTrue(prefs.getLoginRemember(context));
        assertEquals("John Smith", prefs.getServerUser(context));
        assertEquals("1001", prefs.getPatID(context));
        assertEquals("1", prefs.getAccId(context));
        // Read relative to the working directory, where the test server writes its log; device
        // registration shows up only there.
        String log = new String(Files.readAllBytes(Paths.get("target/portal-server.log")));
        assertTrue(log, log.contains("SaveDeviceWithChatID: true"));
    }

    /** Signs in through the sign-in screen, agrees, and returns the dashboard once it has rights. */
    private MainActivity signInAndAgree(String user, String password) {
        LoginActivity login = launch();
        // Remember is unchecked here, so the two sign-ins in one test differ only by user.
        signIn(login, user, password, false);
        PortalTestSupport.waitFor("the agreement", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Built fresh rather than from the started Intent; tapping Agree is what lets the
        // dashboard open.
        Robolectric.buildActivity(UserAgreementActivity.class).setup().get().findViewById(R.id.mAgree).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refresh icon appears once the dashboard has fetched the rights.
        PortalTestSupport.waitFor("the rights", () -> main.findViewById(R.id.img_refresh).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void aSecondUserSigningInWithoutLogoutGetsHisOwnRights() {
        // The first user gets rights "311"; the second sign-in must overwrite them with its own
        // "301,302,303" even though nobody logged out.
        signInAndAgree("mjones", "Spring22");
        assertEquals("311", prefs.gettestResults(context));
        signInAndAgree(PortalTestSupport.USER, PortalTestSupport.PASSWORD);
        assertEquals("301,302,303", prefs.gettestResults(context));
    }

    @Test
    public void signInTellsEmptyFieldsAndAWrongPassword() {
        LoginActivity login = launch();
        // Each empty field is reported in a toast before any request is sent, with the username
        // checked first.
        signIn(login, "", "x");
        assertEquals(context.getString(R.string.Pleaseenterusername), ShadowToast.getTextOfLatestToast());
        signIn(login, PortalTestSupport.USER, "");
        assertEquals(context.getString(R.string.Pleaseenterpassword), ShadowToast.getTextOfLatestToast());

        signIn(login, PortalTestSupport.USER, "wrong");
        String invalid = context.getString(R.string.Invalidusernameorpassword);
        // A wrong password is refused only after the server answers, so the test waits for the
        // toast.
        PortalTestSupport.waitFor("the refusal", () -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getisLogin(context));
        // Nothing is stored and no screen opens.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The device ID in the agreement is the messaging token, which arrives after the text is built. */
    @Test
    public void agreementShowsTheDeviceToken() throws Exception {
        // Stores a signed-in login without going through the sign-in screen.
        PortalTestSupport.signIn(context);
        Activity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        // Running the main looper's pending work delivers the messaging token, and the screen then
        // rebuilds the agreement text with it.
        shadowOf(agreement.getMainLooper()).idle();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        String text = ((TextView) agreement.findViewById(R.id.mAgreement)).getText().toString();
        // The token must appear in the device-ID sentence of the agreement text.
        assertTrue(text, text.contains(" My device ID is " + token + " and my IP Address"));
    }

    @Test
    public void agreeOpensTheDashboardAndDeclineWipesTheLogin() throws Exception {
        PortalTestSupport.signIn(context);
        Activity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        agreement.findViewById(R.id.mAgree).performClick();
        // Agree opens the dashboard and closes the agreement.
        assertEquals(MainActivity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agreement.isFinishing());

        agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        // On a second agreement screen, Decline returns to sign-in with CLEAR_TOP and wipes both
        // the login flag and the stored rights.
        agreement.findViewById(R.id.mDecline).performClick();
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(prefs.getisLogin(context));
        assertEquals("", prefs.geteducationMaterial(context));
    }
}
