/*
 * Serves the entries of an .hhc contents file to the list view. The constructor records where each
 * entry starts and tries to parse the whole file at once. When that gives a full list, all entries
 * stay in memory and the stream is closed. Otherwise the stream stays open, and getCHMIndex reads
 * a sliding window of about STEP entries on each side of the requested position. Entry names are
 * sampled once to guess an encoding, which is then set on every entry that is loaded.
 */
package com.tormelin.bookread.chm.parse.index;

import android.view.View;

import com.tormelin.bookread.chm.parse.EncodingGuess;
import com.tormelin.changdulib.parser.chm.CHMIndex;
import com.tormelin.changdulib.readfile.RandomAccessFileInputStream;

import java.io.IOException;
import java.util.ArrayList;

public class HHCIndexAdapter extends IndexAdapter {

	
	/**
	 * Static, so one value sets the window half-width for every instance; 0 means only the
	 * requested entry is read.
	 */
	public static int STEP;
	
	/**
	 * Follows the current STEP. With STEP 0 this is 1.
	 */
	private static int cacheSize() {
		// For example, STEP 5 gives 11 entries: the requested one and five on each side.
		return STEP * 2 + 1;
	}
	
	private RandomAccessFileInputStream in;
	private ArrayList<CHMIndex> indexes;
	private ArrayList<CHMIndex> cacheIndexes;
	private String encoding;
	/**
	 * Start position of each entry as passed to CHMIndex.fromHHC; in windowed mode its length is
	 * the entry count.
	 */
	private int[] positions;
	/**
	 * List index of the first entry held in cacheIndexes.
	 */
	private int cachePosition;

	public HHCIndexAdapter(String name, EncodingGuess guess) throws IOException {
		in = new RandomAccessFileInputStream(name);
		boolean ok = false;
		try {
			positions = CHMIndex.stat(name);
			indexes = CHMIndex.fromHHC(name).toList();
			if (guess != null)
				guessEncoding(guess);
			ok = true;
		} finally {
			// The stream is kept open only when construction succeeded and no full list was
			// parsed, because windowed reads need it later.
			if (!ok || indexes != null)
				in.close();
		}
	}

	private void guessEncoding(EncodingGuess guess) throws IOException {
		ArrayList<CHMIndex> cacheTemps;
		if (indexes == null) {
			// Windowed mode samples up to 20 entries from the first position, reading with no
			// encoding yet and numbering from 0.
			cacheTemps = CHMIndex.fromHHC(in, positions[0], 20, null, 0);
		} else {
			cacheTemps = indexes;
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0, len = Math.min(20, cacheTemps.size()); i < len; i++) {
			s.append(cacheTemps.get(i).getName());
		}
		// Names are concatenated and turned back into bytes with ISO-8859-1, which maps each char
		// below 256 to a single byte of the same value.
		encoding = guess.guess(s.toString().getBytes("ISO-8859-1"));
		if (indexes != null) {
			for (CHMIndex ci : indexes) {
				ci.setEncoding(encoding);
			}
		} else {
			// In windowed mode, the sampled entries become the first window at position 0, so they
			// are not read again.
			cacheIndexes = cacheTemps;
			cachePosition = 0;
			for (CHMIndex ci : cacheIndexes) {
				ci.setEncoding(encoding);
			}
		}
	}

	@Override
	public int getCount() {
		return indexes == null ? positions.length : indexes.size();
	}

	public void setSelected(int position) {
		this.selected = position;
		notifyDataSetInvalidated();
	}
	
	/**
	 * IndexAdapter.getView ends by setting each row's tag to its entry's local path, so this
	 * returns that path; position is not used.
	 */
	public String getLocal(int position, View view) {
		return (String) view.getTag();
	}

	@Override
	public CHMIndex getCHMIndex(int position) {
		if (indexes != null) {
			return indexes.get(position);
		} else if (cacheIndexes != null && position >= cachePosition && position < cachePosition + cacheIndexes.size()) {
			return cacheIndexes.get(position - cachePosition);
		}
		try {
			if (STEP == 0) {
				if (cachePosition != position || position == 0 || cacheIndexes == null) {
					// With STEP 0, cacheSize() entries are read starting at the requested offset,
					// and only the first one is returned.
					cacheIndexes = CHMIndex.fromHHC(in, positions[position], cacheSize(), encoding, position);
				}
				return cacheIndexes.get(0);
			} else if (cacheIndexes == null || cachePosition > position + STEP || cachePosition + cacheSize() + STEP < position) {
				cachePosition = Math.max(position - STEP, 0);
				// Math.min stops the read at the last entry when the window would run past the
				// end.
				cacheIndexes = CHMIndex.fromHHC(in, positions[cachePosition], Math.min(positions.length - cachePosition, cacheSize()), encoding, cachePosition);
				return cacheIndexes.get(position - cachePosition);
			} else if (cachePosition > position) {
				// Load the entries before the cached window and keep the head of the old cache
				int newCachePosition = Math.max(0, position - STEP);
				// For example, with STEP 5, a window starting at 3 and position 2, entries 0..2
				// are read (count 3). Old entries 3..4 are kept, and element 2 is returned.
				int count = cachePosition - newCachePosition;
				ArrayList<CHMIndex> cacheTemps = CHMIndex.fromHHC(in, positions[newCachePosition], count, encoding, newCachePosition);
				int len = Math.min(STEP - count, cacheIndexes.size());
				for (int i = 0; i < len; i++) {
					cacheTemps.add(cacheIndexes.get(i));
				}
				cacheIndexes = cacheTemps;
				cachePosition = newCachePosition;
				return cacheIndexes.get(position - cachePosition);
			} else if (cachePosition < position) {
				// Load the entries after the cached window and keep the tail of the old cache
				int newCachePosition = cachePosition + cacheIndexes.size();
				// Reads up to STEP entries beyond the position, capped at the last entry.
				int count = Math.min(positions.length, position + STEP + 1) - newCachePosition;
				ArrayList<CHMIndex> cacheTemps = CHMIndex.fromHHC(in, positions[newCachePosition], count, encoding, newCachePosition);
				ArrayList<CHMIndex> newIndexs = new ArrayList<CHMIndex>();
				// Keeps the newest old entries so the window stays within cacheSize(). For example,
				// STEP 5, window 15..25 and position 28 read 26..33 (8 entries), keep 23..25, and
				// return element 5.
				int len = Math.min(cacheIndexes.size(), cacheSize() - count);
				int cacheLen = cacheIndexes.size() - len;
				for (int i = 0; i < len; i++) {
					newIndexs.add(cacheIndexes.get(cacheLen + i));
				}
				newIndexs.addAll(cacheTemps);
				cacheIndexes = newIndexs;
				cachePosition = newCachePosition - len;
				return cacheIndexes.get(position - cachePosition);
			}
		} catch (IOException e) {
		}
		// Reached after an IOException, which is swallowed, so callers receive null for an entry
		// that cannot be read.
		return null;
	}

}
