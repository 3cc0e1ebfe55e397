/*
 * Caps an EditText at a fixed character count. The two change callbacks snapshot the whole text
 * before and after each edit. When the result is over the limit, afterTextChanged uses their
 * length difference to cut the entire just-inserted run, shows a toast and moves the caret to the
 * end.
 */
package com.tormelin.common.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dravonia.lib.R;
import com.tormelin.common.ToastHelper;

public class SuperTextWatcher implements TextWatcher {

	private int mLength;

	private EditText mEditText;
	private String mTextBefore;
	private String mTextAfter;

	public SuperTextWatcher(EditText editText, int length) {

		mEditText = editText;
		mLength = length;
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
		mTextBefore = text.toString();
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		mTextAfter = text.toString();
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (mEditText == null) {
			return;
		}
		if (calStrLength(mTextAfter) > mLength) {
			ToastHelper.shortToastFormatText(R.string.note_word_exceed, mLength);
			// This deletes back from the caret by the number of added characters. For example,
			// with limit 5, "abcd" plus a pasted "xyz" has 7 characters and a gap of 3, so with
			// the caret at 7 the range 4..7 is removed, leaving "abcd".
			editable.delete(mEditText.getSelectionStart() - calGap(mTextAfter, mTextBefore), mEditText.getSelectionEnd());
			mEditText.setText(editable);
			ViewHelper.fixCursor(mEditText);
		}
	}
	
	private int calStrLength(String str) {
		// A null or empty string counts as 0.
		return str == null || TextUtils.isEmpty(str) ? 0 : str.length();
	}
	
	private int calGap(String newText, String oldText) {
		return calStrLength(newText) - calStrLength(oldText);
	}
}
