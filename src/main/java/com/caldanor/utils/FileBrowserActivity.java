package com.caldanor.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldanor.locker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder picker: starts in the folder given in directoryPath, lists its subfolders with ".." to
 * go up, and returns the chosen folder in directoryPathRet. Back returns RESULT_CANCELED.
 */
public class FileBrowserActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String startDirectoryParameter = "com.caldanor.locker.activity.directoryPath";
    public static final String returnDirectoryParameter = "com.caldanor.locker.activity.directoryPathRet";
    static final String UP = "..";

    File path;
    List<String> folders = new ArrayList<>();
    ListView directoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);
        directoryList = findViewById(R.id.directory_list);
        directoryList.setOnItemClickListener(this);
        findViewById(R.id.select_directory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(returnDirectoryParameter, path.getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        showDirectory(new File(getIntent().getStringExtra(startDirectoryParameter)));
    }

    private void showDirectory(File directory) {
        path = directory;
        setTitle(directory.getAbsolutePath());
        folders.clear();
        if (directory.getParentFile() != null) {
            folders.add(UP);
        }
        File[] files = directory.listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        folders.addAll(names);
        directoryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = folders.get(position);
        showDirectory(name.equals(UP) ? path.getParentFile() : new File(path, name));
    }
}
