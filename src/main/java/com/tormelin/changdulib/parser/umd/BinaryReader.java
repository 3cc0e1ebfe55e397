/*
 * Wraps a RandomAccessFile for reading UMD data as little-endian integers and UTF-16 text. open
 * closes any earlier file first, and the integer reads return 0 when no file is open. seek,
 * peekChar and getPos move or report the one shared file pointer, and saveImage copies a run of
 * bytes from the current position straight into another file.
 */
package com.tormelin.changdulib.parser.umd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 读取UMD文件的辅助类
 * <p/>
 * <p/>
 * 与流程无关
 */

class BinaryReader {
    private RandomAccessFile file = null;

    public BinaryReader() {
        file = null;
    }

    public byte readChar() throws IOException {
        return readByte();
    }

    public byte readByte() throws IOException {
        // RandomAccessFile.read returns -1 at end of file, which this cast turns into the byte -1.
        if (file != null)
            return (byte) file.read();
        else
            return 0;
    }

    public int readBytes(int count, byte[] buf) throws IOException {
        if (file != null)
            return file.read(buf, 0, count);
        else
            return 0;
    }

    public int readInt32() throws IOException {
        if (file != null) {
            byte[] buf = new byte[4];
            readBytes(4, buf);
            return toInt(buf, 4);
        } else
            return 0;
    }

    /**
     * 因为是小端模式，所以，将前面所读取的字节转为数字时，需要将前面的字节写到后面
     *
     * @param buf 字节数组，从数据流获取
     * @param len 要转换的长度，int数据长度直接传4，short类型传2
     * @return 转换为int的数字
     */
    public int toInt(byte[] buf, int len) {
        int ret = 0;
        for (int i = 0; i < len; i++) {
            // Byte i is shifted left by 8*i, so bytes {0x34, 0x12} with len 2 give 0x1234.
            ret = ret + ((buf[i] & 0x00FF) << (i * 8));
        }
        return ret;
    }

    public short readInt16() throws IOException {
        if (file != null) {
            byte[] buf = new byte[2];
            readBytes(2, buf);
            // The short cast makes 0xFFFF read as -1, whereas readUInt16 returns 65535 for the
            // same bytes.
            return (short) toInt(buf, 2);
        } else
            return 0;
    }

    public int readUInt16() throws IOException {
        if (file != null) {
            byte[] buf = new byte[2];
            readBytes(2, buf);
            return toInt(buf, 2);
        } else
            return 0;
    }

    // 判断文件是否存在
    public static boolean isFileExists(String filepath) {
        File file = new File(filepath);
        if (file.exists())
            return true;
        else
            return false;
    }

    // 返回文件指针
    public RandomAccessFile getFilePtr() {
        return file;
    }

    public boolean open(String filepath) throws IOException {
        close();
        file = new RandomAccessFile(filepath, "r");
        return (file != null);
    }

    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    /**
     * @param offset 偏移量
     * @param mode   0 从起始位置偏移，1从当前位置偏移
     * @return 是否成功
     */
    public int seek(long offset, int mode) {
        if (file != null) {
            try {
                // Mode 0 is absolute and mode 1 relative to the current pointer; any other mode
                // leaves the pointer unchanged and still returns 0.
                if (mode == 0) {
                    file.seek(offset);
                } else if (mode == 1) {
                    file.seek(file.getFilePointer() + offset);
                }
            } catch (IOException e) {
                return -1;
            }
        }
        return 0;
    }

    public String readStr(int len) throws IOException {
        byte[] t = new byte[len];
        readBytes(len, t);
        // Swaps each byte pair so the little-endian UTF-16 data becomes big-endian before decoding
        // with the "unicode" charset.
        for (int i = 0; i < len; i += 2) {
            byte ch = t[i];
            t[i] = t[i + 1];
            t[i + 1] = ch;
        }
        return new String(t, "unicode");
    }

    public byte peekChar() throws IOException {
        byte ch = readChar();
        // Steps back one byte so the next read returns the same byte again.
        seek((long) -1, 1);
        return ch;
    }

    public int getPos() throws IOException {
        if (file != null)
            return (int) file.getFilePointer();
        else
            return 0;
    }

    /**
     * 这里的path 包含文件名
     *
     * @param path 存放图片的目的文件
     * @param len  图片长度
     */
    @SuppressWarnings("unused")
    public boolean saveImage(String path, int len) throws IOException {
        if (file != null) {
            File fs = new File(path);
            FileOutputStream out = new FileOutputStream(fs);
            try {
                byte[] buf = new byte[5000];
                while (len > 0) {
                    // Copies in chunks of at most 5000 bytes until len is used up or the file
                    // ends.
                    int readTmp = file.read(buf, 0, len > 5000 ? 5000 : len);
                    if (readTmp < 0)
                        break;
                    len -= readTmp;
                    out.write(buf, 0, readTmp);
                }
            } finally {
                out.close();
            }
        }
        // Returns true also when no file is open.
        return true;
    }
}
