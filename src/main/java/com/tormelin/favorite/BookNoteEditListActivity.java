/*
 * Hosts a BookNoteLabel in edit mode inside this activity's frame, showing the notes whose ids
 * arrive in the booknoteids extra. onCreate finds the title, back button and frame before building
 * the label. Once the label exists, each lifecycle call, including finish, is passed on to it.
 */
package com.tormelin.favorite;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.label.Label;
import com.tormelin.label.LabelFactory;

public class BookNoteEditListActivity extends BaseActivity {
	
	/**
	 * Intent extra keys; of these, only CODE_BOOKNOTE_IDS is read here.
	 */
	public static final String CODE_FILEPATH = "filepath";
	public static final String CODE_DEFAULT_SUMMARY = "default_summary";
	public static final String CODE_READ_LOCATION = "read_location";
	public static final String CODE_BOOKNOTE_IDS = "booknoteids";
	public static final String CODE_PERCENT = "percent";
	public static final String CODE_INDEX = "index";
	
	private FrameLayout frame;
	private Label label_booknote;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changdu_label_nddata);
		
		initData();
		// initView must run first: notifyActivity adds the label's view to the frame found there,
		// and adds nothing if frame is null.
		initView();
		notifyActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label stays null when the factory returns none, so every forwarded call checks it.
		if(label_booknote!=null) {
			label_booknote.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(label_booknote!=null) {
			label_booknote.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(label_booknote!=null) {
			label_booknote.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(label_booknote!=null) {
			label_booknote.onDestroy();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if(label_booknote!=null) {
			// The label is finished after the activity's own finish, including when the back
			// button triggers it.
			label_booknote.finish();
		}
	}

	private void initData() {
		
	}
	
	private void initView() {
		TextView title = (TextView) findViewById(R.id.name_label);
		if (title != null) {
			title.setText(R.string.book_note);
		}

		TextView back = (TextView) findViewById(R.id.common_back);
		if (back != null) {
			back.setBackgroundResource(R.drawable.changdu_btn_topbar_back_selector_new);
			back.setText("");
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BookNoteEditListActivity.this.finish();
				}
			});
		}
		
		frame = (FrameLayout) findViewById(R.id.frame);
		
	}
	
	private void notifyActivity() {
		if(label_booknote==null) {
			Bundle data = new Bundle();
			// The ids string is passed under KEY_CODE_IDS together with editMode set to true.
			data.putString(NdDataLabel.KEY_CODE_IDS, getIntent().getStringExtra(CODE_BOOKNOTE_IDS));
			data.putBoolean("editMode", true);
			label_booknote = LabelFactory.createLabel(BookNoteLabel.class, this, data);
			if(label_booknote!=null&&label_booknote.getView()!=null) {
				if(frame!=null) {
					// The label's view fills the frame and is shown only after being added.
					android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					frame.addView(label_booknote.getView(),params);
					label_booknote.show();
				}
			}
		}else{
			// A label that already exists gets the same arguments again and is refreshed instead
			// of rebuilt.
			Bundle data = new Bundle();
			data.putString(NdDataLabel.KEY_CODE_IDS, getIntent().getStringExtra(CODE_BOOKNOTE_IDS));
			data.putBoolean("editMode", true);
			label_booknote.putExtras(data);
			label_booknote.notifyLabel();
			label_booknote.show();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
