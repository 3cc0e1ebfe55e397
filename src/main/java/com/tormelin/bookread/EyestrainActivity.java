/*
 * Shows a full-screen eye-rest screen with a fade-in and fade-out, and tapping the background
 * closes it. The listen-goto button sets EyestrainHelper's goto flag, finishes one activity that
 * ActivityManager.peek picks by type, then closes this screen. The listen-goto panel starts
 * hidden. It is shown 500 ms after creation, and again on each resume, only when ActivityManager
 * finds a text reading activity.
 */
package com.tormelin.bookread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.View;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.SuperViewerActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.ActivityManager;

public class EyestrainActivity extends SuperViewerActivity {
	private View panelListenGoto;
	@Override
	public ActivityType getActivityType() {
		return ActivityType.eye_strain;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.changdu_layout_eye);
		} catch (InflateException e) {
			e.printStackTrace();
			System.gc();
			finish();
			return;
		}	
		
		View backgroundView = findViewById(R.id.eye_layout);
		backgroundView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		View btnListenGoto = findViewById(R.id.btn_listen_goto);
		btnListenGoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EyestrainHelper.setEyestrainGoto(true);
				BaseActivity activity = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
					
					@Override
					public boolean accept(BaseActivity activity) {
						if (activity != null) {
							ActivityType activityType = activity.getActivityType();
							// Only note sharing, ro_chapter, epub info and chm_viewer2 screens
							// match; when none is found, only this screen closes.
							if(activityType == ActivityType.note_share 
									|| activityType == ActivityType.ro_chapter
									|| activityType == ActivityType.epub_info
									|| activityType == ActivityType.chm_viewer2 ) { // 需要finish自己
								return true;
							}
							
						}
						return false;
					}
				});
				if (activity != null) {
					activity.finish();
				}
				finish();
			}
		});
		
		panelListenGoto = findViewById(R.id.panel_listen_goto);		
		panelListenGoto.setVisibility(View.GONE);
		// An empty listener still makes the panel clickable, so the panel handles taps on it
		// instead of passing them to what lies behind it.
		panelListenGoto.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
			}
		});
		// This Handler is created in onCreate on the UI thread, so after the 500 ms delay it may
		// change the panel's visibility directly.
		new Handler() {
			public void handleMessage(Message msg) {
				BaseActivity readActivity = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
					
					@Override
					public boolean accept(BaseActivity activity) {
						return activity != null && activity.getActivityType() == ActivityType.text_view;
					}
				});
				ActivityManager.getInstance().peek(1);
				final boolean isRead = readActivity != null;
				if (panelListenGoto != null) {
					panelListenGoto.setVisibility(isRead ? View.VISIBLE : View.GONE);
				}
			};
		}.sendEmptyMessageDelayed(0, 500);
			    
		overridePendingTransition(R.anim.changdu_fade_in_eye, R.anim.changdu_hold);//淡入动画
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		ActivityManager.getInstance().debug();
        
        // Here a reading screen is matched by the TextViewerActivity class rather than by the
        // text_view type used in the delayed check.
        BaseActivity readextActivity = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
            
            @Override
            public boolean accept(BaseActivity activity) {
                return activity != null && activity instanceof TextViewerActivity;
            }
        });
        if (panelListenGoto != null) {
            panelListenGoto.setVisibility(readextActivity != null ? View.VISIBLE : View.GONE);
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// The exit animation is set right after super.finish, which is where Android applies the
		// override to the closing transition.
		overridePendingTransition(R.anim.changdu_hold, R.anim.changdu_fade_out_eye);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	
}
