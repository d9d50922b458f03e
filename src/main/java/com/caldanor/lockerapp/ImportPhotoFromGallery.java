/*
 * Lists the device's image folders from MediaStore in a grid and, when one is tapped, opens
 * ImportGalleryPhoto for that folder, passing along the IMPORT_FOLDER path this activity was
 * started with. onCreate reads the intent, wires the views, then starts FetchPhotoAlbum, which
 * fills galleryPhotoAlbums off the main thread and attaches PhotoAlbumAdapter once it finishes. It
 * then sets up the shake, home-key and screen listeners. The album list is shared by the task, the
 * adapter and onItemClick, and the grid has no adapter (so no clickable items) until the
 * background query is done. Shake sensing is tied to onResume/onPause only when the "shake"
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

import com.caldanor.gallaryintent.GalleryPhotoAlbum;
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

public class ImportPhotoFromGallery extends AppCompatActivity implements AdapterView.OnItemClickListener {

    GridView folder_view;
    /**
     * One entry per MediaStore image bucket; appended to on the background thread by
     * FetchPhotoAlbum, then read on the main thread by the adapter and onItemClick.
     */
    private List<GalleryPhotoAlbum> galleryPhotoAlbums = new ArrayList<>();

    PhotoAlbumAdapter albumAdapter;

    String importFolderPath;
    Toolbar toolbar;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Read once in setupOtherSettings; mSensorManager and mSensorListener are only assigned when
     * this is true, which is why every sensor call below checks it first.
     */
    boolean shakeState;

    HomeWatcher mHomeWatcher;
    BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_photo_from_gallery);
        getIntentData();
        initViews();

        // Results are handed back in onPostExecute after onCreate has returned, so the grid stays
        // empty until the query completes.
        new FetchPhotoAlbum().execute();

        setupOtherSettings();

    }

    private void setupOtherSettings() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false when the "shake" key was never stored, leaving shake sensing off.
        shakeState = sharedPref.getBoolean("shake", false);

        if (shakeState) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            // A shake sends an ACTION_MAIN intent with CATEGORY_HOME, which brings the home screen
            // to the front.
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
        // Both a short and a long home press end the whole app process, not just this activity, so
        // onDestroy and the other teardown callbacks do not get to run.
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
        // Paired with unregisterReceiver in onDestroy; Android reports a leaked receiver if an
        // activity is destroyed while still registered.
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
        // When the static ScreenReceiver.screenOff flag is set, Login is started with
        // NEW_TASK|CLEAR_TASK, which clears the existing task's activities, and this activity
        // finishes as well.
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
            // Registered at UI rate on the default accelerometer and removed again in onPause, so
            // the sensor is only listened to while the activity is in the foreground.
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
        // Null when the caller supplied no IMPORT_FOLDER extra; the value is not used here, only
        // forwarded to ImportGalleryPhoto in onItemClick.
        importFolderPath = getIntent().getStringExtra("IMPORT_FOLDER");
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here reaches onOptionsItemSelected with the id android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        folder_view = findViewById(R.id.folder_view);
        folder_view.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up simply finishes this activity, returning to whatever started it.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads galleryPhotoAlbums directly on every call, so it is only attached once the background
     * pass has finished filling the list.
     */
    private class PhotoAlbumAdapter extends BaseAdapter {

        /**
         * Holds the holder of whichever row was bound last; getView reassigns it on each call
         * before using it.
         */
        PhotoViewHolder photoHolder;

        @Override
        public int getCount() {

            return galleryPhotoAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return galleryPhotoAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids only stay meaningful while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated and its three views cached in a PhotoViewHolder stored as the
            // row's tag; a recycled row reuses that tag and skips the findViewById lookups.
            if (view == null) {
                photoHolder = new PhotoViewHolder();
                view = getLayoutInflater().inflate(R.layout.hidden_gallery_row, parent, false);
                photoHolder.folder_image = view.findViewById(R.id.folder_image);
                photoHolder.folder_name = view.findViewById(R.id.folder_name);
                photoHolder.folder_image_count = view.findViewById(R.id.folder_image_count);
                view.setTag(photoHolder);
            } else {
                photoHolder = (PhotoViewHolder) view.getTag();
            }
            // The thumbnail is the DATA file path of the single row the grouped query returned for
            // this bucket, loaded by Glide as a file URI.
            Glide.with(ImportPhotoFromGallery.this).load(Uri.fromFile(new File(galleryPhotoAlbums.get(position).getData()))).into(photoHolder.folder_image);
            photoHolder.folder_name.setText(galleryPhotoAlbums.get(position).getBucket());
            // The count comes from photoCountByAlbum, computed per bucket during the background
            // pass.
            photoHolder.folder_image_count.setText( String.valueOf(galleryPhotoAlbums.get(position).getPhotoCountByAlbum()));

            return view;
        }

        private class PhotoViewHolder {
            ImageView folder_image;
            TextView folder_name;
            TextView folder_image_count;
        }
    }

    private class FetchPhotoAlbum extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears earlier results on the main thread before doInBackground appends a fresh set.
            if (galleryPhotoAlbums != null && galleryPhotoAlbums.size() > 0) {
                galleryPhotoAlbums.clear();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only four columns are fetched: bucket id, bucket display name, date taken and the
            // file path.
            final String[] columns = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.MediaColumns.DATA};
            Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Selection hack that turns the query into one row per bucket
            Cursor imagecursor = getContentResolver().query(uriExternal, columns, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
            if (imagecursor.getCount() > 0) {
                if (imagecursor.moveToFirst()) {
                    // Column indices are looked up once and reused for every row of the cursor.
                    int columnIndex = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    int columnDate = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                    int columnData = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int idColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);

                    do {
                        int id;
                        String name, date, data;
                        name = imagecursor.getString(columnIndex);
                        date = imagecursor.getString(columnDate);
                        data = imagecursor.getString(columnData);
                        // The bucket id is what photoCountByAlbum matches on, so folders with the
                        // same display name get separate counts.
                        id = imagecursor.getInt(idColumnIndex);

                        GalleryPhotoAlbum galleryAlbum = new GalleryPhotoAlbum();
                        galleryAlbum.setBucket(name);
                        galleryAlbum.setBucketId(id);
                        galleryAlbum.setData(data);
                        galleryAlbum.setDate(date);

                        // One extra MediaStore query per bucket on this background thread; with 30
                        // folders that is 30 additional queries before the grid appears.
                        galleryAlbum.setPhotoCountByAlbum(photoCountByAlbum(id));
                        galleryPhotoAlbums.add(galleryAlbum);
                        System.out.println("Photo Album Path : "+data);

                    } while (imagecursor.moveToNext());
                }

            }

            if (imagecursor != null)
                imagecursor.close();


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When no bucket was found the adapter is never set, so the grid stays empty.
            if (galleryPhotoAlbums != null && galleryPhotoAlbums.size() > 0) {
                albumAdapter = new PhotoAlbumAdapter();
                folder_view.setAdapter(albumAdapter);
            }

        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The stored path is a sample image in the album; everything before the last '/' is its
        // folder, e.g. /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera.
        String path = galleryPhotoAlbums.get(position).getData();
        String parentsFolder = path.substring(0, path.lastIndexOf("/"));

        Intent intent = new Intent(ImportPhotoFromGallery.this,
                ImportGalleryPhoto.class);
        intent.putExtra("FOLDER_PATH", parentsFolder);
        intent.putExtra("IMPORT_FOLDER", importFolderPath);
        startActivity(intent);
    }

    /**
     * Counts the images of the bucket with this id, so folders sharing a name are counted apart.
     * Returns 0 when nothing matches or the query throws.
     */
    private int photoCountByAlbum(int bucketId) {
        int result = 0;
        try {
            String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";

            // The null projection fetches every column although only the row count is used; the
            // DATE_TAKEN ordering has no effect on the count.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{String.valueOf(bucketId)}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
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
