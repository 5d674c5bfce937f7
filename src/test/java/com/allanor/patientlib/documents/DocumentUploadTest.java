/*
 * Exercises the screen that uploads a picture as a document of a visit, against a portal server
 * restarted and signed into before each test. A restart is needed because a successful upload
 * changes what the server holds. Each test builds a VirtualVisit extra and opens the screen, waits
 * for the type spinner, then fills the title and type. It feeds a picture back as a camera or
 * gallery result through Robolectric's activity shadow and taps Upload. The success test then
 * lists the visit and fetches the stored picture over SOAP; the others check the toasts for
 * missing fields and refused uploads.
 */
package com.allanor.patientlib.documents;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.DocumentActivity;
import com.allanor.patientlib.activity.DocumentUploadActivity;
import com.allanor.patientlib.model.VirtualVisit;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.allanor.patientlib.PortalTestSupport.waitFor;
import static com.allanor.patientlib.documents.DocumentScreens.assertShown;
import static com.allanor.patientlib.documents.DocumentScreens.choose;
import static com.allanor.patientlib.documents.DocumentScreens.chooseVisit;
import static com.allanor.patientlib.documents.DocumentScreens.openList;
import static com.allanor.patientlib.documents.DocumentScreens.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Uploading a picture as a document of a visit (DocumentUploadActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentUploadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh server for each test: an upload changes what it holds. */
    @Before
    public void startServerAndSignIn() throws Exception {
        // The restart must come before signIn, because signIn asks the server for the portal
        // rights and so needs it listening.
        PortalTestSupport.startServer();
        PortalTestSupport.signIn(app);
    }

    /**
     * Only the end of the class stops the server; startServer stops the previous one itself before
     * each test.
     */
    @AfterClass
    public static void stopServer() {
        PortalTestSupport.stopServer();
    }

    /** Opens the upload screen as the visit screens do when the user answers Yes. */
    private DocumentUploadActivity openUpload(String appId) {
        // Only appId differs between calls; every other argument describes the same fixed visit.
        VirtualVisit visit = new VirtualVisit("true", "1", "2030-01-02T00:00:00", "2030-01-02T11:00:00",
                "2030-01-02T11:30:00", "Carter, Emily", appId, "Main Street Clinic", "Medication review", "202", "", "", "0");
        Intent intent = new Intent(app, DocumentUploadActivity.class).putExtra("MyVisit", visit);
        DocumentUploadActivity upload = Robolectric.buildActivity(DocumentUploadActivity.class, intent).setup().get();
        // Waiting until the spinner has an adapter lets choose() find the type names that come
        // back from the server.
        waitFor("the document types", () -> upload.mSpiDocType.getAdapter() != null);
        return upload;
    }

    /** Chooses Gallery (0) or Camera (1) in the picture dialog and returns the request it starts. */
    private static ShadowActivity.IntentForResult choosePicture(DocumentUploadActivity upload, int source) {
        // The choose-image button opens a list dialog. Clicking item 0 (Gallery) or 1 (Camera) of
        // its ListView picks the source, and the next started-for-result intent is the picker the
        // screen launched.
        upload.mChooseImage.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        return shadowOf(upload).getNextStartedActivityForResult();
    }

    /**
     * A solid-colour bitmap of the given size. The success test checks that the server gives back
     * the same width and height, 40 by 30.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1565C0);
        return bitmap;
    }

    @Test
    public void anUploadedPictureListsUnderItsVisit() throws Exception {
        // Visit 502 is a seed visit the server accepts, unlike visit 999 in the refusal test.
        DocumentUploadActivity upload = openUpload("502");
        choose(upload.mSpiDocType, "Insurance");
        upload.mFileTitle.setText("Insurance card");
        // Source 1 is Camera, whose request must be an image capture.
        ShadowActivity.IntentForResult camera = choosePicture(upload, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries the bitmap in the data extra, with RESULT_OK, so the screen
        // takes it as the chosen picture.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(40, 30)));
        upload.mUpload.performClick();
        // A successful upload finishes the screen, and the wait watches for that.
        waitFor("the upload", upload::isFinishing);
        assertEquals(app.getString(R.string.doc_Documentuploadedsuccessfully), ShadowToast.getTextOfLatestToast());

        DocumentActivity list = openList();
        chooseVisit(list, "502");
        search(list);
        // Filtered to visit 502, the Documents group now holds only the new upload, while the
        // blank form stays listed.
        assertShown(list, "Documents: Insurance card", "Filled PDF Forms: ", "Blank PDF Forms: Health history form");
        // The server holds the picture itself, as a PNG.
        SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildGetGeneralDocument(PortalTestSupport.USER,
                PortalTestSupport.PASSWORD, list.documents.get(0).getGSDocID());
        // The first entry of list.documents supplies the id to fetch, and the service is asked
        // directly for that stored document.
        new HttpTransportSE("https://api.clinic-portal.example/PCPortal.asmx", Constant.ConnectTimeout).call(SOAPActions.GetGeneralDocument, envelope);
        // The answer is a DataSet diffgram; the first row of DocumentElement carries the file as
        // Base64 in ImageData.
        SoapObject row = (SoapObject) ((SoapObject) ((SoapObject) ((SoapObject) envelope.getResponse())
                .getProperty("diffgram")).getProperty("DocumentElement")).getProperty(0);
        byte[] stored = Base64.decode(row.getPropertyAsString("ImageData"), Base64.DEFAULT);
        // Decoding the bytes as a bitmap and finding 40 by 30 shows the server keeps the picture's
        // pixels, not only a record of it.
        Bitmap back = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());
    }

    @Test
    public void emptyFieldsAreTold() {
        DocumentUploadActivity upload = openUpload("502");
        // With nothing filled in, the title is checked first. Once a title is set, the missing
        // picture is reported next, so the checks run in that order.
        upload.mUpload.performClick();
        assertEquals(app.getString(R.string.doc_Pleaseenterdocumenttitle), ShadowToast.getTextOfLatestToast());
        upload.mFileTitle.setText("Insurance card");
        upload.mUpload.performClick();
        assertEquals(app.getString(R.string.doc_Pleaseselectpicture), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUploadTheServerRefusesIsToldAndTheScreenStays() {
        // Visit 999 is not among the server's visits, so the server refuses the upload.
        DocumentUploadActivity unknownVisit = openUpload("999");
        unknownVisit.mFileTitle.setText("Insurance card");
        // The gallery (Robolectric's MediaStore gives a stand-in picture for the chosen one).
        ShadowActivity.IntentForResult gallery = choosePicture(unknownVisit, 0);
        // Source 0 is Gallery. The started intent wraps a GET_CONTENT intent in EXTRA_INTENT, as a
        // chooser does.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result is a media content URI, which the screen reads through Robolectric's
        // MediaStore.
        shadowOf(unknownVisit).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        unknownVisit.mUpload.performClick();
        // No toast exists before the reply in this test, so waiting for any toast waits for the
        // upload's answer.
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.doc_Documentnotuploaded), ShadowToast.getTextOfLatestToast());
        // A refused upload leaves the screen open.
        assertFalse(unknownVisit.isFinishing());

        // A wrong password gets no document types, so nothing can be sent.
        SharedPreferenceUtils.getInstance().setLogin(app, "John Smith", PortalTestSupport.USER, "wrong", "1", true,
                "1001", "https://api.portal.example", "1");
        // With the wrong password the types request returns no rows, so the spinner is empty.
        DocumentUploadActivity refused = openUpload("502");
        assertEquals(0, refused.mSpiDocType.getCount());
        refused.mFileTitle.setText("Insurance card");
        // Upload then stops at the document type check, even though a title is set.
        refused.mUpload.performClick();
        assertEquals(app.getString(R.string.doc_Pleaseselectdocumenttype), ShadowToast.getTextOfLatestToast());
    }
}
