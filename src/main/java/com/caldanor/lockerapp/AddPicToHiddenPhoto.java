/*
 * Lets the user pick a hidden photo folder and moves the photos named in the PHOTO_ARRAY extra
 * into it. onCreate reads the extra and binds the views. It then scans the folder tree chosen by
 * the checkfake preference into the shared data list, which the grid adapter and onItemClick both
 * index by position. Last it sets up the shake, home-key and screen listeners that the lifecycle
 * methods later start, stop and unregister. The outcome goes back through setResult with the
 * IS_PIC_ADDED flag, and a stop while the screen is off sends the user to Login.
 */
package com.caldanor.lockerapp;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gallaryintent.HiddenPhotoData;
import com.caldanor.locker.R;
import com.caldanor.password.Login;
import com.caldanor.utils.HomeWatcher;
import com.caldanor.utils.OnHomePressedListener;
import com.caldanor.utils.ScreenReceiver;
import com.caldanor.utils.ShakeEventListener;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddPicToHiddenPhoto extends AppCompatActivity implements AdapterView.OnItemClickListener {

    Toolbar toolbar;
    GridView folder_list;
    /**
     * One entry per subfolder, in the order listFiles returned them. Grid position i shows
     * data.get(i), and onItemClick relies on that match.
     */
    List<HiddenPhotoData> data = new ArrayList<>();
    HiddenGalleryAdapter adapter;
    /**
     * Absolute paths of the photos to move. This is null when the caller sent no PHOTO_ARRAY
     * extra, so callers must always supply it.
     */
    List<String> selectedPhotoPath;
    /**
     * The stored checkfake value. Only "true1" selects the .SafeBoxfake tree; any other value
     * selects the .SafeBox1 tree.
     */
    String fake_check;
    TextView textView1;
    /**
     * Root read from the CURRENT_DIR preferences. Both tree paths are built by appending to its
     * string form.
     */
    File currentDirectory;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    boolean shakeState;
    BroadcastReceiver mReceiver;
    HomeWatcher mHomeWatcher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_hidden_gallary);

        // Order matters: initViews must find folder_list before checkAndShowData runs, because the
        // scan ends by setting the grid's adapter.
        getIntentData();
        initViews();
        checkAndShowData();
        setupOtherSettings();
    }

    private void setupOtherSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The shake listener and sensor manager exist only when "shake" is true (default false).
        // onResume, onPause and onDestroy check shakeState before touching them.
        shakeState = prefs.getBoolean("shake", false);

        ///detecting shake listener

        if(shakeState) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                // Brings up the home screen instead of finishing this activity, so onStop runs
                // next.
                public void onShake() {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);


                }
            });
        }

        ///Checking Home Button Press
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomePressed() {

                // Ends the whole app process, not only this activity, so no result reaches the
                // caller and onDestroy does not run.
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onHomeLongPressed() {

                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Observation starts here and onDestroy stops it.
        mHomeWatcher.startWatch();



        ///SCREEN RECEIVER

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver is registered for both screen-on and screen-off broadcasts, and onStop
        // reads the static ScreenReceiver.screenOff flag. onDestroy must unregister it, or the
        // activity leaks the receiver.
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop HomeKey observer

        if(mHomeWatcher!= null) {
            mHomeWatcher.stopWatch();
        }
        unregisterReceiver(mReceiver);
        if(shakeState) {
            // This repeats the unregistration in onPause. It is skipped when shaking is off,
            // because mSensorManager is then null.
            mSensorManager.unregisterListener(mSensorListener);
        }

    }

    @Override
    protected void onStop() {

        // Clearing the task drops every activity on the back stack, so the user must log in again
        // after the screen turns off.
        if (ScreenReceiver.screenOff) {
            // screen was turned off: go back to the login screen
            System.out.println("SCREEN TURNED OFF");
            Intent i = new Intent(AddPicToHiddenPhoto.this, Login.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();

        } else {
            System.out.println("this is when onPause() is called when the screen state has not changed ");

        }


        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(shakeState) {
            // Registered on resume and unregistered on pause, so the listener is active only
            // while the activity is shown.
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(shakeState) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    private void getIntentData() {
        // Each entry is used as an absolute file path in onItemClick.
        selectedPhotoPath = getIntent().getStringArrayListExtra("PHOTO_ARRAY");
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        folder_list = findViewById(R.id.folder_list);
        folder_list.setOnItemClickListener(this);
        textView1 = findViewById(R.id.textView1);
        // Hidden here, because this screen shows only the folder grid.
        textView1.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up counts as a cancel: IS_PIC_ADDED is false and no file is moved.
        if(item.getItemId() == android.R.id.home) {
            Intent i = new Intent();
            i.putExtra("IS_PIC_ADDED", false);
            // The request-code constant doubles as the result code, so the caller must compare its
            // resultCode against it.
            setResult(Photo.ADD_PHOTO_REQUEST_CODE, i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkAndShowData() {
        SharedPreferences fakePref = getSharedPreferences("FakePassword", MODE_PRIVATE);
        // With nothing stored, the default "false1" picks the .SafeBox1 tree.
        fake_check = fakePref.getString("checkfake", "false1");

        SharedPreferences curDirPref = getSharedPreferences("CURRENT_DIR", MODE_PRIVATE);
        String currentDirPath = curDirPref.getString("current_dir_path", "");
        System.out.println("currentDirPath : " + currentDirPath);
        currentDirectory = new File(currentDirPath);

        if(fake_check.equals("true1")){
            File fil = new File(currentDirectory + "/.SafeBoxfake/Photos/Default Folder");
            if(!fil.exists()) {
                // mkdirs also creates Photos and any missing parents, so the listing in
                // fetchDirectory finds at least this folder.
                fil.mkdirs();
            }
        }else{
            File fil = new File(currentDirectory + "/.SafeBox1/Photos/Default Folder");
            if(!fil.exists()) {
                fil.mkdirs();
            }
        }

        if(data != null && data.size() > 0) {
            // Clearing first keeps a second scan from adding every folder twice.
            data.clear();
        }
        fetchDirectory();
    }

    private void fetchDirectory() {

        File file = null;
        if(fake_check.equals("true1")){
            file = new File(currentDirectory + "/.SafeBoxfake/Photos");

        }else{
            file  = new File(currentDirectory + "/.SafeBox1/Photos");
        }

        // File.listFiles returns entries in no set order, so the order of the grid may differ
        // between devices.
        File[] fileList = file.listFiles();
        // With an empty listing no adapter is set, and the grid stays empty.
        if(fileList.length > 0) {
            for(int i = 0; i < fileList.length; i++) {
                String photoPath = fileList[i].getAbsolutePath();
                System.out.println("folderPath : " + photoPath);
                File[] list = new File(photoPath).listFiles();
                // A plain file is no folder to hide photos in; listFiles gives null for it.
                if(list == null) continue;

                String folderName = fileList[i].getName();
                HiddenPhotoData pData = new HiddenPhotoData();
                pData.setFolderPath(photoPath);

                if(list.length > 0) {
                    pData.setFolderName(folderName);
                    // Kept when no file in the folder is a photo.
                    pData.setThumbnail("no_media");
                    int count = 0;
                    for(int j = 0; j < list.length; j ++) {
                        String fileName = list[j].getName();
                        System.out.println("fileName : " + fileName);
                        // Splits on literal dots. "cat.jpg" gives two parts and is checked, while
                        // "noext" (one part) and "a.b.jpg" (three parts) are skipped whatever
                        // their type.
                        String arr[] = fileName.split("\\.");
                        if(arr.length == 2) {
                            String ext = arr[1];
                            System.out.println("extension : " + ext);
                            // Matching is by substring and is case-sensitive over the spellings
                            // listed. Example: a folder holding a.jpg, b.txt and c.png gives count
                            // 2 and thumbnail c.png, the last match in listing order.
                            if(ext.contains("jpg") || ext.contains("png") || ext.contains("jpeg") ||
                                    ext.contains("JPG") || ext.contains("PNG") || ext.contains("JPEG") ||
                                    ext.contains("gif") || ext.contains("GIF")) {
                                count += 1;
                                pData.setThumbnail(list[j].getAbsolutePath());
                                // Set only on a match, so a folder with no photos keeps the
                                // default count of 0.
                                pData.setImageCount(count);
                            }
                        }
                    }

                } else {
                    pData.setFolderName(folderName);
                    pData.setThumbnail("no_media");
                    pData.setImageCount(0);
                }
                data.add(pData);
            }
            displayHiddenGallery();
        }
    }

    private void displayHiddenGallery() {
        // A fresh adapter is made on each scan. It reads the outer data list directly rather than
        // a copy.
        adapter = new HiddenGalleryAdapter();
        folder_list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String photoPath = data.get(position).getFolderPath();
        // Starts true and is and-ed once per file. The loop still tries every later file after a
        // failure. Example: with three files where the second name already exists in the folder,
        // the first and third move and added ends false.
        boolean added = true;

        for (int i = 0; i < selectedPhotoPath.size(); i ++) {
            File selMedia = new File(selectedPhotoPath.get(i));
            String fileName = selMedia.getName();
            // Keeps the original file name. For example, "/a/b/pic.jpg" moves to photoPath +
            // "/pic.jpg". A file of that name already in the folder is left alone, and so is the
            // picture.
            File target = new File(photoPath + File.separator + fileName);
            // renameTo reports a failed move by returning false rather than throwing.
            added &= !target.exists() && selMedia.renameTo(target);
        }

        Intent intent = new Intent();
        intent.putExtra("IS_PIC_ADDED", added);
        // Reports IS_PIC_ADDED true only when every picture was moved.
        setResult(Photo.ADD_PHOTO_REQUEST_CODE, intent);
        // The activity closes after a single tap, so only one folder can be chosen per visit.
        finish();

    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity.
        Intent i = new Intent();
        i.putExtra("IS_PIC_ADDED", false);
        setResult(Photo.ADD_PHOTO_REQUEST_CODE, i);
        super.onBackPressed();
        finish();
    }

    /**
     * Adapter over the outer data list. holder is reassigned on each getView call and used only
     * within that call.
     */
    private class HiddenGalleryAdapter extends BaseAdapter {

        HiddenPhotoHolder holder;

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row and caches its three views in a tag holder only for a new row.
            // Recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new HiddenPhotoHolder();
                convertView = getLayoutInflater().inflate(R.layout.hidden_gallery_row, parent, false);
                holder.folder_image = convertView.findViewById(R.id.folder_image);
                holder.folder_name = convertView.findViewById(R.id.folder_name);
                holder.folder_image_count = convertView.findViewById(R.id.folder_image_count);
                convertView.setTag(holder);

            } else {
                holder = (HiddenPhotoHolder) convertView.getTag();
            }

            String imagePath = data.get(position).getThumbnail();
            // no_media is the marker fetchDirectory stores for folders without a photo, and such
            // rows show the app's default logo.
            if(imagePath.contains("no_media")) {
                Glide.with(AddPicToHiddenPhoto.this).load(R.drawable.default_logo).into(holder.folder_image);
            } else {
                Glide.with(AddPicToHiddenPhoto.this).load(Uri.fromFile(new File(imagePath))).into(holder.folder_image);
            }

            System.out.println("FName : " + data.get(position).getFolderName());
            holder.folder_name.setText(data.get(position).getFolderName());
            // String.valueOf is needed because setText(int) would read the count as a string
            // resource id.
            holder.folder_image_count.setText(String.valueOf(data.get(position).getImageCount()));
            return convertView;
        }

        private class HiddenPhotoHolder {
            ImageView folder_image;
            TextView folder_name;
            TextView folder_image_count;
        }
    }
}
