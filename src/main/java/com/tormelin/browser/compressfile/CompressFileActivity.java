/*
 * Opens the archive named by the "compressfilepath" intent extra through CompressFileFactory,
 * keeps only the entries ending in a text or HTML extension, sorts them with ZipComparator and
 * lists them; tapping one passes the archive path and entry name to HistoryUtil.historySwitch and
 * closes this screen.
 */
package com.tormelin.browser.compressfile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.browser.sort.ZipComparator;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.DataBaseManager;
import com.tormelin.util.HistoryUtil;
import com.tormelin.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The entries of an archive ("compressfilepath": a .zip through ZIPCompressFile, a .rar through
 * tm.unrar) that the reader can show, its text and HTML files; the chosen one opens in the reader
 * as FileBrowserHelper opens an archive's chapter.
 */
public class CompressFileActivity extends BaseActivity {
    public static final int REQUEST_LABEL = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changdu_compress_file);
        final String path = getIntent().getStringExtra("compressfilepath");
        // A missing extra, an unrecognised or unopenable archive and a null listing all end in the
        // same failure toast, and the return stops setup after finish().
        CompressFile compressFile = path == null ? null : CompressFileFactory.getCompressFileInstance(path);
        ArrayList<String> fileList = compressFile == null ? null : compressFile.getFileList();
        if (fileList == null) {
            ToastHelper.shortToastText(R.string.unzip_fail);
            finish();
            return;
        }
        final ArrayList<String> entries = new ArrayList<String>();
        for (String name : fileList) {
            // RAR listings already include image entries, and this filter drops them.
            if (Utils.checkEndsWithInStringArray(name, R.array.fileEndingText)
                    || Utils.checkEndsWithInStringArray(name, R.array.fileEndingHTML)) {
                entries.add(name);
            }
        }
        Collections.sort(entries, new ZipComparator(this));
        ((TextView) findViewById(R.id.caption)).setText(new File(path).getName());
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built on entries and the list never changes afterwards, so the
                // click position indexes it directly.
                final String name = entries.get(position);
                HistoryUtil.historySwitch(CompressFileActivity.this, path, name, new HistoryUtil.HistorySwitchCallBack() {
                    @Override
                    public void updateHistory() {
                        // The history row is keyed by both the archive path and the entry name.
                        DataBaseManager.getHistoryDB().updateReadTime(path, name);
                    }

                    @Override
                    public void hideWait() {
                    }
                });
                // Closes the list right after handing off the entry, whatever historySwitch does
                // with it.
                finish();
            }
        });
    }
}
