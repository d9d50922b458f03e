/*
 * Runs the main settings screen, inflated from R.xml.settings. onCreate inflates the preferences,
 * then initPreference caches preference objects, the prefs file and device details, and
 * executePreference attaches a click handler to each preference. Most handlers open another
 * screen. Feedback builds an email from the cached version, model and SDK level. Backup asks
 * FileBrowserActivity for a directory; the result arrives in onActivityResult, which starts
 * PhotoAndVideoBackup to zip the folder stored under "current_dir_path" into that directory.
 */
package com.caldanor.lockerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.Toast;

import com.caldanor.locker.R;
import com.caldanor.utils.FileBrowserActivity;
import com.caldanor.utils.Utils;

import java.io.File;
import java.io.IOException;

public class SettingsFragment extends PreferenceFragment {

    CheckBoxPreference shake_phone;
    Preference pass, mail, rate, feedback, fake_pin, data_backup;
    String password;
    SharedPreferences settings;

    /**
     * The request code for the directory picker, matched in onActivityResult so that other results
     * do not start a backup.
     */
    public static final int REQUEST_PICK_DIRECTORY = 112;
    /**
     * The name follows the packageName_preferences pattern that PreferenceManager uses for its
     * default file. This should be the file the settings screen writes, given the
     * com.caldanor.locker package.
     */
    public final String PREFS_NAME = "com.caldanor.locker_preferences";
    /**
     * Device details are cached once in initPreference and inserted into the feedback email body.
     */
    String mVersionNumber;
    String model;
    String product;
    int os;

    public SettingsFragment() {

    }

    /**
     * onCreate calls getArguments(), so create the fragment through this factory; the value is
     * read back with a default of 10.
     */
    public static SettingsFragment newInstance(int someInt) {
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        settingsFragment.setArguments(args);
        return settingsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int someInt = getArguments().getInt("someInt", 10);

        Utils.langInit(getActivity());
        addPreferencesFromResource(R.xml.settings);
        // The order matters: executePreference attaches listeners to the fields filled here. A key
        // missing from settings.xml leaves its field null, and executePreference then throws.
        initPreference();
        executePreference();

    }

    private void initPreference() {
        shake_phone = (CheckBoxPreference) findPreference("shake");
        pass = findPreference("ChangePassword");
        mail = findPreference("Email");
        rate = findPreference("Rate");
        feedback = findPreference("Feedback");
        fake_pin = findPreference("fakePassword");
        data_backup = findPreference("databackup");

        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            String packageName = getActivity().getPackageName();
            // Becomes "?" when the package lookup fails, and that value then appears as "Version :
            // ?" in the feedback mail.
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

        // An integer API level, for example 28, which appears in the mail as "Android Version :
        // 28".
        os = Build.VERSION.SDK_INT;
    }

    private void executePreference() {
        SharedPreferences getsharedprefs = getActivity().getSharedPreferences("Password", Context.MODE_PRIVATE);
        // Reads "pass" from the "Password" prefs file, with "0" when nothing is stored.
        password = getsharedprefs.getString("pass", "0");

        pass.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), CreatePassword.class);
                startActivity(intent);
                return true;
            }
        });


        fake_pin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), FakeActivity.class);
                startActivity(intent);
                return true;
            }
        });


        mail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ConfigureMail.class);
                startActivity(intent);
                return true;
            }
        });


        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp = getActivity().getSharedPreferences("finish", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                try {
                    // The flags are queued with apply() before the launch is tried, so they are
                    // written even if the launch throws and the catch shows the toast.
                    edit.putInt("appsett",1);
                    edit.putBoolean("cleartask",true);
                    edit.apply();
                    // When no installed app handles the market: scheme, startActivity throws, and
                    // the catch shows the google_play message centred on screen.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.google_play), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    t.show();

                }
                return true;
            }
        });


        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The message/rfc822 type narrows the chooser to mail apps. The body ends with
                // lines such as "Version : ?" and "Android Version : 28", followed by blank lines
                // for the user's text.
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pic_lock_feedback));
                Email.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.your_feedback) + "\nApp Name : " + "Photo&VideoLocker" + "\nVersion : " + mVersionNumber + "\nPhone Model : " + model + "\nAndroid Version : " + os + "\n\n\n\n");
                Email.setType("message/rfc822");
                startActivity(Intent.createChooser(Email, getResources().getString(R.string.choose_mail)));
                return true;
            }

        });

        data_backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
                // Set the initial directory to be the sdcard
                intent.setAction("com.caldanor.locker.activity.SELECT_DIRECTORY_ACTION");
                intent.putExtra("com.caldanor.locker.activity.directoryPath",
                        Environment.getExternalStorageDirectory().getAbsolutePath());
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult rather than only to the activity.
                startActivityForResult(intent,REQUEST_PICK_DIRECTORY);
                return true;
            }
        });

        shake_phone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.shake_mode), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                t.show();
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_PICK_DIRECTORY){
            // Any result other than RESULT_OK, including a cancel, shows the file_browser_error
            // toast and starts no backup.
            if(resultCode == Activity.RESULT_OK){
                String newDir = data.getStringExtra("com.caldanor.locker.activity.directoryPathRet");
                System.out.println("Choosed Directory : "+newDir);
                // Each pick starts a new task; the task keeps the directory and the activity it
                // was created with.
                new PhotoAndVideoBackup(newDir).execute();
            }else{
                String error_msg = getResources().getString(R.string.file_browser_error);
                Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
            }
        }

        // Runs after every activity result, whatever the request code. It replaces the earlier
        // shake listener, so later taps show shake_toast_msg instead of shake_mode.
        shake_phone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.shake_toast_msg), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                t.show();
                return true;
            }
        });

    }

    /**
     * onPreExecute shows a non-cancelable spinner on the main thread, doInBackground writes the
     * zip, and onPostExecute removes the spinner and reports the result. zipped stays false after
     * an IOException, so no success toast appears.
     */
    private class PhotoAndVideoBackup extends AsyncTask<Void,Void,Void>{
        ProgressDialog pDialog;
        String chosenDir;
        File backupDir;
        // Taken while the screen is there: getActivity() is null once it is rotated or left.
        final Activity activity = getActivity();
        boolean zipped;
        public PhotoAndVideoBackup(String choosenDir) {
            this.chosenDir = choosenDir;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getResources().getString(R.string.backup));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The source folder comes from the "CURRENT_DIR" prefs file, with "" when no path has
            // been stored.
            SharedPreferences currentDirShared = activity.getSharedPreferences("CURRENT_DIR", Context.MODE_PRIVATE);
            String currentDir = currentDirShared.getString("current_dir_path", "");

            File backupFilesDir = new File(currentDir);
            // For example, a chosen "/storage/emulated/0" gives the file
            // "/storage/emulated/0/PhotoAndVideoLockerBackup/PhotoAndVideoLockerBackup.zip".
            // mkdirs also creates any missing parent folders.
            backupDir = new File(chosenDir +"/PhotoAndVideoLockerBackup");

            if(!backupDir.exists()){
                backupDir.mkdirs();
            }

            File zip = new File(backupDir, "PhotoAndVideoLockerBackup.zip");

            try {
                // createNewFile does nothing when the file already exists, so every backup into
                // the same directory targets the same zip file.
                zip.createNewFile();
                Zipunzip.zipDirectory(backupFilesDir, zip);
                // Set only when zipDirectory returns without throwing IOException.
                zipped = true;
            } catch (IOException e) {
                // Toasts must be shown on the UI thread
                final String error = e.getMessage();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen that went away took its dialog with it. After an IOException only the error
            // toast appears.
            if (isAdded()) pDialog.dismiss();
            if (!zipped) return;
            // Uses the captured activity rather than getActivity(), which can be null by the time
            // this runs.
            String message = activity.getResources().getString(R.string.backup_data_toast);
            Toast toast = Toast.makeText(activity, message +" "+backupDir.toString(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();

        }
    }
}
