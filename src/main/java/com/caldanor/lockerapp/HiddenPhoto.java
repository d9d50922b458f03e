package com.caldanor.lockerapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldanor.gallaryintent.HiddenPhotoData;
import com.caldanor.locker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The hidden photo tab: one tile for each folder of the vault's Photos folder (.SafeBoxfake in
 * decoy mode), listed anew each time the tab is shown. A tap opens HiddenPhotoView.
 */
public class HiddenPhoto extends Fragment implements AdapterView.OnItemClickListener {

    GridView folder_view;
    List<HiddenPhotoData> data = new ArrayList<>();

    public static HiddenPhoto newInstance(int someInt) {
        return withArguments(new HiddenPhoto(), someInt);
    }

    static <T extends Fragment> T withArguments(T fragment, int someInt) {
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        folder_view = (GridView) inflater.inflate(R.layout.photo_gallery_view, container, false);
        folder_view.setOnItemClickListener(this);
        return folder_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchDirectory();
    }

    String section() {
        return "Photos";
    }

    boolean isMedia(String name) {
        return Photo.hasExtension(name, Photo.PHOTO_EXTENSIONS);
    }

    private void fetchDirectory() {
        Context context = getActivity();
        String fake_check = context.getSharedPreferences("FakePassword", Context.MODE_PRIVATE).getString("checkfake", "false1");
        String currentDirPath = context.getSharedPreferences("CURRENT_DIR", Context.MODE_PRIVATE).getString("current_dir_path", "");
        File section = new File(currentDirPath + (fake_check.equals("true1") ? "/.SafeBoxfake/" : "/.SafeBox1/") + section());

        data.clear();
        File[] folders = section.listFiles();
        if (folders != null) {
            for (File folder : folders) {
                HiddenPhotoData pData = new HiddenPhotoData();
                pData.setFolderName(folder.getName());
                pData.setFolderPath(folder.getAbsolutePath());
                pData.setThumbnail("no_media");
                File[] files = folder.listFiles();
                int count = 0;
                if (files != null) {
                    for (File file : files) {
                        if (isMedia(file.getName())) {
                            count++;
                            pData.setThumbnail(file.getAbsolutePath());
                        }
                    }
                }
                pData.setImageCount(count);
                data.add(pData);
            }
        }
        folder_view.setAdapter(new HiddenGalleryAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), HiddenPhotoView.class);
        intent.putExtra("FOLDER_PATH", data.get(position).getFolderPath());
        startActivity(intent);
    }

    private class HiddenGalleryAdapter extends BaseAdapter {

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
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.hidden_gallery_row, parent, false);
            }
            ImageView folder_image = row.findViewById(R.id.folder_image);
            String imagePath = data.get(position).getThumbnail();
            if (imagePath.equals("no_media")) {
                Glide.with(HiddenPhoto.this).load(R.drawable.default_logo).into(folder_image);
            } else {
                Glide.with(HiddenPhoto.this).load(Uri.fromFile(new File(imagePath))).into(folder_image);
            }
            ((TextView) row.findViewById(R.id.folder_name)).setText(data.get(position).getFolderName());
            ((TextView) row.findViewById(R.id.folder_image_count)).setText(String.valueOf(data.get(position).getImageCount()));
            return row;
        }
    }
}
