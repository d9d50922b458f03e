package com.caldanor.lockerapp;

import android.content.Intent;

import java.util.Locale;

/**
 * Photo for videos: the marked videos go to AddVideoToHiddenVideo, and once they are hidden Start
 * comes back anew on its Videos section.
 */
public class Video extends Photo {

    public static final int ADD_VIDEO_REQUEST_CODE = 102;
    /** Read and cleared by Start, which then opens on Videos. */
    public static boolean IS_VIDEO_ADDED = false;
    /** The extensions that AddVideoToHiddenVideo counts as videos. */
    static final String[] VIDEO_EXTENSIONS = {"webm", "mkv", "flv", "gifv", "avi", "wmv", "mp4", "m4p",
            "mpeg", "mpg", "m4v", "svi", "3gp", "3g2"};

    @Override
    boolean isMedia(String name) {
        return hasExtension(name.toLowerCase(Locale.ROOT), VIDEO_EXTENSIONS);
    }

    @Override
    void hideMarked() {
        Intent intent = new Intent(this, AddVideoToHiddenVideo.class);
        intent.putStringArrayListExtra("VIDEO_ARRAY", marked);
        startActivityForResult(intent, ADD_VIDEO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_VIDEO_REQUEST_CODE && data != null && data.getBooleanExtra("IS_VIDEO_ADDED", false)) {
            IS_VIDEO_ADDED = true;
            Intent start = new Intent(this, Start.class);
            start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(start);
            finish();
        }
    }
}
