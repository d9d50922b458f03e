/*
 * Runs the reduced settings screen, inflated from R.xml.settingsfake. Setup follows the same order
 * as the main settings screen: inflate, cache preferences and device details, then attach click
 * handlers. The handlers open the password screen, the store listing and a feedback mail that
 * names the app "Pic Lock". The Facebook preference starts FacebookLike, which shows a spinner
 * while it opens a profile page in the Facebook app or in a browser.
 */
package com.caldanor.lockerapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.caldanor.locker.R;
import com.caldanor.utils.Utils;

public class SettingsFragmentFake extends PreferenceFragment {

    /**
     * The same prefs file name as in SettingsFragment, but static and not final here.
     */
    public static String PREFS_NAME = "com.caldanor.locker_preferences";
    Preference pass, rate, feedback, facebook;
    public SharedPreferences settingsfake;
    String fake_password, mVersionNumber, model, product;
    int os;

    boolean flag;
    /**
     * Kept as a field so that onPreExecute and onPostExecute of FacebookLike reach the same
     * dialog.
     */
    ProgressDialog pDialog;

    public SettingsFragmentFake() {

    }

    public static SettingsFragmentFake newInstance(int someInt) {
        SettingsFragmentFake settingsFragment = new SettingsFragmentFake();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        settingsFragment.setArguments(args);
        return settingsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, which are set only through newInstance, with a default of 11.
        int someInt = getArguments().getInt("someInt", 11);

        addPreferencesFromResource(R.xml.settingsfake);
        initPreference();
        // executePreference depends on the fields that initPreference fills, so a key missing from
        // settingsfake.xml makes it throw.
        executePreference();
    }

    private void initPreference() {
        Utils.langInit(getActivity());
        settingsfake = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        pass = findPreference("ChangePassword");
        rate = findPreference("Rate");
        feedback = findPreference("Feedback");
        facebook = findPreference("Facebook");

        try {
            String packageName = getActivity().getPackageName();
            mVersionNumber = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mVersionNumber = "?";
        }

        String manufacturer = Build.MANUFACTURER.toString();
        System.out.println("Manufacturer of the product : " + manufacturer);

        model = Build.MODEL.toString();
        System.out.println("Product Name : " + model);

        product = Build.PRODUCT.toString();
        System.out.println("Model Number of the product : " + product);

        os = Build.VERSION.SDK_INT;
    }

    private void executePreference() {
        SharedPreferences getsharedprefs = getActivity().getSharedPreferences("Password", Context.MODE_PRIVATE);
        // Reads "fakepass" from the same "Password" prefs file that the main screen reads "pass"
        // from, with "0" when nothing is stored.
        fake_password = getsharedprefs.getString("fakepass", "0");

        pass.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), CreatePassword.class);
                startActivity(intent);
                return true;
            }
        });


        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Unlike the main screen, this writes no flags before launching, and the failure
                // toast is not centred.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.google_play), Toast.LENGTH_LONG).show();

                }
                return true;
            }
        });


        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pic_lock_feedback));
                // The body carries the same cached version, model and API level as the main
                // screen's feedback mail, under a different app name.
                Email.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.your_feedback) + "\nApp Name : " + "Pic Lock" + "\nVersion : " + mVersionNumber + "\nPhone Model : " + model + "\nAndroid Version : " + os + "\n\n\n\n");
                Email.setType("message/rfc822");
                startActivity(Intent.createChooser(Email, getResources().getString(R.string.choose_mail)));
                return true;
            }
        });


        facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                new FacebookLike().execute();
                return true;

            }
        });

    }

    /**
     * The dialog is created on the main thread in onPreExecute, the page is opened from
     * doInBackground, and onPostExecute dismisses the dialog.
     */
    private class FacebookLike extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Opens the page in the Facebook app when installed, otherwise in the browser
            try {
                // Throws NameNotFoundException when the app is missing. Any other exception, such
                // as a failed start of the fb: intent, also leads to the web address.
                getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000"));
                startActivity(intent);
            } catch (Exception e) {
                System.out.println("device dont have native facebook app");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000000 "));
                startActivity(i);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed on the main thread once doInBackground has returned, whichever branch ran.
            pDialog.dismiss();
        }
    }


}
