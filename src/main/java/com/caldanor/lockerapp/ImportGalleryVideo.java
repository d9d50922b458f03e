package com.caldanor.lockerapp;

/**
 * Video opened with IMPORT_FOLDER: its action moves the marked videos into that folder.
 */
public class ImportGalleryVideo extends Video {
}
