/*
 * Lets the user walk the folder tree from external storage and pick one file, then returns that
 * file's absolute path to the caller. showDir rebuilds the shared mNames list and refreshes the
 * adapter behind the ListView. The click handler turns a name back into a File against
 * mCurrentDir, which showDir keeps current. For a click to work, the list and mCurrentDir must
 * describe the same folder.
 */
package com.norretec.camera.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norretec.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A file picker started for result. It lists the folders and the files with the extension given in
 * the filter extra, starting at external storage. A folder opens, ".." goes up, and a file ends it
 * with RESULT_OK and its absolute path in the path extra.
 */
public class FileBrowserActivity extends Activity {
    public static final String EXTRA_FILTER_EXTENSION = "ua.com.vassiliev.androidfilebrowser.filterExtension";
    public static final String EXTRA_FILE_PATH = "ua.com.vassiliev.androidfilebrowser.filePathRet";
    /**
     * This entry comes first whenever the folder has a parent, and a click on it goes to
     * mCurrentDir's parent.
     */
    private static final String PARENT = "..";

    /**
     * The extension comes from the caller's intent. When it is null nothing is filtered, so every
     * file is listed.
     */
    private String mFilterExtension;
    private File mCurrentDir;
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);

        mFilterExtension = getIntent().getStringExtra(EXTRA_FILTER_EXTENSION);
        ListView list = findViewById(R.id.lv_files);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mNames.get(position);
                // Names are relative to mCurrentDir, so the click must be resolved before showDir
                // moves on to another folder.
                File chosen = PARENT.equals(name) ? mCurrentDir.getParentFile() : new File(mCurrentDir, name);
                if (chosen.isDirectory()) {
                    showDir(chosen);
                } else {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_FILE_PATH, chosen.getAbsolutePath());
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
        showDir(Environment.getExternalStorageDirectory());
    }

    private void showDir(File dir) {
        mCurrentDir = dir;
        setTitle(dir.getAbsolutePath());
        mNames.clear();
        // The root has no parent, so it gets no ".." entry and the user can't go above it.
        if (dir.getParentFile() != null) {
            mNames.add(PARENT);
        }
        // listFiles returns null for a folder that can't be read. The list then holds at most the
        // ".." entry.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                // Folders always show so the user can descend into them. Files match by a
                // case-insensitive suffix: with filter ".bin", "FW.BIN" is kept and "fw.txt" is
                // dropped. The match is a plain suffix, so "bin" without a dot would also keep
                // "cabin".
                if (file.isDirectory() || mFilterExtension == null
                        || file.getName().toLowerCase().endsWith(mFilterExtension.toLowerCase())) {
                    mNames.add(file.getName());
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
