/*
 * Hosts one MetaDetail panel for the screen. The panel is built in onCreate from the intent's
 * "meta_data" entry and a bundle of arguments, and its view becomes the content. Each later
 * callback (resume, pause, destroy, saved state, keys, menu and activity results) is passed to the
 * panel, and each one first checks that the panel was created. When no panel or no view results,
 * the activity finishes at once.
 */
package com.tormelin.zone.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tormelin.BaseActivity;

/**
 * Shows the MetaDetail panel named by the "meta_data" entry (MetaDetailHelper.toMetaDetail) and
 * hands it the screen's life cycle, keys, menu and results.
 */
public class MetaDetailActivity extends BaseActivity {

	/**
	 * Set only in onCreate. It stays null when creation throws, which is why every callback tests
	 * it first.
	 */
	private MetaDetail metaDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		// On recreation, the saved state is laid over a copy of the launch extras, so a saved key
		// wins over a launch key of the same name. For example, extras {page=1} and saved {page=3}
		// give page=3. Copying leaves the intent's own extras unchanged.
		if (savedInstanceState != null) {
			Bundle restored = data == null ? new Bundle() : new Bundle(data);
			restored.putAll(savedInstanceState);
			data = restored;
		}
		try {
			// The entry always comes from the intent, not from the merged bundle, so recreation
			// uses the launch value.
			metaDetail = MetaDetail.createMetaDetail(this,
					(MetaDetailHelper.Entry) getIntent().getSerializableExtra("meta_data"), data);
		} catch (Exception e) {
			// The failure is only printed; the null check below then closes the screen.
			e.printStackTrace();
		}
		View view = metaDetail != null ? metaDetail.getView() : null;
		if (view == null) {
			// The return keeps setContentView from running with a null view.
			finish();
			return;
		}
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (metaDetail != null) {
			metaDetail.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (metaDetail != null) {
			metaDetail.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (metaDetail != null) {
			// The panel is finished and then destroyed before the activity's own teardown runs.
			metaDetail.finish();
			metaDetail.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (metaDetail != null) {
			metaDetail.saveInstanceState(outState);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The panel sees the key first; the default handling runs only when the panel does not
		// consume it.
		if (metaDetail != null && metaDetail.keyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Short-circuit: when the panel returns true, super is skipped; otherwise super's answer
		// decides.
		return (metaDetail != null && metaDetail.createOptionsMenu(menu)) || super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return (metaDetail != null && metaDetail.prepareOptionsMenu(menu)) || super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (metaDetail != null && metaDetail.optionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, then the result is passed to the panel.
		super.onActivityResult(requestCode, resultCode, data);
		if (metaDetail != null) {
			metaDetail.activityResult(requestCode, resultCode, data);
		}
	}
}
