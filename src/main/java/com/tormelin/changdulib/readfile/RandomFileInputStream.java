/*
 * Presents a byte range of a RandomFileReader as an InputStream, starting at the reader's current
 * file pointer. The read methods copy bytes from a buffer of up to 16384 bytes. fill reloads that
 * buffer once buffPosition reaches buff.length, and position counts delivered bytes against size.
 * seek moves the reader and resets the buffer.
 */
package com.tormelin.changdulib.readfile;

import java.io.IOException;
import java.io.InputStream;

public class RandomFileInputStream extends InputStream {

    private RandomFileReader reader = null;
    private byte[] buff;
    private int position;
    private int buffPosition;
    private int size;
    private boolean end;

    /**
     * A length of zero or less means up to end of file; otherwise the window is capped at the
     * bytes left. For example, a 1000-byte file with the pointer at 900 and length 500 gives size
     * 100 and a 100-byte buffer.
     */
    public RandomFileInputStream(RandomFileReader reader, int length) throws IOException {
        this.reader = reader;
        if(length <=0){
            this.size = (int) (this.reader.length() - this.reader.getFilePointer());
        }else{
            this.size =Math.min(length,(int) (this.reader.length() - this.reader.getFilePointer())) ;
        }
        this.buff = new byte[Math.min(16384,size)];
        reset();
    }

    @Override
    public int read() throws IOException {
        if (position >= size || !fill()) {
            return -1;
        }
        fill();
        int nRet = (((int)buff[buffPosition]) & 0xFF);
        position++;
        buffPosition++;
        return nRet;

    }

    /**
     * Reads at most the rest of the window into the buffer. A short read sets end, and after that
     * every call returns false.
     */
    private boolean fill() throws IOException {
        if (!end && buffPosition == buff.length) {
            int nSize = Math.min(buff.length ,size-position);
            int length = reader.read(buff, 0, nSize);
            buffPosition = 0;
            if (length < nSize) {
                end = true;
            }
            if (length <= 0) {
                return  false;
            }
        } else if (end) {
            return  false;
        }
        return true;
    }


    @Override
    public int read(byte buffer[], int offset, int count) throws IOException {
        if (buffer == null) {
            throw new NullPointerException();
        } else if (offset < 0 || count < 0 || count > buffer.length - offset) {
            throw new IndexOutOfBoundsException();
        } else if (count == 0) {
            return 0;
        }

        if (position >= size || !fill()) {
            return -1;
        }

        // Never spans two fills: count 20000 on a freshly filled 16384-byte buffer returns 16384,
        // so callers must loop.
        int nCh = Math.min(Math.min(count ,buff.length - buffPosition) ,size - position);
        System.arraycopy(buff, buffPosition, buffer, offset, nCh);
        buffPosition += nCh;
        position += nCh;
        return nCh;
    }



    @Override
    public void close() throws IOException {
        // The reader is only dropped, not closed, so its owner must still close it.
        reader = null;
        buff = null;
        super.close();
    }

    public void seek(long pos) throws IOException {
        if (reader != null) {
            size = (int) (reader.length() - pos);
            reader.seek(pos);
        }
        reset();
    }

    @Override
    public void reset() {
        // Putting buffPosition at buff.length marks the buffer empty so the next read refills it;
        // the reader's pointer is not moved.
        buffPosition = buff.length;
        position = 0;
        end = false;
    }

    public long length() {
        try {
           return reader.length();
        }catch (Exception e){
            return 0;
        }

    }


}
