/*
 * Builds a dialog from an inflated layout whose title, icon, message, custom-view and button
 * panels are made visible by the setter that fills each one. Builder stores every setting in a
 * CustomDialogParams. create() then constructs a bottom-gravity CustomDialog, and apply() pushes
 * each stored setting onto it in one pass. Button clicks go through ExternalListener, which runs
 * the caller's listener and then dismisses. With no listener they go through CloseListener, which
 * cancels. setDefaultButton marks one button as selected, and the first touch on the dialog clears
 * that mark.
 */
package com.solrovia.commonlib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.commonlib.R;

public class CustomDialog extends Dialog implements DialogInterface, CustomDialogInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = "CustomDialog";
    public static final int BTN_STYLE_NORMAL = 0;
    public static final int BTN_STYLE_WARING = 1;
    public static final int BTN_STYLE_RECOMMAND = 2;
    public static final int BTN_STYLE_INFO = 3;

    private TextView mOkButton;
    private TextView mCancelButton;
    private TextView mMidButton;
    private View mLayoutButtons;
    private TextView mTitleView;
    private ImageView mIcon;
    private Context mContext;
    private TextView mDefaultBtn;

    public CustomDialog(Context context) {
        this(context, null, R.style.libui_BDTheme_Dialog_Noframe, R.layout.custom_bottom_dialog,
                Gravity.CENTER);
    }

    public CustomDialog(Context context, int layoutResId) {
        this(context, null, R.style.libui_BDTheme_Dialog_Noframe, layoutResId,
                Gravity.CENTER);
    }

    /**
     * The window and theme belong to activity when one is given, otherwise to context. Layout
     * inflation and every resource lookup in this class use context (kept in mContext).
     */
    public CustomDialog(Context context, Context activity, int themeResId,
                        int layoutResId, int gravity) {
        super(activity == null ? context : activity, themeResId);
        mContext = context;
        // The layout is inflated without a parent and becomes the whole content, so every
        // findViewById below looks inside it.
        setContentView(LayoutInflater.from(context).inflate(layoutResId, null));
        mLayoutButtons = findViewById(R.id.libui_buttonPanel);
        mCancelButton = (TextView) findViewById(R.id.libui_ok);
        mOkButton = (TextView) findViewById(R.id.libui_cancel);
        mMidButton = (TextView) findViewById(R.id.libui_mid_btn);
        mTitleView = (TextView) findViewById(R.id.libui_title);
        mIcon = (ImageView) findViewById(R.id.libui_icon);
        getWindow().setGravity(gravity);
        // Only BOTTOM gravity (as used by the Builder) gets the full-width path. Dimming is added
        // only when a separate activity context was supplied.
        setDialogSizeAndParam(gravity == Gravity.BOTTOM, activity != null);
    }

    /**
     * For full, the window width is set to the display width. Otherwise the width is changed only
     * below API 14, where it becomes 95% of the display's current height or width, picked by
     * orientation. From API 14 on, a non-full dialog keeps the theme's size.
     */
    @SuppressWarnings("deprecation")
    private void setDialogSizeAndParam(boolean full, boolean hasActivity) {
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
        if (full) {
            lp.width = d.getWidth(); // 宽度
            if (hasActivity) {
                // FLAG_DIM_BEHIND together with dimAmount 0.5 darkens what lies under the window
                // by half.
                lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                lp.dimAmount = 0.5f;
            }
            getWindow().setAttributes(lp);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int widthPixels = metrics.widthPixels;
                if (metrics.heightPixels < widthPixels) { // 当横屏显示时
                    // In landscape the height is the shorter side. For example, an 800x480 screen
                    // gives lp.width = (int) (480 * 0.95) = 456.
                    lp.width = (int) (d.getHeight() * 0.95);
                } else {
                    lp.width = (int) (d.getWidth() * 0.95); // 宽度为屏幕的95%
                }
                getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * The top panel is shown as well, so a title set after setNoTitleBar becomes visible again.
     */
    @Override
    public void setTitle(int titleId) {
        findViewById(R.id.libui_topPanel).setVisibility(View.VISIBLE);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        findViewById(R.id.libui_topPanel).setVisibility(View.VISIBLE);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(title);
    }

    /**
     * color is a color resource id, not a color value, and it is resolved through mContext. When
     * the id is not found, the stack trace is printed and the background is left as it was.
     */
    public void setBackgroundColor(int color) {
        try {
            findViewById(R.id.libui_parentPanel).setBackgroundColor(mContext.getResources().getColor(color));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The top panel is made visible along with the icon, so setting only an icon still shows the
     * header.
     */
    @Override
    public void setIcon(int iconId) {
        findViewById(R.id.libui_topPanel).setVisibility(View.VISIBLE);
        mIcon.setImageResource(iconId);
        mIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setIcon(Drawable icon) {
        findViewById(R.id.libui_topPanel).setVisibility(View.VISIBLE);
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole top panel, which also takes any icon out of view even though the icon view
     * itself keeps its visibility.
     */
    @Override
    public void setNoTitleBar() {
        findViewById(R.id.libui_topPanel).setVisibility(View.GONE);
        mTitleView.setVisibility(View.GONE);
    }

    @Override
    public void setMessage(int messageId) {
        findViewById(R.id.libui_contentPanel).setVisibility(View.VISIBLE);
        TextView view = (TextView) findViewById(R.id.libui_message);
        view.setText(messageId);
    }

    /**
     * message must not be null, because toString() is called on it. The text is parsed as HTML, so
     * tags such as <b> render as styling, while spans already on a Spanned are lost in the
     * conversion. The int overload sets the resource text as is.
     */
    @Override
    public void setMessage(CharSequence message) {
        findViewById(R.id.libui_contentPanel).setVisibility(View.VISIBLE);
        TextView view = (TextView) findViewById(R.id.libui_message);
        view.setText(Html.fromHtml(message.toString()));
    }

    /**
     * The view fills the custom frame in both directions (-1 is MATCH_PARENT). Each call adds one
     * more child to the frame rather than replacing the earlier one. Passing null hides the custom
     * panel.
     */
    public void setView(View v) {
        if (v != null) {
            findViewById(R.id.libui_customPanel).setVisibility(View.VISIBLE);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.libui_custom);
            frameLayout.addView(v, new android.view.ViewGroup.LayoutParams(-1, -1));
        } else {
            findViewById(R.id.libui_customPanel).setVisibility(View.GONE);
        }
    }

    public void setView(View v, int height) {
        if (v != null) {
            findViewById(R.id.libui_customPanel).setVisibility(View.VISIBLE);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.libui_custom);
            android.view.ViewGroup.LayoutParams layoutParams;
            // A height of zero or less means WRAP_CONTENT (-2); any positive value is used as a
            // height in pixels. For example, setView(v, 0) wraps the content and setView(v, 200)
            // fixes the height at 200 px.
            if (height <= 0) {
                layoutParams = new android.view.ViewGroup.LayoutParams(-1, -2);
            } else {
                layoutParams = new android.view.ViewGroup.LayoutParams(-1, height);
            }
            frameLayout.addView(v, layoutParams);
        } else {
            findViewById(R.id.libui_customPanel).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the button row and this button. A null buttonText keeps whatever text the layout
     * already holds. With a listener, a click calls it with BUTTON_POSITIVE and then dismisses.
     * Without one, a click cancels the dialog, which fires the OnCancelListener.
     */
    public void setPositiveButton(CharSequence buttonText, OnClickListener listener) {
        mLayoutButtons.setVisibility(View.VISIBLE);
        mOkButton.setVisibility(View.VISIBLE);
        if (buttonText != null) {
            mOkButton.setText(buttonText);
        }
        mOkButton.setTextColor(mContext.getResources().getColorStateList(R.color.libui_dialog_title_normal_color));
        if (listener != null) {
            mOkButton.setOnClickListener(new ExternalListener(listener, this, BUTTON_POSITIVE));
        } else {
            mOkButton.setOnClickListener(new CloseListener());
        }
    }

    public void setPositiveStyle(int style) {
        // The positive button keeps its default style.
    }

    public void setPositiveEnable(boolean enable) {
        mOkButton.setEnabled(enable);
    }

    public void setNegativeButton(CharSequence buttonText, OnClickListener listener) {
        mLayoutButtons.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
        if (buttonText != null) {
            mCancelButton.setText(buttonText);
        }
        if (listener != null) {
            mCancelButton.setOnClickListener(new ExternalListener(listener, this, BUTTON_NEGATIVE));
        } else {
            mCancelButton.setOnClickListener(new CloseListener());
        }
    }

    /**
     * Changes background and text color only for the WARING, RECOMMAND and INFO constants.
     * BTN_STYLE_NORMAL, or any other value, leaves the button as it is.
     */
    public void setNegativeStyle(int style) {
        if (style == BTN_STYLE_WARING) {
            mCancelButton.setBackgroundResource(R.drawable.dialog_waring_btn_bg);
            mCancelButton.setTextColor(Color.WHITE);
        } else if (style == BTN_STYLE_RECOMMAND) {
            mCancelButton.setBackgroundResource(R.drawable.libui_dialog_recommand_btn_bg);
            mCancelButton.setTextColor(Color.WHITE);
        } else if (style == BTN_STYLE_INFO) {
            mCancelButton.setBackgroundResource(R.drawable.libui_dialog_infomation_btn_bg);
            mCancelButton.setTextColor(mContext.getResources().getColorStateList(
                    R.color.libui_color_dialog_btn_info));
        }
    }

    public void setNegativeButtonTextColor(int color) {
        if (mLayoutButtons != null) {
            mCancelButton.setTextColor(color);
        }
    }

    public void setNegativeEnable(boolean enable) {
        mCancelButton.setEnabled(enable);
    }

    /**
     * Same rules as the other two button setters, with clicks reported as BUTTON_NEUTRAL.
     */
    public void setNeutralButton(CharSequence buttonText, OnClickListener listener) {
        mLayoutButtons.setVisibility(View.VISIBLE);
        mMidButton.setVisibility(View.VISIBLE);
        if (buttonText != null) {
            mMidButton.setText(buttonText);
        }
        if (listener != null) {
            mMidButton.setOnClickListener(new ExternalListener(listener, this, BUTTON_NEUTRAL));
        } else {
            mMidButton.setOnClickListener(new CloseListener());
        }
    }

    public void setNeutralStyle(int style) {
        if (style == BTN_STYLE_WARING) {
            mMidButton.setBackgroundResource(R.drawable.dialog_waring_btn_bg);
            mMidButton.setTextColor(Color.WHITE);
        } else if (style == BTN_STYLE_RECOMMAND) {
            mMidButton.setBackgroundResource(R.drawable.libui_dialog_recommand_btn_bg);
            mMidButton.setTextColor(Color.WHITE);
        } else if (style == BTN_STYLE_INFO) {
            mMidButton.setBackgroundResource(R.drawable.libui_dialog_infomation_btn_bg);
            mMidButton.setTextColor(mContext.getResources().getColorStateList(
                    R.color.libui_color_dialog_btn_info));
        }
    }

    public void setNeutralEnable(boolean enable) {
        mMidButton.setEnabled(enable);
    }

    /**
     * 获取按钮
     */
    public TextView getButton(int whichButton) {
        // Maps the DialogInterface BUTTON_* constants onto the three views; any other value gives
        // null.
        switch (whichButton) {
            case BUTTON_NEUTRAL:
                return mMidButton;
            case BUTTON_NEGATIVE:
                return mCancelButton;
            case BUTTON_POSITIVE:
                return mOkButton;
            default:
                return null;
        }
    }

    /**
     * 设置聚焦按钮
     */
    public void setDefaultButton(int whichButton) {
        // The chosen button gets the selected state until the first touch on the dialog, when
        // dispatchTouchEvent clears it. An unmatched value only sets mDefaultBtn to null.
        if (whichButton == BUTTON_POSITIVE) {
            mDefaultBtn = mOkButton;
        } else if (whichButton == BUTTON_NEUTRAL) {
            mDefaultBtn = mMidButton;
        } else if (whichButton == BUTTON_NEGATIVE) {
            mDefaultBtn = mCancelButton;
        } else {
            mDefaultBtn = null;
        }
        if (null != mDefaultBtn) {
            mDefaultBtn.setSelected(true);
        }
    }

    /**
     * Only the title's text color changes. true uses a fixed ARGB value, false uses the library's
     * normal title color, and a missing color resource leaves the color unchanged.
     */
    public void setWarning(boolean isWarning) {
        if (isWarning) {
            mTitleView.setTextColor(0xffc63c3c);
        } else {
            try {
                mTitleView.setTextColor(mContext.getResources().getColor(R.color.libui_dialog_title_normal_color));
            } catch (Resources.NotFoundException e) {
            }
        }
        mTitleView.setText(mTitleView.getText());
    }
    /**
     * Uses cancel() rather than dismiss(), so an OnCancelListener set on the dialog runs for
     * buttons that have no listener of their own.
     */
    private class CloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancel();
        }
    }

    /**
     * Holds the caller's listener together with the dialog and the BUTTON_* value it reports.
     */
    private class ExternalListener implements View.OnClickListener {
        private DialogInterface.OnClickListener mListener;
        private DialogInterface mDialog;
        private int mWhich;

        public ExternalListener(OnClickListener listener, DialogInterface dialog, int which) {
            mListener = listener;
            mDialog = dialog;
            mWhich = which;
        }

        @Override
        public void onClick(View v) {
            // The callback runs before dismiss(), so the listener still sees the dialog showing.
            // Because dismissal is not cancellation, the OnCancelListener does not fire for these
            // clicks.
            mListener.onClick(mDialog, mWhich);
            CustomDialog.this.dismiss();
        }
    }

    /**
     * Every touch event, including moves, clears the default-button selection before normal
     * dispatch, and the event is still delivered.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != mDefaultBtn) {
            mDefaultBtn.setSelected(false);
            mDefaultBtn = null;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The search key is consumed here before super runs, so neither the dialog nor an
        // OnKeyListener set through the Builder ever receives it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Each setter only records its value in P and returns this for chaining. Nothing touches a
     * dialog until create(), createBottomDialog() or show().
     */
    public static class Builder implements CustomDialogBuilderInterface {
        private final CustomDialogParams P;

        public Builder(Context context) {
            P = new CustomDialogParams(context);
        }
        /**
         * A non-null mActivity later selects the input-method theme and turns on dimming behind
         * the window.
         */
        public Builder(Context mContext, Context mActivity) {
            P = new CustomDialogParams(mContext, mActivity);
        }

        public Context getContext() {
            return P.mContext;
        }

        public Builder setTitle(int titleId) {
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            P.mIconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            P.mIcon = icon;
            return this;
        }

        /**
         * Resolves a theme attribute to its resource id. If the attribute does not resolve,
         * resourceId stays 0, and apply() skips an mIconId of 0 or less.
         */
        public Builder setIconAttribute(int attrId) {
            TypedValue typedvalue = new TypedValue();
            P.mContext.getTheme().resolveAttribute(attrId, typedvalue, true);
            P.mIconId = typedvalue.resourceId;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveStyle(int style) {
            P.mPositiveType = style;
            return this;
        }

        public Builder setPositiveEnabled(boolean isEnable) {
            P.mPositiveEnable = isEnable;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeStyle(int style) {
            P.mNegativeType = style;
            return this;
        }

        public Builder setNegativeEnabled(boolean isEnable) {
            P.mNegativeEnable = isEnable;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            P.mNeutralButtonText = P.mContext.getText(textId);
            P.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.mNeutralButtonText = text;
            P.mNeutralButtonListener = listener;
            return this;
        }
        public Builder setNeutralStyle(int style) {
            P.mNeutralType = style;
            return this;
        }

        public Builder setNeutralEnabled(boolean isEnable) {
            P.mNeutralEnable = isEnable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            P.mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            P.mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setView(View view) {
            P.mView = view;
            return this;
        }

        public Builder setWarning(boolean isWarning) {
            P.warning = isWarning;
            return this;
        }

        /**
         * Gives exactly the result of createBottomDialog().
         */
        public CustomDialog create() {
            return createBottomDialog();
        }

        public CustomDialog createBottomDialog() {
            // With an activity, the platform Theme_InputMethod style is used; otherwise the
            // library's bottom-dialog style. In both cases the gravity is BOTTOM, which makes the
            // window full width.
            int mThemeResId = P.mActivity != null ? android.R.style.Theme_InputMethod :
                    R.style.libui_BDTheme_Dialog_BottomDialog;
            CustomDialog alertdialog = new CustomDialog(P.mContext, P.mActivity, mThemeResId,
                    R.layout.custom_bottom_dialog, Gravity.BOTTOM);
            P.apply(alertdialog);
            alertdialog.setCancelable(P.mCancelable);
            // A cancelable dialog is also made to cancel on a touch outside it. A non-cancelable
            // one keeps the default outside-touch behaviour.
            if (P.mCancelable) {
                alertdialog.setCanceledOnTouchOutside(true);
            }
            return alertdialog;
        }

        /**
         * Builds through create() and then shows the result, so every Builder setting is applied
         * before the dialog appears.
         */
        public CustomDialog show() {
            CustomDialog alertdialog = create();
            alertdialog.show();
            return alertdialog;
        }
    }

    /**
     * Plain holder shared by a Builder and apply(). The cancelable flag and all three enable flags
     * start as true, and an mIconId of 0 means no resource icon.
     */
    public static class CustomDialogParams {
        public final Context mContext;
        public final Context mActivity;
        public final LayoutInflater mInflater;
        public boolean mCancelable;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public int mIconId = 0;
        public Drawable mIcon;
        public CharSequence mPositiveButtonText;
        public OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public OnClickListener mNeutralButtonListener;
        public OnCancelListener mOnCancelListener;
        public OnKeyListener mOnKeyListener;
        public View mView;
        public int mPositiveType;
        public int mNegativeType;
        public int mNeutralType;
        public boolean mPositiveEnable = true, mNegativeEnable = true, mNeutralEnable = true;
        public boolean warning;

        public CustomDialogParams(Context context) {
            mContext = context;
            mActivity = null;
            mCancelable = true;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public CustomDialogParams(Context mContext, Context mActivity) {
            this.mContext = mContext;
            this.mActivity = mActivity;
            mCancelable = true;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Each setting is applied only when set: a non-null value, a true warning flag, or an
         * mIconId above 0.
         */
        public void apply(CustomDialog alertdialog) {
            if (mTitle != null) {
                alertdialog.setTitle(mTitle);
            }
            if (warning) {
                alertdialog.setWarning(warning);
            }
            if (mIcon != null) {
                alertdialog.setIcon(mIcon);
            }
            // The resource id is applied after the drawable, so when both are set the resource
            // image is the one that shows.
            if (mIconId > 0) {
                alertdialog.setIcon(mIconId);
            }
            if (mMessage != null) {
                alertdialog.setMessage(mMessage);
            }
            // A button is set up only when its text is non-null, so a listener or style stored
            // without text is ignored.
            if (mPositiveButtonText != null) {
                alertdialog.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
                alertdialog.setPositiveStyle(mPositiveType);
            }
            if (mNegativeButtonText != null) {
                alertdialog.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
                alertdialog.setNegativeStyle(mNegativeType);
            }
            if (mNeutralButtonText != null) {
                alertdialog.setNeutralButton(mNeutralButtonText, mNeutralButtonListener);
                alertdialog.setNeutralStyle(mNeutralType);
            }
            // The enable flags go to all three buttons whether or not they were configured, so a
            // disabled flag also affects a button the layout shows by default.
            alertdialog.setPositiveEnable(mPositiveEnable);
            alertdialog.setNegativeEnable(mNegativeEnable);
            alertdialog.setNeutralEnable(mNeutralEnable);
            if (mView != null) {
                alertdialog.setView(mView);
            }
            alertdialog.setCancelable(mCancelable);
            // Called even when the listener is null, which clears any cancel listener the dialog
            // already had.
            alertdialog.setOnCancelListener(mOnCancelListener);
            if (mOnKeyListener != null) {
                alertdialog.setOnKeyListener(mOnKeyListener);
            }
        }
    }
}
