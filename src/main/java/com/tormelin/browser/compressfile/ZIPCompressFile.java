/*
 * Opens a ZIP archive with GBK-decoded entry names and copies its entries into app storage. The
 * constructor reads the first three bytes as hex. When they match Utils.DES_STRING, it
 * DES-decrypts the rest of the file, writes the result to a sibling file ending in .zip, and
 * renames that file over the original before opening it. Every instance method reads the shared
 * zipFile field, so OpenFileSuccess should be checked first and close called when done. Output
 * paths are either resolved through StorageUtils with a size hint or taken as given, and the RO
 * extraction methods delete the source archive after copying.
 */
package com.tormelin.browser.compressfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.changdulib.util.encrypter.DES;
import com.tormelin.changdulib.util.encrypter.OnlineFileEncrypter;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.util.Utils;
import com.tormelin.util.filter.ZipFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZIPCompressFile extends CompressFile {

	/**
	 * The open archive; it is null when the constructor failed, which is what OpenFileSuccess
	 * reports.
	 */
	private ZipFile zipFile;

	/**
	 * Builds a path by appending StorageUtils.getRelativePath of the file to /temp/zip_cache and
	 * resolving the result to an absolute path; empty input returns an empty string instead.
	 */
	public static String getZipCachePath(String absoluteFilePath) {

		if (TextUtils.isEmpty(absoluteFilePath))
			return "";

		return StorageUtils
				.getAbsolutePathIgnoreExist("/temp/zip_cache" +
						StorageUtils.getRelativePath(absoluteFilePath));
	}

	/**
	 * Joins the archive's cache directory and an entry-relative path, e.g. cache C and entry
	 * a/b.txt give C/a/b.txt, then resolves that to an absolute path.
	 */
	public static String getZipChapterCachePath(String absoluteFilePath,
			String relativeFilePath) {
		return StorageUtils.getAbsolutePathIgnoreExist(getZipCachePath(absoluteFilePath) + "/"
				+ relativeFilePath);
	}

	/**
	 * Opens the archive, first decrypting it in place when it starts with the marker header. Any
	 * exception is only logged, which leaves zipFile null instead of propagating.
	 */
	public ZIPCompressFile(String absoluteFilePath) {
		super(absoluteFilePath);
		zipFile = null;
		InputStream input = null;
		try {

			try {
				input = new FileInputStream(absoluteFilePath);
				// Only three bytes are read for the header check. Each is rendered as two
				// uppercase hex digits, e.g. bytes 0x0A, 0xFF, 0x10 give 0AFF10.
				byte[] buffer = new byte[3];
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int len = 3;
				input.read(buffer, 0, len);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < buffer.length; i++) {
					int v = buffer[i] & 0xFF;
					String hv = Integer.toHexString(v).toUpperCase();
					// Integer.toHexString drops the leading zero for values below 16, so one is
					// padded in to keep two digits per byte.
					if (hv.length() < 2) {
						sb.append(0);
					}
					sb.append(hv);
				}

				String str = sb.toString();

				// An encrypted archive starts with a marker header; decrypt it in place
				if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase(Utils.DES_STRING)) {
					// The stream is already past the three header bytes, so only the payload after
					// them is buffered in memory and decrypted.
					buffer = new byte[1024];
					while ((len = input.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					byte[] c = out.toByteArray();
					DES des = new DES("YOUR_KEY");

					byte[] data = des.decrypt(c);

					// Decrypted bytes go to a temporary sibling file. The original is then deleted
					// and the temporary file renamed onto its name, so the archive below is opened
					// under the original path.
					String tempPath = absoluteFilePath + ".zip";
					FileOutputStream fo = new FileOutputStream(tempPath);

					try {
						fo.write(data);
					} finally {
						fo.close();
					}

					File srcFile = new File(absoluteFilePath);

					if (srcFile.exists()) {
						srcFile.delete();
					}

					File dstFile = new File(tempPath);

					if (dstFile.exists()) {
						dstFile.renameTo(srcFile);
					}
					// GBK is the charset used to decode entry names in both branches.
					zipFile = new ZipFile(absoluteFilePath, "gbk");
				} else {
					zipFile = new ZipFile(absoluteFilePath, "gbk");
				}
			} catch (Exception e) {
				// Any archive already constructed is closed on failure; the error is only printed,
				// and callers learn of it through OpenFileSuccess.
				try {
					if (zipFile != null){
						zipFile.close();
					}
				} catch (Throwable er) {
					er.printStackTrace();
				}
				e.printStackTrace();
			}

		} finally {
			// The header stream is closed here on every path, including after decryption.
			if (input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean OpenFileSuccess() {
		return (zipFile != null);
	}

	/**
	 * Extracts one entry by exact name to /temp/entryName in storage and returns that path.
	 * Returns null when the entry is missing, when its name resolves outside /temp, or when any
	 * I/O fails. Synchronized so concurrent calls do not write the same temp file at once. With
	 * reWrite false, an already extracted file is returned as it is.
	 */
	public synchronized String deCompressFile(String entryName, boolean reWrite){

		try {
			// A linear scan; when no name matches, the loop leaves zipEntry at the last entry,
			// hence the recheck below.
			Enumeration e = zipFile.getEntries();
			ZipEntry zipEntry = null;
			while (e.hasMoreElements()) {
				zipEntry = (ZipEntry) e.nextElement();
				if (zipEntry.getName() != null && zipEntry.getName().equals(entryName))
					break;
			}
			if (zipEntry == null || zipEntry.getName() == null || !zipEntry.getName().equals(entryName)) {
				return null;
			}
			// Entry names whose canonical form falls outside /temp, such as ../x, are refused.
			if (!isEntryInside("/temp", entryName)) {
				return null;
			}
			InputStream is = zipFile.getInputStream(zipEntry);
			try {
				// is.available() is passed to StorageUtils as the expected size of the output.
				String zipfileTempPath = StorageUtils.getAbsolutePath("/temp/" + entryName,
						is.available());
				File temp = new File(zipfileTempPath);
				if (!temp.exists()) {
					temp.getParentFile().mkdirs();
				} else if (!reWrite){
					return zipfileTempPath;
				}

				FileOutputStream fo = new FileOutputStream(zipfileTempPath);
				try {
					int len = 0;
					byte[] buffer = new byte[1024];
					while ((len = is.read(buffer)) != -1) {
						fo.write(buffer, 0, len);
					}
				} finally {
					fo.close();
				}
				return zipfileTempPath;
			} finally {
				is.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getFileList() {
		ArrayList<String> clist = new ArrayList<String>();
		try {
			if (zipFile != null) {
				Enumeration entry = zipFile.getEntries();
				while (entry.hasMoreElements()) {
					String filename = ((ZipEntry) entry.nextElement())
							.getName();
					if (Utils.checkEndsWithInStringArray(filename,
							R.array.fileEndingImage)
							|| Utils.checkEndsWithInStringArray(filename,
							R.array.fileEndingText)
							|| Utils.checkEndsWithInStringArray(filename,
							R.array.fileEndingHTML)
							|| Utils.checkEndsWithInStringArray(filename,
							R.array.fileEndingTTF)
							|| Utils.checkEndsWithInStringArray(filename,
							R.array.fileEndingSO))
						clist.add(filename);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return clist;
	}

	/**
	 * Keeps only image endings. Without an open archive the resulting exception is caught and null
	 * is returned.
	 */
	public ArrayList<String> getImageFileList() {
		ArrayList<String> clist = new ArrayList<String>();
		try {
			Enumeration entry = zipFile.getEntries();
			while (entry.hasMoreElements()) {
				String filename = ((ZipEntry) entry.nextElement()).getName();
				if (Utils.checkEndsWithInStringArray(filename,
						R.array.fileEndingImage))
					clist.add(filename);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return clist;
	}

	/**
	 * Every entry name in archive order, directory entries included.
	 */
	public ArrayList<String> getAllFileList() {
		ArrayList<String> clist = new ArrayList<String>();
		try {
			Enumeration entry = zipFile.getEntries();
			while (entry.hasMoreElements()) {
				clist.add(((ZipEntry) entry.nextElement()).getName());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return clist;
	}

	/**
	 * Copies only the archive's first entry to unzipFilePath, creating its parent directory, then
	 * deletes the source archive. Returns the path, or null on any exception; the streams are
	 * closed in the finally block after the deletion.
	 */
	public String deCompressROFile(String unzipFilePath) {
		InputStream zipInputStream = null;
		FileOutputStream fo = null;
		try {

			Enumeration e = zipFile.getEntries();
			ZipEntry zipEntry = (ZipEntry) e.nextElement();
			zipInputStream = zipFile.getInputStream(zipEntry);
			File f = new File(unzipFilePath);
			if (!f.exists()) {
				f.getParentFile().mkdirs();
			}
			fo = new FileOutputStream(unzipFilePath);
			byte[] buffer = new byte[1024];
			int len = 0;

			while ((len = zipInputStream.read(buffer)) != -1) {
				fo.write(buffer, 0, len);
			}
			//解压完成 删除掉源文件
			File file = new File(absoluteFilePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (fo != null) {
					fo.close();
				}

				if (zipInputStream != null) {
					zipInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return unzipFilePath;
	}

	/**
	 * Works like deCompressROFile, but when flag is set it marks the output path with
	 * OnlineFileEncrypter.createEntryFileFlag and passes each buffer through
	 * OnlineFileEncrypter.encrypt before writing.
	 */
	public String deEncryptCompressROFile(String unzipFilePath, boolean flag) {
		OutputStream os = null;
		InputStream is = null;
		try {
			Enumeration e = zipFile.getEntries();
			ZipEntry zipEntry = (ZipEntry) e.nextElement();
			is = zipFile.getInputStream(zipEntry);
			File f = new File(unzipFilePath);
			if (!f.exists()) {
				f.getParentFile().mkdirs();
			}
			if (flag) {
				OnlineFileEncrypter.createEntryFileFlag(unzipFilePath);
			}
			os = new FileOutputStream(unzipFilePath);
			byte[] buffer = new byte[1024];
			// start is the offset of the current buffer within the entry and is given to encrypt
			// with the entry size; e.g. after reads of 1024 and 300 bytes, the third call gets
			// start 1324.
			int len = 0, start = 0;
			while ((len = is.read(buffer)) != -1) {
				if (flag) {
					OnlineFileEncrypter.encrypt(zipEntry.getSize(),
							buffer, 0, len, start);
				}
				start += len;
				os.write(buffer, 0, len);
			}
			// Both streams are closed before the source archive is deleted; the finally block
			// repeats the close for the paths that threw.
			os.flush();
			os.close();
			is.close();
			//解压完成 删除掉源文件
			File file = new File(absoluteFilePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return unzipFilePath;
	}

	/**
	 * Extracts up to len entries in archive order, each encrypted and flagged, then deletes the
	 * archive. Each output path replaces .zip in filePath with the entry's suffix, e.g.
	 * /d/book.zip and entry ch1.txt give /d/book.txt. Returns the written paths, or null when
	 * there are none or anything throws.
	 */
	public static String[] deCompressROFile(String filePath, int len) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(filePath, "gbk");
			Enumeration e = zipFile.getEntries();
			// Entries are counted with a second enumeration so that e stays at the start. The
			// count is capped at len, so len 0 or an empty archive returns null.
			int size = java.util.Collections.list(zipFile.getEntries()).size();
			if (size > len) {
				size = len;
			}
			if(size <= 0){
				return null;
			}
			String[] result = new String[size];
			for (int i = 0; i < size; i++) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				String entryName = zipEntry.getName();
				// The suffix starts at the first dot, e.g. a.b.txt gives .b.txt.
				String suffix = entryName.substring(entryName.indexOf('.'));
				String unzipFilePath = filePath.replace(".zip", suffix);

				OnlineFileEncrypter.createEntryFileFlag(unzipFilePath);

				InputStream is = zipFile.getInputStream(zipEntry);
				try {
					OutputStream os = new FileOutputStream(unzipFilePath);
					try {
						byte[] buffer = new byte[1024];
						int start = 0;
						int len1;
						while ((len1 = is.read(buffer)) != -1) {
							OnlineFileEncrypter.encrypt(zipEntry.getSize(), buffer, 0, len1,
									start);
							start += len1;
							os.write(buffer, 0, len1);
						}
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}
				result[i] = unzipFilePath;
			}
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			return result;
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// The archive is closed on success and failure alike.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Extracts the entry at zero-based position index to /temp/unzipFilePath on a storage target
	 * with room for it. Returns the written path, or null when index is past the end or any step
	 * throws.
	 */
	public String deCompressFile(String unzipFilePath, int index) {
		try {
			Enumeration e = zipFile.getEntries();
			ZipEntry zipEntry = null;
			// Runs index+1 times, e.g. index 2 reads three entries and keeps the third.
			for (int i = 0; i <= index; i++) {
				if (e.hasMoreElements()) {
					zipEntry = (ZipEntry) e.nextElement();
				} else {
					return null;
				}
				if (i == index)
					break;
			}
			InputStream is = zipFile.getInputStream(zipEntry);

			StorageTarget storageTarget = StorageUtils.buildStoragePath(
					"/temp/" + unzipFilePath, is.available());
			String outputPath = null;
			// outputPath stays null when no target has enough room; new File(null) then throws,
			// and the catch returns null.
			if (storageTarget.isEnoughToCreate())
				outputPath = storageTarget.getEnoughPath();

			File f = new File(outputPath);
			f.getParentFile().mkdirs();
			FileOutputStream fo = new FileOutputStream(outputPath);
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) != -1) {
				fo.write(buffer, 0, len);
			}
			fo.flush();
			fo.close();
			return outputPath;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Collects the entries the filter accepts, in archive order.
	 */
	public ArrayList<ZipEntry> zipFile(ZipFilter zipFilter) throws IOException {
		Enumeration e = zipFile.getEntries();
		ZipEntry zipEntry = null;
		ArrayList<ZipEntry> zipEntryList = new ArrayList<ZipEntry>();
		while (e.hasMoreElements()) {
			zipEntry = (ZipEntry) e.nextElement();
			if (zipFilter.accept(zipEntry)) {
				zipEntryList.add(zipEntry);
			}
		}
		return zipEntryList;
	}

	/**
	 * Every entry, directories included, as ZipEntry objects in archive order.
	 */
	public ArrayList<ZipEntry> zipFile() throws IOException {
		Enumeration e = zipFile.getEntries();
		ZipEntry zipEntry = null;
		ArrayList<ZipEntry> zipEntryList = new ArrayList<ZipEntry>();
		while (e.hasMoreElements()) {
			zipEntry = (ZipEntry) e.nextElement();
			zipEntryList.add(zipEntry);
		}
		return zipEntryList;
	}

	/**
	 * Extracts the first entry whose name equals entryName ignoring case, writing straight to the
	 * file path outputDir; returns false when nothing matches. outputDir needs a '/', because its
	 * parent directory is taken as the text before the last slash.
	 */
	public boolean ndUnzip(String entryName, String outputDir) throws IOException{
		InputStream inputStream = null;
		Enumeration e = zipFile.getEntries();
		ZipEntry zipEntry = null;
		while (e.hasMoreElements()) {
			zipEntry = (ZipEntry) e.nextElement();
			String name = zipEntry.getName();
			if (name.toLowerCase().equals(entryName.toLowerCase())) {
				inputStream = zipFile.getInputStream(zipEntry);
				break;
			}

		}

		if (inputStream == null)
			return false;

		String parentDir = outputDir.substring(0, outputDir.lastIndexOf('/'));
		File f = new File(parentDir);
		f.mkdirs();
		FileOutputStream outputStream = new FileOutputStream(outputDir);

		unzipTo(inputStream, outputStream);

		return true;
	}

	/**
	 * Uses the same case-insensitive lookup, but the output goes to /temp/outputDir as placed by
	 * StorageUtils. Nothing is written when no entry matches or no target has enough room.
	 */
	public void unzip(String entryName, String outputDir) throws IOException {
		InputStream inputStream = null;
		Enumeration e = zipFile.getEntries();
		ZipEntry zipEntry = null;
		while (e.hasMoreElements()) {
			zipEntry = (ZipEntry) e.nextElement();
			String name = zipEntry.getName();
			if (name.toLowerCase().equals(entryName.toLowerCase())) {
				inputStream = zipFile.getInputStream(zipEntry);
				break;
			}

		}

		if (inputStream == null)
			return;

		StorageTarget storageTarget = StorageUtils.buildStoragePath(
				"/temp/" + outputDir, inputStream.available());
		String outputPath = null;
		if (storageTarget.isEnoughToCreate()) {

			outputPath = storageTarget.getEnoughPath();
			String parentDir = outputPath.substring(0, outputPath.lastIndexOf('/'));
			File f = new File(parentDir);
			f.mkdirs();
			FileOutputStream outputStream = new FileOutputStream(outputPath);

			unzipTo(inputStream, outputStream);
		}
	}

	/**
	 * Selects by zero-based position. When index exceeds the entry count, zipEntry keeps the last
	 * entry read, and that entry is extracted to outputDir.
	 */
	public void ndUnzip(String entryName, String outputDir, int index)
			throws IOException {
		InputStream inputStream = null;
		Enumeration e = zipFile.getEntries();
		ZipEntry zipEntry = null;
		for (int i = 0; i <= index; i++) {
			if (e.hasMoreElements())
				zipEntry = (ZipEntry) e.nextElement();
			if (i == index) {
				inputStream = zipFile.getInputStream(zipEntry);
				break;
			}
		}

		if (inputStream == null)
			return;

		String parentDir = outputDir.substring(0, outputDir.lastIndexOf('/'));
		File f = new File(parentDir);
		f.mkdirs();
		FileOutputStream outputStream = new FileOutputStream(outputDir);

		unzipTo(inputStream, outputStream);
	}

	/**
	 * Selects by position, as above, and writes to a StorageUtils target under /temp, skipping the
	 * write when no target has room.
	 */
	public void unzip(String entryName, String outputDir, int index)
			throws IOException {
		InputStream inputStream = null;
		Enumeration e = zipFile.getEntries();
		ZipEntry zipEntry = null;
		for (int i = 0; i <= index; i++) {
			if (e.hasMoreElements())
				zipEntry = (ZipEntry) e.nextElement();
			if (i == index) {
				inputStream = zipFile.getInputStream(zipEntry);
				break;
			}
		}

		if (inputStream == null)
			return;

		StorageTarget storageTarget = StorageUtils.buildStoragePath(
				"/temp/" + outputDir, inputStream.available());
		String outputPath = null;
		if (storageTarget.isEnoughToCreate()) {

			outputPath = storageTarget.getEnoughPath();
			String parentDir = outputPath.substring(0, outputPath.lastIndexOf('/'));
			File f = new File(parentDir);
			f.mkdirs();
			FileOutputStream outputStream = new FileOutputStream(outputPath);

			unzipTo(inputStream, outputStream);
		}
	}

	/**
	 * Extracts everything without restoring entry timestamps.
	 */
	public void unzipAll(String outputDir) throws IOException {
		unzipAll(outputDir, false);
	}

	/**
	 * Extracts every entry under outputDir, skipping names that canonicalize outside it. Each
	 * entry path goes through buildStoragePath with the entry size, which supplies the location
	 * actually written. With isModifyFlie set, each created file or directory gets the entry's
	 * stored time.
	 */
	@SuppressWarnings("resource")
	public void unzipAll(String outputDir, boolean isModifyFlie)
			throws IOException {
		if (TextUtils.isEmpty(outputDir)) {
			return;
		}
		InputStream inputStream = null;
		Enumeration e = zipFile.getEntries();
		ZipEntry zipEntry = null;
		while (e.hasMoreElements()) {
			zipEntry = (ZipEntry) e.nextElement();
			String name = zipEntry.getName();
			// Names such as ../a are skipped one by one rather than aborting the whole extraction.
			if (!isEntryInside(outputDir, name)) {
				continue;
			}
			String rootPath = StorageUtils.buildStoragePath(
					outputDir + File.separator + name, zipEntry.getSize())
					.getEnoughPath();
			File f = new File(rootPath);

			// Directory entries only create directories; file entries also create missing parents
			// before their content is copied.
			if (zipEntry.isDirectory()) {
				// 目录
				f.mkdirs();
			} else {
				// 文件
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				inputStream = zipFile.getInputStream(zipEntry);

				FileOutputStream outputStream = new FileOutputStream(f);
				unzipTo(inputStream, outputStream);
			}
			if (isModifyFlie) {
				f.setLastModified(zipEntry.getTime());
			}
		}
	}

	/**
	 * Filtered variant: a null filter accepts every entry, and files are written directly to
	 * outputDir/name, with no storage selection and no timestamp restore.
	 */
	public void unzipAll(ZipFilter zipFilter, String outputDir)
			throws IOException {
		if (TextUtils.isEmpty(outputDir)) {
			return;
		}
		InputStream inputStream = null;
		Enumeration e = zipFile.getEntries();
		ZipEntry zipEntry = null;
		while (e.hasMoreElements()) {
			zipEntry = (ZipEntry) e.nextElement();
			if (zipFilter != null && !zipFilter.accept(zipEntry)) {
				continue;
			}
			String name = zipEntry.getName();
			if (!isEntryInside(outputDir, name)) {
				continue;
			}
			String rootPath = outputDir + File.separator + name;
			File f = new File(rootPath);

			if (zipEntry.isDirectory()) {
				// 目录
				f.mkdirs();
			} else {
				// 文件
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}

				inputStream = zipFile.getInputStream(zipEntry);
				FileOutputStream outputStream = new FileOutputStream(outputDir
						+ "/" + name);
				unzipTo(inputStream, outputStream);
			}
		}
	}

	/**
	 * Tests whether baseDir/entryName canonicalizes to baseDir or below it. Canonical paths
	 * collapse ".." segments, so a/../../x is judged by where it ends up. The separator is added
	 * before the prefix test so that a sibling does not pass, e.g. base /data with entry
	 * ../data2/f gives /data2/f, which fails the /data/ prefix.
	 */
	private static boolean isEntryInside(String baseDir, String entryName)
			throws IOException {
		if (entryName == null) {
			return false;
		}
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(baseDir, entryName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Copies in 512-byte chunks and closes both streams, the output first, even when a read or
	 * write throws; callers hand ownership of both streams to this method.
	 */
	private void unzipTo(InputStream inputStream,
			FileOutputStream fileOutputStream) throws IOException {
		try {
			try {
				byte[] buffer = new byte[512];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
			} finally {
				fileOutputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Opens the archive without the GBK charset and only to count its entries, then picks a
	 * screen. Returns null for an empty archive, TextViewerActivity with absolutePath for a single
	 * entry, and otherwise FileBrowser with Path and noBack true. The caller's bundle is filled in
	 * and attached.
	 */
	@SuppressWarnings("unchecked")
	public static Intent openZip(Context context, String absoluteFilePath,
			Bundle bundle, int requestCodee) throws IOException {

		ZipFile zipFile = new ZipFile(absoluteFilePath);

		Enumeration e = zipFile.getEntries();
		ZipEntry zipEntry = null;
		Intent intent = null;
		int size = 0;
		while (e.hasMoreElements()) {
			size++;
			zipEntry = (ZipEntry) e.nextElement();
		}
		zipFile.close();

		if (size <= 0)
			return null;

		if (size == 1) {
			intent = new Intent(context, TextViewerActivity.class);

			bundle.putString("absolutePath", absoluteFilePath);
			zipEntry.getName();
			intent.putExtras(bundle);

		} else {
			intent = new Intent(context, FileBrowser.class);

			bundle.putString("Path", absoluteFilePath);
			bundle.putBoolean("noBack", true);
			intent.putExtras(bundle);
		}

		return intent;
	}

	/**
	 * Extracts a downloaded .zip to targetPath plus fileName. Returns ResultMessage 0 on success,
	 * -9 when extraction gave no path, -90 for a path not ending in .zip, and null on an
	 * exception. An empty targetPath means the archive's own directory.
	 */
	public static ResultMessage deCompressZip(String zipPath,
			String targetPath, String fileName, boolean checkExtension) {
		ResultMessage resultMessage;
		if (zipPath.endsWith(".zip")) {
			try {
				ZIPCompressFile zipCompressFile = new ZIPCompressFile(zipPath);
				try {
				if (TextUtils.isEmpty(targetPath))
					targetPath = zipPath.substring(0, zipPath
							.lastIndexOf(File.separator))
							+ File.separator;
				else {
					targetPath = StorageUtils
							.getAbsolutePathIgnoreExist(targetPath)
							+ (targetPath.endsWith(File.separator) ? ""
									: File.separator);
				}
				// fileName defaults to the first listed file. A name without a dot takes that
				// file's extension, as does a name lacking .txt when checkExtension is set, e.g.
				// ch1 with first entry a/ch1.txt gives ch1.txt.
				if (TextUtils.isEmpty(fileName)) {
					fileName = zipCompressFile.getFileList().get(0);
				} else {
					String fileList = zipCompressFile.getFileList().get(0);
					if (fileName.indexOf(".") < 0)
						fileName = fileName
								+ fileList.substring(fileList.lastIndexOf("."));
					else if (checkExtension && fileName.indexOf(".txt") < 0)
						fileName = fileName
								+ fileList.substring(fileList.lastIndexOf("."));
				}

				targetPath += fileName;
				// GIF output is redirected next to the archive, e.g. /d/x.zip becomes /d/x.gif.
				if (targetPath.endsWith(".gif")) {
					targetPath = zipPath.replace(".zip", ".gif");
				}
				boolean isNull = false;
				// Text files under the shelf download directory, except magazineOnline and
				// magazineAd paths, are written encrypted with an entry flag; everything else is
				// copied plain.
				if (targetPath.endsWith(".txt")
						&& targetPath.indexOf(StorageUtils.getShelfRootPath() + "/download/") != -1
						&& targetPath.indexOf("magazineOnline") == -1
						&& targetPath.indexOf("magazineAd") == -1) {
					isNull = TextUtils.isEmpty(zipCompressFile
							.deEncryptCompressROFile(targetPath, true));
				} else {
					isNull = TextUtils.isEmpty(zipCompressFile
							.deCompressROFile(targetPath));
				}
				resultMessage = isNull ? new ResultMessage(-9)
						: new ResultMessage(0);
				} finally {
					// The archive is closed whether extraction succeeded or not.
					zipCompressFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultMessage = null;
			}
		} else
			resultMessage = new ResultMessage(-90);
		return resultMessage;
	}

	public String[] zipFileNames() throws IOException {
		return null;
	}

	/**
	 * These accessors delegate directly to zipFile, so they need a successful open.
	 */
	public InputStream getInputStream(ZipEntry entry) throws IOException {
		return zipFile.getInputStream(entry);
	}

	public ZipEntry getEntry(String name) {
		return zipFile.getEntry(name);
	}

	public Enumeration entries() {
		return zipFile.getEntries();
	}

	/**
	 * Does nothing when the archive never opened.
	 */
	@SuppressWarnings("resource")
	public void close() throws IOException {
		if (zipFile != null) {
			zipFile.close();
		}
	}
}
