/*
 * Lets a signed-in patient edit demographic details and a profile picture, then sends both to SOAP
 * services. onCreate fills the form from Intent extras, shows the cached picture or fetches it
 * with GetPatPhotoImage, asks for the camera permission and, when online, starts
 * getExtraDetailforDemography, whose reply fills the lists behind the ethnicity, language, race
 * and physician pickers. Tapping a picker opens a dialog whose rows come from the shared Status
 * list, and the chosen row's text is written back into that field; the date field uses
 * SelectDateFragment, which reports back through selectDate. Save asks for confirmation, then
 * UpdateProfile turns the current field text into XML and setDemographyInfo posts it. A picture
 * taken or picked arrives in onActivityResult and is uploaded separately by SetPatPhotoImage when
 * the update button is tapped.
 */
package com.allanor.patientlib.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.DialogAdapter;
import com.allanor.patientlib.adapter.PhysicianDialogAdapter;
import com.allanor.patientlib.fragment.SelectDateFragment;
import com.allanor.patientlib.interfacecommunicator.TodayDateInterface;
import com.allanor.patientlib.model.AppointmentType;
import com.allanor.patientlib.model.Ethnicity;
import com.allanor.patientlib.model.Office;
import com.allanor.patientlib.model.PLanguage;
import com.allanor.patientlib.model.Physician;
import com.allanor.patientlib.model.Race;
import com.allanor.patientlib.model.Status;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.DateFormate;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Serves as the click listener for the picker fields and the two picture buttons registered in
 * onCreate, and as the TodayDateInterface target that receives the date chosen in
 * SelectDateFragment.
 */
public class ProfileEditActivity extends AppCompatActivity implements View.OnClickListener, TodayDateInterface {
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera capture
     * (2).
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int CAMERA_REQUEST = 2;
    public CircleImageView img_UserPic;
    /**
     * Free-text fields; UpdateProfile reads their current text, so whatever the user typed is what
     * gets sent.
     */
    public EditText mFirstName, mLastName, mMiddlename, mPhoneHome, mPhoneWork, mStreet, mCity, mZip;
    /**
     * Picker fields are TextViews filled by dialogs or the date picker; mChooseImage and mUpdate
     * act as buttons.
     */
    public TextView mDOB, mSex, mMariticalStatus, mCountry, mState, mEthinicity, mLanguage, mPhysician, mRace, mChooseImage, mUpdate;
    /**
     * Profile values received as Intent extras in onCreate; they only seed the views, and later
     * edits are read back from the views, never from these strings.
     */
    public String Fname, MName, Lname, Dob, Street, City, Zip, PhoneH, PhoneW, Race, Ethnicity, MaritalStatus, Sex, Country, State, phyname;
    /**
     * Picture from the camera or gallery; null until onActivityResult sets it, and the update
     * button uploads nothing while it is null.
     */
    public Bitmap SelectedImages;
    /**
     * Rows for whichever list dialog opens next; each dialog opener clears and refills this one
     * list before handing it to OpenListDialog.
     */
    ArrayList<Status> Status;
    /**
     * Last row tapped in the shared dialog. It starts as the field's own text each time a dialog
     * opens, so pressing OK without tapping a row keeps the field as it was.
     */
    String SelectedItem = "";
    /**
     * Pick lists filled by getExtraDetailforDemography.onPostExecute; they start empty and are
     * only appended to, and onClick opens the matching dialog only once a list holds at least one
     * entry.
     */
    ArrayList<Ethnicity> ethnicities = new ArrayList<>();
    ArrayList<PLanguage> pLanguages = new ArrayList<>();
    ArrayList<Race> races = new ArrayList<>();
    ArrayList<Physician> physicianArrayList = new ArrayList<>();
    /**
     * Appointment types and offices are parsed from the same reply as the other lists.
     */
    ArrayList<AppointmentType> appointmentTypes = new ArrayList<>();
    ArrayList<Office> offices = new ArrayList<>();
    private Toolbar mToolbar;
    /**
     * Today's year, day and 1-based month, refreshed each time openDatePicker runs.
     */
    private int mYear, mDate, mMonth;
    private SelectDateFragment mDateFragment;
    /**
     * Request code shared by the first permission request and the repeat request from the
     * rationale dialog, so both results reach the same case in onRequestPermissionsResult.
     */
    private static final int ALL_PERMISSIONS_RESULT = 107;
    /**
     * Permissions from the list below that were not granted when onCreate ran;
     * onRequestPermissionsResult rechecks exactly these.
     */
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    /** The pick lists' load started in onCreate; its progress dialog is closed with the screen. */
    private getExtraDetailforDemography listsTask;
    String mValue;
    /**
     * Inline spinner over the picture; visible from onCreate until the cached file is shown or
     * GetPatPhotoImage finishes.
     */
    public ProgressBar mProgress_User;
    /**
     * Name and ID of the last physician tapped in OpenPhysicianDialog; they persist across
     * openings of that dialog, and only the ID goes into the saved XML as PhyID.
     */
    String PhysicianName = "";
    String PhysicianID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit);
        // With portrait_only set, the screen is held upright, so turning the device does not
        // recreate it.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);

        TextView mTitle = mToolbar.findViewById(R.id.txt_title);
        mTitle.setText(getApplicationContext().getString(R.string.editprofile) + "");

        // The back arrow calls finish(), which is overridden below to also open ProfileActivity.
        ImageView img_back = mToolbar.findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The toolbar's textView4 is relabeled as Save; it opens the confirmation dialog, whose
        // button runs UpdateProfile, rather than saving at once.
        TextView save = mToolbar.findViewById(R.id.textView4);
        save.setText(getApplicationContext().getString(R.string.save) + "");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenConformationDialog();
            }
        });
        // Created before any click can reach onClick, which clears and refills it.
        Status = new ArrayList<>();

        img_UserPic = findViewById(R.id.img_UserPic);
        mFirstName = findViewById(R.id.mFirstName);
        mLastName = findViewById(R.id.mLastName);
        mMiddlename = findViewById(R.id.mMiddlename);
        mPhoneHome = findViewById(R.id.mPhoneHome);
        mPhoneWork = findViewById(R.id.mPhoneWork);
        mStreet = findViewById(R.id.mStreet);
        mCity = findViewById(R.id.mCity);
        mZip = findViewById(R.id.mZip);
        mDOB = findViewById(R.id.mDOB);
        mSex = findViewById(R.id.mSex);
        mMariticalStatus = findViewById(R.id.mMariticalStatus);
        mCountry = findViewById(R.id.mCountry);
        mState = findViewById(R.id.mState);
        mEthinicity = findViewById(R.id.mEthinicity);
        mLanguage = findViewById(R.id.mLanguage);
        mPhysician = findViewById(R.id.mPhysician);
        mRace = findViewById(R.id.mRace);
        mChooseImage = findViewById(R.id.mChooseImage);
        mUpdate = findViewById(R.id.mUpdate);

        // Each of these routes to onClick below, which branches on the view id; mCountry has no
        // listener, so it only shows the value passed in.
        mDOB.setOnClickListener(this);
        mSex.setOnClickListener(this);
        mMariticalStatus.setOnClickListener(this);
        mState.setOnClickListener(this);
        mEthinicity.setOnClickListener(this);
        mLanguage.setOnClickListener(this);
        mPhysician.setOnClickListener(this);
        mRace.setOnClickListener(this);
        mChooseImage.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        mProgress_User = findViewById(R.id.mProgress_User);
        // Raised above the picture and shown at once; the cache branch below or GetPatPhotoImage
        // hides it again.
        mProgress_User.bringToFront();
        mProgress_User.setVisibility(View.VISIBLE);
        Bundle extras = getIntent().getExtras();
        // An absent extra leaves its field null, and the matching view below then shows no text.
        if (extras != null) {
            Lname = extras.getString("Lname");
            Fname = extras.getString("Fname");
            MName = extras.getString("MName");
            Dob = extras.getString("Dob");
            Street = extras.getString("Street");
            City = extras.getString("City");
            Zip = extras.getString("Zip");
            PhoneH = extras.getString("PhoneH");
            PhoneW = extras.getString("PhoneW");
            phyname = extras.getString("phyname");
            Race = extras.getString("Race");
            Ethnicity = extras.getString("Ethnicity");
            MaritalStatus = extras.getString("MaritalStatus");
            Sex = extras.getString("Sex");
            Country = extras.getString("Country");
            State = extras.getString("State");
        }
        // mLanguage is not set from any extra, so it starts with whatever text the layout gives
        // it.
        mFirstName.setText(Fname);
        mLastName.setText(Lname);
        mMiddlename.setText(MName);
        mDOB.setText(Dob);
        mStreet.setText(Street);
        mCity.setText(City);
        mZip.setText(Zip);
        mPhoneHome.setText(PhoneH);
        mPhoneWork.setText(PhoneW);
        mPhysician.setText(phyname);
        mRace.setText(Race);
        mEthinicity.setText(Ethnicity);
        mMariticalStatus.setText(MaritalStatus);
        mSex.setText(Sex);
        mCountry.setText(Country);
        mState.setText(State);
        // Only IOException is caught here, so a cache file that cannot be opened or read just
        // leaves the spinner showing.
        try {
            // Use the cached profile picture if present, otherwise fetch it from the server
            String s = new File(getExternalCacheDir().getAbsolutePath() + File.separator + getApplicationContext().getString(R.string.app_name) + File.separator + "Download").getAbsolutePath() + File.separator;
            // SetPatPhotoImage builds this same path to delete the file, so both must change
            // together.
            File file = new File(s + "UserPic");
            if (file.exists()) {
                InputStream mInputstream = new FileInputStream(file);
                // decodeStream returns null for a file it cannot decode, which leaves the picture
                // empty but still hides the spinner.
                Bitmap mImages = BitmapFactory.decodeStream(mInputstream);
                mInputstream.close();
                img_UserPic.setImageBitmap(mImages);
                mProgress_User.setVisibility(View.GONE);
            } else {
                // false: no blocking dialog; only the inline mProgress_User spinner
                // shows, and onPostExecute hides it.
                new GetPatPhotoImage(false).execute();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // CAMERA is the only permission listed.
        permissions.add(Manifest.permission.CAMERA);
        // Below API 23 hasPermission reports everything as granted, so this list is empty and no
        // request is made.
        permissionsToRequest = findUnAskedPermissions(permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
            }
        // A status of -1 is treated as offline: the pick lists are not loaded, listsTask stays
        // null, and the ethnicity, language, physician and race fields then ignore taps because
        // their lists are empty.
        if (NetworkUtils.getConnectivityStatus(ProfileEditActivity.this) == -1) {
            Toast.makeText(ProfileEditActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            // Kept in a field so onDestroy can reach its progress dialog.
            listsTask = new getExtraDetailforDemography();
            listsTask.execute();
        }
    }

    /**
     * A screen destroyed while its pick lists load (e.g. rotated where portrait is not forced) must
     * not leave the dialog on its window; the load's own dismiss later does nothing.
     */
    @Override
    protected void onDestroy() {
        // listsTask is null when onCreate found no connection, since no load was started then.
        if (listsTask != null) {
            listsTask.mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Returns the entries of wanted that are not yet granted, in their original order; an empty
     * input gives an empty list.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();
        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    /**
     * True below API 23, where permissions are granted at install time; from API 23 on,
     * checkSelfPermission decides.
     */
    private boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED));
        }
        return true;
    }

    // Runtime permissions exist only above API 22
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read; the state is rechecked through hasPermission instead.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Only ALL_PERMISSIONS_RESULT is handled; other request codes fall through and do nothing.
        switch (requestCode) {

            case ALL_PERMISSIONS_RESULT:
                // Every permission that is still not granted is added to permissionsRejected.
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                if (permissionsRejected.size() > 0) {


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // shouldShowRequestPermissionRationale is true after a plain denial and
                        // false once the user chose not to be asked again; only the first rejected
                        // entry is checked.
                        if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                            showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                // Asks again with the same request code, which
                                                // brings the result back into this method.
                                                requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
                                            }
                                        }
                                    });
                            return;
                        } else {
                            // With no rationale to show, no further request is made; the denial
                            // stands.
                            Log.i("System out", "Access all permission");


                        }
                    }

                }

                break;
        }

    }

    /**
     * Cancel has no listener, so it only closes the dialog and the permission stays rejected.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ProfileEditActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one clickable view; an id not listed here does nothing.
        if (v.getId() == R.id.mDOB) {
            openDatePicker();
        } else if (v.getId() == R.id.mSex) {
            // The shared list is cleared first; without that, rows from the previously opened
            // dialog would stay above the new ones.
            Status.clear();
            Status.add(new Status("Male"));
            Status.add(new Status("Female"));
            Status.add(new Status("Undifferentiated"));
            // The chosen text is written into mSex as is, so UpdateProfile sends one of these
            // three words.
            OpenListDialog(mSex, Status);
        } else if (v.getId() == R.id.mMariticalStatus) {
            Status.clear();
            Status.add(new Status("Single"));
            Status.add(new Status("Married"));
            Status.add(new Status("Divorced"));
            Status.add(new Status("Separated"));
            Status.add(new Status("Annulled"));
            Status.add(new Status("Domestic Partner"));
            Status.add(new Status("Interlocutory"));
            Status.add(new Status("Never Married"));
            Status.add(new Status("Polygamous"));
            Status.add(new Status("Widowed"));
            OpenListDialog(mMariticalStatus, Status);
        } else if (v.getId() == R.id.mState) {
            // States use a fixed list, so this dialog works even when the pick lists never loaded.
            OpenStateDialog();
        } else if (v.getId() == R.id.mEthinicity) {
            // Opens only after the list has loaded; until then, or when offline, a tap does
            // nothing.
            if (ethnicities.size() != 0) {
                OpenEthinicityDialog();
            }
        } else if (v.getId() == R.id.mLanguage) {
            if (pLanguages.size() != 0) {
                OpenLanguageDialog();
            }
        } else if (v.getId() == R.id.mPhysician) {
            if (physicianArrayList.size() != 0) {
                OpenPhysicianDialog(mPhysician);
            }
        } else if (v.getId() == R.id.mRace) {
            if (races.size() != 0) {
                OpenRaceDialog();
            }
        } else if (v.getId() == R.id.mChooseImage) {
            // Only picks the picture; uploading waits for the update button.
            OpenDialogforMore();
        } else if (v.getId() == R.id.mUpdate) {
            // Uploads the picture already shown, which only onActivityResult sets; when nothing
            // was picked yet, only the toast appears.
            if (SelectedImages != null) {

                // The connection is checked again here, since it may have changed since onCreate.
                if (NetworkUtils.getConnectivityStatus(ProfileEditActivity.this) == -1) {
                    Toast.makeText(ProfileEditActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
                } else {
                    new SetPatPhotoImage().execute();
                }
            } else {
                Toast.makeText(this, "Please select Picture", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openDatePicker() {
        // The picker always starts on today's date, not on the date in mDOB. mMonth is 1-based
        // while the fragment gets Calendar's 0-based month: in March Calendar.MONTH is 2, mMonth
        // becomes 3 and "month" is passed as 2.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mDate = c.get(Calendar.DATE);
        mMonth = c.get(Calendar.MONTH) + 1;
        mDateFragment = new SelectDateFragment();
        Bundle args = new Bundle();
        args.putInt("month", mMonth - 1);
        args.putInt("year", mYear);
        args.putInt("day", mDate);
        mDateFragment.setArguments(args);
        // The fragment reports the chosen date through selectDate, which this activity implements.
        mDateFragment.show(getFragmentManager(), "Date picker");
    }

    @Override
    public void selectDate(int month, int day, int year) {
        // Arguments arrive as month, day, year and are reordered for setDOB.
        setDOB(year, month, day);
    }

    /**
     * The month goes straight into Calendar.MONTH, so it must be 0-based: month 2, day 15, year
     * 1990 gives 15 March 1990. The time fields keep the current clock time, which only the
     * formatted text below could show.
     */
    private void setDOB(int year, int monthOfYear, int dayOfMonth) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DATE, dayOfMonth);
            Date mDate = cal.getTime();
            // Date.toString gives text such as "Thu Mar 15 10:20:30 GMT 1990", which
            // DateFormate.ParseDate_MM turns into the shown text; a ParseException leaves mDOB
            // unchanged.
            mDOB.setText(DateFormate.ParseDate_MM(mDate.toString()) + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the given rows with checkboxes in a plain Dialog and writes the chosen text into
     * mtView when OK is pressed; Cancel leaves mtView untouched. The title is always the
     * edit-profile string, whatever the list holds.
     */
    public void OpenListDialog(final TextView mtView, final ArrayList<Status> Status) {
        SelectedItem = mtView.getText().toString();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_listview);
        Resources res = getResources();
        TextView mTitle = dialog.findViewById(R.id.textView5);
        mTitle.setText(getApplicationContext().getString(R.string.editprofile) + "");
        final ListView listView = dialog.findViewById(R.id.list);
        // The adapter gets the shared list itself, so the rows are those present when this dialog
        // opens.
        DialogAdapter adapter = new DialogAdapter(this, Status, res);
        listView.setAdapter(adapter);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        Button ok = dialog.findViewById(R.id.btn_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View v = listView.getAdapter().getView(position, null, null);
                CheckBox mbox = v.findViewById(R.id.checkBox);
                if (mbox.isChecked()) {
                    mbox.setChecked(false);
                } else {
                    mbox.setChecked(true);
                }
                // Only the last tap counts: tapping two rows in turn keeps the second row's text.
                SelectedItem = Status.get(position).getStatus().toString();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the pending text even when no row was tapped, which then is the field's
                // own text.
                mtView.setText(SelectedItem + "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void OpenDialogforMore() {
        // Offers gallery or camera as the picture source; each choice closes this dialog before
        // opening the chosen app.
        final AlertDialog dialog = new AlertDialog.Builder(ProfileEditActivity.this).setView(R.layout.dialogformore).create();
        // The lookups below run after show() because AlertDialog inflates the view given to
        // setView only when first shown; before that they would return null.
        dialog.show();
        Button cancel = dialog.findViewById(R.id.cancel);

        TextView mGallery = dialog.findViewById(R.id.mEdit);
        TextView mCamera = dialog.findViewById(R.id.mRecord);
        // The layout's two rows are relabeled here: mEdit becomes Gallery and mRecord becomes
        // Camera.
        mGallery.setText("Gallery");
        mCamera.setText("Camera");
        mGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OpenGallery();
            }
        });
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OpenCamera();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void OpenCamera() {
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap in the
        // result's "data" extra, which onActivityResult reads.
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    public void OpenGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picture is shown at once but sent only when the update button is tapped. A canceled
        // capture or pick matches neither branch and keeps the previous picture.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // Unlike the gallery branch, this one does not check data for null before reading the
            // thumbnail.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            SelectedImages = photo;
            img_UserPic.setImageBitmap(photo);
        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri filePath = data.getData();
                // getBitmap decodes the full-size image, unlike the camera thumbnail; an
                // unreadable Uri raises IOException, which leaves SelectedImages as it was.
                Bitmap mImages = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                SelectedImages = mImages;
                img_UserPic.setImageBitmap(mImages);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each PLanguage's getPLanguage() value becomes one row.
     */
    public void OpenLanguageDialog() {
        Status.clear();
        for (int i = 0; i < pLanguages.size(); i++) {
            // Rows keep the order the server sent, and duplicates in the reply show up as
            // duplicate rows.
            Status.add(new Status(pLanguages.get(i).getPLanguage().toString()));
        }
        OpenListDialog(mLanguage, Status);
    }

    /**
     * Unlike OpenListDialog, the previous pick is not reset here. Pressing OK without
     * tapping writes the last chosen name, or keeps the field if none was chosen yet.
     */
    public void OpenPhysicianDialog(final TextView mtView) {
        // A new Dialog and adapter are built on each opening, both reading physicianArrayList
        // directly instead of the shared Status list.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_listview);
        Resources res = getResources();
        final ListView listView = dialog.findViewById(R.id.list);
        PhysicianDialogAdapter adapter = new PhysicianDialogAdapter(this, physicianArrayList, res);
        listView.setAdapter(adapter);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        Button ok = dialog.findViewById(R.id.btn_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View v = listView.getAdapter().getView(position, null, null);
                CheckBox mbox = v.findViewById(R.id.checkBox);
                if (mbox.isChecked()) {
                    mbox.setChecked(false);
                } else {
                    mbox.setChecked(true);
                }
                // Name and ID are taken from the same entry, so the ID sent by UpdateProfile
                // always matches the name last tapped.
                PhysicianName = physicianArrayList.get(position).getUserName().toString();
                PhysicianID = physicianArrayList.get(position).getUserID().toString();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhysicianName.length() != 0) {
                    mtView.setText(PhysicianName + "");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void OpenRaceDialog() {
        Status.clear();
        // Each Race's getRace() value becomes one row, in the order the server sent them.
        for (int i = 0; i < races.size(); i++) {
            Status.add(new Status(races.get(i).getRace().toString()));
        }
        OpenListDialog(mRace, Status);
    }

    public void OpenStateDialog() {
        Status.clear();
        // Fixed alphabetical list of two-letter US postal codes for states, DC and territories;
        // the chosen code goes into mState.
        Status.add(new Status("AK"));
        Status.add(new Status("AL"));
        Status.add(new Status("AR"));
        Status.add(new Status("AS"));
        Status.add(new Status("AZ"));
        Status.add(new Status("CA"));
        Status.add(new Status("CO"));
        Status.add(new Status("CT"));
        Status.add(new Status("DC"));
        Status.add(new Status("DE"));
        Status.add(new Status("FL"));
        Status.add(new Status("FM"));
        Status.add(new Status("GA"));
        Status.add(new Status("GU"));
        Status.add(new Status("HI"));
        Status.add(new Status("IA"));
        Status.add(new Status("ID"));
        Status.add(new Status("IL"));
        Status.add(new Status("IN"));
        Status.add(new Status("KS"));
        Status.add(new Status("KY"));
        Status.add(new Status("LA"));
        Status.add(new Status("MA"));
        Status.add(new Status("MD"));
        Status.add(new Status("ME"));
        Status.add(new Status("MH"));
        Status.add(new Status("MI"));
        Status.add(new Status("MN"));
        Status.add(new Status("MO"));
        Status.add(new Status("MS"));
        Status.add(new Status("MT"));
        Status.add(new Status("NC"));
        Status.add(new Status("ND"));
        Status.add(new Status("NE"));
        Status.add(new Status("NH"));
        Status.add(new Status("NJ"));
        Status.add(new Status("NM"));
        Status.add(new Status("NV"));
        Status.add(new Status("NY"));
        Status.add(new Status("OH"));
        Status.add(new Status("OK"));
        Status.add(new Status("OR"));
        Status.add(new Status("PA"));
        Status.add(new Status("PR"));
        Status.add(new Status("PW"));
        Status.add(new Status("RI"));
        Status.add(new Status("SC"));
        Status.add(new Status("TN"));
        Status.add(new Status("TX"));
        Status.add(new Status("UT"));
        Status.add(new Status("VA"));
        Status.add(new Status("VT"));
        Status.add(new Status("WA"));
        Status.add(new Status("WI"));
        Status.add(new Status("WV"));
        Status.add(new Status("WY"));
        OpenListDialog(mState, Status);
    }

    public void OpenEthinicityDialog() {
        Status.clear();
        for (int i = 0; i < ethnicities.size(); i++) {
            // Each Ethnicity's getEthnicity() value becomes one row, in the order the server sent
            // them.
            Status.add(new Status(ethnicities.get(i).getEthnicity().toString()));
        }
        OpenListDialog(mEthinicity, Status);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the toolbar back arrow, also starts ProfileActivity, so leaving
        // this screen always opens a new profile screen.
        Intent mIntent = new Intent(this, ProfileActivity.class);
        startActivity(mIntent);
    }

    public String CreateWebServicesDate() {
        String bodyTemplate = "" +
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "  <soap:Body>\n" +
                "    <getExtraDetailforDemography xmlns=\"http://www.portal.example/\">\n" +
                "      <Username>%s</Username>\n" +
                "      <Mypass>%s</Mypass>\n" +
                "    </getExtraDetailforDemography>\n" +
                "  </soap:Body>\n" +
                "</soap:Envelope>";
        bodyTemplate = String.format(
                bodyTemplate, escapeXml(SharedPreferenceUtils.getInstance().getLoginUser(this)), escapeXml(SharedPreferenceUtils.getInstance().getPassword(this)));
        return CallWebService("https://api.portal.example/PCPortal.asmx?op=getExtraDetailforDemography", SOAPActions.getExtraDetailforDemography, bodyTemplate);
    }

    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    String CallWebService(String URL, String soapAction, String envelope) {
        String responseString = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);
        HttpPost httpPost = new HttpPost(URL);
        httpPost.setHeader("soapaction", soapAction);
        httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
        try {
            HttpEntity entity = new StringEntity(envelope);
            httpPost.setEntity(entity);
            ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    HttpEntity entity = response.getEntity();
                    StringBuffer out = new StringBuffer();
                    byte[] b = EntityUtils.toByteArray(entity);
                    out.append(new String(b, 0, b.length));
                    return out.toString();
                }
            };
            responseString = httpClient.execute(httpPost, responseHandler);
        } catch (Exception e) {
            Log.v("exception", e.toString());
        }
        httpClient.getConnectionManager().shutdown();
        return responseString;
    }

    public void ParseXml(InputStream in) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(in, null);
            int eventType = xpp.getEventType();
            Physician physician = null;
            AppointmentType appointmentType = null;
            Office office = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("UserID")) {
                            physician = new Physician();
                        }
                        if (name.equalsIgnoreCase("AppTypeID")) {
                            appointmentType = new AppointmentType();
                        }
                        if (name.equalsIgnoreCase("OffID")) {
                            office = new Office();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        mValue = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("Ethnicity"))
                            ethnicities.add(new Ethnicity(mValue));
                        if (name.equalsIgnoreCase("PLanguage"))
                            pLanguages.add(new PLanguage(mValue));
                        if (name.equalsIgnoreCase("Race"))
                            races.add(new Race(mValue));
                        if (physician != null) {
                            if (name.equalsIgnoreCase("UserID")) {
                                physician.setUserID(mValue);
                            } else if (name.equalsIgnoreCase("UserName")) {
                                physician.setUserName(mValue);
                                physicianArrayList.add(physician);
                                physician = null;
                            }

                        }
                        if (appointmentType != null) {
                            if (name.equalsIgnoreCase("AppTypeID")) {
                                appointmentType.setAppTypeID(mValue);
                            } else if (name.equalsIgnoreCase("AppName")) {
                                appointmentType.setAppName(mValue);
                                appointmentTypes.add(appointmentType);
                                appointmentType = null;
                            }

                        }
                        if (office != null) {
                            if (name.equalsIgnoreCase("OffID")) {
                                office.setOffID(mValue);
                            } else if (name.equalsIgnoreCase("OffName")) {
                                office.setOffName(mValue);
                                offices.add(office);
                                office = null;
                            }

                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
            Log.i("System out", "rewe :" + ethnicities.size());
            Log.i("System out", "rewe :" + pLanguages.size());
            Log.i("System out", "rewe :" + races.size());
            Log.i("System out", "rewe :" + physicianArrayList.size());
            Log.i("System out", "rewe :" + appointmentTypes.size());
            Log.i("System out", "rewe :" + offices.size());


        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void OpenConformationDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(ProfileEditActivity.this).setView(R.layout.success_dialog).create();
        // Not cancelable, so back or a tap outside cannot close it; only its stay button does.
        dialog.setCancelable(false);
        // The transparent window background lets the layout draw its own shape without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        Button stay = dialog.findViewById(R.id.stay);
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before UpdateProfile starts the upload, whose own progress
                // dialog then takes over.
                UpdateProfile();
            }
        });
    }

    public void UpdateProfile() {
        try {
            // Builds the XML from the current view text, not from the extras, and hands it to
            // setDemographyInfo. Most values are trimmed; Preferred_Lang and Ethnicity are sent as
            // shown. XmlSerializer escapes characters such as & and < inside text.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // No startDocument call, so the string begins with <DocumentElement> and carries no
            // XML declaration; an empty field still produces its tag, with no text.
            serializer.startTag("", "DocumentElement");
            serializer.startTag("", "Fname");
            serializer.text(mFirstName.getText().toString().trim());
            serializer.endTag("", "Fname");

            serializer.startTag("", "Lname");
            serializer.text(mLastName.getText().toString().trim());
            serializer.endTag("", "Lname");


            serializer.startTag("", "Mname");
            serializer.text(mMiddlename.getText().toString().trim());
            serializer.endTag("", "Mname");


            serializer.startTag("", "Sex");
            serializer.text(mSex.getText().toString().trim());
            serializer.endTag("", "Sex");

            serializer.startTag("", "Dob");
            // Dob and DOBTime carry the same value: the text shown in mDOB followed by a midnight
            // time, so a field showing D yields "D 00:00:00".
            serializer.text(mDOB.getText().toString().trim() + " 00:00:00");
            serializer.endTag("", "Dob");

            serializer.startTag("", "DOBTime");
            serializer.text(mDOB.getText().toString().trim() + " 00:00:00");
            serializer.endTag("", "DOBTime");

            serializer.startTag("", "Street");
            serializer.text(mStreet.getText().toString().trim());
            serializer.endTag("", "Street");

            serializer.startTag("", "City");
            serializer.text(mCity.getText().toString().trim());
            serializer.endTag("", "City");

            serializer.startTag("", "State");
            serializer.text(mState.getText().toString().trim());
            serializer.endTag("", "State");

            serializer.startTag("", "Zip");
            serializer.text(mZip.getText().toString().trim());
            serializer.endTag("", "Zip");

            serializer.startTag("", "PhoneH");
            serializer.text(mPhoneHome.getText().toString().trim());
            serializer.endTag("", "PhoneH");

            serializer.startTag("", "PhoneW");
            serializer.text(mPhoneWork.getText().toString().trim());
            serializer.endTag("", "PhoneW");

            serializer.startTag("", "Country");
            serializer.text(mCountry.getText().toString().trim());
            serializer.endTag("", "Country");

            serializer.startTag("", "MaritalStatus");
            serializer.text(mMariticalStatus.getText().toString().trim());
            serializer.endTag("", "MaritalStatus");

            serializer.startTag("", "Race");
            serializer.text(mRace.getText().toString().trim());
            serializer.endTag("", "Race");


            // Preferred_Lang is whatever mLanguage shows, either the layout's text or a row from
            // the language dialog.
            serializer.startTag("", "Preferred_Lang");
            serializer.text(mLanguage.getText().toString());
            serializer.endTag("", "Preferred_Lang");

            // PhysicianID stays empty until a physician is picked on this screen, even while
            // mPhysician shows the name passed in the extras, so PhyID is then sent empty.
            serializer.startTag("", "PhyID");
            serializer.text(PhysicianID + "");
            serializer.endTag("", "PhyID");

            serializer.startTag("", "Ethnicity");
            serializer.text(mEthinicity.getText().toString());
            serializer.endTag("", "Ethnicity");

            serializer.endTag("", "DocumentElement");

            // endDocument flushes the serializer into the writer, so writer.toString() below holds
            // the whole document.
            serializer.endDocument();
            String mXml = writer.toString();
            Log.i("Systen out", "sdsds :" + mXml);
            // The XML string is the only input the task needs; credentials are read when it is
            // created.
            new setDemographyInfo(mXml).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches every pick list in one SOAP call and parses the reply on the UI thread in
     * onPostExecute, so the lists are filled only on that thread, where onClick also reads them.
     */
    public class getExtraDetailforDemography extends AsyncTask<Void, Void, Void> {
        SoapObject soapObject;
        /**
         * Field initializers run when the task is created, on the UI thread, so the stored login
         * and password are read once, before doInBackground starts.
         */
        String mUserName = SharedPreferenceUtils.getInstance().getLoginUser(ProfileEditActivity.this);
        String mPassword = SharedPreferenceUtils.getInstance().getPassword(ProfileEditActivity.this);
        String response;
        /**
         * Shown in onPreExecute and dismissed at the end of onPostExecute, also when parsing
         * failed; onDestroy dismisses it too.
         */
        CustomProgressBar mProgressDialog = new CustomProgressBar(ProfileEditActivity.this, "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Expected reply: a diffgram holding NewDataSet, whose children are rows named by
                // table. A failed call leaves soapObject null, this lookup throws, the catch below
                // absorbs it, and the lists stay empty.
                SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");

                // An empty diffgram means no tables at all, so every list stays empty.
                if (diffgram.getPropertyCount() > 0) {
                    SoapObject mNewDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                    // Each child is one row, and its element name picks the list: Table for
                    // ethnicities, Table1 for languages, Table2 for races, Table3 for physicians,
                    // Table4 for appointment types, Table5 for offices. Rows with any other name
                    // are skipped.
                    for (int i = 0; i < mNewDataSet.getPropertyCount(); i++) {
                        PropertyInfo pi = new PropertyInfo();
                        mNewDataSet.getPropertyInfo(i, pi);
                        String mKey = pi.name;
                        SoapObject mTable = (SoapObject) mNewDataSet.getProperty(i);
                        // equalsIgnoreCase compares whole names, so "Table" here does not also
                        // match "Table1" to "Table5".
                        if (mKey.equalsIgnoreCase("Table")) {
                            String mEthinicity = "";
                            if (mTable.hasProperty("Ethnicity")) {
                                // A missing column still adds an entry, holding "", and the
                                // replace strips a literal anyType{} marker, so a value that
                                // arrives as only that marker also becomes "".
                                mEthinicity = mTable.getPropertyAsString("Ethnicity").replace("anyType{}", "");

                            }
                            ethnicities.add(new Ethnicity(mEthinicity));

                        } else if (mKey.equalsIgnoreCase("Table1")) {
                            String mLanguage = "";
                            if (mTable.hasProperty("PLanguage")) {
                                mLanguage = mTable.getPropertyAsString("PLanguage").replace("anyType{}", "");
                            }
                            pLanguages.add(new PLanguage(mLanguage));

                        } else if (mKey.equalsIgnoreCase("Table2")) {

                            String mRace = "";
                            if (mTable.hasProperty("Race")) {
                                mRace = mTable.getPropertyAsString("Race").replace("anyType{}", "");
                            }

                            races.add(new Race(mRace));

                        } else if (mKey.equalsIgnoreCase("Table3")) {
                            // These locals shadow the task's mUserName field, which only
                            // doInBackground uses.
                            String mUserId = "", mUserName = "";
                            if (mTable.hasProperty("UserID")) {
                                mUserId = mTable.getPropertyAsString("UserID").replace("anyType{}", "");
                            }
                            if (mTable.hasProperty("UserName")) {
                                mUserName = mTable.getPropertyAsString("UserName").replace("anyType{}", "");
                            }
                            // Physician rows keep ID and name together; the dialog shows the name
                            // and UpdateProfile sends the ID.
                            physicianArrayList.add(new Physician(mUserId, mUserName));
                        } else if (mKey.equalsIgnoreCase("Table4")) {
                            String  AppTypeID = "", AppName = "";
                            if (mTable.hasProperty("AppTypeID")) {
                                AppTypeID = mTable.getPropertyAsString("AppTypeID").replace("anyType{}", "");
                            }
                            if (mTable.hasProperty("AppName")) {
                                AppName = mTable.getPropertyAsString("AppName").replace("anyType{}", "");
                            }

                            appointmentTypes.add(new AppointmentType(AppTypeID, AppName));
                        } else if (mKey.equalsIgnoreCase("Table5")) {
                            String  OffID = "", OffName = "";
                            if (mTable.hasProperty("OffID")) {
                                OffID = mTable.getPropertyAsString("OffID").replace("anyType{}", "");
                            }
                            if (mTable.hasProperty("OffName")) {
                                OffName = mTable.getPropertyAsString("OffName").replace("anyType{}", "");
                            }
                            offices.add(new Office(OffID, OffName));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("System out", "rewe :" + ethnicities.size());
            Log.i("System out", "rewe :" + pLanguages.size());
            Log.i("System out", "rewe :" + races.size());
            Log.i("System out", "rewe :" + physicianArrayList.size());
            Log.i("System out", "rewe :" + appointmentTypes.size());
            Log.i("System out", "rewe :" + offices.size());
            // Dismissed last, after all lists are filled, so a picker is usable as soon as the
            // dialog disappears.
            mProgressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread; the envelope comes from SOAPRequest with the stored
            // credentials.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getExtraDetailforDemography", Constant.ConnectTimeout);
            // debug=true keeps the raw reply in responseDump, which the log line below prints.
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope mEnvelope = SOAPRequest.getInstance().buildgetExtraDetailforDemography(this.mUserName, this.mPassword);
            try {
                androidHttpTransport.call(SOAPActions.getExtraDetailforDemography, mEnvelope);
                Log.i("System out", "getExtraDetailforDemography :" + androidHttpTransport.responseDump);
                // An IOException or parse error leaves soapObject null for onPostExecute to meet.
                soapObject = (SoapObject) mEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Posts the XML built by UpdateProfile and reports the reply, a single SOAP primitive, as a
     * toast.
     */
    public class setDemographyInfo extends AsyncTask<Void, Void, Void> {
        /**
         * Read when the task is created in UpdateProfile, on the UI thread.
         */
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(ProfileEditActivity.this);
        public String Password = SharedPreferenceUtils.getInstance().getPassword(ProfileEditActivity.this);
        public String Demography;
        CustomProgressBar mProgressDialog;
        SoapPrimitive soapPrimitive;

        /**
         * The progress dialog is created here, with the activity as its context, so it belongs to
         * this screen's window.
         */
        public setDemographyInfo(String Demography) {
            this.Demography = Demography;
            mProgressDialog = new CustomProgressBar(ProfileEditActivity.this, "");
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
            // A null reply, left by a failed call, closes the dialog with no message at all.
            if (soapPrimitive != null) {
                String Mresult = soapPrimitive.toString().toLowerCase();
                // The text is lowercased first, so "Error" in any case shows the retry message;
                // any other reply is shown lowercased, so "Saved" appears as "saved".
                if (Mresult.contentEquals("error")) {
                    Toast.makeText(ProfileEditActivity.this, "Please try again later!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProfileEditActivity.this, "" + Mresult, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Posts to the setDemographyInfo operation with its own SOAP action; the reply must be
            // a SoapPrimitive for the cast below.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=setDemographyInfo", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope mEnvelope = SOAPRequest.getInstance().buildsetDemographyInfo(UserName, Password, Demography);
            try {
                androidHttpTransport.call(SOAPActions.setDemographyInfo, mEnvelope);
                Log.i("System out", "setDemographyInfo :" + androidHttpTransport.responseDump);
                // An IOException or parse error leaves soapPrimitive null, which onPostExecute
                // treats as no reply.
                soapPrimitive = (SoapPrimitive) mEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * showDialog decides whether a blocking dialog is shown. mProgress_User is hidden in onPostExecute
     * whether or not a picture arrived.
     */
    public class GetPatPhotoImage extends AsyncTask<Void, Void, Void> {
        /**
         * Credentials are read when the task is created in onCreate, not when doInBackground runs.
         */
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(ProfileEditActivity.this);
        public String Password = SharedPreferenceUtils.getInstance().getPassword(ProfileEditActivity.this);
        SoapObject soapObject;
        CustomProgressBar mProgressDialog =new CustomProgressBar(ProfileEditActivity.this,"");
        Boolean showDialog=false;
        public GetPatPhotoImage(Boolean showDialog) {
            this.showDialog=showDialog;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onCreate passes false, so only the inline spinner shows during that fetch.
            if(showDialog) {
                mProgressDialog.show();
            }
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A failed call leaves soapObject null; decoding is then skipped and only the
                // spinner is hidden.
                if (soapObject != null) {
                    SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");

                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject mDocumentElement = (SoapObject) diffgram.getProperty("DocumentElement");
                        // Only the first row of DocumentElement is read; its ImageData column
                        // holds the picture as Base64 text.
                        SoapObject row = (SoapObject) mDocumentElement.getProperty(0);
                        if (row.hasProperty("ImageData")) {
                            byte[] bytearray_image1 = Base64.decode(row.getPropertyAsString("ImageData"), Base64.DEFAULT);
                            // decodeByteArray returns null for bytes that are not an image, which
                            // clears the view. The picture is only shown; nothing here writes the
                            // UserPic cache file that onCreate looks for.
                            Bitmap bmp1 = BitmapFactory.decodeByteArray(bytearray_image1, 0, bytearray_image1.length);
                            img_UserPic.setImageBitmap(bmp1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also after a reply that could not be read, so neither outlives this request.
            mProgress_User.setVisibility(View.GONE);
            if(showDialog) {
                mProgressDialog.dismiss();
            }
        }
        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://accounts.portal.example/GeneralDocsService.asmx?op=GetPatPhotoImage", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope mEnvelope = SOAPRequest.getInstance().buildGetPatPhotoImage(UserName, Password);
            try {
                androidHttpTransport.call(SOAPActions.GetPatPhotoImage, mEnvelope);
                soapObject = (SoapObject) mEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Uploads SelectedImages as Base64 PNG text and reports the outcome; onClick starts it only
     * when a picture is set and the device is online.
     */
    public class SetPatPhotoImage extends AsyncTask<Void, Void, Void> {
        /**
         * Read when the task is created, on the UI thread.
         */
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(ProfileEditActivity.this);
        public String Password = SharedPreferenceUtils.getInstance().getPassword(ProfileEditActivity.this);
        CustomProgressBar mProgressDialog =new CustomProgressBar(ProfileEditActivity.this,"");
        SoapPrimitive soapPrimitive;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up through compression, encoding and the call, all of which run in
            // doInBackground.
            mProgressDialog.show();
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            mProgressDialog.dismiss();
            // Only a reply whose text is "true", in any case, counts as success; any other text
            // shows the failure toast, and a null reply after a failed call shows nothing.
            if (soapPrimitive != null) {
                if (soapPrimitive.toString().toLowerCase().equalsIgnoreCase("true")) {
                    Toast.makeText(ProfileEditActivity.this, "Successfully update your picture", Toast.LENGTH_SHORT).show();
                    // Drop the cached picture so the new one is fetched next time
                    String s = new File(getExternalCacheDir().getAbsolutePath() + File.separator + getApplicationContext().getString(R.string.app_name) + File.separator + "Download").getAbsolutePath() + File.separator;
                    File file =new File(s+"UserPic");
                    if(file.exists()){
                        // Only the cached file is removed; the picture on screen is already the
                        // uploaded one.
                        file.delete();
                    }
                } else {
                    Toast.makeText(ProfileEditActivity.this, "Not Successfully update\nTry Again!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Compression and encoding run on the worker thread, reading SelectedImages, which
            // onActivityResult set before the task started.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the result.
            SelectedImages.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            // Base64 grows the data by a third, and DEFAULT adds a line break every 76 characters:
            // a 30,000-byte PNG becomes 40,000 characters plus about 527 line breaks.
            String createdPhoto = Base64.encodeToString(byteArray, Base64.DEFAULT);
            // Logs the whole encoded picture, which for a full-size gallery image is a very long
            // line.
            Log.i("System out", "sdfdf :" + createdPhoto);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://accounts.portal.example//GeneralDocsService.asmx?op=SetPatPhotoImage", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope mEnvelope = SOAPRequest.getInstance().buildSetPatPhotoImage(UserName, Password, createdPhoto);
            try {
                androidHttpTransport.call(SOAPActions.SetPatPhotoImage, mEnvelope);
                // An IOException or parse error leaves soapPrimitive null, so onPostExecute shows
                // no toast.
                soapPrimitive = (SoapPrimitive) mEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
