/*
 * Lists folders that hold videos in a grid and, when one is tapped, opens ImportGalleryVideo for
 * it, forwarding the IMPORT_FOLDER path this activity was started with. onCreate reads the intent,
 * wires the views, starts FetchVideoAlbum and then sets up the shake, home-key and screen
 * listeners. FetchVideoAlbum takes one MediaStore video row per bucket and counts the video files
 * in that bucket's folder on disk by extension. It keeps only folders with a nonzero count in
 * galleryVideoAlbums and attaches VideoAlbumAdapter once done. That list is shared by the task,
 * the adapter and onItemClick. Shake sensing follows onResume/onPause only when the "shake"
 * preference was on at creation, and onStop sends the user to Login when ScreenReceiver.screenOff
 * is set.
 */
package com.caldanor.lockerapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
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

import com.caldanor.gallaryintent.GalleryVideoAlbum;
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
import java.util.Locale;

public class ImportVideoFromGallery extends AppCompatActivity implements AdapterView.OnItemClickListener {

    GridView folder_view;
    /**
     * Filled on the background thread by FetchVideoAlbum with only those buckets whose folder held
     * at least one matching video file; read afterwards on the main thread.
     */
    private List<GalleryVideoAlbum> galleryVideoAlbums = new ArrayList<>();

    VideoAlbumAdapter albumAdapter;

    String importFolderPath;
    Toolbar toolbar;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Set once in setupOtherSettings; the sensor fields are only created when it is true, so each
     * sensor call is guarded by it.
     */
    boolean shakeState;

    HomeWatcher mHomeWatcher;
    BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_video_from_gallery);
        getIntentData();
        initViews();

        // The grid gets its adapter only in onPostExecute, after this task finishes, so no item
        // can be tapped before the list is complete.
        new FetchVideoAlbum().execute();

        setupOtherSettings();

    }

    private void setupOtherSettings() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing "shake" key reads as false, so shake sensing is off by default.
        shakeState = sharedPref.getBoolean("shake", false);

        if (shakeState) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            // The shake callback raises the home screen through an ACTION_MAIN intent in
            // CATEGORY_HOME.
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {
                /*launch home screen*/
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                }
            });
        }
        // HOME BUTTON PRESSED
        mHomeWatcher = new HomeWatcher(this);
        // Either kind of home press kills the app's process outright, so later lifecycle callbacks
        // such as onDestroy do not run.
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHomeLongPressed() {
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mHomeWatcher.startWatch();

        // SCREEN ON OFF
        final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        // Must be matched by the unregisterReceiver in onDestroy, or Android reports the receiver
        // as leaked.
        registerReceiver(mReceiver, theFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHomeWatcher != null){
            mHomeWatcher.stopWatch();
        }
        unregisterReceiver(mReceiver);
        // Guarded by shakeState because mSensorManager is only assigned when shake is enabled.
        if (shakeState) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    @Override
    protected void onStop() {
        // With the static ScreenReceiver.screenOff flag set, Login starts in a fresh task
        // (CLEAR_TASK clears the old one) and this activity finishes; otherwise stopping only
        // logs.
        if (ScreenReceiver.screenOff) {
            System.out.println("SCREEN TURNED OFF");
            Intent passwordActivity = new Intent(this, Login.class);
            passwordActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(passwordActivity);
            finish();
        } else {
            System.out.println("this is when onPause() is called when the screen state has not changed ");
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shakeState) {
            // Accelerometer events arrive at UI rate between onResume and onPause only.
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shakeState) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    private void getIntentData() {
        // May be null if no IMPORT_FOLDER extra was given; it is passed on unchanged in
        // onItemClick.
        importFolderPath = getIntent().getStringExtra("IMPORT_FOLDER");
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabling the up arrow makes its taps arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        folder_view = findViewById(R.id.folder_view);
        folder_view.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves rows straight from galleryVideoAlbums, so it relies on the list not changing after it
     * has been attached.
     */
    private class VideoAlbumAdapter extends BaseAdapter {

        /**
         * Reassigned at the start of each getView call; it always refers to the row currently
         * being bound.
         */
        VideoViewHolder photoHolder;

        @Override
        public int getCount() {

            return galleryVideoAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return galleryVideoAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions and carry no meaning beyond the current list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // First use inflates the shared hidden_gallery_row layout and stores a VideoViewHolder
            // in the row's tag; recycled rows read that tag back instead of looking views up
            // again.
            if (view == null) {
                photoHolder = new VideoViewHolder();
                view = getLayoutInflater().inflate(R.layout.hidden_gallery_row, parent, false);
                photoHolder.folder_image = view.findViewById(R.id.folder_image);
                photoHolder.folder_name = view.findViewById(R.id.folder_name);
                photoHolder.folder_image_count = view.findViewById(R.id.folder_image_count);
                view.setTag(photoHolder);
            } else {
                photoHolder = (VideoViewHolder) view.getTag();
            }
            // The DATA path of the bucket's sample video is handed to Glide as a file URI for the
            // folder thumbnail.
            Glide.with(ImportVideoFromGallery.this).load(Uri.fromFile(new File(galleryVideoAlbums.get(position).getData()))).into(photoHolder.folder_image);
            photoHolder.folder_name.setText(galleryVideoAlbums.get(position).getBucket());
            // Shows the on-disk count from the extension scan, not a MediaStore row count.
            photoHolder.folder_image_count.setText( String.valueOf(galleryVideoAlbums.get(position).getVideoCountByAlbum()));

            return view;
        }

        private class VideoViewHolder {
            ImageView folder_image;
            TextView folder_name;
            TextView folder_image_count;
        }
    }

    private class FetchVideoAlbum extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears old entries on the main thread before the background pass adds new ones.
            if (galleryVideoAlbums != null && galleryVideoAlbums.size() > 0) {
                galleryVideoAlbums.clear();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // DATA supplies the full path of the bucket's sample video, from which the folder to
            // scan is derived.
            final String[] columns = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN , MediaStore.MediaColumns.DATA};
            Uri uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Selection hack that turns the query into one row per bucket
            Cursor imagecursor = getContentResolver().query(uriExternal, columns, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
            // Buckets come back newest first, ordered by the latest DATE_TAKEN in each, and the
            // grid keeps that order.
            if(imagecursor.getCount() > 0) {
                if (imagecursor.moveToFirst()) {
                    // Indices are resolved once and reused for each row in the loop.
                    int columnIndex = imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                    int columnDate = imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                    int columnData = imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    int idColumnIndex = imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);


                    // Count the video files in each album folder by extension
                    do {
                        // The count restarts at zero for every bucket.
                        int id, count=0;
                        String name, date, data;
                        name = imagecursor.getString(columnIndex);
                        date = imagecursor.getString(columnDate);
                        data = imagecursor.getString(columnData);
                        id = imagecursor.getInt(idColumnIndex);

                        // Everything before the last '/' is the folder, e.g.
                        // /storage/emulated/0/Movies/a.mp4 gives /storage/emulated/0/Movies.
                        String parentsFolder = data.substring(0, data.lastIndexOf("/"));

                        File directory = new File(parentsFolder);
                        // This lists every file in the folder on disk, so the count can include
                        // videos MediaStore has not indexed. A folder that can't be listed (gone,
                        // or not readable) gives null and counts nothing.
                        File[] files = directory.listFiles();
                        for (int i = 0; files != null && i < files.length; i++)
                        {
                                String[] extensions;
                                // The split is on a literal dot; "clip.mp4" gives two parts and is
                                // checked, while "my.clip.mp4" (three parts) and "clip" (one part)
                                // are never counted. The name is lowercased first, so "CLIP.MP4"
                                // counts too.
                                extensions = files[i].getName().toLowerCase(Locale.ROOT).split("\\.");
                                // Subfolders returned by listFiles go through the same name test
                                // as files, so a folder named like "trip.avi" would be counted.
                                if(extensions.length==2){

                                    System.out.println("******************");
                                    System.out.println("Parent Folder "+parentsFolder);
                                    System.out.println("extensions : "+extensions[1]);

                                    // contains is a substring test, so an extension such as "mp4x"
                                    // also counts.
                                    if(extensions[1].contains("webm") || extensions[1].contains("mkv")
                                            || extensions[1].contains("flv") || extensions[1].contains("gifv")
                                            || extensions[1].contains("avi") || extensions[1].contains("wmv")
                                            || extensions[1].contains("mp4") || extensions[1].contains("m4p")
                                            || extensions[1].contains("mpeg") || extensions[1].contains("mpg")
                                            || extensions[1].contains("m4v") || extensions[1].contains("svi")
                                            || extensions[1].contains("3gp") || extensions[1].contains("3g2"))
                                    {
                                        // Each matching name adds exactly one, e.g. a folder with
                                        // a.mp4, b.MKV and notes.txt gives a count of 2.
                                        count = count + 1;
                                    }

                                }
                        }

                        // Buckets whose folder has no matching file are left out, so the grid can
                        // show fewer folders than MediaStore reports.
                        if(count!=0){
                            GalleryVideoAlbum galleryAlbum = new GalleryVideoAlbum();
                            galleryAlbum.setBucket(name);
                            galleryAlbum.setBucketId(id);
                            galleryAlbum.setData(data);
                            galleryAlbum.setDate(date);

                            System.out.println("parentsFolder : "+parentsFolder+" , "+count);
                            // The stored count is the on-disk extension count, which is what the
                            // adapter displays.
                            galleryAlbum.setVideoCountByAlbum(count);
                            galleryVideoAlbums.add(galleryAlbum);
                            System.out.println("Video Album Path : "+data);
                        }
                    } while (imagecursor.moveToNext());
                }
            }

            if(imagecursor != null)
                imagecursor.close();


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If every bucket was dropped, no adapter is set and the grid stays empty.
            if (galleryVideoAlbums != null && galleryVideoAlbums.size() > 0) {
                albumAdapter = new VideoAlbumAdapter();
                folder_view.setAdapter(albumAdapter);
            }

        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The folder is everything before the last '/' of the sample video's path, the same folder
        // the scan counted.
        String path = galleryVideoAlbums.get(position).getData();
        String parentsFolder = path.substring(0, path.lastIndexOf("/"));

        Intent intent = new Intent(ImportVideoFromGallery.this,
                ImportGalleryVideo.class);
        intent.putExtra("FOLDER_PATH", parentsFolder);
        intent.putExtra("IMPORT_FOLDER", importFolderPath);
        startActivity(intent);
    }

    /**
     * Counts video rows whose bucket display name equals name, so two different folders both
     * called "Camera" are counted together; returns 0 when nothing matches or the query throws.
     */
    private int videoCountByAlbum(String name) {
        int result = 0;
        try {
            String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{name}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (cursor.getCount() > 0) {
                result = cursor.getCount();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
