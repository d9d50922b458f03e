package com.caldanor.lockerapp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

/**
 * The hidden video tab: the vault's video folders. A tap opens ImportVideoFromGallery for that
 * folder.
 */
public class HiddenVideo extends HiddenPhoto {

    public static HiddenVideo newInstance(int someInt) {
        return withArguments(new HiddenVideo(), someInt);
    }

    @Override
    String section() {
        return "Videos";
    }

    @Override
    boolean isMedia(String name) {
        return Photo.hasExtension(name.toLowerCase(Locale.ROOT), Video.VIDEO_EXTENSIONS);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ImportVideoFromGallery.class);
        intent.putExtra("IMPORT_FOLDER", data.get(position).getFolderPath());
        startActivity(intent);
    }
}
