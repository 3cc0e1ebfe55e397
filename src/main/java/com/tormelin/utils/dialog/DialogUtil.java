/*
 * Shows a two-button dialog whose title, message and button labels come from string resource IDs
 * passed to the constructor. The view is built in init, which onCreate calls, so nothing is
 * inflated until the dialog is first created. A click on either button forwards to the registered
 * ClickListenerInterface, if any, and then dismisses the dialog.
 */
package com.tormelin.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravonia.lib.R;

public class DialogUtil extends Dialog {

	private Context context;
	private ClickListenerInterface clickListenerInterface;

	/**
	 * String resource IDs. A title or content of 0 hides that view, while both button labels are
	 * always set.
	 */
	private int title;
	private int content;
	private int confirmButtonText;
	private int cancelButtonText;
	
	/**
	 * 
	 * @param context
	 * @param title 0 不显示
	 * @param content 0 不显示
	 * @param cancelButtonText
	 * @param confirmButtonText
	 */
	public DialogUtil(Context context,int title,int content,int cancelButtonText,int confirmButtonText) {
		super(context,R.style.Dialog);
		this.context = context;
		this.title = title;
		this.content = content;
		this.confirmButtonText = confirmButtonText;
		this.cancelButtonText = cancelButtonText;


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.changdu_dialogutil, null);
		setContentView(view);
		
		TextView title = (TextView)view.findViewById(R.id.title);
		TextView content = (TextView)view.findViewById(R.id.content);
		TextView button1 = (TextView)view.findViewById(R.id.button1);
		TextView button2 = (TextView)view.findViewById(R.id.button2);
		
		if(this.title == 0){
			title.setVisibility(View.GONE);
		}else{
			title.setText(this.title);
		}
		
		if(this.content == 0){
			content.setVisibility(View.GONE);
		}else{
			content.setText(this.content);
		}
		
		button1.setText(cancelButtonText);
		button2.setText(confirmButtonText);
		
		// Both buttons share one dispatch and are told apart by view id in clickListener.
		button1.setOnClickListener(new clickListener());
		button2.setOnClickListener(new clickListener());
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window is 80% of the screen width in pixels; for example, 1080 gives 864.
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80); // 宽度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 实现监听接口
	 */
	public interface ClickListenerInterface {
		public void doButton1();
		public void doButton2();
	}

	/**
	 * 设置监听
	 * 
	 * @param clickListenerInterface
	 */
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		// The listener is read at click time, so it can be set before or after show.
		this.clickListenerInterface = clickListenerInterface;
	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (clickListenerInterface != null) {
				if (id == R.id.button1) {
					clickListenerInterface.doButton1();
				} else if (id == R.id.button2) {
					clickListenerInterface.doButton2();
				}
			}
			// Runs after the callback and also when no listener is set, so every click closes the
			// dialog.
			dismiss();
		}

	}
}
