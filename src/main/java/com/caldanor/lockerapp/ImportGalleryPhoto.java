package com.caldanor.lockerapp;

/**
 * Photo opened with IMPORT_FOLDER: its action moves the marked photos into that folder.
 */
public class ImportGalleryPhoto extends Photo {
}
