/*
 * Serves an already loaded list of CHMIndex entries to the list view by position, with no lazy
 * loading.
 */
package com.tormelin.bookread.chm.parse.index;

import com.tormelin.changdulib.parser.chm.CHMIndex;

import java.util.List;

public class CHMIndexAdapter extends IndexAdapter {

	private List<CHMIndex> indexes;
	
	public CHMIndexAdapter(List<CHMIndex> indexes) {
		this.indexes = indexes;
	}

	@Override
	public int getCount() {
		return indexes.size();
	}

	@Override
	public CHMIndex getCHMIndex(int position) {
		return indexes.get(position);
	}

}
