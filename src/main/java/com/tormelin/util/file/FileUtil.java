/*
 * Static helpers for files and reading presets: cleaning file names, recursive delete, copy,
 * listing, size totals and size text, and writing presets as key=value text files at
 * SettingScheme/<name>/scheme.ini under the storage roots that StorageUtils resolves. Preset text
 * is built from a SettingScheme by createSchemesString and written by writeSchemeFile.
 * createSettingScheme first reads the first two lines of an existing file back at fixed character
 * offsets, so it depends on the key order that createSchemesString writes. The recursive listing
 * methods share the volatile isListFilesRunning flag: each scan sets it to true, and
 * stopListFilesRunning ends a scan early. The deleteFile overload that takes a listener checks the
 * static isNeedStop flag at each step.
 */
package com.tormelin.util.file;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.bookshelf.BookShelfFileFilter;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.browser.filebrowser.SearchFileResultInfo;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.setting.SettingScheme;
import com.tormelin.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FileUtil
{
    /**
     * Every appendFile variant returns at once when this is false, so a call to
     * stopListFilesRunning from another thread unwinds a scan that is running, and the scan
     * returns what it has collected so far.
     */
    private static volatile boolean isListFilesRunning = true;

    /**
     * Checked at the start of the deleteFile overload that takes a listener, including its nested
     * calls, so setting it stops the rest of a recursive delete and each later call returns false.
     */
    public static boolean isNeedStop;

    public static boolean onceStopMessage = true;

    /**
     * Removes each backslash, slash, colon, asterisk, question mark, double quote, angle bracket
     * and pipe, for example "a:b?.txt" becomes "ab.txt". A null or empty name is returned as it
     * is.
     */
    public static String checkFileName(String fileName)
    {
        if (!TextUtils.isEmpty(fileName))
        {
            fileName = fileName.replaceAll("[\\\\/:\\*?\"<>|]", "");
        }
        return fileName;
    }

    public static String getFileName(String pathAndFileName)
    {
        String fileName = null;
        if (!TextUtils.isEmpty(pathAndFileName))
        {
            fileName = pathAndFileName;
            // Uses the last File.separator. Because the test is endPos > 0, a separator only at
            // index 0 is kept: "/book.txt" comes back unchanged, but "/sd/book.txt" gives
            // "book.txt". Returns null for a null or empty path.
            int endPos = pathAndFileName.lastIndexOf(File.separator);
            if (endPos > 0)
            {
                fileName = pathAndFileName.substring(endPos + 1);
            }
        }

        return fileName;
    }

    public static String getFileName(String pathAndFileName, String separator)
    {

        String fileName = null;
        // Works like the single-argument version but with the given separator, and returns null
        // when either argument is null or empty.
        if (!TextUtils.isEmpty(pathAndFileName) && !TextUtils.isEmpty(separator))
        {
            fileName = pathAndFileName;
            int endPos = pathAndFileName.lastIndexOf(separator);
            if (endPos > 0)
            {
                fileName = pathAndFileName.substring(endPos + 1);
            }
        }
        return fileName;
    }

    /**
     * 清除临时目录
     */
    public static boolean deleteTempFile(File dir, long time) throws IOException
    {
        // Deletes a file only when it is at least time milliseconds older than now, judged by
        // lastModified. A newer file is kept and reported as true. A path that is neither a file
        // nor a directory falls through to the final delete and gives false.
        if (dir == null)
        {
            return false;
        }

        if (dir.isFile())
        {
            long curTime = new Date().getTime();
            if (curTime - dir.lastModified() >= time)
            {
                return dir.delete();
            }
            else
            {
                return true;
            }
        }
        else if (dir.isDirectory())
        {
            // Directories with either of these names get a single delete call without recursing
            // first, which File.delete only completes when the directory is already empty.
            if (dir.getName().equals("CatalogCache1") || dir.getName().equals("tmp"))
            {
                return dir.delete();
            }
            File[] files = dir.listFiles();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    // Results of the children are ignored, so one child that fails or is too new
                    // stays in place and makes the delete of this directory at the end return
                    // false.
                    deleteTempFile(files[i], time);
                }
            }
        }

        return dir.delete();
    }

    /**
     * 删除缓存目录的文件
     */
    public static void deleteCatalogCache()
    {
        // 章节目录的临时文件夹
        String aPath = StorageUtils.getAbsolutePath("/temp/" + "CatalogCache1");
        // Stops when StorageUtils gives no path for the chapter catalog folder.
        if (TextUtils.isEmpty(aPath))
        {
            return;
        }
        File catalogPath = new File(aPath);
        if (catalogPath.exists() && catalogPath.isDirectory())
        {
            deleteDir(catalogPath);
        }
    }

    /**
     * 删除指定目录
     */
    public static boolean deleteDir(File dir)
    {
        // Deletes depth first and stops at the first child that fails, returning false and leaving
        // that child's later siblings in place. A plain file goes straight to delete.
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * 重命名阅读预设
     */
    public static void renameSettingScheme(String oldName, String newName)
    {
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(oldName))
        {
            return;
        }
        // The preset folder is renamed under both the SD card root and the memory root. The
        // renameTo result is not checked, so a failed rename is silent.
        String[] roots = new String[] { StorageUtils.SDCARD_BASEPATH + StorageUtils.getShelfRootPath() + "/",
                StorageUtils.MEMORY_BASEPATH + StorageUtils.getMemoryRootPath() + "/" };
        for (int ii = 0; ii < roots.length; ii++)
        {
            File oldFile = new File(roots[ii] + "SettingScheme/" + oldName);
            if (oldFile.exists())
            {
                oldFile.renameTo(new File(roots[ii] + "SettingScheme/" + newName));
            }
        }
    }

    /**
     * 删除阅读预设
     */
    public static void deleteSettingScheme(String name)
    {
        // Nothing is done for a null or empty name.
        if (TextUtils.isEmpty(name))
        {
            return;
        }
        String[] roots = new String[] { StorageUtils.SDCARD_BASEPATH + StorageUtils.getShelfRootPath() + "/",
                StorageUtils.MEMORY_BASEPATH + StorageUtils.getMemoryRootPath() + "/" };
        for (int ii = 0; ii < roots.length; ii++)
        {
            File file = new File(roots[ii] + "SettingScheme/" + name);
            if (file.exists())
            {
                // Goes through deleteFile(File), which also calls
                // BookShelfItemHelper.deleteBookShelfItem for each path it removes.
                deleteFile(file);
            }
        }
    }

    /**
     * @param schemeName   方案名字
     * @param isForceWrite 为true时不覆盖已存在的方案文件
     * @throws Exception 当无法写入存储器
     */
    public static void createSettingScheme(String schemeName, boolean isForceWrite) throws Exception
    {
        // Under the traditional-Chinese setting, the name is converted to simplified before it is
        // used as the folder name.
        if (SystemConst.ISTRADITIONAL)
            schemeName = ApplicationInit.conver.ConverToSimplified(schemeName);

        String schemePath = "SettingScheme/" + schemeName;

        // 以存在的文件不要再覆盖了
        String tmpPath = StorageUtils.getAbsolutePath(schemePath + "/scheme.ini");
        // A non-null result from getAbsolutePath is treated as a scheme.ini that already exists.
        boolean isExcept = (tmpPath != null);
        // With isForceWrite set, an existing preset file is left untouched, which matches the
        // javadoc.
        if (isExcept && isForceWrite)
        {
            return;
        }

        SettingScheme settings = SettingScheme.getInstance();
        // The values read here are stored into the shared SettingScheme instance, so the
        // background kept from the file also replaces the current in-memory background before the
        // content is built.
        if (isExcept)
        {// 文件存在时读取，保留原先的背景
            RandomAccessFile rf = null;
            try
            {
                rf = new RandomAccessFile(new File(tmpPath), "rw");

                // Offset 15 skips "backgroundType=". Offsets 20 and 16 below skip
                // "backgroundImagePath=" and "backgroundColor=". These only line up while
                // createSchemesString writes those keys first and second, in that order.
                settings.setBackgroundType(Integer.parseInt(rf.readLine().substring(15)));

                if (settings.getBackgroundType() == SettingScheme.BACKGROUND_TYPE_IMAGE)
                {
                    settings.setBackgroundImagePath(rf.readLine().substring(20));
                }
                else
                {
                    settings.setBackgroundColor(Integer.parseInt(rf.readLine().substring(16)));
                }

            }
            catch (Exception ex) {
            	ex.printStackTrace();
            }
            finally
            {
                if (rf != null)
                {
                    try
                    {
                        rf.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Resolves the path even when the file is missing, so a new preset gets a location.
        tmpPath = StorageUtils.getAbsolutePathIgnoreExist(schemePath + "/scheme.ini");

        File file = new File(tmpPath);
        // Parent folders are created before createNewFile, which would throw if the folder were
        // absent.
        file.getParentFile().mkdirs();

        if (!file.exists())
        {
            file.createNewFile();
        }
        String content = createSchemesString(settings);
        writeSchemeFile(content, file);
    }

    /**
     * 写入当前的设置到阅读预设中
     *
     * @param name 阅读预设名字
     */
    public static void writeSettingScheme(String name) throws Exception
    {
        // Unlike createSettingScheme, this always overwrites the file, keeps no background from
        // the old file and does no traditional-to-simplified conversion of the name.
        SettingScheme settings = SettingScheme.getInstance();
        String tmpPath = StorageUtils.getAbsolutePathIgnoreExist("SettingScheme/" + name
                + "/scheme.ini");
        File file = new File(tmpPath);
        file.getParentFile().mkdirs();
        if (!file.exists())
        {
            file.createNewFile();
        }

        String content = createSchemesString(settings);
        writeSchemeFile(content, file);

    }

    public static String getSchemePath()
    {
        return StorageUtils.getAbsolutePathIgnoreExist("SettingScheme/");
    }

    public static void writeSchemeFile(String content, File schemeFile)
    {
        // Empty content is skipped, so a null SettingScheme, which gives an empty string from
        // createSchemesString, never replaces an existing file.
        if (TextUtils.isEmpty(content) || schemeFile == null)
        {
            return;
        }
        BufferedOutputStream bos = null;
        try
        {
            // FileOutputStream truncates the file, so the whole preset is replaced. getBytes uses
            // the platform default charset. Failures are printed, not thrown, so callers cannot
            // tell whether the write happened.
            bos = new BufferedOutputStream(new FileOutputStream(schemeFile));
			bos.write(content.getBytes());
			bos.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static void copyFile(String srcFilePath, String dstFilePath,
                                com.tormelin.bookshelf.BookShelfFileFilter filter)
    {
        // A missing source is a silent no-op. A file is copied byte for byte. A directory is
        // copied by recursing on each child.
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists())
        {
            return;
        }

        File dstFile = new File(dstFilePath);
        // An existing destination file is never overwritten.
        if (dstFile.isFile() && dstFile.exists())
        {
            return;
        }

        // The filter is applied only to files. A file is copied only when the filter returns
        // NeedDisplay. Directories are always walked, so only their rejected files are skipped.
        if (filter != null && srcFile.isFile()
                && filter.filter(srcFile) != BookShelfFileFilter.BookShelfFilterTypes.NeedDisplay)
        {
            return;
        }

        if (srcFile.isFile())
        {// 如果是一个文件就复制

            FileInputStream in = null;
            FileOutputStream out = null;
            try
            {
                File dstFileFile = dstFile.getParentFile();
                if (!dstFileFile.exists())
                {
                    dstFileFile.mkdirs();
                }

                // createNewFile returns false when the file already exists, so data is copied only
                // into a file this call created.
                if (dstFile.createNewFile())
                {
                    in = new FileInputStream(srcFile);
                    out = new FileOutputStream(dstFile);

                    int c;
                    // Copies in 8 KB chunks, writing only the c bytes that each read returned.
                    byte buffer[] = new byte[8192];
                    while ((c = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, c);
                    }
                }
            }
            catch (Exception ie)
            {
                ie.printStackTrace();
            }
            finally
            {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output be closed.
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }
        else if (srcFile.isDirectory())
        { // 如果srcFile是一个目录

            // mkdir creates only the last level of dstFile, which is enough while recursion comes
            // from the parent that was already created.
            if (!dstFile.exists())
                dstFile.mkdir();
            String list[] = srcFile.list();

            for (int i = 0; i < list.length; i++)
            {
                // Child paths are joined with "/" and the same filter is passed on.
                copyFile(srcFilePath + "/" + list[i], dstFilePath + "/"
                        + list[i], filter);
            }
        }
    }

    public static void copyFile(String srcFilePath, String dstFilePath)
    {
        copyFile(srcFilePath, dstFilePath, null);
    }

    public static String createSchemesString(SettingScheme schemes)
    {
        // Writes one key=value pair per line, with no newline after the last pair. Returns an
        // empty string when schemes is null.
        StringBuffer schemeBuff = new StringBuffer();
        if (schemes != null)
        {
            // The first two lines must stay backgroundType and then either backgroundImagePath or
            // backgroundColor, because createSettingScheme reads them back by fixed offset.
            schemeBuff.append("backgroundType=");
            // The image type is written as 1 and any other type as 2, and only the matching image
            // path or color line follows.
            if (schemes.getBackgroundType() == SettingScheme.BACKGROUND_TYPE_IMAGE)
            {
                schemeBuff.append(1);
                schemeBuff.append("\n");
                schemeBuff.append("backgroundImagePath=");
                schemeBuff.append(schemes.getBackgroundImagePath());
                schemeBuff.append("\n");
            }
            else
            {
                schemeBuff.append(2);
                schemeBuff.append("\n");
                schemeBuff.append("backgroundColor=");
                schemeBuff.append(schemes.getBackgroundColor());
                schemeBuff.append("\n");
            }
            schemeBuff.append("textColor=");
            schemeBuff.append(schemes.getTextColor());
            schemeBuff.append("\n");
            schemeBuff.append("textSize="); // 9
            schemeBuff.append(schemes.getTextSize());
            schemeBuff.append("\n");
            schemeBuff.append("styleIndex="); // 11
            schemeBuff.append(schemes.getStyleIndex());
            schemeBuff.append("\n");
            schemeBuff.append("hSpacing="); // 9
            schemeBuff.append(schemes.getHSpacing());
            schemeBuff.append("\n");
            schemeBuff.append("vSpacing="); // 9
            schemeBuff.append(schemes.getVSpacing());
            schemeBuff.append("\n");
            schemeBuff.append("boldFlag="); // 9
            schemeBuff.append(schemes.getBoldFlag());
            schemeBuff.append("\n");
            schemeBuff.append("underLineFlag="); // 14
            schemeBuff.append(schemes.getUnderLineFlag());
            schemeBuff.append("\n");
            schemeBuff.append("italicFlag="); // 11
            schemeBuff.append(schemes.getItalicFlag());
            schemeBuff.append("\n");
            // Uses the current time, so writing the same settings twice gives different text.
            schemeBuff.append("createtime=");
            schemeBuff.append(System.currentTimeMillis());
            schemeBuff.append("\n");
            schemeBuff.append("pointX="); // 7
            // Reads index 0 and 1 of getPointF() and, below, of getTansPercent(), so both arrays
            // need at least two entries.
            schemeBuff.append(schemes.getPointF()[0].x);
            schemeBuff.append("\n");
            schemeBuff.append("pointY="); // 7
            schemeBuff.append(schemes.getPointF()[0].y);
            schemeBuff.append("\n");
            schemeBuff.append("secendPointX="); // 13
            schemeBuff.append(schemes.getPointF()[1].x);
            schemeBuff.append("\n");
            schemeBuff.append("secendPointY="); // 13
            schemeBuff.append(schemes.getPointF()[1].y);
            schemeBuff.append("\n");
            schemeBuff.append("tansPercent="); // 12
            schemeBuff.append(schemes.getTansPercent()[0]);
            schemeBuff.append("\n");
            schemeBuff.append("secendTansPercent="); // 18
            schemeBuff.append(schemes.getTansPercent()[1]);
            schemeBuff.append("\n");
            schemeBuff.append("chapterLineColor="); // 17
            schemeBuff.append(schemes.getChapterLineColor());
            schemeBuff.append("\n");
            schemeBuff.append("titleLineColor="); // 15
            schemeBuff.append(schemes.getTitleLineColor());
            schemeBuff.append("\n");
            schemeBuff.append("chapterBgColor="); // 15
            schemeBuff.append(schemes.getChapterBgColor());
            schemeBuff.append("\n");
            schemeBuff.append("chapterTextColor=");
            schemeBuff.append(schemes.getChapterTextColor());
        }
        return schemeBuff.toString();
    }

    /**
     * 将assets中的默认阅读预设导入到本地（按倒序逐个写入）
     */
    public static void loadAssetsSchemesToLocal(SettingScheme[] schemes) throws Exception
    {

        // Walks from the last preset to the first. Each preset that already exists on disk is
        // skipped by the single-preset overload.
        for (int ii = schemes.length - 1; ii > -1; ii--)
        {
            loadAssetsSchemesToLocal(schemes[ii]);
        }
    }

    /**
     * 将阅读预设写成ini配置文件（文件已存在时不写入）
     *
     * @param scheme 阅读预设
     */
    public static synchronized void loadAssetsSchemesToLocal(SettingScheme scheme) throws Exception
    {
        // Synchronized on the class, so concurrent imports do not both see a preset as missing and
        // write it twice.
        if (scheme == null)
        {
            return;
        }
        String schemePath = "SettingScheme/" + scheme.getTitle();
        // 以存在的文件不要再覆盖了
        String tmpPath = StorageUtils.getAbsolutePath(schemePath + "/scheme.ini");
        // The preset is written only when getAbsolutePath finds no existing file. FileOutputStream
        // in writeSchemeFile creates the file, so no createNewFile is needed. The title is used as
        // the folder name without conversion.
        boolean isExcept = (tmpPath != null);
        if (!isExcept)
        {
            tmpPath = StorageUtils.getAbsolutePathIgnoreExist(schemePath + "/scheme.ini");
            File file = new File(tmpPath);
            file.getParentFile().mkdirs();
            String content = createSchemesString(scheme);
            writeSchemeFile(content, file);
        }

    }

    public static void createSettingScheme(String path, String schemeName, boolean isForceWrite) throws Exception
    {
        // path is joined directly to "SettingScheme/", so it must end with a separator. For
        // example "/sdcard/app/" gives "/sdcard/app/SettingScheme/<name>/scheme.ini".
        String schemePath = path + "SettingScheme/";
        String indePath = schemePath + schemeName;
        File file = new File(indePath + "/scheme.ini");
        // 以存在的文件不要再覆盖了
        boolean isExcept = file.exists();
        // Same rule as the other overload: with isForceWrite set, an existing file is kept.
        // Otherwise the current settings are written without keeping the old background.
        if (isExcept && isForceWrite)
        {
            return;
        }

        if (!isExcept)
        {
            try
            {
                file.getParentFile().mkdirs();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        String content = createSchemesString(SettingScheme.getInstance());
        writeSchemeFile(content, file);
    }

    public static void copyFromAssets(Context context, String assetPath, String tarPath) throws IOException
    {
        Utils.copyFromAssets(context, assetPath, tarPath);
    }

    public static boolean deleteFile(File file)
    {
        if (file == null)
        {
            return false;
        }

        // Each path is removed from the bookshelf before it is deleted. Recursion repeats this for
        // every file and folder inside a directory.
        BookShelfItemHelper.deleteBookShelfItem(file.getAbsolutePath(), true);

        // Returns false for null and for a path that does not exist. The result for a directory is
        // only its own final delete, which fails if any child was left.
        if (file.isFile())
        {
            return file.delete();
        }
        else if (file.isDirectory())
        {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++)
            {
                deleteFile(files[i]);
            }
            return file.delete();
        }

        return false;
    }

    public static boolean deleteFile(File file, FileFilter filter)
    {
        // filter must not be null. A directory recurses only into the children the filter accepts.
        // The directory itself is deleted only when it has no accepted children and is accepted
        // itself, so a folder whose files were just removed stays until a later call. suc holds
        // only the result of the last child.
        boolean suc = false;
        if (file != null)
        {
            if (file.isDirectory())
            {
                File[] files = file.listFiles(filter);
                if (files != null && files.length > 0)
                {
                    for (File file_in : files)
                    {
                        suc = deleteFile(file_in, filter);
                    }
                }
                else if (filter.accept(file))
                {
                    suc = file.delete();
                }
            }
            else if (file.isFile() && filter.accept(file))
            {
                suc = file.delete();
            }
        }

        return suc;
    }

    public static File[] listFiles(File dir, boolean includeChildDir)
    {
        // Uses no filter, so every entry counts.
        return listFiles(dir, null, includeChildDir);
    }

    public static File[] listFiles(File dir, FileFilter filter, boolean includeChildDir)
    {
        File[] retFiles = null;

        if (dir != null && dir.exists())
        {
            // The recursive branch collects only non-directories, through appendFile. The direct
            // branch returns the immediate children, folders included.
            if (includeChildDir)
            {
                // Clears any earlier stop, so a new scan always starts; calling
                // stopListFilesRunning during the scan returns a partial list.
                isListFilesRunning = true;
                List<File> filelist = new ArrayList<File>();
                appendFile(filelist, dir, filter);
                retFiles = new File[filelist.size()];
                filelist.toArray(retFiles);
            }
            else
            {
                retFiles = filter == null ? dir.listFiles() : dir.listFiles(filter);
            }
        }
        else
        {
            retFiles = new File[]{};
        }

        // File.listFiles gives null when dir is not a directory or cannot be read, so the result
        // is never null. With includeChildDir false, a plain file passed as dir gives an empty
        // array. With includeChildDir true, it gives an array holding just that file.
        if (retFiles == null)
        {
            retFiles = new File[]{};
        }

        return retFiles;
    }

    /**
     * Same as the three-argument version, but the recursive branch skips the paths in excludeDirs.
     * excludeDirs must not be null; an empty array excludes nothing.
     */
    public static File[] listFiles(File dir, FileFilter filter, boolean includeChildDir, String[] excludeDirs)
    {
        File[] retFiles = null;

        if (dir != null && dir.exists())
        {
            if (includeChildDir)
            {
                isListFilesRunning = true;
                List<File> filelist = new ArrayList<File>();
                appendFile(filelist, dir, filter, excludeDirs);
                retFiles = new File[filelist.size()];
                filelist.toArray(retFiles);
            }
            else
            {
                retFiles = filter == null ? dir.listFiles() : dir.listFiles(filter);
            }
        }
        else
        {
            retFiles = new File[]{};
        }

        if (retFiles == null)
        {
            retFiles = new File[]{};
        }

        return retFiles;
    }

    private static void appendFile(List<File> filelist, File file, FileFilter filter)
    {
        if (file == null || !isListFilesRunning)
        {
            return;
        }

        if (file.isDirectory())
        {
            File[] files = filter == null ? file.listFiles() : file.listFiles(filter);
            if (files != null && files.length > 0)
            {
                int length = files.length;
                for (int i = 0; i < length; ++i)
                {
                    appendFile(filelist, files[i], filter);
                }
            }
        }
        else
        {
            filelist.add(file);
        }
    }

    private static void appendFile(List<File> filelist, File file, FileFilter filter, String[] excludeDirs)
    {
        if (file == null || !isListFilesRunning)
        {
            return;
        }

        boolean include = true;
        for (int index = 0; index < excludeDirs.length; index++)
        {
            // Each exclusion is a name under StorageUtils.getLocalLibPath(). Matching is a
            // case-insensitive prefix test, so "cache" also matches "<lib>/cache2" and
            // "<lib>/Cache/x".
            String path = StorageUtils.getLocalLibPath() + "/" + excludeDirs[index];
            String absPath = file.getAbsolutePath().toLowerCase();
            if (absPath.startsWith(path.toLowerCase()))
            {
                include = false;
                break;
            }
        }

        // A matching path is never descended into. It takes the else branch and is added to the
        // list as one entry.
        if (file.isDirectory() && include)
        {
            File[] files = filter == null ? file.listFiles() : file.listFiles(filter);
            if (files != null && files.length > 0)
            {
                int length = files.length;
                for (int i = 0; i < length; ++i)
                {
                    appendFile(filelist, files[i], filter, excludeDirs);
                }
            }
        }
        else
        {
            filelist.add(file);
        }
    }

    public static void stopListFilesRunning()
    {
        // The flag stays false until the next recursive listFiles call sets it to true again.
        isListFilesRunning = false;
    }

    public static boolean isListFilesRunning()
    {
        // Also true when no scan is running, because a scan that finishes normally leaves the flag
        // set.
        return isListFilesRunning;
    }

    public static boolean isSpaceEnough(String path, long needtoWriteBytes)
    {
        StatFs stat = new StatFs(path);
        // Boxing to Long makes the product a long. For example 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, which would overflow an int.
        long availableBytes = new Long(stat.getAvailableBlocks()) * stat.getBlockSize();
        // Strictly less than: needing exactly the available bytes gives false.
        if (needtoWriteBytes < availableBytes)
        {
            return true;
        }
        return false;
    }

    public static long getFileSize(File file, FileFilter filter)
    {
        if (file == null)
        {
            return 0;
        }

        long size = 0;
        // filter must not be null. It is applied to folders as well, so a rejected folder adds 0
        // for its whole subtree.
        if (file.isFile() && filter.accept(file))
        {
            size += file.length();
        }

        if (file.isDirectory() && filter.accept(file))
        {
            // Children are listed without the filter, and the filter is applied to each child when
            // the recursion reaches it.
            File[] files = file.listFiles();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    size += getFileSize(files[i], filter);
                }
            }
        }
        return size;
    }

    public static String formatFileSize(long size)
    {
        String fileSize;
        // Below 1 MiB the size is shown in KB, for example 1536 gives "1.5 KB". Up to just under 1
        // GiB it is shown in MB, for example 5,242,880 gives "5.0 MB". String.format uses the
        // default locale, so the decimal mark may be a comma.
        if (size < 1024 * 1024)
        {
            fileSize = String.format("%.1f KB", Float.valueOf(size) / 1024);
        }
        else if (size < 1024 * 1024 * 1024)
        {
            fileSize = String.format("%.1f MB", Float.valueOf(size) / (1024 * 1024));
        }
        else
        {
            fileSize = String.format("%.1f GB", Float.valueOf(size) / (1024 * 1024 * 1024));
        }
        return fileSize;
    }

    /**
     * 扩写的删除方法，多了个执行文件的删除流程回调
     */
    public static boolean deleteFile(File file, FileFilter filter, OnFileExecuteListener listener)
    {
        boolean suc = false;
        // file and filter must not be null. The listener is called with onProgress once for each
        // file or folder that is actually removed, with the original path and the length read
        // before the rename.
        if (isNeedStop)
        {
            return false;
        }
        if (!file.exists())
        {
            return false;
        }

        if (file.isFile() && filter.accept(file))
        {
            long length = file.length();

            // The file is renamed to its path plus the current milliseconds, and that renamed file
            // is the one deleted.
            File outputFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(outputFile);

            suc = outputFile.delete();
            if (suc && listener != null)
            {
                listener.onProgress(file.getAbsolutePath(), length);
            }
        }
        else if (file.isDirectory() && filter.accept(file))
        {
            File[] files = file.listFiles();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    // Children are deleted first. Their results are ignored, and any child left
                    // behind makes the folder delete below fail.
                    deleteFile(files[i], filter, listener);
                }
            }

            long length = file.length();

            File outputFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(outputFile);

            suc = outputFile.delete();
            if (!suc)
            {
                // When the folder cannot be deleted, it is given its original name back.
                outputFile.renameTo(file);
            }
            else
            {
                if (listener != null)
                {
                    listener.onProgress(file.getAbsolutePath(), length);
                }
            }
        }
        return suc;
    }

    /**
     * 递归列出指定路径内所有的文件和文件夹
     */
    public static LinkedList<File> listAllFiles(File file, FileFilter filter)
    {
        LinkedList<File> fileList = new LinkedList<File>();
        LinkedList<File> dirList = new LinkedList<File>();
        // filter must not be null. Returns null when the root is rejected by the filter, is
        // missing, or is a directory that cannot be listed. A root that is a plain file gives a
        // list with just that file.
        if (!filter.accept(file))
        {
            return null;
        }

        if (!file.exists())
        {
            return null;
        }

        if (file.isFile())
        {
            fileList.add(file);
            return fileList;
        }
        else if (file.isDirectory())
        {
            // Walks breadth first, with dirList as a queue. Each folder is added to fileList
            // before its contents, and the root itself is not included. For example, a root
            // holding folder a and file b.txt, with a holding c.txt, gives a, b.txt, c.txt when
            // listed in that order.
            File[] firstFiles = file.listFiles();
            if (firstFiles == null)
            {
                return null;
            }
            for (int i = 0; i < firstFiles.length; i++)
            {
                if (!filter.accept(firstFiles[i]) || !firstFiles[i].exists())
                {
                    continue;
                }
                if (firstFiles[i].isFile())
                {
                    fileList.add(firstFiles[i]);
                }

                if (firstFiles[i].isDirectory())
                {
                    fileList.add(firstFiles[i]);
                    dirList.add(firstFiles[i]);
                }
            }

            while (!dirList.isEmpty())
            {
                File dir = dirList.removeFirst();
                // Queued folders are checked again, since one may have been removed or changed
                // after it was queued.
                if (!filter.accept(dir) || !dir.exists())
                {
                    continue;
                }
                if (dir.isFile())
                {
                    fileList.add(dir);
                }

                if (dir.isDirectory())
                {

                    File[] files = dir.listFiles();
                    if (files == null)
                    {
                        continue;
                    }
                    for (int i = 0; i < files.length; i++)
                    {
                        if (!filter.accept(files[i]) || !files[i].exists())
                        {
                            continue;
                        }
                        if (files[i].isFile())
                        {
                            fileList.add(files[i]);
                        }

                        if (files[i].isDirectory())
                        {
                            fileList.add(files[i]);
                            dirList.add(files[i]);
                        }
                    }
                }
            }

        }
        return fileList;
    }

    /**
     * static Method to read a file and to provide the data via a byte-array
     *
     * @param file
     * @return byte-Array sized to the passed file, filled with its content when the read succeeds
     */
    public static byte[] getInputByteArray(File file)
    {

        byte[] res = null;
        FileInputStream fis = null;
        try
        {

            // The buffer is sized from file.length() cast to int, and res is set before the stream
            // opens. If opening fails, the caller gets an all-zero array of that length. res is
            // null only if the code fails before the buffer is made, for example when file is
            // null.
            int size = (int) file.length();
            byte[] buffer = new byte[size];

            res = buffer;

            fis = new FileInputStream(file);
            fis.read(buffer);

        }
        catch (Exception e)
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
        }

        return res;
    }

    /**
     * 递归获取文件列表
     *
     * @param path   文件目录
     * @param filter 过滤扩展类型，like ".txt"
     */
    public static ArrayList<File> getFiles(File path, String filter)
    {
        ArrayList<File> fileList = new ArrayList<File>();
        try
        {
            // Anything that is not a file is recursed into. The suffix test is case-sensitive, so
            // ".txt" does not match "A.TXT". Any exception ends the scan of that directory only:
            // entries already found are still returned and the parent call carries on with its
            // next entry.
            File[] files = path.listFiles();
            for (File file : files)
            {
                if (file.isFile())
                {
                    if (file.getName().endsWith(filter))
                    {
                        fileList.add(file);
                    }
                }
                else
                {
                    fileList.addAll(getFiles(file, filter));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * 递归搜索指定目录下的文件，并把进度写入info
     */
    public static File[] listFiles(File dir, FileFilter filter, SearchFileResultInfo info)
    {
        File[] retFiles = null;
        // Always recursive, and returns only non-directories. info must not be null, because
        // appendFile updates it at each step. Like the other scans, it starts by setting the
        // shared running flag and can be cut short by stopListFilesRunning.
        if (dir != null && dir.exists())
        {
            isListFilesRunning = true;
            List<File> filelist = new ArrayList<File>();
            appendFile(filelist, dir, filter, info);
            retFiles = new File[filelist.size()];
            filelist.toArray(retFiles);
        }
        else
        {
            retFiles = new File[]{};
        }
        return retFiles;
    }

    private static void appendFile(List<File> filelist, File file, FileFilter filter, SearchFileResultInfo info)
    {
        if (file == null || !isListFilesRunning)
        {
            return;
        }

        if (file.isDirectory())
        {
            // The directory is reported before it is listed, so info shows the folder currently
            // being scanned.
            info.setDirectory(file.getAbsolutePath());
            File[] files = filter == null ? file.listFiles() : file.listFiles(filter);
            if (files != null && files.length > 0)
            {
                int length = files.length;
                for (int i = 0; i < length; ++i)
                {
                    appendFile(filelist, files[i], filter, info);
                }
            }
        }
        else
        {
            filelist.add(file);
            // After each file is added, the count equals the number of files found so far, for
            // example 3 after the third match.
            info.setCount(filelist.size());
        }
    }

    /**
     * 扫描后删除文件流程(文件正在被删除时，显示文件大小及执行进度条)
     */
    public interface OnFileExecuteListener
    {
        /**
         * 执行前进行操作
         */
        public void onPrepare();

        /**
         * 当执行执行流程中，每执行完成一个文件时候的回调
         *
         * @param fileName    执行的文件名字
         * @param fileByteNum 执行的文件的大小
         */
        public void onProgress(String fileName, long fileByteNum);

        /**
         * 执行流程完成后调用该方法
         */
        public void onFinish();
    }

}
