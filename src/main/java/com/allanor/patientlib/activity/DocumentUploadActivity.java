/*
 * Builds the upload form, loads the document types into the spinner on start, keeps the chosen
 * picture in SelectedImages and, on Upload, sends the title, type and picture for the visit. Both
 * network steps are AsyncTasks that show a progress dialog, call the service on a background
 * thread, keep the raw response in a field and read it back on the main thread in onPostExecute.
 * The type list must arrive before Upload can pass, because an empty spinner has no selected item.
 * Without a network at start the list is not loaded, so Upload stops at the type check.
 */
package com.allanor.patientlib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;
import com.allanor.patientlib.model.DocumentType;
import com.allanor.patientlib.model.VirtualVisit;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Uploads a picture as a document of the visit passed in the "MyVisit" extra (a VirtualVisit),
 * started by both visit screens when the user agrees to upload a document. The document types
 * come from GetDoumentType; the picture is taken from the gallery or the camera, as the profile
 * editor does, and sent with its title through SaveGeneralScanDoc.
 */
public class DocumentUploadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes tell the two image sources apart in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int CAMERA_REQUEST = 2;
    private Toolbar mToolbar;
    /**
     * The visit read from the intent; its AppID is written into the uploaded row.
     */
    public VirtualVisit mVirtualVisit;
    public Spinner mSpiDocType;
    public EditText mFileTitle;
    public ImageView img_document;
    public Button mChooseImage, mUpload;
    /**
     * Latest picture from either source; it stays null until one is chosen, and Upload refuses to
     * send without it.
     */
    public Bitmap SelectedImages;
    /**
     * Backs the spinner's adapter and is refilled on each load.
     */
    public ArrayList<DocumentType> documentTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_upload);
        // portrait_only is a boolean resource, so whether the screen is locked to portrait can
        // depend on the device configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        TextView mTitle = mToolbar.findViewById(R.id.txt_title);
        mTitle.setText(getString(R.string.doc_uploaddocument));
        TextView mBack = mToolbar.findViewById(R.id.txt_back);
        mBack.setOnClickListener(this);

        // Null when the extra is missing; the visit label then keeps the text from the layout.
        mVirtualVisit = (VirtualVisit) getIntent().getSerializableExtra("MyVisit");
        TextView mVisit = findViewById(R.id.txt_visit);
        if (mVirtualVisit != null) {
            mVisit.setText(getString(R.string.doc_visitof, mVirtualVisit.getAppDate(), mVirtualVisit.getPhysician()));
        }
        mSpiDocType = findViewById(R.id.mSpiDocType);
        mFileTitle = findViewById(R.id.mFileTitle);
        img_document = findViewById(R.id.img_document);
        mChooseImage = findViewById(R.id.mChooseImage);
        mUpload = findViewById(R.id.mUpload);
        mChooseImage.setOnClickListener(this);
        mUpload.setOnClickListener(this);

        // A status of -1 is treated as no connection here, as in onClick.
        if (NetworkUtils.getConnectivityStatus(DocumentUploadActivity.this) == -1) {
            Toast.makeText(DocumentUploadActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            new GetDoumentType().execute();
        }
    }

    /**
     * Upload checks the title, the type and the picture in that order and tells the first one
     * missing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_back) {
            finish();
        } else if (v.getId() == R.id.mChooseImage) {
            OpenDialogforMore();
        } else if (v.getId() == R.id.mUpload) {
            // Trimming makes a title of only spaces count as empty; the same trimmed text is what
            // gets sent.
            if (TextUtils.isEmpty(mFileTitle.getText().toString().trim())) {
                Toast.makeText(this, getString(R.string.doc_Pleaseenterdocumenttitle), Toast.LENGTH_SHORT).show();
            } else if (mSpiDocType.getSelectedItem() == null) {
                Toast.makeText(this, getString(R.string.doc_Pleaseselectdocumenttype), Toast.LENGTH_SHORT).show();
            } else if (SelectedImages == null) {
                Toast.makeText(this, getString(R.string.doc_Pleaseselectpicture), Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.getConnectivityStatus(DocumentUploadActivity.this) == -1) {
                Toast.makeText(this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
            } else {
                // The cast holds because the spinner's adapter is built from DocumentType items.
                DocumentType type = (DocumentType) mSpiDocType.getSelectedItem();
                // A new task is created for each press, because an AsyncTask instance can run only
                // once.
                new SaveGeneralScanDoc(type.getDocTypeID(), mFileTitle.getText().toString().trim()).execute();
            }
        }
    }

    public void OpenDialogforMore() {
        String[] sources = {getString(R.string.doc_gallery), getString(R.string.doc_camera)};
        new AlertDialog.Builder(DocumentUploadActivity.this)
                .setTitle(getString(R.string.doc_choosepicture))
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the index into sources: 0 is the gallery, and any other value
                        // is the camera.
                        if (which == 0) {
                            OpenGallery();
                        } else {
                            OpenCamera();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * No output URI is given, so the camera returns a small bitmap in the "data" extra.
     */
    public void OpenCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The result comes back in onActivityResult under CAMERA_REQUEST.
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    public void OpenGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.doc_choosepicture)), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each check guards against a cancelled or empty result; the camera returns its bitmap in
        // the extras rather than as a URI.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            SelectedImages = photo;
            img_document.setImageBitmap(photo);
        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri filePath = data.getData();
                // getBitmap decodes the picture behind the URI into a full bitmap.
                Bitmap mImages = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                SelectedImages = mImages;
                img_document.setImageBitmap(mImages);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the type spinner from the rows named Table (DocTypeID, Name).
     */
    public class GetDoumentType extends AsyncTask<Void, Void, Void> {
        /**
         * The credentials are read when the task is created, on the main thread.
         */
        String UserName = SharedPreferenceUtils.getInstance().getLoginUser(DocumentUploadActivity.this);
        String Password = SharedPreferenceUtils.getInstance().getPassword(DocumentUploadActivity.this);
        CustomProgressBar mProgressDialog = new CustomProgressBar(DocumentUploadActivity.this, "");
        SoapObject soapObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // Cleared first so a reload does not add the types twice.
            documentTypes.clear();
            try {
                if (soapObject != null) {
                    // The response follows the DataSet diffgram layout: rows sit under NewDataSet,
                    // each as a child element named Table.
                    SoapObject dataSetProperty = (SoapObject) soapObject.getProperty("diffgram");
                    // An empty diffgram means the service returned no rows, leaving the list
                    // empty.
                    if (dataSetProperty.getPropertyCount() > 0) {
                        SoapObject mNewDataSet = (SoapObject) dataSetProperty.getProperty("NewDataSet");
                        for (int i = 0; i < mNewDataSet.getPropertyCount(); i++) {
                            SoapObject mTable = (SoapObject) mNewDataSet.getProperty(i);
                            PropertyInfo propertyInfo = new PropertyInfo();
                            // getProperty gives only the child's value; its element name has to be
                            // read through PropertyInfo.
                            mNewDataSet.getPropertyInfo(i, propertyInfo);
                            if (propertyInfo.name.equalsIgnoreCase("Table")) {
                                // ksoap renders an empty element as "anyType{}", so that text is
                                // stripped to "", and a missing column also gives "".
                                String DocTypeID = mTable.hasProperty("DocTypeID") ? mTable.getPropertyAsString("DocTypeID").replace("anyType{}", "") : "";
                                String Name = mTable.hasProperty("Name") ? mTable.getPropertyAsString("Name").replace("anyType{}", "") : "";
                                documentTypes.add(new DocumentType(DocTypeID, Name));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse failure keeps whatever types were read before it.
                e.printStackTrace();
            }
            // The adapter is set even after a failure, so the spinner shows what was parsed,
            // possibly nothing; ArrayAdapter shows each item through its toString.
            ArrayAdapter<DocumentType> dataAdapter = new ArrayAdapter<DocumentType>(getApplicationContext(), R.layout.spinnertext, documentTypes);
            dataAdapter.setDropDownViewResource(R.layout.spinnertext);
            mSpiDocType.setAdapter(dataAdapter);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://accounts.portal.example/GeneralDocsService.asmx?op=GetDoumentType", Constant.ConnectTimeout);
            // debug keeps responseDump filled for the log line below.
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope mEnvelope = SOAPRequest.getInstance().buildGetDoumentType(UserName, Password);
            try {
                androidHttpTransport.call(SOAPActions.GetDoumentType, mEnvelope);
                Log.i("System out", "GetDoumentType :" + androidHttpTransport.responseDump);
                // A network or parse error leaves soapObject null, which onPostExecute treats as
                // no types.
                soapObject = (SoapObject) mEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sends the picture as a Base64 PNG inside a DocumentElement with one GeneralScanDoc row for
     * the visit. "true" in any letter case is success: it is told and the screen closes.
     */
    public class SaveGeneralScanDoc extends AsyncTask<Void, Void, Void> {
        String UserName = SharedPreferenceUtils.getInstance().getLoginUser(DocumentUploadActivity.this);
        String Password = SharedPreferenceUtils.getInstance().getPassword(DocumentUploadActivity.this);
        CustomProgressBar mProgressDialog = new CustomProgressBar(DocumentUploadActivity.this, "");
        String DocTypeID, FileTitle;
        /**
         * Captures the picture when the task is created, so a picture chosen later does not change
         * what this task sends.
         */
        Bitmap bmp = SelectedImages;
        /**
         * Stays null after any caught exception, which onPostExecute reports as an error.
         */
        SoapPrimitive soapPrimitive;

        public SaveGeneralScanDoc(String DocTypeID, String FileTitle) {
            this.DocTypeID = DocTypeID;
            this.FileTitle = FileTitle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            if (soapPrimitive == null) {
                Toast.makeText(DocumentUploadActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            } else if (soapPrimitive.toString().equalsIgnoreCase("true")) {
                Toast.makeText(DocumentUploadActivity.this, getString(R.string.doc_Documentuploadedsuccessfully), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(DocumentUploadActivity.this, getString(R.string.doc_Documentnotuploaded), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // NO_WRAP keeps the Base64 text on one line, so the ImageData element holds no line
            // breaks.
            String ImageData = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            // Named from the local time of the upload, so a picture sent at 09:05:07 gets a name
            // ending in _090507.png; Locale.US keeps the digits ASCII.
            String FileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
            try {
                // The serializer escapes text values, so a title containing & or < still gives
                // well-formed XML.
                XmlSerializer serializer = Xml.newSerializer();
                StringWriter writer = new StringWriter();
                serializer.setOutput(writer);
                serializer.startTag("", "DocumentElement");
                serializer.startTag("", "GeneralScanDoc");
                serializer.startTag("", "AppID");
                // Concatenating with "" turns AppID into text whatever its type.
                serializer.text(mVirtualVisit.getAppID() + "");
                serializer.endTag("", "AppID");
                serializer.startTag("", "DocTypeID");
                serializer.text(DocTypeID);
                serializer.endTag("", "DocTypeID");
                serializer.startTag("", "FileTitle");
                serializer.text(FileTitle);
                serializer.endTag("", "FileTitle");
                serializer.startTag("", "FileName");
                serializer.text(FileName);
                serializer.endTag("", "FileName");
                serializer.startTag("", "ImageData");
                serializer.text(ImageData);
                serializer.endTag("", "ImageData");
                serializer.endTag("", "GeneralScanDoc");
                serializer.endTag("", "DocumentElement");
                // endDocument flushes the serializer's pending output into writer, which has to
                // happen before writer.toString below.
                serializer.endDocument();

                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://accounts.portal.example/GeneralDocsService.asmx?op=SaveGeneralScanDoc", Constant.ConnectTimeout);
                androidHttpTransport.debug = true;
                // The finished XML is passed into the envelope as one string argument.
                SoapSerializationEnvelope mEnvelope = SOAPRequest.getInstance().buildSaveGeneralScanDoc(UserName, Password, writer.toString());
                androidHttpTransport.call(SOAPActions.SaveGeneralScanDoc, mEnvelope);
                Log.i("System out", "SaveGeneralScanDoc :" + androidHttpTransport.responseDump);
                // ClassCastException is caught too, for a response that is not a primitive;
                // soapPrimitive then stays null.
                soapPrimitive = (SoapPrimitive) mEnvelope.getResponse();
            } catch (IOException | XmlPullParserException | ClassCastException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
