package com.caldanor.lockerapp;

import android.view.Menu;

/**
 * Shows the photos that Login took of intruders, in the vault's .Intruder folder.
 */
public class IntruderActivity extends Photo {

    @Override
    String folderPath() {
        return getSharedPreferences("CURRENT_DIR", MODE_PRIVATE).getString("current_dir_path", "") + "/.Intruder";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
