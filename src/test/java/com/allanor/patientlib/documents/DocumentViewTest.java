/*
 * Drives the document viewer against a portal server started once for the class. Documents are
 * opened by tapping their rows in the list, so the viewer gets the extras the app sends. Tests
 * cover a stored PDF in the bundled pdf.js page, an image in the ImageView, a zip handed to an
 * outside app through a content URI, form pages, and Edit and Save. store() adds documents to
 * visit 501 through the SOAP save call, and they stay for later tests. shownPdf() and sizeOf()
 * recover the file the viewer wrote and the size an outside app would read.
 */
package com.allanor.patientlib.documents;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.allanor.patientlib.PortalTestSupport;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.Document_ViewActivity;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.allanor.patientlib.PortalTestSupport.waitFor;
import static com.allanor.patientlib.documents.DocumentScreens.openList;
import static com.allanor.patientlib.documents.DocumentScreens.openViewer;
import static com.allanor.patientlib.documents.DocumentScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stored document, a PDF form or letter, Edit and Save (Document_ViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest {
    /**
     * The viewer loads a PDF as this prefix, then the local file path, then #zoom=page-width.
     */
    private static final String VIEWER = "file:///android_asset/pdfjs/web/viewer.html?file=";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The class shares one server. Documents added by store() remain on it, but no test here
     * compares the whole list; each finds its row by title.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        PortalTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PortalTestSupport.stopServer();
    }

    @Before
    public void signIn() throws Exception {
        PortalTestSupport.signIn(app);
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Opens the stored PDF from the list, in the viewer page. */
    private Document_ViewActivity openPdf() {
        // Referral to cardiology is a stored PDF. The WebView turns visible once the file is
        // ready, and the wait watches for that.
        Document_ViewActivity viewer = openViewer(tap(openList(), "Referral to cardiology"));
        waitFor("the PDF", () -> viewer.webview.getVisibility() == View.VISIBLE);
        return viewer;
    }

    private void installAdobeReader() {
        // Registers a package under the name the Edit button looks for, so the shadow package
        // manager reports it as installed.
        PackageInfo adobe = new PackageInfo();
        adobe.packageName = "com.adobe.reader";
        shadowOf(app.getPackageManager()).installPackage(adobe);
    }

    /** The size of the file behind a URI handed to an outside app, as the app's provider tells it. */
    private long sizeOf(Uri uri) {
        // The content resolver routes the URI to the app's provider, whose query gives the
        // OpenableColumns size of the file it maps.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE));
        }
    }

    /** The file that the viewer page was given. */
    private static File shownPdf(Document_ViewActivity viewer) {
        // The prefix and suffix are checked before they are cut off, so a changed URL format fails
        // here rather than yielding a wrong path.
        String url = shadowOf(viewer.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith(VIEWER) && url.endsWith("#zoom=page-width"));
        // For example, the prefix, then /data/x/referral.pdf, then #zoom=page-width gives the file
        // /data/x/referral.pdf.
        return new File(url.substring(VIEWER.length(), url.length() - "#zoom=page-width".length()));
    }

    @Test
    public void aStoredPdfOpensInTheViewerPage() throws Exception {
        Document_ViewActivity viewer = openPdf();
        File pdf = shownPdf(viewer);
        // The viewer writes the document under its stored file name, and the bytes begin with the
        // PDF marker %PDF.
        assertEquals("referral.pdf", pdf.getName());
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.US_ASCII));
        // A PDF hides the ImageView, so only the WebView shows.
        assertEquals(View.GONE, viewer.imgview.getVisibility());
        // The page and the pdf.js build it loads as a classic script are in the app's assets.
        try (InputStream page = app.getAssets().open("pdfjs/web/viewer.html")) {
            // The page must load pdf.min.js by a plain script tag. The open() calls below throw if
            // either build file is missing from the assets, which fails the test.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<script src=\"../build/pdf.min.js\">"));
        }
        app.getAssets().open("pdfjs/build/pdf.min.js").close();
        app.getAssets().open("pdfjs/build/pdf.worker.min.js").close();
    }

    @Test
    public void aStoredImageShowsInTheImageViewAndAZipGoesToAnOutsideApp() throws Exception {
        // Blood test scan is a stored image: it is drawn into imgview and the WebView is hidden.
        Document_ViewActivity image = openViewer(tap(openList(), "Blood test scan"));
        waitFor("the image", () -> image.imgview.getDrawable() != null);
        assertEquals(View.VISIBLE, image.imgview.getVisibility());
        assertEquals(View.GONE, image.webview.getVisibility());

        // A zip that the clinic stored for a visit.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Builds a one-entry zip in memory so its exact byte count can later be compared with the
        // size the provider reports.
        try (ZipOutputStream out = new ZipOutputStream(zipped)) {
            out.putNextEntry(new ZipEntry("results.txt"));
            out.write("Hb 14.1 g/dL".getBytes(StandardCharsets.UTF_8));
        }
        // Stored under visit 501, the zip appears in the unfiltered list that openList shows.
        store("Lab archive", "lab-archive.zip", zipped.toByteArray());
        ActivityController<Document_ViewActivity> zip = Robolectric.buildActivity(Document_ViewActivity.class, tap(openList(), "Lab archive")).setup();
        // A zip is not shown on this screen: the viewer hands it to another app and finishes, and
        // the wait watches for that.
        waitFor("the outside app", zip.get()::isFinishing);
        Intent outside = shadowOf(zip.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("application/zip", outside.getType());
        // The URI keeps the stored file name as its last segment, and the MIME type follows the
        // zip extension.
        assertEquals("lab-archive.zip", outside.getData().getLastPathSegment());
        // A content URI that the app may read, still readable once the viewer screen is gone.
        assertEquals("content", outside.getData().getScheme());
        // The read grant is what lets the receiving app open the content URI.
        assertTrue((outside.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The viewer is destroyed before the size is read, so a matching size shows that the file
        // behind the URI outlives the screen.
        zip.pause().stop().destroy();
        assertEquals(zipped.size(), sizeOf(outside.getData()));
    }

    @Test
    public void aFileNameWithSeveralDotsOpensByItsLastExtension() throws Exception {
        // referral.v2.pdf has two dots; only the last extension, pdf, may decide that it opens in
        // the viewer page.
        store("Referral, second copy", "referral.v2.pdf", "%PDF-1.4 second copy".getBytes(StandardCharsets.UTF_8));
        Document_ViewActivity viewer = openViewer(tap(openList(), "Referral, second copy"));
        waitFor("the PDF", () -> viewer.webview.getVisibility() == View.VISIBLE);
        assertEquals("referral.v2.pdf", shownPdf(viewer).getName());
    }

    /** Stores a file for visit 501 through the service itself, as the clinic does. */
    private static void store(String title, String fileName, byte[] data) throws Exception {
        // The service takes one GeneralScanDoc row inside DocumentElement: the visit, type id 1,
        // title, file name, and the bytes as unwrapped Base64. Title and file name are inserted as
        // they are, and the ones used here contain no angle brackets or ampersands.
        String xml = "<DocumentElement><GeneralScanDoc><AppID>501</AppID><DocTypeID>1</DocTypeID><FileTitle>" + title + "</FileTitle>"
                + "<FileName>" + fileName + "</FileName><ImageData>" + Base64.encodeToString(data, Base64.NO_WRAP)
                + "</ImageData></GeneralScanDoc></DocumentElement>";
        SoapSerializationEnvelope save = SOAPRequest.getInstance().buildSaveGeneralScanDoc(PortalTestSupport.USER, PortalTestSupport.PASSWORD, xml);
        new HttpTransportSE("https://accounts.portal.example/GeneralDocsService.asmx", Constant.ConnectTimeout).call(SOAPActions.SaveGeneralScanDoc, save);
        // The save call answers with the text true on success; any other answer fails the test.
        assertEquals("true", save.getResponse().toString());
    }

    @Test
    public void aViewerClosedBeforeItsAnswerLoadsNothing() throws Exception {
        // Tapping first lets the list load fully, so only the viewer's own request is held back.
        Intent intent = tap(openList(), "Referral to cardiology");
        // Tasks run one after another: the viewer's request waits for this one, so the viewer closes first.
        Semaphore hold = new Semaphore(0), answered = new Semaphore(0);
        // Blocking the serial executor keeps the viewer's download queued until after the screen
        // has been destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(hold::acquireUninterruptibly);
        ActivityController<Document_ViewActivity> viewer = Robolectric.buildActivity(Document_ViewActivity.class, intent).setup().pause().stop().destroy();
        hold.release();
        // This task runs after the viewer's request, so acquiring its permit waits for the late
        // answer.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::release);
        answered.acquire();
        shadowOf(Looper.getMainLooper()).idle();
        // No URL in the destroyed viewer's WebView shows that the late answer was dropped.
        assertNull(shadowOf(viewer.get().webview).getLastLoadedUrl());
    }

    @Test
    public void aPdfFormOrABlankFormOpensItsFormPage() throws Exception {
        // Consent to treatment is a filled PDF form. Its row sends EditPDf true, and the viewer
        // then loads a form page instead of a file.
        Intent intent = tap(openList(), "Consent to treatment");
        assertTrue(intent.getBooleanExtra("EditPDf", false));
        Document_ViewActivity form = openViewer(intent);
        waitFor("the form page", () -> shadowOf(form.webview).getLastLoadedUrl() != null);
        String url = shadowOf(form.webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://telemed.clinic-portal.example/PDFFormForMobileApp.aspx?"));
        // Each value is the Base64 of the value, on one line.
        assertEquals(Base64.encodeToString("701".getBytes(), Base64.NO_WRAP), Uri.parse(url).getQueryParameter("LID"));
        assertEquals(Base64.encodeToString("consent.pdf".getBytes(), Base64.NO_WRAP), Uri.parse(url).getQueryParameter("Name"));
        assertEquals(Base64.encodeToString(PortalTestSupport.PASSWORD.getBytes(), Base64.NO_WRAP), Uri.parse(url).getQueryParameter("Pass"));
        // A filled form sends empty DocType and PatChart values. The blank form below sends
        // BlankForm and MedicalChart.
        assertTrue(url, url.endsWith("&DocType=&PatChart="));
        // Fetching the URL shows that the server really serves the form's text at that address.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("I consent to examination"));
        }

        // A form page has no file: Edit and Save, even with Adobe Reader there, do nothing.
        installAdobeReader();
        form.findViewById(R.id.btn_edit).performClick();
        form.findViewById(R.id.btn_save).performClick();
        // No activity was started: neither the install prompt's store page nor the editor.
        assertNull(shadowOf(form).getNextStartedActivity());

        Document_ViewActivity blank = openViewer(tap(openList(), "Health history form"));
        waitFor("the blank form page", () -> shadowOf(blank.webview).getLastLoadedUrl() != null);
        assertTrue(shadowOf(blank.webview).getLastLoadedUrl().endsWith("&DocType=BlankForm&PatChart=MedicalChart"));
    }

    @Test
    public void saveEncodesTheFileAndEditAsksForAdobeReaderOrHandsItTheFile() throws Exception {
        Document_ViewActivity viewer = openPdf();
        File pdf = shownPdf(viewer);
        // Save Base64-encodes the shown file and prints only its length, after sdsd, to
        // System.out.
        viewer.findViewById(R.id.btn_save).performClick();
        // Encoding the same file with NO_WRAP reproduces the length that Save is expected to
        // print.
        String encoded = Base64.encodeToString(Files.readAllBytes(pdf.toPath()), Base64.NO_WRAP);
        assertTrue(ShadowLog.getLogsForTag("System out").stream().anyMatch(log -> log.msg.equals("sdsd: " + encoded.length())));
        // The document itself is written to no log.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(encoded.substring(0, 40))));

        viewer.findViewById(R.id.btn_edit).performClick();
        // With the editor package absent, Edit asks the user to install it.
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("If you want to edit this file then install Adobe Acrobat Reader",
                ((TextView) install.findViewById(android.R.id.message)).getText().toString());
        // Confirming opens the store page for that package through a market URI.
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.adobe.reader", shadowOf(viewer).getNextStartedActivity().getDataString());

        // Once the package is installed, Edit starts the editor's component directly with a
        // content URI to the same file.
        installAdobeReader();
        viewer.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(new ComponentName("com.adobe.reader", "com.adobe.reader.AdobeReader"), edit.getComponent());
        assertEquals("content", edit.getData().getScheme());
        // The provider reports the same size as the file on disk, so the URI maps to the file
        // shown.
        assertEquals(pdf.length(), sizeOf(edit.getData()));
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Both read and write grants are expected, so the editor can write its changes back to the
        // file.
        assertEquals(grants, edit.getFlags() & grants);
    }

    @Test
    public void aDocumentOpensWithNoStoragePermissionAskedAndAMissingDocumentIsTold() {
        Document_ViewActivity image = openViewer(tap(openList(), "Blood test scan"));
        // Opening a document requests no runtime permission.
        assertNull(shadowOf(image).getLastRequestedPermission());
        waitFor("the image", () -> image.imgview.getDrawable() != null);

        // DocID 999 has no document on the server; the other extras are shaped like those of an
        // image row.
        Intent missing = new Intent(app, Document_ViewActivity.class).putExtra("DocID", "999").putExtra("EditPDf", false)
                .putExtra("DocType", "").putExtra("AppId", "0").putExtra("LetterTitle", "gone.png");
        openViewer(missing);
        // A missing document is reported with the Noanydocumentfound toast.
        waitFor("the answer", () -> app.getString(R.string.Noanydocumentfound).equals(ShadowToast.getTextOfLatestToast()));
    }
}
