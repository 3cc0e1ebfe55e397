/*
 * Static helpers for text and progress widgets. They turn HTML into spannable text with custom
 * link and image spans, colour integers, and wrap HTML in line-height or background markup. They
 * also adjust SeekBar and View internals by reflection on non-public framework fields and methods.
 * Those reflective helpers catch their exceptions, so where a member is absent they skip their
 * work. The SeekBar helpers combine: setSeekBarResource swaps drawables, resets padding and
 * heights, then calls forceRefreshProgress to redraw at the current progress.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.util.Utils;
import com.tormelin.zone.personal.SimpleUrlSpan;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewHelper {

	public static void reviseSeekBarThumbPressed(final SeekBar seekBar, final SeekBar.OnSeekBarChangeListener listener) {
		if (seekBar != null) {
			// In the edge zones, within half a thumb width of either end, the listener only forces
			// a progress redraw. Returning false lets the SeekBar still handle every event.
			seekBar.setOnTouchListener(new View.OnTouchListener() {
				
				private int mTouchExcursion = (BitmapHelper.getBitmapShape(R.drawable.changdu_thumb).width >> 1);
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int end = seekBar.getWidth() - mTouchExcursion;
					// 按上下区域不滑动
					if (x < mTouchExcursion || x > end) {
						ViewHelper.forceRefreshProgress(seekBar);
					}
					
					return false;
				}
			});
		}
	}
	
	/**
	 * 超链接
	 * 
	 */

	public static void urlSpan(Context context, TextView textHandle, String html) {
		urlSpan(context, textHandle, html, null);
	}

	public static SpannableStringBuilder urlSpan(Context context, String html) {
		return urlSpan(context, html, null);
	}

	public static void urlSpan(Context context, TextView textHandle, String html, SimpleUrlSpan.OnUrlClickListener listener) {
		// Null context or view, or empty HTML, leaves the view's current text untouched.
		// LinkMovementMethod is what lets the link spans receive clicks.
		if (context == null || textHandle == null || TextUtils.isEmpty(html)) {
			return;
		}
		textHandle.setText(urlSpan(context, html, listener));
		textHandle.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public static void urlSpan(Context context, TextView textHandle, String html, SimpleUrlSpan.OnUrlClickListener listener, int color) {
		if (context == null || textHandle == null || TextUtils.isEmpty(html)) {
			return;
		}
		textHandle.setText(urlSpan(context, html, listener, color));
		textHandle.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public static void urlSpanChat(Context context, TextView textHandle, String html,
			SimpleUrlSpan.OnUrlClickListener listener) {
		if (context == null || textHandle == null || TextUtils.isEmpty(html)) {
			return;
		}
		// Link spans are built first, and the smiley helper then runs on the already-linked text.
		SpannableStringBuilder spannBuilder = urlSpan(context, html, listener);
		textHandle.setText(Smileyhelper.getInstance().getSmileySpannable(spannBuilder));
		textHandle.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static SpannableStringBuilder urlSpan(Context context, String html, SimpleUrlSpan.OnUrlClickListener listener) {
		return urlSpan(context, html, listener, 0);
	}

	@SuppressWarnings("deprecation")
	public static SpannableStringBuilder urlSpan(Context context, String html, SimpleUrlSpan.OnUrlClickListener listener, int color) {
		if (context == null || TextUtils.isEmpty(html)) {
			return null;
		}
		Spanned spanned = Html.fromHtml(html);
		SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
		int len = spanned.length();
		URLSpan[] spans = spanned.getSpans(0, len, URLSpan.class);
		for (URLSpan span : spans) {
			int start = spanned.getSpanStart(span);
			int end = spanned.getSpanEnd(span);

			SimpleUrlSpan simpleSpan = new SimpleUrlSpan(context,
					span.getURL());
			simpleSpan.setPosition(start, end);
			simpleSpan.setOnUrlClickListener(listener);

			// 添加到视图
			builder.removeSpan(span);
			builder.setSpan(simpleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if (color != 0)
				builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}

	public static String setHtmlLineHeight(String value, int iHeight) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}

		// Any "line-height" anywhere in the string leaves it unwrapped. Otherwise, an iHeight of
		// 20, for example, wraps the text in a span styled line-height:20px.
		if (!value.contains("line-height")) {
			value = String.format("<span style='line-height:%dpx; vertical-align:middle;' display:inline-block>", iHeight) + value + "</span>";
		}
		return value;
	}

	public static String appendHtmlBackground(String text, String color) {
		StringBuilder builder = new StringBuilder();
		// Null or empty text yields an empty string, not null. The color value is inserted as-is
		// into the style attribute.
		if (!TextUtils.isEmpty(text)) {
			builder.append("<div style='background:" + color + "'>");
			builder.append(text);
			builder.append("</div>");
		}
		return builder.toString();
	}

	public static SpannableString integerSpan(Context context, CharSequence text) {
		// The default colour comes from the application's base context resources, not from the
		// passed context.
		return integerSpan(context, text,
				ApplicationInit.baseContext.getResources().getColor(
						R.color.uniform_text_5));
	}

	public static SpannableString integerSpan(Context context,
			CharSequence text, int color) {
		if (context == null || TextUtils.isEmpty(text)) {
			return null;
		}
		SpannableString spannable = new SpannableString(text);
		// Matches digit runs with an optional leading minus, so in "down -3 after 12" both "-3"
		// and "12" are coloured. Null context or empty text returns null.
		Pattern pattern = Pattern.compile("-?\\d+");
		Matcher matcher = pattern.matcher(text);

		while (matcher.find()) {
			spannable.setSpan(new ForegroundColorSpan(color), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	public static void forceRefreshProgress(ProgressBar progressBar) {
		if (progressBar != null) {
			try {
				int progress = progressBar.getProgress();
				// Calls ProgressBar's non-public refreshProgress with the progress layer id and
				// the current value, so the drawable is redrawn at its present level. Any
				// reflection failure is ignored.
				Method method = ProgressBar.class.getDeclaredMethod("refreshProgress", int.class, int.class, boolean.class);
				if (method != null) {
					method.setAccessible(true);
					method.invoke(progressBar, android.R.id.progress, progress, false);
				}
			} catch (Exception e) {}
		}
		
	}
	
	public static void setUserSeekable(AbsSeekBar bar, boolean arg) {
		if (bar != null) {
			try {
				// Writes AbsSeekBar's private mIsUserSeekable flag directly. If this fails, the
				// bar is left unchanged.
				Field field = AbsSeekBar.class.getDeclaredField("mIsUserSeekable");
				if (field != null) {
					field.setAccessible(true);
					field.setBoolean(bar, arg);
				}
			} catch (Exception e) {}
		}
	}
	
	public static void setSeekBarResource(final SeekBar seekBar, Drawable pDrawable,
			int thumbResid) {
		if (seekBar != null) {
			// The Rect only holds the four padding values, in the left, top, right, bottom order
			// that setPadding takes.
			Rect rect = new Rect(seekBar.getPaddingLeft(), seekBar.getPaddingTop(), 
					seekBar.getPaddingRight(), seekBar.getPaddingBottom());
			if (!BitmapHelper.isBitmapInvalid(pDrawable)) {
				// The new progress drawable takes the old one's bounds so it draws in the same
				// area before the next layout pass.
				Rect pBounds = seekBar.getProgressDrawable().getBounds();
				pDrawable.setBounds(pBounds.left, pBounds.top, pBounds.right, pBounds.bottom);
				seekBar.setProgressDrawable(pDrawable);
			}
			
			// A thumb resource id of 0 or less keeps the current thumb. A new thumb is sized to
			// its intrinsic dimensions and given the offset from resources.
			if (thumbResid > 0) {
				Drawable d = ApplicationInit.baseContext.getResources().getDrawable(thumbResid);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				seekBar.setThumb(d);
				int thumbOffset = (int) ApplicationInit.baseContext.getResources().getDimension(R.dimen.seekbar_thumb_offset);
				seekBar.setThumbOffset(thumbOffset);
			}
			
			int seekBarHeight = (int) ApplicationInit.baseContext.getResources().getDimension(R.dimen.seekbar_height);
			// The same dimension goes into both height fields, pinning the bar to one height.
			setSeekBarMinHeight(seekBar, seekBarHeight);
			setSeekBarMaxHeight(seekBar, seekBarHeight);
			
			// restore the padding saved before the drawables were replaced
			seekBar.setPadding(rect.left, rect.top, rect.right, rect.bottom);
			// Redraws the progress, then lays out and invalidates again so the new drawables,
			// padding and height take effect.
			forceRefreshProgress(seekBar);
			seekBar.requestLayout();
			seekBar.invalidate();
		}
	}

	public static void setSeekBarMinHeight(SeekBar mSeekBar, int progressHeight) {
		Utils.setSeekBarField(mSeekBar, "mMinHeight", progressHeight);
	}

	public static void setSeekBarMaxHeight(SeekBar mSeekBar, int progressHeight) {
		Utils.setSeekBarField(mSeekBar, "mMaxHeight", progressHeight);
	}
	
	public static void invalidate(View view) {
		if (view != null) {
			try {
				// ORs the drawn flag into View's private mPrivateFlags before calling
				// invalidate(). If the field cannot be read, the stack trace is printed and
				// invalidate() is not called.
				Field field = Class.forName("android.view.View").getDeclaredField("mPrivateFlags");
				if (field != null) {
					field.setAccessible(true);
					int flag = field.getInt(view);
					flag |= getDrawFlag();
					field.setInt(view, flag);
					view.invalidate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 复制一帧的内容给另一帧
	 */
	public static void copyFrameLayout(FrameLayout dst, FrameLayout src) {
		if (dst == null || src == null) {
			return;
		}
		
		// Moves every child, rather than copying it, from src to dst with its own layout params.
		// src ends empty, and the children are appended after dst's existing ones in their
		// original order.
		int cnt = src.getChildCount();
		View child;
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++) {
				// removing shifts the remaining children down, so always take the first one
				child = src.getChildAt(0);
				if (child != null) {
					ViewGroup.LayoutParams params = child.getLayoutParams();
					src.removeView(child);
					dst.addView(child, params);
				}
			}
		}
	}
	
	/**
	 * Cached value of View's DRAWN constant. A value of 0 means it has not been read yet.
	 */
	private static int sFlagDraw;
	
	private static int getDrawFlag() {
		// The constant is read once by reflection, and a read of 0 is replaced by a fixed constant
		// so it is cached. If reflection throws, the value stays 0 and the next call tries again.
		if (sFlagDraw == 0) {
			try {
				Field field = Class.forName("android.view.View").getDeclaredField("DRAWN");
				if (field != null) {
					field.setAccessible(true);
					sFlagDraw = field.getInt(null);
					if (sFlagDraw == 0) {
						sFlagDraw = 0x00000020; //if for some reason it will be 0
					}
				}
			} catch (Exception e) {}
		}
		
		return sFlagDraw;
	}

	public static SpannableStringBuilder imageSpan(Context context, String html,
			final IDrawablePullover asyncDrawableService) {
		return imageSpan(context, html, asyncDrawableService, 0);
	}
	
	@SuppressWarnings("deprecation")
	public static SpannableStringBuilder imageSpan(Context context, String html,
			final IDrawablePullover asyncDrawableService, int maxWidth) {
		if (TextUtils.isEmpty(html)) {
			return null;
		}

		// 解析html
		html = html.replaceAll("\n", "<br/>");
		Spanned spanned = Html.fromHtml(html);
		SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

		ImageSpan[] spans = spanned.getSpans(0, spanned.length(),
				ImageSpan.class);
		for (ImageSpan span : spans) {
			int start = spanned.getSpanStart(span);
			int end = spanned.getSpanEnd(span);

			Drawable drawable = null;
			// Each image is fetched synchronously, so the caller blocks until every source
			// returns. The span is still set when no bitmap comes back.
			Bitmap bitmap = asyncDrawableService.pullDrawableSync(context, span.getSource());
			if (bitmap != null) {
				drawable = new BitmapDrawable(bitmap);
			}
			if (drawable != null) {
				// 设置显示宽高
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				// Images are scaled down proportionally only when wider than maxWidth. For
				// example, 800x600 with maxWidth 400 gives h = 600*400/800 = 300 and w = 400.
				// Multiplying before dividing keeps integer precision.
				if (maxWidth > 0 && w > maxWidth) {
					h = h * maxWidth / w;
					w = maxWidth;
				}
				drawable.setBounds(0, 0, w, h);
			}

			// 添加到视图
			builder.setSpan(new ImageSpanEx(drawable, ImageSpan.ALIGN_BASELINE), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}
	
	/**
	 * Moves the caret to the end of the text. A null view or empty text is left alone.
	 */
	public static void fixCursor(EditText editText) {
		if (editText == null)
			return;
		
		Editable editable = editText.getText();
		
		if (editable == null || TextUtils.isEmpty(editable))
			return;
		
		if (editable instanceof Spannable) {
			Spannable sp = (Spannable) editable;
			Selection.setSelection(sp, sp.length());
		}
			
	}
}
