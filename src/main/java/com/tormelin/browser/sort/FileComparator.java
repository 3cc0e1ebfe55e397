/*
 * Comparator used for browser sorting that also lets callers discard any state cached during a
 * sort through onClear.
 */
package com.tormelin.browser.sort;

import java.util.Comparator;

public interface FileComparator<T> extends Comparator<T> {
	void onClear();
}
