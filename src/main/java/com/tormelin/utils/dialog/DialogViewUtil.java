/*
 * Shows a dialog with a title resource, a caller-supplied content view placed in a FrameLayout,
 * and up to two buttons. As in the text-only dialog, init runs from onCreate, builds the layout
 * and sizes the window to 80% of screen width. Each click passes the clicked button's view id to
 * the registered listener and then dismisses the dialog.
 */
package com.tormelin.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravonia.lib.R;

/**
 * 带自定义内容视图的dialog
 */
public class DialogViewUtil extends Dialog {

	private Context context;
	private ClickListenerInterface clickListenerInterface;

	private int title;
	/**
	 * Moved into the dialog's layout in init, so it leaves whatever parent it had before.
	 */
	private View content;
	private int confirmButtonText;
	private int cancelButtonText;
	
	
	
	/**
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param cancelButtonText 0不显示
	 * @param confirmButtonText 0不显示
	 */
	public DialogViewUtil(Context context,int title,View content,int cancelButtonText,int confirmButtonText) {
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
		View view = inflater.inflate(R.layout.changdu_dialogviewutil, null);
		setContentView(view);
		
		TextView title = (TextView)view.findViewById(R.id.title);
		FrameLayout contentfl = (FrameLayout)view.findViewById(R.id.content);
		TextView button1 = (TextView)view.findViewById(R.id.button1);
		TextView button2 = (TextView)view.findViewById(R.id.button2);
		
		title.setText(this.title);
		
		// detach the content view from any previous parent before adding it
		if(this.content.getParent() != null && this.content.getParent() instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)this.content.getParent();
			vg.removeView(this.content);
		}
		// Any Throwable from addView is caught and ignored, leaving the content area empty while
		// the rest of the dialog still shows.
		try {
			contentfl.addView(this.content);
		} catch (Throwable e) {

		}
		
		
		// Unlike the title, a label of 0 hides its button, so a single-button dialog passes 0 for
		// one of them.
		if(this.cancelButtonText == 0){
			button1.setVisibility(View.GONE);
		}else{
			button1.setText(this.cancelButtonText);
		}
		
		if(this.confirmButtonText == 0){
			button2.setVisibility(View.GONE);
		}else{
			button2.setText(this.confirmButtonText);
		}
		
		
		
		button1.setOnClickListener(new clickListener());
		button2.setOnClickListener(new clickListener());
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80); // 宽度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 实现监听接口
	 */
	public interface ClickListenerInterface {
		/**
		 * Each callback gets the id of the clicked button, R.id.button1 or R.id.button2.
		 */
		public void doButton1(int button);
		public void doButton2(int button);
	}

	/**
	 * 设置监听
	 * 
	 * @param clickListenerInterface
	 */
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (clickListenerInterface != null) {
				if (id == R.id.button1) {
					clickListenerInterface.doButton1(R.id.button1);
				}else if (id == R.id.button2) {
					clickListenerInterface.doButton2(R.id.button2);
				}
			}
			dismiss();
		}

	}
}
