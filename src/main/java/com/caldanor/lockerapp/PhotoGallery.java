/*
 * Shows the device's image folders as a grid and opens the folder that is tapped. Once the view
 * exists, initViews wires the grid, and FetchPhotoAlbum queries the media store off the main
 * thread, producing one entry per bucket and running a second count query for each bucket.
 * onPostExecute then swaps in the new list and gives the grid a fresh adapter, which reads
 * galleryPhotoAlbums by position, as the click handler does. onResume fetches again only when the
 * static flag in HiddenPhotoView is set. The query source and the target screen come from
 * albumsUri() and albumActivity().
 */
package com.caldanor.lockerapp;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGallery extends Fragment implements AdapterView.OnItemClickListener {
    GridView folder_view;
    /**
     * Starts empty, so the grid shows nothing until the first fetch ends. Each finished fetch
     * replaces the whole list, and grid positions match it only after onPostExecute installs the
     * new adapter.
     */
    private List<GalleryPhotoAlbum> galleryPhotoAlbums = new ArrayList<GalleryPhotoAlbum>();

    PhotoAlbumAdapter albumAdapter;

    public PhotoGallery() {
    }

    /**
     * Use this factory rather than the bare constructor: onCreate calls getArguments(), which
     * returns null on a fragment given no arguments, and the following getInt would then throw.
     */
    public static PhotoGallery newInstance(int someInt) {
        PhotoGallery photoGallery = new PhotoGallery();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        photoGallery.setArguments(args);
        return photoGallery;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 1 only when the bundle lacks the key.
        int someInt = getArguments().getInt("someInt", 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static and shared with HiddenPhotoView. Clearing it before fetching means
        // one restore causes exactly one refetch, and later resumes reuse the list already shown.
        if(HiddenPhotoView.IS_PHOTO_RESTORED_HIDDEN_GALLERY){
            HiddenPhotoView.IS_PHOTO_RESTORED_HIDDEN_GALLERY = false;
            new FetchPhotoAlbum().execute();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_gallery_view ,container ,false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // The lookup can return null when the host menu has no such item, so the check avoids a
        // NullPointerException.
        MenuItem folder_item = menu.findItem(R.id.item_folder);
        if (folder_item != null) {
            folder_item.setVisible(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu, and the folder item
        // would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must follow initViews, because onPostExecute sets the adapter on folder_view.
        new FetchPhotoAlbum().execute();
    }

    private void initViews(View view) {
        folder_view = view.findViewById(R.id.folder_view);
        folder_view.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        
        // For example, "/storage/emulated/0/DCIM/Camera/a.jpg" gives
        // "/storage/emulated/0/DCIM/Camera". The path needs at least one "/": otherwise
        // lastIndexOf returns -1 and substring throws.
        String FULL_PATH = galleryPhotoAlbums.get(position).getData();
        String FOLDER_PATH = FULL_PATH.substring( 0, FULL_PATH.lastIndexOf( "/" ));
        // The receiving screen reads the folder under the extra key "FOLDER_PATH".
        Intent oPhoto = new Intent(getActivity(),albumActivity());
        oPhoto.putExtra("FOLDER_PATH",FOLDER_PATH);
        getActivity().startActivity(oPhoto);
    }

    Uri albumsUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    Class<?> albumActivity() {
        return Photo.class;
    }

    private class FetchPhotoAlbum extends AsyncTask<Void,Void,Void>{
        // Each fetch fills a list of its own off the main thread, so the grid's adapter never
        // reads a list that is being filled, and a reload lists no album twice.
        private final List<GalleryPhotoAlbum> albums = new ArrayList<GalleryPhotoAlbum>();

        @Override
        protected Void doInBackground(Void... params) {

            String[] FETCH_PROJECTION = {
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATA,
            };

            Uri imgAlbumUri = albumsUri();
            // The selection closes the WHERE clause early so that rows are grouped per bucket
            Cursor imageAlbumsCursor = getContext().getContentResolver().query(imgAlbumUri,
                    FETCH_PROJECTION,
                    "1) GROUP BY 1,(2",
                    null,
                    "MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC");

            // An empty result skips the loop, so the new list stays empty and the grid is cleared
            // on post.
            if (imageAlbumsCursor.getCount() > 0 && imageAlbumsCursor.moveToFirst()) {
                int bucketColumn = imageAlbumsCursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = imageAlbumsCursor.getColumnIndex(
                        MediaStore.Images.Media.DATE_TAKEN);

                int photoPathColumn = imageAlbumsCursor.getColumnIndex(
                        MediaStore.Images.Media.DATA);

                int bucketIdColumn = imageAlbumsCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                do {
                    String album_bucket = imageAlbumsCursor.getString(bucketColumn);
                    String album_date = imageAlbumsCursor.getString(dateColumn);
                    String album_photo_path = imageAlbumsCursor.getString(photoPathColumn);
                    long album_bucket_id =  imageAlbumsCursor.getInt(bucketIdColumn);

                    GalleryPhotoAlbum galleryPhotoAlbum = new GalleryPhotoAlbum();
                    galleryPhotoAlbum.setBucket(album_bucket);
                    galleryPhotoAlbum.setBucketId(album_bucket_id);
                    galleryPhotoAlbum.setData(album_photo_path);
                    galleryPhotoAlbum.setDate(album_date);
                    // Runs one extra query per album, on this background thread, so a device with
                    // many folders makes the fetch take longer.
                    galleryPhotoAlbum.setPhotoCountByAlbum(photoCountByAlbum(album_bucket_id));
                    albums.add(galleryPhotoAlbum);

                    System.out.println("Photo Album Path : " + album_photo_path);
                } while (imageAlbumsCursor.moveToNext());

            }

            if (imageAlbumsCursor != null) {
                imageAlbumsCursor.close();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fetched albums take the place of the shown ones here, on the main thread, and
            // a fresh adapter shows them.
            galleryPhotoAlbums = albums;
            // A new adapter rather than notifyDataSetChanged, because the adapter always reads the
            // field and the field was just reassigned.
            albumAdapter = new PhotoAlbumAdapter();
            folder_view.setAdapter(albumAdapter);
        }
    }

    /**
     * Counts the bucket with this id, so folders sharing a name are counted apart. Returns 0 when
     * nothing matches or when the query throws.
     */
    private int photoCountByAlbum(long album_bucket_id){
        int photo_count = 0;
        try {
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
            Cursor cursor = getContext().getContentResolver().query(albumsUri(), null, selection, new String[]{String.valueOf(album_bucket_id)}, orderBy);

            if (cursor.getCount() > 0) {
                photo_count = cursor.getCount();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photo_count;
    }

    private class PhotoAlbumAdapter extends BaseAdapter{
        /**
         * Holds the holder of whichever row getView is binding at the moment, and is reassigned on
         * every call.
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
            // The position doubles as the id, so ids are stable only until the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row already carries its holder in its tag, so only new rows inflate the
            // layout and look up their views.
            if (row == null) {
                photoHolder = new PhotoViewHolder();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.hidden_gallery_row, parent, false);
                photoHolder.folder_image = row.findViewById(R.id.folder_image);
                photoHolder.folder_name = row.findViewById(R.id.folder_name);
                photoHolder.folder_image_count = row.findViewById(R.id.folder_image_count);

                row.setTag(photoHolder);

            } else {
                photoHolder = (PhotoViewHolder) row.getTag();
            }
            
            // The cover is the album's sample photo, loaded from its file path. Glide attaches the
            // request to the ImageView, so a recycled row drops its earlier image load.
            Glide.with(getActivity())
                    .load(Uri.fromFile(new File(galleryPhotoAlbums.get(position).getData())))
                    .into(photoHolder.folder_image);

            photoHolder.folder_name.setText(galleryPhotoAlbums.get(position).getBucket());
            // Converted to a String because setText(int) would treat the count as a string
            // resource id.
            photoHolder.folder_image_count.setText(String.valueOf(galleryPhotoAlbums.get(position).getPhotoCountByAlbum()));

            return row;
        }

        private class PhotoViewHolder {
            ImageView folder_image;
            TextView folder_name, folder_image_count;
        }
    }
}
