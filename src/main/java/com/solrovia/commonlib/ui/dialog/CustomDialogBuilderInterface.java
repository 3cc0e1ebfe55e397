/*
 * Defines a chainable builder contract in which every setter returns the builder itself and three
 * terminal methods yield a CustomDialogInterface. CustomDialog.Builder implements it with narrower
 * return types: each setter returns Builder, and the terminal methods return CustomDialog. The
 * setters only record values, and nothing reaches a dialog until one of the terminal methods runs.
 */
package com.solrovia.commonlib.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface CustomDialogBuilderInterface {
    CustomDialogBuilderInterface setTitle(int titleId);
    CustomDialogBuilderInterface setTitle(CharSequence title);
    CustomDialogBuilderInterface setMessage(int messageId);
    CustomDialogBuilderInterface setMessage(CharSequence message);
    CustomDialogBuilderInterface setIcon(int iconId);
    CustomDialogBuilderInterface setIcon(Drawable icon);
    CustomDialogBuilderInterface setIconAttribute(int attrId);
    CustomDialogBuilderInterface setPositiveButton(int textId, DialogInterface.OnClickListener listener);
    CustomDialogBuilderInterface setPositiveStyle(int style);
    CustomDialogBuilderInterface setPositiveEnabled(boolean isEnable);
    CustomDialogBuilderInterface setPositiveButton(CharSequence text , DialogInterface.OnClickListener listener);
    CustomDialogBuilderInterface setNegativeButton(int textId, DialogInterface.OnClickListener listener);
    CustomDialogBuilderInterface setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);
    CustomDialogBuilderInterface setNegativeStyle(int style);
    CustomDialogBuilderInterface setNegativeEnabled(boolean isEnable);
    CustomDialogBuilderInterface setNeutralButton(int textId, DialogInterface.OnClickListener listener);
    CustomDialogBuilderInterface setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener);
    CustomDialogBuilderInterface setNeutralStyle(int style);
    CustomDialogBuilderInterface setNeutralEnabled(boolean isEnable);
    CustomDialogBuilderInterface setCancelable(boolean cancelable);
    CustomDialogBuilderInterface setOnCancelListener(DialogInterface.OnCancelListener onCancelListener);
    CustomDialogBuilderInterface setOnKeyListener(DialogInterface.OnKeyListener onKeyListener);
    CustomDialogBuilderInterface setView(View view);
    CustomDialogBuilderInterface setWarning(boolean isWarning);
    /**
     * In CustomDialog.Builder, create() simply delegates to createBottomDialog(), so both return
     * the same kind of bottom-aligned dialog.
     */
    CustomDialogInterface create();
    CustomDialogInterface createBottomDialog();
    /**
     * Builds the dialog through create() and shows it before returning it.
     */
    CustomDialogInterface show();
}
