package com.tormelin.browser.filebrowser;

import android.content.Intent;
import android.os.Bundle;

import com.tormelin.BaseActivity;
import com.tormelin.PackCompatConfig;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.changdulib.readfile.TXTReader;

/**
 * Opened with "Path": an archive of several books (ZIPCompressFile.openZip) goes to its list in
 * CompressFileActivity; with "filepath", a text book the reader left shows its contents, and the
 * reader opens again at the chosen chapter, or where it was ("read_location", "_index") on back.
 */
public class FileBrowser extends BaseActivity {
	public final static String PRE_ROOT_PATH = PackCompatConfig.PRE_ROOT_PATH;
	
	// 相对目录
	public static final String RELATIVE_PATH_SKIN = "skin/";
	public static final String RELATIVE_PATH_DOWNLOAD = "download/";
	public static final String RELATIVE_PATH_TEMPORARY = "temp/";

	private static final int REQUEST_CONTENTS = 989;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String filePath = getIntent().getStringExtra("filepath");
		if (filePath == null) {
			Intent intent = new Intent(this, CompressFileActivity.class);
			intent.putExtra("compressfilepath", getIntent().getStringExtra("Path"));
			startActivity(intent);
			finish();
			return;
		}
		Intent intent = new Intent(this, ChapterIdentify.class);
		intent.putExtras(getIntent());
		intent.putExtra("absolutePath", filePath);
		intent.putExtra("code", TXTReader.regCode(filePath));
		startActivityForResult(intent, REQUEST_CONTENTS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent read = data;
		if (resultCode != ChapterIdentify.JUMPRESULT || data == null) {
			read = new Intent(this, TextViewerActivity.class);
			read.putExtra("absolutePath", getIntent().getStringExtra("filepath"));
			read.putExtra("location", getIntent().getLongExtra("read_location", 0L));
			read.putExtra("sectOffset", getIntent().getIntExtra("_index", 0));
		}
		read.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
		startActivity(read);
		finish();
	}
}
