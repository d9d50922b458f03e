package com.caldanor.lockerapp;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * PhotoGallery for the device's video albums; an album opens Video.
 */
public class VideoGallery extends PhotoGallery {

    public static VideoGallery newInstance(int someInt) {
        return HiddenPhoto.withArguments(new VideoGallery(), someInt);
    }

    @Override
    Uri albumsUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    Class<?> albumActivity() {
        return Video.class;
    }
}
