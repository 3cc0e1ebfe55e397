/*
 * Lets a caller decide, entry by entry, which ZIP entries to accept.
 */
package com.tormelin.util.filter;

import org.apache.tools.zip.ZipEntry;

public interface ZipFilter{
	public boolean accept(ZipEntry entry);
}
