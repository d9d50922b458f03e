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

    /** Reloads on a photo restore as PhotoGallery does, but leaves the flag to the photo tab. */
    @Override
    public void onResume() {
        boolean restored = HiddenPhotoView.IS_PHOTO_RESTORED_HIDDEN_GALLERY;
        super.onResume();
        HiddenPhotoView.IS_PHOTO_RESTORED_HIDDEN_GALLERY = restored;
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
