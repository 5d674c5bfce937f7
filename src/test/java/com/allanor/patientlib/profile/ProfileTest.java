package com.allanor.patientlib.profile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.MyRecordActivity;
import com.allanor.patientlib.activity.ProfileActivity;
import com.allanor.patientlib.activity.ProfileEditActivity;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static com.allanor.patientlib.PortalTestSupport.waitFor;
import static com.allanor.patientlib.profile.Screens.pick;
import static com.allanor.patientlib.profile.Screens.pickDate;
import static com.allanor.patientlib.profile.Screens.text;
import static com.allanor.patientlib.profile.Screens.toast;
import static com.allanor.patientlib.profile.Screens.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9-J12: the profile, editing it, its photo, and My records, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.startServer();
        PortalTestSupport.signIn(app);
    }

    @AfterClass
    public static void tearDown() {
        PortalTestSupport.stopServer();
    }

    /** Opens the profile as the dashboard's drawer header does, and waits for its data and photo. */
    private ProfileActivity openProfile(Intent intent) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitFor("the profile and its photo", () -> profile.mProgress_User.getVisibility() == View.GONE);
        waitForRequests("the profile");
        return profile;
    }

    private ProfileActivity openProfile() {
        return openProfile(new Intent(app, ProfileActivity.class));
    }

    /** Taps the profile's menu and one of its rows. */
    private static void menu(ProfileActivity profile, int row) {
        profile.findViewById(R.id.img_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        waitForRequests(cls.getSimpleName());
        return activity;
    }

    /** The edit screen, opened from the profile's menu as the user does. */
    private ProfileEditActivity openEdit() {
        ProfileActivity profile = openProfile();
        menu(profile, R.id.mEdit);
        assertTrue(profile.isFinishing());
        ProfileEditActivity edit = next(profile, ProfileEditActivity.class);
        waitFor("the photo", () -> edit.mProgress_User.getVisibility() == View.GONE);
        return edit;
    }

    private static Bitmap photo(View root) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.img_UserPic)).getDrawable()).getBitmap();
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Back from the edit screen opens the profile afresh; the photo it shows, as the server now holds it. */
    private Bitmap storedPhoto(ProfileEditActivity edit) {
        edit.findViewById(R.id.img_back).performClick();
        return photo(next(edit, ProfileActivity.class).findViewById(android.R.id.content));
    }

    // J9
    @Test
    public void profileShowsThePatientAndPhoto() {
        ProfileActivity profile = openProfile();
        assertEquals("Profile", text(profile.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("Smith, John", profile.mUserName.getText().toString());
        assertEquals("***-**-6789", profile.mSSN.getText().toString());
        assertEquals("1980-05-17", profile.mDOB.getText().toString());
        assertEquals("217-555-0101", profile.mPhoneHome.getText().toString());
        assertEquals("Married", profile.mMariticalStatus.getText().toString());
        assertEquals("Carter, Emily", profile.mPrimaryPhysician.getText().toString());
        assertEquals("Not Hispanic or Latino", profile.mEthinicity.getText().toString());
        assertTrue(photo(profile.findViewById(android.R.id.content)).getWidth() > 0);
    }

    // J10
    @Test
    public void editSavesTheChangesAndTheProfileThenShowsThem() {
        ProfileEditActivity edit = openEdit();
        assertEquals("John", edit.mFirstName.getText().toString());
        assertEquals("1980-05-17", edit.mDOB.getText().toString());
        pick(edit.mMariticalStatus, "Divorced");
        pick(edit.mEthinicity, "Hispanic or Latino");
        pick(edit.mPhysician, "Patel, Raj");
        pickDate(edit.mDOB, 1975, 2, 9);
        assertEquals("03-09-1975", edit.mDOB.getText().toString());
        edit.mPhoneWork.setText("217-555-0199");

        edit.findViewById(R.id.textView4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stay).performClick();
        waitForRequests("setDemographyInfo");
        assertEquals("profile updated successfully", toast());

        edit.findViewById(R.id.img_back).performClick();
        ProfileActivity profile = next(edit, ProfileActivity.class);
        waitFor("the profile", () -> profile.mProgress_User.getVisibility() == View.GONE);
        assertEquals("Divorced", profile.mMariticalStatus.getText().toString());
        assertEquals("Hispanic or Latino", profile.mEthinicity.getText().toString());
        assertEquals("Patel, Raj", profile.mPrimaryPhysician.getText().toString());
        assertEquals("1975-03-09", profile.mDOB.getText().toString());
        assertEquals("217-555-0199", profile.mPhoneWork.getText().toString());
        assertEquals("Smith, John", profile.mUserName.getText().toString());
    }

    // J11
    @Test
    public void aGalleryPictureBecomesThePatientsPhoto() {
        ProfileEditActivity edit = openEdit();
        edit.mChooseImage.performClick();
        Dialog sources = ShadowDialog.getLatestDialog();
        assertEquals("Gallery", text(sources.getWindow().getDecorView(), R.id.mEdit));
        sources.findViewById(R.id.mEdit).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(50, 20, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(50, photo(edit.findViewById(android.R.id.content)).getWidth());

        edit.mUpdate.performClick();
        waitForRequests("SetPatPhotoImage");
        assertEquals("Successfully update your picture", toast());
        Bitmap stored = storedPhoto(edit);
        assertEquals(50, stored.getWidth());
        assertEquals(20, stored.getHeight());
        assertEquals(Color.GREEN, stored.getPixel(25, 10));
    }

    /** J11's rules: nothing to upload before a picture is chosen, a cancelled camera keeps none, a camera picture is stored. */
    @Test
    public void thePhotoUploadNeedsAPictureAndTakesTheCamerasToo() {
        ProfileEditActivity edit = openEdit();
        edit.mUpdate.performClick();
        assertEquals("Please select Picture", toast());

        edit.mChooseImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mRecord).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
        edit.mUpdate.performClick();
        assertEquals("Please select Picture", toast());

        edit.mChooseImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mRecord).performClick();
        camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", solid(40, 30, Color.RED)));
        edit.mUpdate.performClick();
        waitForRequests("SetPatPhotoImage");
        assertEquals("Successfully update your picture", toast());
        Bitmap stored = storedPhoto(edit);
        assertEquals(40, stored.getWidth());
        assertEquals(Color.RED, stored.getPixel(20, 15));
    }

    // J12
    @Test
    public void myRecordsOpensFromTheProfileMenu() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.img_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());

        menu(profile, R.id.mRecord);
        assertFalse(profile.isFinishing());
        MyRecordActivity records = next(profile, MyRecordActivity.class);
        assertEquals("My Records", text(records.getWindow().getDecorView(), R.id.txt_title));
        assertEquals(View.VISIBLE, records.mNodata.getVisibility());
        assertEquals(View.GONE, records.mRecycleView.getVisibility());
        records.findViewById(R.id.img_back).performClick();
        assertTrue(records.isFinishing());
    }

    /** Wrong stored credentials: the server answers Faults; the profile stays blank and its spinner stops. */
    @Test
    public void wrongCredentialsLeaveTheProfileBlank() {
        SharedPreferenceUtils.getInstance().setLogin(app, "John Smith", PortalTestSupport.USER, "wrong", "1", true,
                "1001", "https://api.portal.example", "1");
        ProfileActivity profile = openProfile();
        assertEquals("", profile.mUserName.getText().toString());
        assertEquals("", profile.mDOB.getText().toString());
        assertFalse(profile.img_UserPic.getDrawable() instanceof BitmapDrawable);
    }

    /** Offline: the profile says so and stays blank. */
    @Test
    public void offlineTheProfileSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(app.getString(R.string.pleaseTurnOnInternet), toast());
        assertEquals(View.VISIBLE, profile.mProgress_User.getVisibility());
        assertEquals("", profile.mUserName.getText().toString());
    }
}
