package com.solrovia.commonlib.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Setters for the parts of a CustomDialog. Each one fills one area of the inflated layout and
 * makes its panel visible.
 */
public interface CustomDialogInterface {
    void setTitle(int titleId);
    void setTitle(CharSequence title);
    void setNoTitleBar();
    /**
     * Set the icon to be used in the title.
     * @param iconId the resourceId of an image.
     */
    void setIcon(int iconId);
    void setIcon(Drawable icon);
    void setMessage(int messageId);
    void setMessage(CharSequence message);

    /**
     * Set a custom view to be the contents of the Dialog.
     * @param view The view to use as the contents of the Dialog.
     */
    void setView(View view);
    void setView(View view, int height);
    void setPositiveButton(CharSequence buttonText, DialogInterface.OnClickListener listener);
    void setNegativeButton(CharSequence buttonText, DialogInterface.OnClickListener listener);
    void show();
}
