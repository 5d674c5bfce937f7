/*
 * Checks whether the Play Store page for the running app lists a different version, and offers to
 * open that page. UpdateChecker starts VersionChecker. Its doInBackground fetches the whole page
 * through GetResponse, and its onPostExecute, on the UI thread, shows the open() dialog when the
 * page lacks the installed versionName. At that point it casts the context to Activity, so callers
 * should pass an Activity. getMarketVersionFast is a separate static path that extracts a version
 * string from the page itself.
 */
package com.allanor.patientlib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.allanor.patientlib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class MarketVersionChecker {
    public void UpdateChecker(Context context){
        // The store page is fetched in the background; VersionChecker compares it on the UI thread.
        VersionChecker versionChecker = new VersionChecker(context);
        versionChecker.execute();
    }

    /**
     * The dialog has only a positive button and cannot be dismissed by touching outside it.
     * Pressing yes tries the market: scheme first and falls back to the web URL when no app
     * handles it.
     */
    public void open(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name) + "");
        builder.setMessage(context.getString(R.string.Newversionavailableonplaystore) + "");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackageName = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context. startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * This is an inner, non-static class, so each instance holds the enclosing
     * MarketVersionChecker whose open() it calls.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {
        String storePage;
        Context context;
        CustomProgressBar mProgressDialog;
        public  VersionChecker(Context mcontext)
        {
            this.context=mcontext;
            mProgressDialog=new CustomProgressBar(context,"");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String storePage) {
            super.onPostExecute(storePage);
            try {
                // The check is a plain substring search. With versionName 1.2, for example, the
                // dialog is skipped whenever 1.2 appears anywhere in the page text.
                String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // An empty page is a fetch that failed, which tells nothing of a new version.
                if (!storePage.isEmpty() && !storePage.contains(currentVersion) && !((Activity) context).isFinishing()) {
                    open(context);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            storePage = GetResponse(context.getPackageName());

            Log.i("System out","sdsdd :"+storePage);
            return storePage;
        }
    }

    /**
     * Returns null when the connection cannot be opened or any exception occurs. Otherwise it
     * returns the trimmed text after the first softwareVersion"> marker, or null if the marker or
     * a following < is missing.
     */
    public static String getMarketVersionFast(String packageName) {
        String version = null;
        String storePage = "";
        HttpURLConnection con = null;
        try {
            URL url = new URL("https://play.google.com/store/apps/details?id=" + URLEncoder.encode(packageName, "UTF-8") + "&hl=en");
            con = (HttpURLConnection) url.openConnection();
            if (con == null) {
                return null;
            }
            con.setConnectTimeout(5000);
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestMethod("GET");

            Log.i("System out","dsdsdsde :"+url.toString());
            Log.i("System out","dsdsdsde :"+con.getResponseCode());
            // A response other than 200 leaves storePage empty, which then yields null below.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        storePage += line;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        Log.i("System out","dsdsdsde :"+storePage);
        // look for the text after softwareVersion, up to the next tag, which is the version
        String findTag1 = "softwareVersion\">";
        int pos = storePage.indexOf(findTag1);
        if (pos != -1) {
            pos += findTag1.length();
            // Only the next 100 characters are searched for the closing <, clamped to the end of
            // the page. For example, a marker at index 50 gives pos 67 (the marker is 17
            // characters), so the window runs from 67 to 167.
            String substr = storePage.substring(pos, Math.min(pos + 100, storePage.length()));
            if (substr.indexOf("<") != -1) {
                version = substr.substring(0, substr.indexOf("<")).trim();
            }
        }
        return version;
    }


    /**
     * Reads the whole store page for packageName into one string. Both the connect and each read
     * may wait up to ConnectTimeout. An IOException, including one thrown by getInputStream for an
     * HTTP error status, leaves the empty string as the result.
     */
    public static String GetResponse(String packageName){
        String response="";
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL("https://play.google.com/store/apps/details?id=" +packageName+ "&hl=en").openConnection();
            urlConnection.setConnectTimeout(Constant.ConnectTimeout);
            urlConnection.setReadTimeout(Constant.ConnectTimeout);
            InputStream stream= urlConnection.getInputStream();
            StringWriter writer = new StringWriter();
            // Closing the scanner closes the stream.
            try (Scanner scanner = new Scanner(stream)) {
                // \\A matches only at the start of the input, so the single token next() returns
                // is the whole stream.
                response = scanner.useDelimiter("\\A").next();
            }
            Log.w("GOOGLE", response);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }


}
