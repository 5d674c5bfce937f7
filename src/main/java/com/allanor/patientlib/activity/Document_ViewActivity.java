/*
 * Shows one patient document fetched from a SOAP web service, either on this screen or by handing
 * it to another app. onCreate picks a path from the EditPDf extra. GetGeneralDocument downloads a
 * Base64 file, which SaveAndShowDocument writes to the external cache and then shows in the
 * bundled pdf.js web viewer or the zoomable image view, or passes to an outside viewer by MIME
 * type. GetPDFFormsLetterID instead fetches a form ID and loads a remote form page in the web
 * view. Both tasks lock screen orientation and show a progress dialog while they run, and skip
 * their UI work if the activity was destroyed. The written file is shared through the fields file
 * and DownlodedFile, and onDestroy deletes DownlodedFile unless it was handed to another app.
 */
package com.allanor.patientlib.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.allanor.patientlib.ImageView.TouchImageView;
import com.allanor.patientlib.R;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Document_ViewActivity extends AppCompatActivity {
    /**
     * Request code sent with the permission request. The result callback below does not compare
     * against it; it checks the permissions themselves again.
     */
    private static final int ASK_FOR_STORAGE_PERMISSION = 27;
    /**
     * Of the three viewers, the PDF view is only ever hidden here. PDFs are shown through the web
     * view and images through the touch image view.
     */
    public PDFView pdfView;
    public TouchImageView imgview;
    public WebView webview;
    /**
     * Extras from the launching intent. They start empty, but Bundle.getString returns null for a
     * missing key, so they can be null when extras exist without that key. DocID keys both SOAP
     * calls, DocType selects the form URL, and AppId and LetterTitle go into that URL.
     */
    public String DocID = "";
    public String DocType = "";
    public String AppId = "";
    public String LetterTitle = "";
    /**
     * Activity-level dialog driven by myWebClient page events. The two tasks each create their own
     * separate dialog.
     */
    CustomProgressBar mProgressDialog;
    /**
     * The document last written by SaveAndShowDocument. The edit and save buttons act on it, so it
     * stays null on the form path.
     */
    File file;
    /**
     * Same path as file, but this field decides deletion: onDestroy removes it, and it is set to
     * null when an outside app takes the file, so that file survives.
     */
    File DownlodedFile;
    public boolean IsPortrait = false;
    public boolean EditPDf = false;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_view);
        // A resource flag lets some device configurations pin the screen to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Without extras, every field keeps its empty default and the download path runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            DocID = extras.getString("DocID");
            // getBoolean returns false when the key is absent, so the download path is the
            // default.
            EditPDf = extras.getBoolean("EditPDf");
            DocType =  extras.getString("DocType");
            AppId =  extras.getString("AppId");
            LetterTitle =  extras.getString("LetterTitle");
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        TextView title;
        title = mToolbar.findViewById(R.id.txt_title);
        title.setText(getString(R.string.document));
        title.setAllCaps(false);

        TextView txt_back;
        txt_back = mToolbar.findViewById(R.id.txt_back);
        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Document_ViewActivity.this.finish();
            }
        });
        pdfView = findViewById(R.id.pdfView);
        imgview = findViewById(R.id.imgview);
        webview = findViewById(R.id.webview);
        // Created before any page can load, because myWebClient shows and dismisses this instance.
        mProgressDialog = new CustomProgressBar(this,"");
        // The document is kept in the app's own cache dir, which needs no storage permission.
        if(EditPDf){
            // Form mode loads a remote page by ID instead of downloading a file.
            new GetPDFFormsLetterID().execute();
        }else {
        // Download mode checks connectivity first, then fetches and shows the file.
        OpenPDFFile();
        }
        Button btn_edit = findViewById(R.id.btn_edit);
        Button btn_save = findViewById(R.id.btn_save);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file != null) // no file yet, or a form page
                    EditPDF();

            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save reads the current file again and Base64-encodes it; see ConverBase64.
                if (file != null)
                    ConverBase64(file);
            }
        });
    }
    /**
     * Reads the whole file into an array sized from its length, encodes it with the commons-codec
     * encoder and logs only the encoded length. Base64 gives four characters per three bytes,
     * rounded up: a 3000-byte file logs 4000, and a 1-byte file logs 4. A missing file or a read
     * error is printed and otherwise ignored.
     */
    public void ConverBase64(File file) {
        // try-with-resources closes the stream on both the normal and the error path.
        try (FileInputStream fileInputStreamReader = new FileInputStream(file)) {
            byte[] bytes = new byte[(int)file.length()];
            fileInputStreamReader.read(bytes);
            String encodedfile = new String(Base64.encodeBase64(bytes));
            Log.i("System out","sdsd: "+encodedfile.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens a local file in the pdf.js viewer bundled under the app's assets. The file's absolute
     * path is passed as the viewer's file query parameter, and the fragment asks the viewer to fit
     * the page width. JavaScript must be on for the viewer to run. The two file-URL settings let
     * the asset page read a file that lies outside the assets folder.
     */
    public void OpenfileinWeb(String filepath){
        webview.setVisibility(View.VISIBLE);
        String url = "file:///android_asset/pdfjs/web/viewer.html?file="+ filepath+"#zoom=page-width";
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setBuiltInZoomControls(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl(url);
    }
    /**
     * Hands the current file to one named external reader package for editing. The file goes out
     * as a FileProvider content URI under the authority package name plus ".fileprovider", with
     * read and write grants so the reader can save changes back into the cache file. The component
     * is named directly, so no chooser appears. If the package exists but lacks that activity, the
     * ActivityNotFoundException is only logged.
     */
    public void EditPDF(){
        if(appInstalledOrNot("com.adobe.reader")){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setComponent(new ComponentName(
                    "com.adobe.reader",
                    "com.adobe.reader.AdobeReader"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Log.i("App_Tag", "Exception - "+ex.getMessage());
            }
        }
        else {
            // Not installed: offer to open the store listing instead.
            Log.i("System out","Application is not currently installed.");
          AdobeDialog();
        }
    }
    /**
     * OK dismisses the dialog and opens the store listing; Cancel only dismisses it and leaves the
     * document on screen.
     */
    public void AdobeDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.app_name));
        alertBuilder.setMessage("If you want to edit this file then install Adobe Acrobat Reader");
        alertBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        OpenPlayStore();
                    }
                });
        alertBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                       dialogInterface.dismiss();

                    }
                });
        alertBuilder.show();
    }
    /**
     * Tries the market: scheme first, which the store app handles. On a device without a handler
     * for it, the same listing opens as a web page in a browser.
     */
    public void OpenPlayStore(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * becomes false. The GET_ACTIVITIES flag only widens the info returned, which is discarded
     * here.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
    /**
     * A status of -1 from NetworkUtils is treated as offline: only a long toast is shown, nothing
     * is fetched, and the screen stays empty. Any other value starts the download task.
     */
    public void OpenPDFFile(){
        if(NetworkUtils.getConnectivityStatus(this) == -1) {
            Toast.makeText(this,getString(R.string.pleaseTurnOnInternet),Toast.LENGTH_LONG).show();
        }else {
            new GetGeneralDocument().execute();
        }
    }
    /**
     * Requests three permissions at once under ASK_FOR_STORAGE_PERMISSION; the answer arrives in
     * onRequestPermissionsResult.
     */
    public void AskforPermission(){
        ActivityCompat.requestPermissions(Document_ViewActivity.this,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.INTERNET},
                ASK_FOR_STORAGE_PERMISSION);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int readPermission = ContextCompat.checkSelfPermission(Document_ViewActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(Document_ViewActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int internetPermission = ContextCompat.checkSelfPermission(Document_ViewActivity.this, android.Manifest.permission.INTERNET);

        if ( readPermission == PackageManager.PERMISSION_GRANTED
                && writePermission == PackageManager.PERMISSION_GRANTED && internetPermission == PackageManager.PERMISSION_GRANTED
                ) {	      //If permission Granted

            OpenPDFFile();
        }else {


            PermissionDialog();
        }
    }
    public void PermissionDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.app_name));
        alertBuilder.setMessage("Without permission you can't edit show file.");
        alertBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AskforPermission();

                    }
                });
        alertBuilder.show();
    }
    /**
     * Downloads one general document by DocID. Credentials are read from shared preferences when
     * the task is constructed, on the calling thread; a failure there is printed and leaves them
     * null. The task keeps its own progress dialog, separate from the activity field of the same
     * name.
     */
    public class GetGeneralDocument extends AsyncTask<Void, Void, Void> {
        String userName, userPass;
        SoapObject object;
        CustomProgressBar mProgressDialog;
        public GetGeneralDocument() {
            try {
                userName = SharedPreferenceUtils.getInstance().getLoginUser(Document_ViewActivity.this);
                userPass = SharedPreferenceUtils.getInstance().getPassword(Document_ViewActivity.this);
                mProgressDialog = new CustomProgressBar(Document_ViewActivity.this,"");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        protected void onPreExecute() {
            super.onPreExecute();
            // Locked so that a rotation cannot recreate the activity while the request runs;
            // onPostExecute unlocks it.
            Constant.lockScreenOrientation(Document_ViewActivity.this);
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @SuppressLint("LongLogTag")
        @Override
        protected Void doInBackground(Void... params) {
            // ksoap2 transport with the shared connect timeout. With debug set, the transport
            // keeps request and response dumps.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.clinic-portal.example/PCPortal.asmx?op=GetGeneralDocument", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildGetGeneralDocument(userName, userPass,DocID);
            try {
                // Network, parse and out-of-memory failures leave object null, and onPostExecute
                // then shows nothing.
                androidHttpTransport.call(SOAPActions.GetGeneralDocument, envelope);
                Log.i("System out", "GetDoument :" + DocID);
                object = (SoapObject) envelope.getResponse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Runs on the UI thread once the call returns.
         */
        @SuppressLint("LongLogTag")
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A screen closed or recreated meanwhile has lost its dialog's window: touch nothing.
            if (isDestroyed()) {
                return;
            }
            // Both stay empty unless the first row supplies them. An empty value in either means
            // there is no document to show.
            String FileName = "";String ImageData = "";
            try {
                if (object != null) {
                    // The response nests the data as diffgram, then DocumentElement, then one
                    // child per row. Only the first row is read.
                    SoapObject diffgram=(SoapObject)object.getProperty("diffgram");
                    // An empty diffgram means the service found no document.
                    if(diffgram.getPropertyCount() > 0){
                        SoapObject DocumentElement=(SoapObject)diffgram.getProperty("DocumentElement");
                        Log.i("System out","dfdf: "+DocumentElement.getPropertyCount());
                        SoapObject row= (SoapObject) DocumentElement.getProperty(0);

                        if(row.hasProperty("GSDocID")){
                            row.getPropertyAsString("GSDocID").toString().replace("anyType{}","");
                        }
                        if(row.hasProperty("FileName")){
                             // ksoap2 renders an empty element as "anyType{}", so the replace
                             // turns that into an empty string.
                             FileName = row.getPropertyAsString("FileName").toString().replace("anyType{}","");
                        }
                        if(row.hasProperty("ImageData")){
                             ImageData = row.getPropertyAsString("ImageData").toString().replace("anyType{}","");
                        }
                        // Example: a row with FileName "scan.jpg" but empty ImageData gives the
                        // "no document" toast instead of writing an empty file.
                        if(FileName.length() == 0 || ImageData.length() == 0){
                            Toast.makeText(Document_ViewActivity.this,getString(R.string.Noanydocumentfound),Toast.LENGTH_SHORT).show();
                        }else {
                            SaveAndShowDocument(ImageData, FileName);
                        }
                    }else {
                        Toast.makeText(Document_ViewActivity.this,getString(R.string.Noanydocumentfound),Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Reached whenever the activity is still alive, whether or not a document was found.
            Constant.unlockScreenOrientation(Document_ViewActivity.this);
            mProgressDialog.dismiss();
        }
    }
    /**
     * Writes the Base64 payload to a file named by the server inside an external cache folder,
     * then shows it or hands it off according to its extension. Any failure, such as a null cache
     * dir, bad Base64 or a name outside the folder, is printed and leaves the screen as it was.
     */
    public void SaveAndShowDocument(String base64Data,String FileName) {
        try {
            // the extension is the text after the last dot
            String ext = FileName.substring(FileName.lastIndexOf('.') + 1);
            // getExternalCacheDir returns null when shared storage is unavailable, and the
            // resulting exception ends the method through the catch.
            File dir = new File(Document_ViewActivity.this.getExternalCacheDir().getAbsolutePath() + File.separator + getApplicationContext().getString(R.string.app_name) + File.separator + "Download");
            // mkdirs returns false when the folder already exists. Its result is not needed,
            // because the write below fails if the folder is still missing.
            dir.mkdirs();
            String filePath = (dir.getAbsolutePath() + File.separator);
            File target = new File(filePath + FileName);
            // Canonical paths resolve "..", so a server name such as "../x.pdf" points at the
            // parent folder, fails the prefix test and aborts before anything is written. The
            // trailing separator stops a sibling folder whose name merely starts with "Download"
            // from passing.
            if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("File name is outside the download folder: " + FileName);
            }
            DownlodedFile = target;

            // Written each time: a file handed to an outside app stays, and another document may have its name.
            byte[] fileBytes = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT);
            try (FileOutputStream out = new FileOutputStream(DownlodedFile, false)) { // a partial file goes in onDestroy
                out.write(fileBytes);
                out.flush();
            }
            // Same path as DownlodedFile, but kept after a handoff, so the edit and save buttons
            // still find it.
            file = new File(filePath + FileName);
            // PDF branch: the image view is hidden and the bundled web viewer reads the file
            // straight from disk. An extension outside every list below gets a written file that
            // is never shown, and onDestroy removes it.
            if(ext.toLowerCase().equalsIgnoreCase("pdf")) {
                imgview.setVisibility(View.GONE);
                pdfView.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
                OpenfileinWeb(file.getAbsolutePath());
            }else  if(ext.toLowerCase().equalsIgnoreCase("bmp")
                    || ext.toLowerCase().equalsIgnoreCase("jpeg")
                    ||  ext.toLowerCase().equalsIgnoreCase("jpe")
                    ||  ext.toLowerCase().equalsIgnoreCase("jpg")
                    ||  ext.toLowerCase().equalsIgnoreCase("png")){

                imgview.setVisibility(View.VISIBLE); pdfView.setVisibility(View.GONE);
                Bitmap bmp= BitmapFactory.decodeFile(file.getAbsolutePath()); // closes its stream

                imgview.setImageBitmap(bmp);
            }
            else  if(ext.toLowerCase().equalsIgnoreCase("doc")
                    || ext.toLowerCase().equalsIgnoreCase("docx")){
                finish();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", DownlodedFile), "application/msword");
                startActivity(intent);
                DownlodedFile = null; // the outside app reads it after this screen is gone
            }else  if(ext.toLowerCase().equalsIgnoreCase("ppt")
                    || ext.toLowerCase().equalsIgnoreCase("pptx")){
                finish();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", DownlodedFile), "application/vnd.ms-powerpoint");
                startActivity(intent);
                DownlodedFile = null; // the outside app reads it after this screen is gone
            } else  if(ext.toLowerCase().equalsIgnoreCase("xls")
                    || ext.toLowerCase().equalsIgnoreCase("xlsx")){
                finish();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", DownlodedFile), "application/vnd.ms-excel");
                startActivity(intent);
                DownlodedFile = null; // the outside app reads it after this screen is gone
            } else  if(ext.toLowerCase().equalsIgnoreCase("zip")
                    || ext.toLowerCase().equalsIgnoreCase("rar")){
                finish();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // zip and rar share a branch, so the MIME type is chosen again from the extension.
                intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", DownlodedFile), ext.equalsIgnoreCase("zip") ? "application/zip" : "application/vnd.rar");
                startActivity(intent);
                DownlodedFile = null; // the outside app reads it after this screen is gone
            }
            else  if(ext.toLowerCase().equalsIgnoreCase("rtf")){
                finish();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", DownlodedFile), "application/rtf");
                startActivity(intent);
                DownlodedFile = null; // the outside app reads it after this screen is gone
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the cached file unless it was handed to an outside app. Files that earlier
        // screens handed off are not touched here.
        super.onDestroy();
        if(DownlodedFile  != null){
            deleteRecursive(DownlodedFile);
        }
    }
    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the screen, for example after the external
        // editor closes, so the page in the web view reloads and the pdf viewer reads the file
        // from disk again.
        super.onResume();
        webview.reload();
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory; a plain file is
     * deleted directly. The boolean result of delete is ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    /**
     * Set only on the form path. It ties the activity's progress dialog to page loads and keeps
     * every link the page follows inside this web view.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true; // loaded here already
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

        }
    }

    /**
     * Asks the service for the letter ID of a form identified by DocID and DocType, then builds
     * and loads the form page URL. Like the download task, it reads credentials when constructed,
     * locks orientation and owns a separate progress dialog.
     */
    public class GetPDFFormsLetterID extends AsyncTask<Void, Void, Void> {
        String userName, userPass;
        SoapPrimitive object;
        CustomProgressBar mProgressDialog;
        public GetPDFFormsLetterID() {
            try {
                userName = SharedPreferenceUtils.getInstance().getLoginUser(Document_ViewActivity.this);
                userPass = SharedPreferenceUtils.getInstance().getPassword(Document_ViewActivity.this);
                mProgressDialog = new CustomProgressBar(Document_ViewActivity.this,"");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        protected void onPreExecute() {
            super.onPreExecute();
            Constant.lockScreenOrientation(Document_ViewActivity.this);
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @SuppressLint("LongLogTag")
        @Override
        protected Void doInBackground(Void... params) {
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.clinic-portal.example/PCPortal.asmx?op=GetPDFFormsLetterID", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().GetPDFFormsLetterID(userName, userPass,DocID,DocType);
            try {
                androidHttpTransport.call(SOAPActions.GetPDFFormsLetterID, envelope);
                // With debug on, responseDump holds the raw reply that is logged here.
                Log.i("System out", "GetPDFFormsLetterID :" + androidHttpTransport.responseDump);
                // A reply that is not a single primitive value throws ClassCastException, which is
                // caught below and leaves object null.
                object = (SoapPrimitive) envelope.getResponse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            return null;
        }
        @SuppressLint("LongLogTag")
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A screen closed or recreated meanwhile has lost its dialog's window: touch nothing.
            if (isDestroyed()) {
                return;
            }
            try {
                // A null object after a failed call means no page is loaded and only the dialog is
                // dismissed.
                if (object != null) {
                    String ID=object.toString();
                    Log.i("System out","dsdsd:"+ID);
                    // Credentials and the patient ID are read again here instead of reusing the
                    // task fields.
                    String username = SharedPreferenceUtils.getInstance().getLoginUser(Document_ViewActivity.this);
                    String Password = SharedPreferenceUtils.getInstance().getPassword(Document_ViewActivity.this);
                    String PatID = SharedPreferenceUtils.getInstance().getPatID(Document_ViewActivity.this);
                    try {
                        // Base64 on one line, URL-escaped in the query
                        username = Uri.encode(android.util.Base64.encodeToString(username.getBytes("UTF-8"),android.util.Base64.NO_WRAP));
                        // Example: "ab" encodes to "YWI=", and Uri.encode turns the "=" into
                        // "%3D", giving "YWI%3D". A "+" or "/" in the Base64 text is escaped the
                        // same way.
                        Password = Uri.encode(android.util.Base64.encodeToString(Password.getBytes("UTF-8"),android.util.Base64.NO_WRAP));
                        PatID = Uri.encode(android.util.Base64.encodeToString(PatID.getBytes("UTF-8"),android.util.Base64.NO_WRAP));
                        byte[] appIdBytes = (AppId).getBytes("UTF-8");
                        // The AppId and LetterTitle fields are replaced by their encoded form, so
                        // this block expects to run once per screen. A second run would encode
                        // text that is already encoded.
                        AppId =  Uri.encode(android.util.Base64.encodeToString(appIdBytes,android.util.Base64.NO_WRAP));
                        ID = Uri.encode(android.util.Base64.encodeToString(ID.getBytes("UTF-8"),android.util.Base64.NO_WRAP));
                        byte[] titleBytes = (LetterTitle).getBytes("UTF-8");
                        LetterTitle =  Uri.encode(android.util.Base64.encodeToString(titleBytes,android.util.Base64.NO_WRAP));
                        // Same web settings as the PDF viewer path, plus myWebClient so the
                        // progress dialog follows the form page's loads.
                        WebSettings webSettings = webview.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setAllowFileAccessFromFileURLs(true);
                        webSettings.setAllowUniversalAccessFromFileURLs(true);
                        webSettings.setBuiltInZoomControls(true);
                        webview.getSettings().setSupportZoom(true);
                        webview.setWebViewClient(new myWebClient());
                        String url ="";
                        // Exact, case-sensitive match on the DocType extra. Only blank forms send
                        // the BlankForm and MedicalChart values; every other type sends those two
                        // parameters empty.
                        if(DocType.equals("Blank PDF Forms")){
                             url = "https://telemed.clinic-portal.example/PDFFormForMobileApp.aspx?UName="+username+"&Pass="+Password+"&PatID="+PatID+"&AppID="+AppId+"&LID="+ID+"&Name="+LetterTitle+"&UType=P&DocType=BlankForm&PatChart=MedicalChart";
                        }else {
                             url = "https://telemed.clinic-portal.example/PDFFormForMobileApp.aspx?UName="+username+"&Pass="+Password+"&PatID="+PatID+"&AppID="+AppId+"&LID="+ID+"&Name="+LetterTitle+"&UType=P&DocType=&PatChart=";
                        }
                        webview.setVisibility(View.VISIBLE);
                        webview.loadUrl(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The unlock and dismiss run whether or not a page URL was built.
            Constant.unlockScreenOrientation(Document_ViewActivity.this);
            mProgressDialog.dismiss();
        }
    }
}
