package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;

public class SimpleUrlSpan extends ClickableSpan{
    
    private Context context;
    private String url;
    /**
     * Defaults to 0, so without setPosition the highlight covers an empty range.
     */
    private int end;
    private int start;
    private TextView mTextView;
    private SpannableString mSpannableText;
    
    private boolean needUnderLine=true;
    
    public SimpleUrlSpan(Context context, String url) {
        super();
        this.context = context;
        this.url = url;
    }
    
    public SimpleUrlSpan(Context context, String url, boolean needUnderline) {
        super();
        this.context = context;
        this.url = url;
        this.needUnderLine = needUnderline;
    }
    
    @Override
    public void onClick(View widget) {
        if(widget!=null&&widget instanceof TextView){
            mTextView=(TextView) widget;
            CharSequence charSequence=mTextView.getText();
            // Only a SpannableString gets the highlight, and other text types skip it. Each click
            // adds a new background span rather than changing the old one.
            if(charSequence!=null&&charSequence instanceof SpannableString){
                mSpannableText=(SpannableString) charSequence;
                mSpannableText.setSpan(new BackgroundColorSpan(ApplicationInit.baseContext.getResources().getColor(R.color.bg_url_click)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if(mSpanHandler!=null){
                // Message 2 makes the handler lay a transparent background over the same range,
                // which hides the highlight.
                mSpanHandler.sendEmptyMessageDelayed(2, 500);
            }
        }
        // url must be non-null at this point. "https:" does not match either prefix, so such URLs
        // take the else branch even when a listener is set.
        if(mUrlClickListener!=null&&(url.startsWith("www.")||url.startsWith("http:"))){
            mUrlClickListener.onClick(url, widget);
        }else{
            if (ApplicationInit.baseContext.getPackageName().equals("com.tormelin.style")) {
                if (widget!=null) {
                    Intent intent = new Intent();
                    // Starts the browser activity by class name from the widget's context, with
                    // the URL in the "code_visit_url" extra.
                    intent.setClassName(ApplicationInit.baseContext.getPackageName(), "com.tormelin.zone.ShowInfoBrowserActivity");
                    intent.putExtra("code_visit_url", url);
                    widget.getContext().startActivity(intent);
                }
            }else{
                // Only reached outside that package, and only when the context passed in is an
                // Activity.
                if (context != null && context instanceof Activity) {
                    MetaDetail.metaAction((Activity) context, url, false);
                }
            }
        }
    }
    
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        // Underlining follows the constructor flag, which is true unless the three-argument
        // constructor turns it off.
        ds.setUnderlineText(needUnderLine);
    }
    
    //去除超链接被点击色的背景色
    private Handler mSpanHandler=new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
            if(mSpannableText!=null){
                if(msg.what==1){
                    mSpannableText.setSpan(new BackgroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }else if(msg.what==2){
                    mSpannableText.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        };
    };
    private OnUrlClickListener mUrlClickListener;
    
    public void setOnUrlClickListener(OnUrlClickListener onUrlClickListener){
        mUrlClickListener=onUrlClickListener;
    }
    
    public void setPosition(int start,int end){
        this.start=start;
        this.end=end;
    }
    
    public static interface OnUrlClickListener{
        public void onClick(String url,View widget);
    }
}
