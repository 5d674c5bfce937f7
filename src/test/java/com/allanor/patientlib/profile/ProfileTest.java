/*
 * Robolectric tests open the profile, its edit screen and My records the way the user does,
 * through the profile's menu dialog, and check what each shows. Helpers build each next screen
 * from the Intent the previous one started and wait for its requests; going back from the edit
 * screen builds a new profile, so saved edits and photos are checked as the server returns them.
 * Photo tests send gallery and camera results to the edit screen through Robolectric's
 * activity-result shadow and compare sizes and pixels of the chosen and the stored picture. Wrong
 * credentials and a missing network are checked to leave the profile blank.
 */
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

/** The profile, editing it, its photo, and My records, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * The Robolectric application, used to build intents, reach the connectivity service and
     * rewrite the stored login.
     */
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

    /** Waits until the profile shows its data and photo. */
    private static ProfileActivity shown(ProfileActivity profile) {
        // The hidden progress bar is waited for first, then the profile's requests; openProfile
        // and back both depend on this.
        waitFor("the profile and its photo", () -> profile.mProgress_User.getVisibility() == View.GONE);
        waitForRequests("the profile");
        return profile;
    }

    /** Opens the profile as the dashboard's drawer header does. */
    private ProfileActivity openProfile() {
        return shown(Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get());
    }

    /** Taps the profile's menu and one of its rows. */
    private static void menu(ProfileActivity profile, int row) {
        // The action icon opens a menu dialog, whose row is then found by id in the latest dialog.
        profile.findViewById(R.id.img_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    /**
     * Builds the screen the last click started, after checking its class, and waits for the
     * requests named after that class.
     */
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
        // Choosing Edit finishes the profile, while choosing My records leaves it open.
        assertTrue(profile.isFinishing());
        ProfileEditActivity edit = next(profile, ProfileEditActivity.class);
        // The edit screen loads the photo on its own, with its own progress bar.
        waitFor("the photo", () -> edit.mProgress_User.getVisibility() == View.GONE);
        return edit;
    }

    private static Bitmap photo(ImageView view) {
        // Fails with a ClassCastException when the view holds no bitmap, as after a failed load.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Back from the edit screen opens the profile afresh, showing what the server now holds. */
    private static ProfileActivity back(ProfileEditActivity edit) {
        // The back icon on the edit screen starts a new profile screen rather than returning to
        // the old one.
        edit.findViewById(R.id.img_back).performClick();
        return shown(next(edit, ProfileActivity.class));
    }

    /** The picture chosen on the edit screen is the one the profile then shows. */
    private static void assertStored(ProfileEditActivity edit, int color) {
        // SelectedImages is the picture the edit screen kept from the gallery or the camera.
        Bitmap chosen = edit.SelectedImages;
        assertEquals(color, chosen.getPixel(0, 0));
        Bitmap stored = photo(back(edit).img_UserPic);
        assertEquals(chosen.getWidth(), stored.getWidth());
        assertEquals(chosen.getHeight(), stored.getHeight());
        // Equal size and the colour at the centre tell the stored picture from the 16x16 seed; the
        // blank 100x100 gallery picture is transparent at (50, 50).
        assertEquals(color, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2));
    }

    @Test
    public void profileShowsThePatientAndPhoto() {
        ProfileActivity profile = openProfile();
        assertEquals("Profile", text(profile.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("Smith, John", profile.mUserName.getText().toString());
        // Only the last four digits of the SSN are shown.
        assertEquals("***-**-6789", profile.mSSN.getText().toString());
        assertEquals("1980-05-17", profile.mDOB.getText().toString());
        assertEquals("217-555-0101", profile.mPhoneHome.getText().toString());
        assertEquals("Married", profile.mMariticalStatus.getText().toString());
        assertEquals("Carter, Emily", profile.mPrimaryPhysician.getText().toString());
        assertEquals("Not Hispanic or Latino", profile.mEthinicity.getText().toString());
        assertEquals(16, photo(profile.img_UserPic).getWidth()); // the seed photo, 16x16
    }

    @Test
    public void editSavesTheChangesAndTheProfileThenShowsThem() {
        ProfileEditActivity edit = openEdit();
        assertEquals("John", edit.mFirstName.getText().toString());
        assertEquals("1980-05-17", edit.mDOB.getText().toString());
        pick(edit.mMariticalStatus, "Divorced");
        pick(edit.mEthinicity, "Hispanic or Latino");
        pick(edit.mPhysician, "Patel, Raj");
        // Month index 2 is March: the edit screen shows MM-dd-yyyy, and the profile later shows
        // the same day as yyyy-MM-dd.
        pickDate(edit.mDOB, 1975, 2, 9);
        assertEquals("03-09-1975", edit.mDOB.getText().toString());
        edit.mPhoneWork.setText("217-555-0199");

        // Saving goes through a dialog, and its stay row sends setDemographyInfo.
        edit.findViewById(R.id.textView4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stay).performClick();
        waitForRequests("setDemographyInfo");
        assertEquals("profile updated successfully", toast());

        ProfileActivity profile = back(edit);
        assertEquals("Divorced", profile.mMariticalStatus.getText().toString());
        assertEquals("Hispanic or Latino", profile.mEthinicity.getText().toString());
        assertEquals("Patel, Raj", profile.mPrimaryPhysician.getText().toString());
        assertEquals("1975-03-09", profile.mDOB.getText().toString());
        assertEquals("217-555-0199", profile.mPhoneWork.getText().toString());
        // The name was not edited and must come back unchanged.
        assertEquals("Smith, John", profile.mUserName.getText().toString());
    }

    @Test
    public void aGalleryPictureBecomesThePatientsPhoto() {
        ProfileEditActivity edit = openEdit();
        edit.mChooseImage.performClick();
        Dialog sources = ShadowDialog.getLatestDialog();
        // The source dialog reuses the menu's row ids, and mEdit is labelled Gallery here.
        assertEquals("Gallery", text(sources.getWindow().getDecorView(), R.id.mEdit));
        sources.findViewById(R.id.mEdit).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        // The started intent is a chooser that wraps the GET_CONTENT request in EXTRA_INTENT.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        // Robolectric answers MediaStore.Images.Media.getBitmap for any content Uri with a blank
        // 100x100 picture (native graphics), unlike the 16x16 seed photo.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // receiveResult hands the picked Uri to the edit screen as a RESULT_OK activity result.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(edit.SelectedImages, photo(edit.img_UserPic));

        edit.mUpdate.performClick();
        waitForRequests("SetPatPhotoImage");
        assertEquals("Successfully update your picture", toast());
        // A blank bitmap is transparent, so that is the colour both pictures must have.
        assertStored(edit, Color.TRANSPARENT);
    }

    /** The photo upload's rules: nothing to upload before a picture is chosen, a cancelled camera keeps none, a camera picture is stored. */
    @Test
    public void thePhotoUploadNeedsAPictureAndTakesTheCamerasToo() {
        ProfileEditActivity edit = openEdit();
        edit.mUpdate.performClick();
        // With no picture chosen, Update sends nothing and only asks for one.
        assertEquals("Please select Picture", toast());

        edit.mChooseImage.performClick();
        // The mRecord row of the source dialog starts the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.mRecord).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera with no data leaves nothing to upload, so Update refuses again.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
        edit.mUpdate.performClick();
        assertEquals("Please select Picture", toast());

        edit.mChooseImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mRecord).performClick();
        camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A 40x30 red picture differs in size from both the seed and the gallery picture, so
        // assertStored can tell it apart.
        Bitmap taken = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.RED);
        // The camera returns its picture as the data extra of the result.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        edit.mUpdate.performClick();
        waitForRequests("SetPatPhotoImage");
        assertEquals("Successfully update your picture", toast());
        assertStored(edit, Color.RED);
    }

    @Test
    public void myRecordsOpensFromTheProfileMenu() {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.img_action).performClick();
        // Cancel closes the menu without starting any screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());

        menu(profile, R.id.mRecord);
        assertFalse(profile.isFinishing());
        MyRecordActivity records = next(profile, MyRecordActivity.class);
        assertEquals("My Records", text(records.getWindow().getDecorView(), R.id.txt_title));
        // The seed patient has no records, so the no-data view shows and the list hides.
        assertEquals(View.VISIBLE, records.mNodata.getVisibility());
        assertEquals(View.GONE, records.mRecycleView.getVisibility());
        records.findViewById(R.id.img_back).performClick();
        // Back on My records finishes it.
        assertTrue(records.isFinishing());
    }

    /** Wrong stored credentials: the server answers Faults; the profile stays blank and its spinner stops. */
    @Test
    public void wrongCredentialsLeaveTheProfileBlank() {
        // Only the password differs from a working login, so each profile request gets a Fault.
        SharedPreferenceUtils.getInstance().setLogin(app, "John Smith", PortalTestSupport.USER, "wrong", "1", true,
                "1001", "https://api.portal.example", "1");
        ProfileActivity profile = openProfile();
        assertEquals("", profile.mUserName.getText().toString());
        assertEquals("", profile.mDOB.getText().toString());
        // No photo arrives, so the view holds no BitmapDrawable.
        assertFalse(profile.img_UserPic.getDrawable() instanceof BitmapDrawable);
    }

    /** Offline: the profile says so and stays blank. */
    @Test
    public void offlineTheProfileSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the profile does not fetch at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        // shown is not used, since its wait for the progress bar to hide would never end here.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(app.getString(R.string.pleaseTurnOnInternet), toast());
        // The progress bar stays visible because nothing was fetched.
        assertEquals(View.VISIBLE, profile.mProgress_User.getVisibility());
        assertEquals("", profile.mUserName.getText().toString());
    }
}
