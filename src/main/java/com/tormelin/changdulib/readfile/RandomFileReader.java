/*
 * Opens a file read-only through RandomAccessFile and forwards reads, seeks and length queries to
 * it. Instances come only from newInstance, which returns null when the file cannot be opened.
 * Multi-byte numbers are read as raw byte arrays and converted by BitConverter. getPosition and
 * setPosition swallow I/O errors instead of throwing.
 */
package com.tormelin.changdulib.readfile;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomFileReader implements Closeable {
    protected static final String TAG = "RandomFileReader";

    private RandomAccessFile in = null;

    private String filePath;

    private RandomFileReader(String filePath) throws FileNotFoundException {
        this.filePath = filePath;
        in = new RandomAccessFile(filePath, "r");
    }

    /**
     * Callers must null-check the result; only FileNotFoundException is caught, so other failures
     * still propagate.
     */
    public static RandomFileReader newInstance(String filepath) {
            try {
                return new RandomFileReader(filepath);
            }catch (FileNotFoundException e){
                return null;
            }
    }

    public final int read(byte[] b) throws IOException {
        return in.read(b, 0, b.length);
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }


    public final void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    /**
     * Blocks until len bytes are read and throws EOFException if the file ends first, unlike read,
     * which may return fewer bytes or -1.
     */
    public final void readFully(byte[] b, int off, int len) throws IOException {
        in.readFully(b, off, len);
    }

    public final int skipBytes(int n) throws IOException {
        return in.skipBytes(n);
    }

    public final boolean readBoolean() throws IOException {
        return in.readBoolean();
    }

    public final int read() throws IOException {
        return in.read();
    }

    public final byte readByte() throws IOException {
        return in.readByte();
    }

    public final int readUnsignedByte() throws IOException {
        return in.readUnsignedByte();
    }

    public final short readShort() throws IOException {
        byte[] b = new byte[2];
        in.read(b);
        return BitConverter.toShort(b,-1);
    }

    /**
     * Reads exactly four bytes through readFully, so a truncated file throws EOFException instead
     * of converting partial data.
     */
    public final int readInt() throws IOException {
        byte b[] = new byte[4];
        in.readFully(b);
        return BitConverter.toInt(b,-1);
    }

    public final long readLong() throws IOException {
        byte b[] = new byte[8];
        in.readFully(b);
        return BitConverter.toLong(b, -1);
    }



    public long length() throws IOException{
        return in.length();
    }

    /**
     * True once the pointer is at or past the current length, for example pointer 100 on a
     * 100-byte file.
     */
    public boolean eof() throws IOException {
        return in.getFilePointer() >= length();
    }

    public void seek(long pos) throws IOException {
        in.seek(pos);
    }

    public long getFilePointer() throws IOException {
        return in.getFilePointer();
    }

    /**
     * Returns -1 instead of throwing when the pointer cannot be read.
     */
    public long getPosition() {
        try {
            return getFilePointer();
        }catch (IOException e){}
        return -1;
    }

    /**
     * Negative positions are ignored and seek failures are swallowed, so the pointer may stay
     * where it was.
     */
    public void setPosition(long pos) {
        if (pos >= 0) {
            try {
                seek(pos);
            } catch (IOException e) {
            }
        }
    }


    public void setLength(long l) throws IOException {
        in.setLength(l);
    }


    @Override
    public void close() throws IOException {
        // Setting in to null after closing makes a second close do nothing.
        if (in != null) {
            in.close();
            in = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }
}
