/*
 * Builds the contents index for a CHM parser and caches it. It reads the parser's .hhc contents
 * file when there is one, and otherwise falls back to a filtered listing of the archive's files.
 * The public method holds the last adapter and the parser it was built for behind soft references.
 * It rebuilds only when either reference has been cleared or when a different parser object is
 * passed.
 */
package com.tormelin.bookread.chm.parse;

import com.dravonia.lib.R;
import com.tormelin.bookread.chm.parse.index.CHMIndexAdapter;
import com.tormelin.bookread.chm.parse.index.HHCIndexAdapter;
import com.tormelin.bookread.chm.parse.index.IndexAdapter;
import com.tormelin.changdulib.parser.chm.CHMIndex;
import com.tormelin.changdulib.parser.chm.CHMParser;
import com.tormelin.changdulib.parser.chm.NameFilter;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.util.Utils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class CHMUtils {

	private static SoftReference<IndexAdapter> adapter;
	private static SoftReference<CHMParser> lastChmParser;
	
	public static IndexAdapter getIndexAdapter(CHMParser chmParser) {
		// Compares parsers by identity, so a separate parser object for the same book still causes
		// a rebuild.
		if (adapter == null || adapter.get() == null || lastChmParser == null || chmParser != lastChmParser.get()) {
			try {
				adapter = new SoftReference<IndexAdapter>(getIndexAdapter(chmParser, new NameFilter() {

					@Override
					public boolean accept(String name) {
						// Keeps only file names that pass either ending check, one against the
						// HTML endings resource array and one against the image endings.
						return Utils.checkEndsWithInStringArray(name,
								R.array.fileEndingHTML)
								|| Utils.checkEndsWithInStringArray(name,
										R.array.fileEndingImage);
					}
				}, new EncodingGuess() {

					@Override
					public String guess(byte[] bytes) {
						return TXTReader.getEncoding(TXTReader.guessEncoding(bytes));
					}
				}));
				// The parser is recorded only after the adapter was built, so a failed build
				// leaves nothing cached for it.
				lastChmParser = new SoftReference<CHMParser>(chmParser);
			} catch (IOException e) {
				e.printStackTrace();
				adapter = null;
				lastChmParser = null;
			}
		}
		return adapter.get();
	}
	
	private static IndexAdapter getIndexAdapter(CHMParser chmParser, NameFilter filter, EncodingGuess guess) throws IOException {
		// A non-null result is used as the file name that HHCIndexAdapter opens and parses.
		String hhc = chmParser.extractHHC();
		if (hhc != null) {
			// Only this branch receives the encoding guess; CHMIndexAdapter gets the filtered list
			// as it is.
			return new HHCIndexAdapter(hhc, guess);
		}
		ArrayList<CHMIndex> inds = chmParser.getIndexsFromFile(filter);
		return new CHMIndexAdapter(inds);
	}

}
