package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.util.SparseArray;

/**
 * Lays out a paragraph in lines: gives the x of every character (a line starts again at
 * TextDraw.PADDING_LEFT, so an x that does not grow marks a new line) and fills linehead with the
 * index of each line's first character. Full lines are justified to the right margin. Characters
 * that are not drawn get the flag values; a picture, written as '\u001e' src '\u0017', gets
 * TYPESET_FLAG_TAG_IMG on its two marks and TYPESET_FLAG_IMG on its src, and stands on lines of
 * its own. A closing punctuation mark that would start a line is squeezed onto the line before as
 * its half-width form; such a line's first x carries an extra 0.01 so the drawing swaps the
 * marks (getReplaceChar).
 */
public class TXTtypeset {

	public static final int TYPESET_FLAG = 99999;
	public static final int TYPESET_FLAG_IMG = 99998;
	public static final int TYPESET_FLAG_TAG_IMG = 99997;
	public static final int TYPESET_FLAG_TAG_COMPRESS = 99996;

	private static final char IMG_START = '\u001e';
	private static final char IMG_END = '\u0017';
	private static final float SQUEEZED_LINE = 0.01f;

	private static final String NO_LINE_START = "，。、；：？！）》」』】〕”’,.;:?!)]}";
	private static final String FULL_WIDTH = "，。、；：？！）》」』】〕”’";
	private static final String HALF_WIDTH = ",.,;:?!)>」』]]\"'";

	/** Widths measured so far, by text size and character; cleared when the reading style changes. */
	private static final SparseArray<SparseArray<Float>> widthCache = new SparseArray<SparseArray<Float>>();

	private Paint paint;
	private int width;
	private int hSpacing;
	private boolean measureDirect;

	public TXTtypeset(Paint paint, int width, int hSpacing) {
		reset(paint, width, hSpacing);
	}

	public void reset(Paint paint, int width, int hSpacing) {
		this.paint = paint;
		this.width = width;
		this.hSpacing = hSpacing;
	}

	/** Measures every character anew instead of using the shared widths. */
	public void setMeasureDirect(boolean measureDirect) {
		this.measureDirect = measureDirect;
	}

	public static void clearTypeset() {
		synchronized (widthCache) {
			widthCache.clear();
		}
	}

	/** The half-width form a squeezed punctuation mark is drawn as. */
	public static char getReplaceChar(char c) {
		int i = FULL_WIDTH.indexOf(c);
		return i >= 0 ? HALF_WIDTH.charAt(i) : c;
	}

	private float measure(char c) {
		if (measureDirect) {
			return paint.measureText(String.valueOf(c));
		}
		int size = Float.floatToIntBits(paint.getTextSize());
		synchronized (widthCache) {
			SparseArray<Float> widths = widthCache.get(size);
			if (widths == null) {
				widths = new SparseArray<Float>();
				widthCache.put(size, widths);
			}
			Float w = widths.get(c);
			if (w == null) {
				w = paint.measureText(String.valueOf(c));
				widths.put(c, w);
			}
			return w;
		}
	}

	/**
	 * The x of every character of data; null when linehead is too short for its lines (the
	 * caller then passes a longer one). lastLineState is the previous paragraph's last-line
	 * state and does not change the layout.
	 */
	public float[] typeset(StringBuffer data, int[] linehead, int lastLineState) {
		int length = data.length();
		float[] pos = new float[length];
		for (int i = 0; i < linehead.length; i++) {
			linehead[i] = -1;
		}
		final float left = TextDraw.PADDING_LEFT;
		final float right = width - TextDraw.PADDING_RIGHT;
		int line = -1;
		int lineStart = -1;
		float x = left;
		for (int i = 0; i < length; i++) {
			char c = data.charAt(i);
			if (c == '\r' || c == '\n' || c == 0) {
				pos[i] = TYPESET_FLAG;
				continue;
			}
			if (c == IMG_START) {
				int end = i + 1;
				while (end < length && data.charAt(end) != IMG_END) {
					end++;
				}
				if (end < length) {
					// the picture has lines of its own
					if (++line >= linehead.length) {
						return null;
					}
					linehead[line] = i;
					pos[i] = TYPESET_FLAG_TAG_IMG;
					for (int k = i + 1; k < end; k++) {
						pos[k] = TYPESET_FLAG_IMG;
					}
					pos[end] = TYPESET_FLAG_TAG_IMG;
					i = end;
					lineStart = -1;
					x = left;
					continue;
				}
			}
			float w = measure(c);
			if (lineStart >= 0 && x + w > right) {
				if (NO_LINE_START.indexOf(c) >= 0 && x <= right && i > lineStart + 1) {
					// squeeze the mark onto this line
					pos[i] = Math.min(x, right - w / 2);
					x = right;
					if (pos[lineStart] == left) {
						pos[lineStart] = left + SQUEEZED_LINE;
					}
					continue;
				}
				justify(pos, lineStart, i, right - x + hSpacing);
				lineStart = -1;
				x = left;
			}
			if (lineStart < 0) {
				if (++line >= linehead.length) {
					return null;
				}
				linehead[line] = i;
				lineStart = i;
			}
			pos[i] = x;
			x += w + hSpacing;
		}
		return pos;
	}

	/** Spreads the room left on a full line over the gaps between its characters. */
	private static void justify(float[] pos, int start, int end, float room) {
		int gaps = 0;
		for (int i = start + 1; i < end; i++) {
			if (pos[i] < TYPESET_FLAG_TAG_COMPRESS) {
				gaps++;
			}
		}
		if (gaps == 0 || room <= 0) {
			return;
		}
		float step = room / gaps;
		int n = 0;
		for (int i = start + 1; i < end; i++) {
			if (pos[i] < TYPESET_FLAG_TAG_COMPRESS) {
				pos[i] += step * ++n;
			}
		}
	}

	/** Lays out a chapter title; gives {x of every character, the text laid out}. */
	public Object[] typesetTitle(StringBuffer title, int[] linehead) {
		float[] pos = typeset(title, linehead, 0);
		return new Object[] { pos, title };
	}
}
