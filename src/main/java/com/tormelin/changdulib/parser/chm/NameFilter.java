/*
 * Adapts a single abstract name test to files and zip entries, which both pass their lowercased
 * name to accept(String); a file must also be a regular file, so directories are rejected.
 */
package com.tormelin.changdulib.parser.chm;

import java.io.File;
import java.io.FileFilter;
import java.util.zip.ZipEntry;

public abstract class NameFilter implements FileFilter
{
    public abstract boolean accept(String name);
    
    public boolean acceptLowerCase(String name)
    {
        return accept(name.toLowerCase());
    }
    
    public boolean acceptUpperCase(String name)
    {
        return accept(name.toUpperCase());
    }

    @Override
    public boolean accept(File pathname)
    {
        return pathname != null && pathname.isFile() && acceptLowerCase(pathname.getName());
    }
    
    public boolean accept(ZipEntry entry)
    {
        return entry != null && acceptLowerCase(entry.getName());
    }
}
