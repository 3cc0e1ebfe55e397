package com.tormelin.common.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dravonia.lib.R;
import com.tormelin.common.ToastHelper;

/**
 * Caps an EditText at mLength characters by deleting the insertion that pushed the text past the
 * limit, then showing a toast.
 */
public class SuperTextWatcher implements TextWatcher {

	private int mLength;

	private EditText mEditText;
	private String mStrTmp;
	private String mStrText;

	public SuperTextWatcher(EditText editText, int length) {

		mEditText = editText;
		mLength = length;
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
		mStrTmp = text.toString();
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		mStrText = text.toString();
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (mEditText == null) {
			return;
		}
		// Example: limit 10, 9 characters before, 3 pasted and the cursor ends at 12. The gap is
		// 3, so characters 9 to 12 are deleted.
		if (calStrLength(mStrText) > mLength) {
			ToastHelper.shortToastFormatText(R.string.note_word_exceed, mLength);
			editable.delete(mEditText.getSelectionStart() - calGap(mStrText, mStrTmp), mEditText.getSelectionEnd());
			mEditText.setText(editable);
			ViewHelper.fixCursor(mEditText);
		}
	}
	
	private int calStrLength(String str) {
		// Null and empty both count as length 0.
		return str == null || TextUtils.isEmpty(str) ? 0 : str.length();
	}
	
	private int calGap(String str1, String str2) {
		return calStrLength(str1) - calStrLength(str2);
	}
}
