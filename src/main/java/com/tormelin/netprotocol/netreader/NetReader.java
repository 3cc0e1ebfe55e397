/*
 * Parses a binary response held in a byte array by moving one read cursor forward through
 * little-endian integers, floats, doubles, shorts, bytes and length-prefixed UTF-8 strings.
 * check() must run first, while the cursor is at 0: it reads the header fields and passes a new
 * session string on to NetWriter and Utils. Each read first asks errorLength whether enough bytes
 * remain; if not, it returns 0 or "" and leaves the cursor where it is. recordBegin/recordEnd keep
 * a stack of length-prefixed blocks, so a caller can skip any fields of a block it did not read.
 */
package com.tormelin.netprotocol.netreader;

import android.text.TextUtils;

import com.tormelin.SystemConst;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Stack;

public class NetReader {

    private final static String ERROR_DATA_EMPTY = "input binary data is empty!";
    private final static String ERROR_DATA_LENGTH = "data length error!";
    private final static String ERROR_LENGTH = "binary length error!";

    /**
     * Whole response, including the 4-byte total length that check() compares against data.length.
     */
    private byte[] data;
    /**
     * Index of the next unread byte; every read method advances it and recordEnd can jump it
     * forward.
     */
    private int position;
    /**
     * Result code from the header; only BaseNdData.RESULT_SUCCEEDED makes check() return true.
     */
    private int _result;
    private String errorMsg;
    /**
     * Set by check(); when it equals 10011, check() does not store the session string.
     */
    private int actionId = 0; // 拓展，以ActionId做检则回复
    private boolean debugMode;
    /**
     * Shared by all readers; converts decoded strings to traditional characters when readString
     * allows it.
     */
    private static Conver conver = new Conver();

    private int rmId;
    private String SID;

    /**
     * The cursor starts at 0 and debug output is off, so check() can be called straight away.
     */
    public NetReader(byte[] data) {
        this.data = data;
        reset();
    }

    /**
     * Also turns debug mode off, so call openDebugMode after reset, not before.
     */
    public void reset() {
        position = 0;
        debugMode = false;
    }

    public void openDebugMode() {
        debugMode = true;
    }

    public int getResult() {
        return _result;
    }

    public int getRmId() {
        return rmId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getStrStime() {
        return SID;
    }

    /**
     * Returns false for null data, a length mismatch or a non-success result; in the last case the
     * header fields are still filled in and errorMsg holds the message from the response. Null
     * data is tested here before any read.
     */
    public boolean check() {

        if (data == null) {
            debugOutput(ERROR_DATA_EMPTY);
            return false;
        }

        // The first int is the size of the whole packet with this prefix counted, e.g. 40 for a
        // 40-byte array.
        int length = this.readInt();
        if (length != data.length) {
            this.errorMsg = ERROR_LENGTH;
            debugOutput(errorMsg);
            return false;
        }

        this._result = readInt();// result
        this.rmId = readInt(); // reqId
        errorMsg = readString(); // msg
        actionId = readInt(); // action_id

        SID = readString();// strSid

        // The session is only taken from a succeeded response.
        if (_result != BaseNdData.RESULT_SUCCEEDED)
            return false;

        // An empty SID leaves the current session as it is; the stored copy is only written when
        // it differs.
        if (null != SID && SID.length() > 0) {
            if (10011 != actionId) {
                NetWriter.setSessionID(SID);
                if (!SID.equals(Utils.getSessionId())) {
                    Utils.saveSessionID(SID);
                }
            }
        }

        return true;
    }

    public int getActionId() {
        return actionId;
    }

    /**
     * One entry per open block; its depth also sets the indent of debug output.
     */
    private Stack<RecordInfo> recordInfoStack = new Stack<RecordInfo>();

    /**
     * The block length counts its own 4-byte prefix, so the block start is recorded as position -
     * 4.
     */
    public void recordBegin() {
        if (errorLength(4))
            return;
        int length = readInt();
        RecordInfo recordInfo = new RecordInfo(position - 4, length);
        recordInfoStack.push(recordInfo);
    }

    /**
     * Jumps to block start + length, past any fields of the block still unread; with no open block
     * it does nothing.
     */
    public void recordEnd() {
        RecordInfo recordInfo = recordInfoStack.isEmpty() ? null : recordInfoStack.pop();
        if (null != recordInfo) {
            position = recordInfo.getRecordPositionEnd();
        }
    }

    private class RecordInfo {
        private int position;
        private int length;

        public RecordInfo(int position, int length) {
            this.position = position;
            this.length = length;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getRecordPositionBegin() {
            return this.position;
        }

        /**
         * Example: a block whose prefix sits at 10 with length 24 ends at 34.
         */
        public int getRecordPositionEnd() {
            return this.position + this.length;
        }

    }

    public long readInt64() {
        if (errorLength(8))
            return 0;
        long oh = 0;

        // Byte 7 is shifted in first and ends up most significant, so the 8 bytes are read
        // little-endian.
        for (int i = 7; i >= 0; --i) {
            oh = (oh << 8) | (data[position + i] & 0xFF);
        }
        position += 8;
        debugOutput("" + oh);
        return oh;
    }

    /**
     * Little-endian: bytes 01 02 00 00 give 1 + (2 << 8) = 513.
     */
    public int readInt() {
        if (errorLength(4))
            return 0;

        int i = (data[position++] & 0xFF) + ((data[position++] & 0xFF) << 8)
                + ((data[position++] & 0xFF) << 16)
                + ((data[position++] & 0xFF) << 24);

        debugOutput("" + i);

        return i;
    }

    public float readFloat() {
        if (errorLength(4))
            return 0;
        // The bytes are reversed because DataInputStream reads big-endian; if reading fails, f
        // stays 0 and the cursor still moves 4 bytes.
        byte[] byteArray = {data[position + 3], data[position + 2],
                data[position + 1], data[position + 0]};
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                byteArray);
        DataInputStream dataInputStream = new DataInputStream(
                byteArrayInputStream);
        float f = 0;

        try {
            f = dataInputStream.readFloat();
            dataInputStream.close();
        } catch (Exception e) {
        }

        position += 4;
        debugOutput("" + f);
        return f;
    }

    public double readDouble() {
        if (errorLength(8))
            return 0;
        // The same reversal as readFloat, over 8 bytes.
        byte[] byteArray = {data[position + 7], data[position + 6],
                data[position + 5], data[position + 4], data[position + 3],
                data[position + 2], data[position + 1], data[position + 0]};
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                byteArray);
        DataInputStream dataInputStream = new DataInputStream(
                byteArrayInputStream);
        double d = 0;

        try {
            d = dataInputStream.readDouble();
            dataInputStream.close();
        } catch (Exception e) {
        }

        position += 8;
        debugOutput("" + d);
        return d;
    }

    public byte readByte() {
        if (errorLength(1))
            return 0;
        byte b = data[position++];
        debugOutput("" + b);
        return b;
    }

    public char readChar() {
        return (char) this.readByte();
    }

    /**
     * Returns the raw byte, so any non-zero value means true.
     */
    public int readBool() {
        return this.readByte();
    }

    public short readShort() {
        if (errorLength(2))
            return 0;
        // little-endian, low byte first
        short s = (short) ((data[position++] & 0xFF) + (data[position++] << 8));

        debugOutput("" + s);

        return s;
    }

    /**
     * A 4-byte length then that many UTF-8 bytes; a length of 0 or less gives "" and only the
     * prefix is consumed.
     */
    public String readString() {
        int l = this.readInt();
        String s = "";

        // If the length runs past the data, the result is "" and the cursor stays just after the
        // prefix.
        if (l > 0 && !errorLength(l)) {
            try {
                s = new String(data, position, l, "utf8");
                // Conversion happens only when the instance flag is on, the text is not a link and
                // SystemConst.ISTRADITIONAL is set.
                if (needTranslate
                        && !isURL(s) && SystemConst.ISTRADITIONAL) {
                    StringBuffer buffer = new StringBuffer(s);
                    conver.convertToTraditional(buffer);
                    s = buffer.toString();
                }
                position += l;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                position += l;
            }
        }

        debugOutput(s);
        return s;
    }

    public String readString(boolean needTranslate) {
        int l = this.readInt();
        String s ="";
        if (l > 0 && !errorLength(l)) {
            try {
                s = new String(data, position, l, "utf8");
                // Converts only when both the argument and the instance flag are true.
                if (needTranslate && this.needTranslate
                        && !isURL(s) && SystemConst.ISTRADITIONAL) {
                    StringBuffer buffer = new StringBuffer(s);
                    conver.convertToTraditional(buffer);
                    s = buffer.toString();
                }
                position += l;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                position += l;
            }
        }
        debugOutput(s);
        return s;
    }

    /**
     * Case-insensitive test for the prefixes http:, https: and ndaction:; these strings are
     * returned without conversion.
     */
    private boolean isURL(String unKnownTexst) {
        if ( TextUtils.isEmpty(unKnownTexst)) {
            return false;
        }

        if (unKnownTexst.toLowerCase().startsWith("http:")
                || unKnownTexst.toLowerCase().startsWith("https:")
                || unKnownTexst.toLowerCase().startsWith("ndaction:")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prints only in debug mode, indented four spaces for each open record; empty values print as
     * "Data NULL".
     */
    private void debugOutput(String data) {
        if (null == data || data.equals("")) {
            data = "Data NULL";
        }
        if (debugMode) {
            String prex = "";
            for (int i = 0; i < recordInfoStack.size(); i++) {
                prex += "    ";
            }
            String outPutData = "[" + prex + data;
            System.out.println(outPutData);
        }
    }

    private boolean errorLength(int needed) {
        // Comparing against data.length - position avoids overflow in position + needed; a
        // negative position also fails.
        if (position < 0 || needed > data.length - position) {
            debugOutput(ERROR_DATA_LENGTH);
            return true;
        }
        return false;
    }

    /**
     * On by default; setNeedTranslate(false) turns conversion off for both readString methods.
     */
    private boolean needTranslate = true;

    public void setNeedTranslate(boolean enable) {
        needTranslate = enable;
    }
}
