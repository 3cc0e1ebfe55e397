/*
 * Stores and restores LocalViewCache objects with Java serialization, one file per name under a
 * fixed cache directory. saveCache writes an object to its file. getCache reads it back through a
 * stream that accepts only classes from this package tree, java.lang, java.util and primitive
 * arrays, then deletes the file, so each saved cache can be read once. changeToSerializable builds
 * a SerPageDrawHelper snapshot from a PageDrawHelper. deleteCache removes one cache file and
 * deleteAllCache removes all of them.
 */
package com.tormelin.bookread.text.localviewcache;

import android.text.TextUtils;

import com.tormelin.bookread.text.textpanel.PageDrawHelper;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.setting.SettingContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;

public class LocalViewCacheUtils
{
	/**
	 * Resolved once when the class loads; every cache name passed to the methods below is joined
	 * to this directory with File.separator.
	 */
	public static final String LOCAL_VIEW_CACHE_PATH = StorageUtils
			.getAbsolutePathWithCreate("/download/backup/bookviewcache");

	/**
	 * Returns null when the file is missing or any read step fails. The finally block deletes the
	 * file in every case, so a second call with the same name also returns null.
	 */
	public static LocalViewCache getCache(String path)
	{
		File f = new File(LOCAL_VIEW_CACHE_PATH + File.separator + path);
		LocalViewCache localViewCache = null;
		if (f.exists())
		{
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try
			{
				fis = new FileInputStream(f);
				// Each class named in the stream is checked before it is loaded. A rejected name
				// throws InvalidClassException, which the IOException handler catches, so the
				// method returns null.
				ois = new ObjectInputStream(fis)
				{
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						if (!isAllowedClass(desc.getName()))
						{
							throw new InvalidClassException(desc.getName(), "Unexpected class in cache file");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
					{
						throw new InvalidClassException("Proxy classes are not expected in cache file");
					}
				};
				localViewCache = (LocalViewCache) ois.readObject();

			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (OptionalDataException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (ois != null)
				{
					try
					{
						ois.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				// the cache file is consumed once read, whatever the outcome
				f.delete();
			}

		}

		return localViewCache;
	}

	/**
	 * Array names are unwrapped before the prefix test. "[[I" has element "I", one character long,
	 * so it is accepted as a primitive array. "[Ljava.lang.String;" is reduced to
	 * "java.lang.String" and then checked. Any other array form, or a null name, is rejected.
	 */
	private static boolean isAllowedClass(String name)
	{
		if (name == null)
		{
			return false;
		}
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[')
		{
			dims++;
		}
		if (dims > 0)
		{
			String element = name.substring(dims);
			if (element.length() == 1)
			{
				return true;
			}
			if (element.length() > 2 && element.charAt(0) == 'L' && element.endsWith(";"))
			{
				name = element.substring(1, element.length() - 1);
			}
			else
			{
				return false;
			}
		}
		String ownName = LocalViewCacheUtils.class.getName();
		// Taking the substring up to and including the last dot gives this class's package with
		// its trailing dot.
		String ownPackage = ownName.substring(0, ownName.lastIndexOf('.') + 1);
		// The prefix keeps its trailing dot, e.g. "com.tormelin.bookread.text.localviewcache.", so
		// subpackages match but a package that only shares the leading text does not.
		return name.startsWith(ownPackage) || name.startsWith("java.lang.") || name.startsWith("java.util.");
	}

	/**
	 * Does nothing for an empty name or a null cache; otherwise it overwrites any earlier file
	 * with the same name.
	 */
	public static void saveCache(String path, LocalViewCache lvc)
	{
		if (TextUtils.isEmpty(path) || lvc == null)
		{
			return;
		}
		File f = new File(LOCAL_VIEW_CACHE_PATH + File.separator + path);

		// A failed createNewFile is only logged; opening the FileOutputStream below then either
		// creates the file itself or throws, and that error is logged too.
		if (!f.exists())
		{
			try
			{
				f.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try
		{
			fos = new FileOutputStream(f);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(lvc);
			oos.flush();

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (oos != null)
			{
				try
				{
					oos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Ignores an empty name and a name with no file; it never touches the directory itself.
	 */
	public static void deleteCache(String fileName)
	{
		if (TextUtils.isEmpty(fileName))
		{
			return;
		}
		File lvc = new File(LOCAL_VIEW_CACHE_PATH + File.separator + fileName);

		if (lvc.exists())
		{
			lvc.delete();
		}
	}

	/**
	 * The snapshot copies text, glyph positions, keyword data, underline data and the last-page
	 * flag. isUD is true only when the page-turning mode is 0, and that flag later picks between
	 * the vertical and the horizontal drawing path.
	 */
	public static SerPageDrawHelper changeToSerializable(PageDrawHelper pm)
	{
		SerPageDrawHelper sp = new SerPageDrawHelper();

		boolean isUD = false;
		if (SettingContent.getInstance().getPageturningMode() == 0)
		{
			isUD = true;
		}
		sp.setUD(isUD);
		sp.setContent(pm.getContent(-1));
		sp.setPositon(pm.getPosition(-1));
		sp.setKeyWordString(pm.getKeyWordString());
		sp.setKeyWordPos(pm.getKeyWordPos());
		sp.setKeyWordColor(pm.getKeyWordColor());
		sp.setLinePos(pm.getLinePos());
		sp.setLineCount(pm.getLineCount());
		sp.setLastestPage(pm.isLastestPage());
		sp.setDrawString(pm.getDrawString());

		return sp;
	}

	public static void deleteAllCache()
	{
		File file = new File(LOCAL_VIEW_CACHE_PATH);

		if (file.exists())
		{
			delete(file);
		}
	}

	/**
	 * Recursion deletes only plain files. Directories, including the cache root, stay in place,
	 * and an empty or unreadable directory ends the walk at once.
	 */
	private static void delete(File file)
	{
		if (file.isFile())
		{
			file.delete();
			return;
		}

		if (file.isDirectory())
		{
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0)
			{
				return;
			}

			for (int i = 0; i < childFiles.length; i++)
			{
				delete(childFiles[i]);
			}

		}

	}

}
