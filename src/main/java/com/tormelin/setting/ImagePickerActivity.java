/*
 * Shows device photos in a grid so the user can pick one or take a new one, and returns the chosen
 * file path under the "path" extra with result code 100. onCreate sizes the cells from the screen
 * width, then initDatas binds the grid to MyAdapter, then findAllPic fills the shared lists from
 * MediaStore. That order matters because findAllPic uses the ContentResolver set in initDatas.
 * MyAdapter keeps a single selection in the index and box fields, which the use button and
 * sendImage rely on. The camera path keeps its output uri in a field that is saved across
 * recreation and read in onActivityResult.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends BaseActivity {

	/**
	 * Request code sent with the camera intent and matched in onActivityResult.
	 */
	private final int TAKEPIC = 1;
	/**
	 * Grid data: slot 0 is null for the take-photo cell, followed by the photo entries from
	 * findAllPic, newest first.
	 */
	List<ImageFloder> lists = new ArrayList<ImageFloder>();
	int takePhoto = R.drawable.changdu_take_photo;

	private int COLS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changdu_layout_image_picker);

		WIDTH = getWindowManager().getDefaultDisplay().getWidth();

		// Screens wider than screenSeparate (1060 px) get one more column, so 1080 px gives 4 columns.
		COLS = WIDTH > screenSeparate ? COLS + 1 : COLS;

		// Cells are square: a 1080 px screen with 4 columns gives 270 px cells, and this width
		// also bounds thumbnail decoding.
		ITEM_WIDTH = WIDTH / COLS;
		params = new AbsListView.LayoutParams(ITEM_WIDTH, ITEM_WIDTH);

		initDatas();

		findAllPic();
	}

	/**
	 * MediaStore row the camera writes to. It is set when the take-photo cell is tapped, replaced
	 * by the camera's returned data URI if there is one, and kept in the saved state.
	 */
	Uri uri = null;

	private int PAGE_SIZE = 300;

	/**
	 * Appended to the sort order, so the query text carries LIMIT 300.
	 */
	private String LIMIT = " LIMIT " + PAGE_SIZE;

	private int SIZE = 0;

	public ContentResolver cr;
	private Button useButton;
	/**
	 * Position of the checked photo, or -1 after the user unchecks it; sendImage reads it.
	 */
	int index;
	/**
	 * CheckBox view that currently shows the selection; the check listener compares it by
	 * identity.
	 */
	CheckBox box;
	AbsListView.LayoutParams params;
	int ITEM_WIDTH;
	int WIDTH;

	private void findAllPic() {
		Cursor cursor = null;
		// Only rows with _size above MIN_SIZE are read, sorted newest first.
		cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"_size > ?",
				new String[] { MIN_SIZE },
				"datetaken DESC " + LIMIT);

		while (cursor.moveToNext()) {
			// _data holds the file path that is later returned to the caller.
			String path = cursor.getString(cursor
					.getColumnIndexOrThrow("_data"));
			ImageFloder entity = new ImageFloder(path);
			lists.add(entity);
		}
		cursor.close();
	}

	private GridView gridView;
	private View back;

	private void initDatas() {
		useButton = (Button) findViewById(R.id.bt1);
		back = findViewById(R.id.back);
		// first grid cell is the "take photo" entry
		lists.add(null);

		gridView = (GridView) this.findViewById(R.id.gv);
		gridView.setNumColumns(COLS);
		this.cr = this.getContentResolver();

		MyAdapter adapter = new MyAdapter();
		gridView.setAdapter(adapter);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns the path of the entry at index. It is only meaningful while a photo is checked,
	 * which is also when the use button is enabled.
	 */
	public void sendImage(View view) {
		Intent intent = new Intent();
		intent.putExtra("path", lists.get(index).getPath());
		setResult(100, intent);
		finish();
	};

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ImageFloder data = lists.get(position);
			Holder holder = null;

			// Recycled cells reuse the Holder kept in the tag instead of looking up their children
			// again.
			if (convertView == null) {
				convertView = View.inflate(ImagePickerActivity.this,
						R.layout.changdu_layout_image_pick_item, null);
				convertView.setLayoutParams(params);
				holder = new Holder();
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb1);
				holder.imv = (ImageView) convertView.findViewById(R.id.img1);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (position == 0) {
				holder.cb.setVisibility(View.GONE);
				// An empty MediaStore row is inserted first so the camera writes into it through
				// EXTRA_OUTPUT; if no app handles the intent, a toast is shown instead.
				holder.imv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							ContentValues values = new ContentValues();
							uri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							intent.putExtra("android.intent.extra.videoQuality",
									1);
							startActivityForResult(intent, TAKEPIC);

						} catch (ActivityNotFoundException e) {
							Toast.makeText(ImagePickerActivity.this,
									"不能找到摄像头", Toast.LENGTH_SHORT).show();
						}
					}
				});
				

				// The drawable id, turned into a string, is the task key for the generated
				// take-photo tile.
				ImageLoader.TaskRunner<ImageView, Void> runnable = new ImageLoader.TaskRunner<ImageView, Void>("" + takePhoto, holder.imv) {

					@Override
					public void onPostExecute(ImageView container,
							String data, Bitmap result) {
						
						if (result != null&&!result.isRecycled()) {
							container.setImageBitmap(result);
						}
					}

					@Override
					public Bitmap doInBackground(ImageView container,
							String param) {
						return BitmapHelper.createBitmapThumb(
								ITEM_WIDTH,"拍摄照片", 
								 0xFFACACAC, 18, 5,
								Color.BLACK, 
								getResources().getDrawable(takePhoto));
					}
				};
				
				ImageLoader.execute(runnable);

				

				return convertView;
			}

			// A recycled cell may have been the take-photo cell, so its checkbox and click
			// listener are reset here.
			holder.cb.setVisibility(View.VISIBLE);
			holder.imv.setOnClickListener(null);
			final Holder currentHolder = holder;
			// The old listener is removed before setChecked, so restoring this row's state does
			// not fire a listener bound to another position.
			holder.cb
					.setOnCheckedChangeListener(null);
			holder.cb.setChecked(data.isChecked());

			// Rebinding the checked row points box at this cell's checkbox again.
			if (data.isChecked()) {
				useButton.setEnabled(true);
				box = holder.cb;
			}

			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Example: the user checks row 5 while row 2 is selected. previous becomes 2
					// and index becomes 5. Unchecking box fires its listener while box still
					// equals that checkbox and index 5 is not its position, so the next branch
					// clears item 5. The rest of this branch then clears item 2, checks item 5
					// again and moves box here.
					if (isChecked && box != currentHolder.cb) {
						useButton.setEnabled(true);
						int previous = index;
						index = position;
						if (box != null) {
							box.setChecked(false);
							((ImageFloder) getItem(previous)).setChecked(false);
						}
						data.setChecked(isChecked);
						box = currentHolder.cb;
					}

					else if (!isChecked && box == currentHolder.cb
							&& index != position) {
						ImageFloder floder = (ImageFloder) getItem(index);
						floder.setChecked(false);
					}

					else if (!isChecked && box == currentHolder.cb
							&& index == position) {
						ImageFloder floder = (ImageFloder) getItem(position);
						floder.setChecked(false);
						useButton.setEnabled(false);
						box = null;
						index = -1;
					}

				}
			});

			ImageLoader.TaskRunner<ImageView, Void> runnable = new ImageLoader.TaskRunner<ImageView, Void>(data.getPath(),holder.imv) {
				
				@Override
				protected void onPreExecute(ImageView container,
						String data) {
					super.onPreExecute(container, data);
					// Clears the recycled image so the previous row's picture is not shown while
					// this one loads.
					container.setImageBitmap(null);
				}

				@Override
				public void onPostExecute(ImageView container,
						String data, Bitmap result) {
					if (result != null&&!result.isRecycled()) {
						container.setImageBitmap(result);
					}
				}

				@Override
				public Bitmap doInBackground(ImageView container,
						String param) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inPreferredConfig = Bitmap.Config.RGB_565;
					// The first pass reads only outWidth and outHeight, without decoding pixels.
					op.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(param, op);
					op.inJustDecodeBounds = false;
					final int max = ITEM_WIDTH;
					// Example: a 4000x3000 photo with 270 px cells gives floor(4000/270) = 14,
					// which the decoder rounds down to the power of two 8. Images smaller than a
					// cell give 0 and are decoded at full size.
					op.inSampleSize = (int) (Math.floor((float) Math.max(op.outHeight,
							op.outWidth)
							/ max));

					return BitmapFactory.decodeFile(param, op);
				}
			};
			ImageLoader.execute(runnable);
			
			return convertView;
		}

	}

	/**
	 * View holder kept in each cell's tag.
	 */
	class Holder {
		private CheckBox cb;
		private ImageView imv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A camera app that returns a data URI overrides the row inserted before launch; otherwise
		// that inserted uri is used.
		if (requestCode == TAKEPIC && Activity.RESULT_OK == resultCode) {
			if (data != null) {
				if (data.getData() != null) {
					uri = data.getData();

				}
			}

			String[] proj = { MediaStore.Images.Media.DATA };
			// Resolves the uri to its file path in the DATA column and returns it the same way as
			// sendImage.
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor
					.getString(actual_image_column_index);
			Intent intent = new Intent();
			intent.putExtra("path", img_path);
			setResult(100, intent);
			finish();

		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit through finish, including the send and camera paths, also calls
		// ImageLoader.clear.
		ImageLoader.clear();
	}

	/**
	 * Field initialisers run before onCreate, so this width limit is already set when the columns
	 * are chosen.
	 */
	private int screenSeparate = 1060;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		index = savedInstanceState.getInt("imagepicker_index");
		uri = savedInstanceState.getParcelable("imagepicker_uri");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// index and uri survive recreation, which can happen while the camera app is in front.
		outState.putInt("imagepicker_index", index);
		outState.putParcelable("imagepicker_uri", uri);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Initialised after SIZE in field order, so it is "0" and the query keeps every row with a
	 * positive size.
	 */
	private String MIN_SIZE = SIZE * 1024 + "";

	@Override
	public boolean isNeedExecuteFlingExit() {
		return false;
	}

}
