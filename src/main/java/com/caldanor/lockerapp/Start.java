/*
 * Runs the app's main screen: once storage and camera permissions are granted, it builds a toolbar
 * spinner that switches between a photo pager and a video pager, each with a hidden page and a
 * gallery page. onCreate either asks for permissions or goes straight to setupPreference through
 * permissionRunnable. setupOtherSettings then wires the home-button watcher, the screen on/off
 * receiver and the optional shake listener, whatever the permission outcome. setupPreference reads
 * flags kept in shared preferences and starts FileCompleteInformation, which builds the hashed
 * per-user folder tree in the background. The folder dialogs and pagers depend on fields set along
 * this path, chiefly fake_check, currentDirectory and selectedSpinnerTab.
 */
package com.caldanor.lockerapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.locker.R;
import com.caldanor.password.Login;
import com.caldanor.password.Splash1;
import com.caldanor.utils.HomeWatcher;
import com.caldanor.utils.OnHomePressedListener;
import com.caldanor.utils.ScreenReceiver;
import com.caldanor.utils.ShakeEventListener;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Start extends AppCompatActivity {

    private Toolbar toolbar = null;
    private String []category = null;
    private ViewPager viewPagerPhoto;
    private ViewPager viewPagerVideo;
    private TabLayout tabLayout;
    /**
     * Preferences file named finish and its editor. setupPreference opens both, and createFolders
     * later writes through the same editor, so createFolders depends on setupPreference having run
     * first.
     */
    SharedPreferences sp_finish;
    SharedPreferences.Editor editor;
    BroadcastReceiver mReceiver;
    /**
     * shakeState is read in setupOtherSettings and decides whether the lifecycle methods touch the
     * sensor. shake_state is read from the same key in setupPreference and decides whether the
     * closing listener is built.
     */
    boolean shakeState;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    HomeWatcher mHomeWatcher ;
    /**
     * Keeps this default until setupPreference reads the FakePassword preference, so until then
     * the settings menu and the folder dialogs take the non-fake branch.
     */
    String fake_check = "false1";
    boolean shake_state;
    /**
     * The folder that FileCompleteInformation builds and saves, known from the start so that a
     * folder made before that task has run still goes into the vault.
     */
    File currentDirectory = new File(Environment.getExternalStorageDirectory() + "/.AndroidLibs" + File.separator + convertPassMd5("28"));
    /**
     * Opened in setupPreference before FileCompleteInformation starts, because that task's
     * background work stores the directory path through curDirPrefEditor.
     */
    SharedPreferences curDirPref;
    SharedPreferences.Editor curDirPrefEditor;

    Spinner navigationSpinner;
    /**
     * Last position chosen in the spinner. It is 0 until the spinner reports a selection, so
     * before then the new-folder menu item opens the photo dialog.
     */
    int selectedSpinnerTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        // The runnable must exist before either branch below, since both run it directly or hand
        // it on for the permission result.
        permissionRunnable = new Runnable() {
            @Override
            public void run() {
                displayTab();
            }
        };
        /********************************************************************
            for android M(23) need to setup runtime permission
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Shows the plain toolbar and asks for permissions, or builds the spinner toolbar and
            // runs displayTab when both are already granted.
            checkPermissionToExecute(requiredPermissions, requestPermissionCode, permissionRunnable);
        }else {
            // Below Marshmallow permissions are granted at install time, so the spinner toolbar is
            // built and the tabs are set up at once.
            initSpinnerToolbar();
            permissionRunnable.run();
        }

        // Runs on every creation, so the home watcher and screen receiver are started even while
        // the permission request is still pending.
        setupOtherSettings();
    }

    private void setupOtherSettings() {
        // Read once per creation, so a change to the shake setting only takes effect when the
        // activity is created again.
        shakeState = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("shake", false);
        System.out.println("Shake State : " + shakeState);

        // Keeps the listener that setupPreference made when the permissions were already granted.
        if(shakeState && mSensorListener == null) {
            // This listener only shows a toast. It is replaced if setupPreference runs later with
            // shake enabled.
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    Toast toast = Toast.makeText(Start.this,"Shake Working...", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
                    toast.show();
                }
            });
        }

        /*************************************************************
            start home button watcher
         */

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Both home callbacks end the whole process rather than only this activity, so
                // none of this screen's state survives a home press.
                try {
                    Process.killProcess(Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onHomeLongPressed() {
                try {
                    Process.killProcess(Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mHomeWatcher.startWatch();

        /***********************************************************
            screen on and screen off receiver
         */
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // The receiver records screen state in ScreenReceiver.screenOff, which onStop reads. It is
        // unregistered in onDestroy, so this registration has a matching removal.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHomeWatcher != null)
            mHomeWatcher.stopWatch();
        unregisterReceiver(mReceiver);
        // mSensorManager and mSensorListener are set only when shake is enabled, so the same flag
        // guards their use here, in onResume and in onPause.
        if(shakeState) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    @Override
    protected void onStop() {

        // screenOff is static state kept by ScreenReceiver. When the screen went off, this
        // activity is replaced by Login, so coming back shows Login instead of this screen.
        if (ScreenReceiver.screenOff) {
            System.out.println("SCREEN TURNED OFF");
            Intent i = new Intent(this, Login.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, this one included,
            // before Login starts.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            Start.this.finish();
        } else {
            System.out.println("this is when onPause() is called when the screen state has not changed ");
        }

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(shakeState) {
            // Paired with the removal in onPause, so the accelerometer is sampled at UI rate only
            // while this screen is in front.
            mSensorManager.registerListener(mSensorListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(shakeState) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.overflow_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.settings:

                System.out.println("fake_check : " + fake_check);
                // Only the exact text true1 selects SettingsFake. Any other value, including the
                // default false1, opens Settings.
                if (fake_check.equals("true1")) {
                    Intent i = new Intent(Start.this, SettingsFake.class);
                    startActivity(i);

                } else {
                    Intent i = new Intent(Start.this, Settings.class);
                    startActivity(i);
                }
                return true;
            case R.id.intrudor:
                Intent i = new Intent(Start.this, IntruderActivity.class);
                startActivity(i);
                return true;
            // The dialog offered depends on which spinner section was last selected.
            case R.id.item_folder:
                createNewFolders();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /*********************************************************
                            Create New Folder
     */
    private void createNewFolders() {
        // Only positions 0 and 1 have a dialog; any other position does nothing here.
        switch (selectedSpinnerTab) {
            case 0:
                createFolderInsideHiddenPhoto();
                break;
            case 1:
                createFolderInsideHiddenVideo();
                break;
        }
    }

    private void createFolderInsideHiddenPhoto() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.create_new_folder))
                .positiveText(R.string.ok)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.primary)
                .negativeColorRes(android.R.color.black)
                .titleColor(getResources().getColor(R.color.primary))
                .buttonRippleColorRes(R.color.primaryDark)
                .widgetColorRes(R.color.primary)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.Enter_Folder_Name, R.string.empty, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Empty input creates nothing. The name is appended as typed, and mkdirs
                        // also creates missing parents. For example, entering Trips with the
                        // normal box active makes currentDirectory/.SafeBox1/Photos/Trips.
                        if(input != null && input.length()>0) {
                            File createFolder;
                            if (fake_check.equals("true1")) {
                                createFolder = new File(currentDirectory + "/.SafeBoxfake/Photos" + File.separator + input);
                            } else {
                                createFolder = new File(currentDirectory + "/.SafeBox1/Photos" + File.separator + input);
                            }

                            if (!createFolder.exists()) createFolder.mkdirs();
                            // Rebuilds the photo pager with new fragment instances, which happens
                            // even when the folder already existed.
                            executePhotoSection();
                        }
                    }
                }).show();
    }

    private void createFolderInsideHiddenVideo() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.create_new_folder))
                .positiveText(R.string.ok)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.primary)
                .negativeColorRes(android.R.color.black)
                .titleColor(getResources().getColor(R.color.primary))
                .buttonRippleColorRes(R.color.primaryDark)
                .widgetColorRes(R.color.primary)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.Enter_Folder_Name, R.string.empty, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Same rule as the photo dialog: blank input is ignored and the branch
                        // follows fake_check, here under the Videos folders.
                        if(input != null && input.length()>0) {
                            File createFolder;
                            if (fake_check.equals("true1")) createFolder = new File(currentDirectory + "/.SafeBoxfake/Videos" + File.separator + input);
                            else createFolder = new File(currentDirectory + "/.SafeBox1/Videos" + File.separator + input);

                            if (!createFolder.exists()) createFolder.mkdirs();
                            // Rebuilds the video pager the same way, whether or not a folder was
                            // actually made.
                            executeVideoSection();
                        }
                    }
                }).show();
    }

    /**
     * Used while permissions are pending or refused. It shows the app name and adds no spinner, so
     * navigationSpinner stays null until initSpinnerToolbar runs.
     */
    private void initNormalToolbar(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
    }

    private void initSpinnerToolbar() {
        category = getResources().getStringArray(R.array.spinner_item);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden because the spinner inserted at index 0 takes its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ArrayAdapter<CharSequence> categoryList = ArrayAdapter.createFromResource(getApplicationContext(), R.array.spinner_item, R.layout.toolbar_dropdown_item);
        // The action bar's themed context lets the spinner match the toolbar, while the adapter
        // above is built from the application context.
        navigationSpinner = new Spinner(getSupportActionBar().getThemedContext());
        navigationSpinner.setAdapter(categoryList);

        toolbar.addView(navigationSpinner, 0);
        // A Spinner reports its initial selection after layout, so position 0 triggers
        // executePhotoSection without user action. A later setSelection(1) from setupPreference
        // leads to executeVideoSection.
        navigationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the switch, so createNewFolders sees the position even when the
                // switch has no case for it.
                selectedSpinnerTab = position;
                switch (position) {
                    case 0:
                        executePhotoSection();
                        break;
                    case 1:
                        executeVideoSection();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast toast = Toast.makeText(Start.this," Nothing Selected..... ", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                toast.show();
            }

        });
    }


    /*********************************************************
        Check permission *** START ***
     */
    private String []requiredPermissions = {WRITE_EXTERNAL_STORAGE, CAMERA};
    /**
     * Order matters: checkPermissionToExecute reads index 0 as storage and index 1 as camera, and
     * onRequestPermissionsResult checks the same order. The code 12 is matched only against itself
     * in onRequestPermissionsResult.
     */
    public static final int requestPermissionCode = 12;
    /**
     * Set in onCreate to call displayTab, and reused for the first grant and for each retry.
     */
    private Runnable permissionRunnable;
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissionToExecute(String []permissions, int requestCode, Runnable runnable) {

        // A missing permission in either slot requests both again, even one that was already
        // granted.
        boolean noStorage= (ContextCompat.checkSelfPermission(Start.this, permissions[0])!= PackageManager.PERMISSION_GRANTED);
        boolean noCamera= (ContextCompat.checkSelfPermission(Start.this, permissions[1])!= PackageManager.PERMISSION_GRANTED);

        if (noStorage || noCamera) {
            initNormalToolbar();
            requestPermissions(permissions, requestCode);
        }else {
            initSpinnerToolbar();
            runnable.run();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == requestPermissionCode){
            // Results are compared by index, so this relies on the grant array keeping the
            // requested order. An interrupted request gives empty arrays and is ignored.
            if (grantResults.length == 2 && permissions[0].equals(WRITE_EXTERNAL_STORAGE) && permissions[1].equals(CAMERA)) {
                // Both must be granted; a grant of only one still leads to the dialog.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    initSpinnerToolbar();
                    permissionRunnable.run();
                }else {
                    String title = getResources().getString(R.string.permissions_dialog_title);
                    String msg = getResources().getString(R.string.permissions_dialog_msg);
                    String retry = getResources().getString(R.string.permissions_dialog_retry);
                    String exit = getResources().getString(R.string.permissions_dialog_exit);

                    final MaterialDialog permissionDialog = new MaterialDialog.Builder(this)
                            .title(title)
                            .content(msg)
                            .positiveText(retry)
                            .negativeText(exit)
                            .dividerColorRes(R.color.primary)
                            .backgroundColorRes(android.R.color.white)
                            .positiveColorRes(R.color.primary)
                            .negativeColorRes(android.R.color.black)
                            .buttonRippleColorRes(R.color.primaryDark)
                            .build();

                    // Retry closes the dialog and runs the whole check again, which issues a new
                    // request if anything is still missing.
                    permissionDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View v) {
                            permissionDialog.cancel();
                            checkPermissionToExecute(requiredPermissions, requestPermissionCode, permissionRunnable);
                        }
                    });

                    // Exit only closes the dialog. The activity stays open with the plain toolbar
                    // and no tabs, and nothing asks again until the activity is created anew.
                    permissionDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionDialog.cancel();
                        }
                    });

                    permissionDialog.show();
                }
            }
        }
    }
    /*
        Check permission *** END ***
    *********************************************************/


    private  void displayTab() {
        // All tab setup goes through setupPreference, which ends by starting the folder task.
        setupPreference();
    }

    private void setupPreference() {

        sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
        editor = sp_finish.edit();

        //cleartask is the key, its value is if the app should restart from the splash screen
        boolean haveToClear = sp_finish.getBoolean("cleartask", false);

        if (haveToClear) {
            Intent i = new Intent(this, Splash1.class);
            // Reset the flag so the restart happens only once
            editor.putBoolean("cleartask", false);
            editor.commit();
            // finish does not return from this method, so the rest of setupPreference still runs
            // on the finishing activity, including the folder task.
            finish();
            // Start Splash1 like a new app
            startActivity(i);
        }
        // The key main is reset to 0 on every pass and committed synchronously, like the cleartask
        // reset.
        editor.putInt("main", 0);
        editor.commit();

        // false1 is used when the FakePassword file has no checkfake entry.
        fake_check = getSharedPreferences("FakePassword", Context.MODE_PRIVATE).getString("checkfake", "false1");

        shake_state = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("shake", false);
        // This listener replaces the one that setupOtherSettings made while the permissions were
        // asked for; that one was unregistered in onPause, and onResume registers this one.
        if(shake_state){
            // This listener ends the activity on shake, instead of showing a toast.
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    finish();
                }
            });
        }

        curDirPref = getSharedPreferences("CURRENT_DIR", Context.MODE_PRIVATE);
        curDirPrefEditor = curDirPref.edit();

        // IS_VIDEO_ADDED is a static flag kept by Video. It is consumed once here and moves the
        // spinner to the video section. navigationSpinner is set at this point because every path
        // into setupPreference calls initSpinnerToolbar first.
        if (Video.IS_VIDEO_ADDED) {
            Video.IS_VIDEO_ADDED = false;
            navigationSpinner.setSelection(1);
        }

        // A new task instance is made on each call, since an AsyncTask can be executed only once.
        FileCompleteInformation fileCompleteInformation = new FileCompleteInformation();
        fileCompleteInformation.execute();
    }

    /**
     * Builds the folder tree in the background and sets currentDirectory, which the folder dialogs
     * build their paths from. The result is always null.
     */
    private class FileCompleteInformation extends AsyncTask<String, Void, String> {
        private ProgressDialog mDialog;

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread, so the many directory checks below do not block the
            // screen.
            File fileNewLibs = new File(Environment.getExternalStorageDirectory() + "/.AndroidLibs");
            if (!fileNewLibs.exists()) fileNewLibs.mkdirs();

            /********************************************************
                set target current directory and store this one for next runtime
             */
            currentDirectory = new File(fileNewLibs + File.separator + convertPassMd5("28"));
            // This is the same path the field initializer gives: the MD5 text of 28 under
            // .AndroidLibs. Its absolute form is stored as current_dir_path in CURRENT_DIR so it
            // is available on the next run.
            if (!currentDirectory.exists()) currentDirectory.mkdirs();
            curDirPrefEditor.putString("current_dir_path", currentDirectory.getAbsolutePath());
            curDirPrefEditor.commit();

            // createFolders then builds the full tree and assigns currentDirectory once more, to
            // the same path.
            createFolders();
            return null;
        }
    }

    private void createFolders() {
        // Repeats the root check from doInBackground, so this method does not rely on the caller
        // having made the root.
        File fileNewLibs = new File(Environment.getExternalStorageDirectory() + "/.AndroidLibs");
        if (!fileNewLibs.exists()) fileNewLibs.mkdirs();

        File intr;
        File photo;
        File video;
        File videoThmb;

        File photoFake;
        File videoFake;
        File videoThmbFake;

        // Folders for users 0 to 49, except the default user 28
        for (int i=0; i<50; i++) {
            // Skipping 28 leaves 49 user folders in the loop. Each gets seven subfolders:
            // .Intruder plus three in each of .SafeBox1 and .SafeBoxfake. User 28 gets the same
            // seven after the loop.
            if (i == 28) continue;
            else {
                // Each user number becomes its decimal text, for example 7 becomes the string 7,
                // and that text's 32-character MD5 hex is the folder name, so the number itself
                // never appears in the path.
                String user = "" + i;
                //Use md5 for folder name to user
                user = convertPassMd5(user);

                // Location is: /.AndroidLibs/user(MD5)
                intr = new File(fileNewLibs + File.separator + user + "/.Intruder");
                photo = new File(fileNewLibs + File.separator + user + "/.SafeBox1/Photos");
                video = new File(fileNewLibs + File.separator + user + "/.SafeBox1/Videos");
                videoThmb = new File(fileNewLibs + File.separator + user + "/.SafeBox1/Videosthumb");

                photoFake = new File(fileNewLibs + File.separator + user + "/.SafeBoxfake/Photos");
                videoFake = new File(fileNewLibs + File.separator + user + "/.SafeBoxfake/Videos");
                videoThmbFake = new File(fileNewLibs + File.separator + user + "/.SafeBoxfake/Videosthumb");

                // SafeBoxOrigin ======> .SafeBox1
                // SafeBoxFake ======> .SafeBoxfake

                if (!intr.exists()) intr.mkdirs();
                // Each mkdirs also creates the .SafeBox1 or .SafeBoxfake parent, and the exists
                // checks leave folders from earlier runs untouched.
                if (!photo.exists()) photo.mkdirs();
                if (!video.exists()) video.mkdirs();
                if (!videoThmb.exists()) videoThmb.mkdirs();

                if (!photoFake.exists()) photoFake.mkdirs();
                if (!videoFake.exists()) videoFake.mkdirs();
                if (!videoThmbFake.exists()) videoThmbFake.mkdirs();
            }
        }

        // Set Lucky Number 28 as Default Folder for Default User
        File defaultUser = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String user28 = "28"; //default user
        //Use md5 for folder name to user28
        user28 = convertPassMd5(user28);

        // Location is: /.AndroidLibs/user28(MD5)
        currentDirectory = new File(fileNewLibs + File.separator + user28);

        // Created before the rename, so the target path exists whatever renameTo does.
        if (!currentDirectory.exists()) currentDirectory.mkdirs();
        // renameTo returns a boolean that is ignored, so the steps below run whether or not the
        // move took place.
        defaultUser.renameTo(currentDirectory);


        // Same seven subfolders as in the loop, now for the default user whose folder the dialogs
        // use.
        intr = new File(currentDirectory + "/.Intruder");
        photo = new File(currentDirectory + "/.SafeBox1/Photos");
        video = new File(currentDirectory + "/.SafeBox1/Videos");
        videoThmb = new File(currentDirectory + "/.SafeBox1/Videosthumb");

        photoFake = new File(currentDirectory + "/.SafeBoxfake/Photos");
        videoFake = new File(currentDirectory + "/.SafeBoxfake/Videos");
        videoThmbFake = new File(currentDirectory + "/.SafeBoxfake/Videosthumb");

        // SafeBoxOrigin ======> .SafeBox1
        // SafeBoxFake ======> .SafeBoxfake

        if (!intr.exists()) intr.mkdirs();
        if (!photo.exists()) photo.mkdirs();
        if (!video.exists()) video.mkdirs();
        if (!videoThmb.exists()) videoThmb.mkdirs();

        if (!photoFake.exists()) photoFake.mkdirs();
        if (!videoFake.exists()) videoFake.mkdirs();
        if (!videoThmbFake.exists()) videoThmbFake.mkdirs();

        // editor is the finish-preferences editor opened in setupPreference, so once is stored in
        // that file. apply writes asynchronously, unlike the commits elsewhere.
        editor.putString("once", "1");
        editor.apply();

    }

    /**
     * Returns the MD5 of the text as 32 lowercase hex characters, or null if MD5 is unavailable.
     * Callers concatenate the result into paths, where null would appear as the text null.
     */
    public static String convertPassMd5(String password) {
        String pass = password;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // update receives the char count as the byte count. That matches getBytes, which uses
            // the platform default charset, only for single-byte characters, as with the digit
            // strings passed in this file.
            md.update(pass.getBytes(), 0, pass.length());

            // Signum 1 makes the 16-byte digest a positive number, and toString drops leading zero
            // digits. A digest starting with byte 0x0a prints as 31 characters, and the loop pads
            // it back to 32, which is 128 bits at 4 bits per hex digit.
            pass = new BigInteger(1, md.digest()).toString(16);
            while (pass.length() < 32) {
                pass = "0" + pass;
            }
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return pass;
    }


    /**
     * Shows the photo pager and hides the video pager only if it has been looked up before. Each
     * call builds a new adapter and rebinds the shared tab layout.
     */
    private void executePhotoSection() {
        viewPagerPhoto = findViewById(R.id.viewpager_photo);
        viewPagerPhoto.setVisibility(View.VISIBLE);

        // viewPagerVideo is null until executeVideoSection has run once.
        if (viewPagerVideo !=null) {
            viewPagerVideo.setVisibility(View.INVISIBLE);
        }

        setupPhotoViewPager(viewPagerPhoto);
        tabLayout = findViewById(R.id.tabs);
        // Both sections share one tab layout, so it is re-pointed at whichever pager is visible.
        tabLayout.setupWithViewPager(viewPagerPhoto);
    }

    /**
     * Mirror of executePhotoSection with the two pagers swapped.
     */
    private void executeVideoSection() {
        viewPagerVideo = findViewById(R.id.viewpager_video);
        viewPagerVideo.setVisibility(View.VISIBLE);

        if (viewPagerPhoto != null) {
            viewPagerPhoto.setVisibility(View.INVISIBLE);
        }

        setupVideoViewPager(viewPagerVideo);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPagerVideo);
    }

    private void setupPhotoViewPager(ViewPager viewPagerPhoto) {
        // Pages are added in display order, hidden page first and gallery second, and each call
        // supplies the matching tab title.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(HiddenPhoto.newInstance(0), getResources().getString(R.string.hidden_gal_photo));
        adapter.addFragment(PhotoGallery.newInstance(1), getResources().getString(R.string.gallery_photo));
        viewPagerPhoto.setAdapter(adapter);
    }

    private void setupVideoViewPager(ViewPager viewPagerVideo) {
        // Same two-page layout as the photo pager, with its own arguments to newInstance.
        VideoPagerAdapter adapter = new VideoPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(HiddenVideo.newInstance(2), getResources().getString(R.string.hidden_gal_video));
        adapter.addFragment(VideoGallery.newInstance(3), getResources().getString(R.string.gallery_video));
        viewPagerVideo.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so position n
     * in one matches position n in the other.
     */
    class PhotoPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions are bounded by getCount, and the fragments returned are the instances
            // passed to addFragment, not new ones.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles label the tabs once the TabLayout is bound with setupWithViewPager.
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Same structure as PhotoPagerAdapter; the two differ only by name.
     */
    class VideoPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public VideoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
