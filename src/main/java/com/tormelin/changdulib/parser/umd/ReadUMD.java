/*
 * Static helpers that drive a UMDFile. readFile parses it and reports 0 for failure, 1 for a text
 * book or 2 for any other type. createTempFile writes the content into a temp storage directory,
 * and deleteFile empties the nd_temp folder beside the book. Text books get a single file, while
 * image books get one file per image named with a zero-padded index, and isInTempDir checks each
 * image path before getFile writes it. createTempFile relies on the type, counts and offsets that
 * a successful read stored in the same UMDFile.
 */
package com.tormelin.changdulib.parser.umd;

import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

public class ReadUMD {
    /**
     * 读取umd文件
     *
     * @param filePath UMD文件所在路径
     * @return 0 读取失败，1 文本类型，2 其他类型
     */
    public static int readFile(String filePath, UMDFile umdFile) {
        try {
            if (umdFile.read(filePath)) {
                if (umdFile.getBookType() == BookFile.BookType.BookType_Text)
                    return 1;
                else return 2;
            } else
                return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 删除临时文件夹
     *
     * @param filePath 文件路径
     * @param mode     0 保留封面，1 删除全部及文件夹
     */
    public static void deleteFile(String filePath, int mode) {
        // Directory part including the trailing '/'; with no '/', lastIndexOf gives -1 and the
        // prefix is empty.
        String path = filePath.substring(0, filePath.lastIndexOf("/") + 1);
        File file = new File(path + "nd_temp");
        // listFiles returns null when the folder is missing, which skips the loop.
        File[] files = file.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals("cover.jpg") && mode == 0)
                    continue;
                files[i].delete();
            }
        }

        if (mode == 1) {
            File tempFile = new File(path + "nd_temp");
            // A directory can only be deleted once it is empty, which is why the file loop runs
            // first.
            tempFile.delete();
        }
    }

    /**
     * 将umd文件内容解压到临时文件夹
     *
     * @param filePath 传过来文件的路径
     */
    public static void createTempFile(String filePath, UMDFile umdFile) {
        try {

            int start = filePath.lastIndexOf("/");

            String tempPath = "";

            // Uses the external storage path when StorageTarget reports it exists, and the
            // internal one otherwise.
            StorageTarget storageTarget = StorageUtils.buildStoragePath("/temp/", 0L);
            if (storageTarget.isExtendTargetExist())
                tempPath = storageTarget.getExtendTargetPath();
            else
                tempPath = storageTarget.getMemoryTargetPath();

            //单文件、单章节
            if (umdFile.getBookType() == BookFile.BookType.BookType_Text)
                umdFile.getFile(tempPath + filePath.substring(start + 1, filePath.lastIndexOf(".")), 0);
            else {
                File f = new File(tempPath);
                if (!f.exists()) {
                    f.mkdir();
                }

                new File(tempPath + filePath.substring(start + 1, filePath.lastIndexOf(".")) + ".txt").createNewFile();

                int pamphletNum = umdFile.getZipCount(); //总图片数
                int childChapterCount = umdFile.getChapterCount();//子章节数
                String nameStr = null;
                String fullPath = null;

                //无章节的漫画
                if (childChapterCount == 0)
                    for (int i = 1; i < pamphletNum + 1; i++) {
                        // Pads the index to three digits: i = 7 gives "d007", i = 42 gives "d042"
                        // and i = 123 gives "d123". getFile takes the zero-based index i - 1.
                        if (i / 10 > 0 && i / 100 == 0) {
                            nameStr = "d0";
                            fullPath = tempPath + nameStr + i + umdFile.getTitle() + "(" + i + ")";
                            if (isInTempDir(tempPath, fullPath))
                                umdFile.getFile(fullPath, i - 1);
                        }

                        if (i / 10 == 0) {
                            nameStr = "d00";
                            fullPath = tempPath + nameStr + i + umdFile.getTitle() + "(" + i + ")";
                            if (isInTempDir(tempPath, fullPath))
                                umdFile.getFile(fullPath, i - 1);
                        }

                        if (i / 100 > 0) {
                            nameStr = "d";
                            fullPath = tempPath + nameStr + i + umdFile.getTitle() + "(" + i + ")";
                            if (isInTempDir(tempPath, fullPath))
                                umdFile.getFile(fullPath, i - 1);
                        }
                    }


                //含有章节的漫画
                else {
                    int childCount;//每个子章节中包含的图片数
                    // k is the running image index across all chapters, while j picks the chapter.
                    for (int j = 0, k = 0; j < childChapterCount; j++) {
                        // Image counts come from consecutive chapOff entries starting at index 1;
                        // e.g. chapOff[1]=0 and chapOff[2]=5 with 8 images give 5 for the first of
                        // two chapters and 3 for the last.
                        if (j == childChapterCount - 1)
                            childCount = pamphletNum - umdFile.getChapOff(j + 1);
                        else
                            childCount = umdFile.getChapOff(j + 2) - umdFile.getChapOff(j + 1);

                        if (j / 10 > 0 && j / 100 == 0)
                            nameStr = "d0" + j + umdFile.getChapters().get(j).getTitle();

                        if (j / 10 == 0)
                            nameStr = "d00" + j + umdFile.getChapters().get(j).getTitle();

                        if (j / 100 > 0)
                            nameStr = "d" + j + umdFile.getChapters().get(j).getTitle();

                        // A one-image chapter is written under the bare chapter name; otherwise
                        // each image gets "(m)", padded to "(0m)" when the chapter has fewer than
                        // 10 images.
                        if (childCount != 1)
                            for (int m = 1; m < childCount + 1; m++) {
                                if (childCount / 10 > 0) {
                                    fullPath = tempPath + nameStr + "(" + m + ")";
                                }

                                if (childCount / 10 == 0) {
                                    fullPath = tempPath + nameStr + "(0" + m + ")";
                                }

                                if (isInTempDir(tempPath, fullPath))
                                    umdFile.getFile(fullPath, k);
                                // k advances even when a path is rejected, so later images keep
                                // their indices.
                                k++;

                            }
                        else {
                            fullPath = tempPath + nameStr;
                            if (isInTempDir(tempPath, fullPath))
                                umdFile.getFile(fullPath, k);
                            k++;
                        }

                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (DataFormatException e) {
            e.printStackTrace();
        }
    }

    private static boolean isInTempDir(String tempPath, String path) throws IOException {
        String base = new File(tempPath).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Canonical paths resolve ".." and symbolic links, so a title with such segments cannot
        // place a file outside tempPath. The trailing separator stops a sibling directory such as
        // "temp2" from matching "temp".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
