package com.tormelin.common.exception;

import com.tormelin.changdulib.util.TimeUtil;
import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LogManager {
	
	/**
	 * Appends a line "appVSerial,time,userOp" to the operation log file.
	 * The file is recreated once it grows beyond 2400 bytes.
	 * 
	 * @param appVSerial int 
	 * @param userOp int operation code
	 */
	public static void writeLog(int appVSerial, int userOp) {
		String realPath = StorageUtils.getAbsolutePathIgnoreExist(ExceptionConst.TEMP_PATH);
		File file = new File(realPath);
		// mkdir creates only the last directory; if that fails, the entry is dropped silently.
		if (!file.exists() && !file.mkdir()) return;

		String logPath = StorageUtils.getAbsolutePath(ExceptionConst.LOG_PATH);
		// With no resolved absolute path, the log goes under the local lib path instead.
		if (null == logPath) {
			logPath = StorageUtils.getLocalLibPath() + ExceptionConst.LOG_PATH;
		}
		
		File logFile = new File(logPath);
		RandomAccessFile randomAccessFile;
		
		try {
			randomAccessFile = new RandomAccessFile(logFile, "rw");
			// Once past 2400 bytes, the file is deleted and reopened empty, so all older entries
			// are lost at once rather than trimmed.
			if(randomAccessFile.length() > 2400){
				randomAccessFile.close();
				logFile.delete();
				randomAccessFile = new RandomAccessFile(logFile, "rw");
			}
		} catch (Exception e) {
			return;
		}
		
		String fmt = null;
		fmt = appVSerial + ",";
		fmt = fmt + TimeUtil.getTime() + ",";
		fmt = fmt + userOp + "\n";
		// Write errors are swallowed, and the file is still closed in finally.
		try { 
			// Seeking to the end makes each call append instead of overwriting from offset 0.
			randomAccessFile.seek(randomAccessFile.length());
			randomAccessFile.write(fmt.getBytes());
		} catch (IOException e) {
		} finally {
			try {
				randomAccessFile.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	

	
	/**
	 * Reads the tail of the operation log file.
	 * @return the complete lines within the last 250 bytes, or null on error
	 */
	public static String getCurrentLogString() {
		String logPath = StorageUtils.getAbsolutePathIgnoreExist(ExceptionConst.LOG_PATH);
		File logFile = new File(logPath);
		
		StringBuffer strBuf = new StringBuffer();
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(logFile, "rw");
			
			// Only the last 250 bytes; skip the first, possibly partial, line
			long readPos = randomAccessFile.length();
			// With a 400-byte file, reading starts at byte 150 and then skips to the next newline.
			if (readPos > 250) {
				randomAccessFile.seek(readPos - 250);
				randomAccessFile.readLine();
			}

			String line;
			while ( (line = randomAccessFile.readLine()) != null ) {
				// readLine strips the line terminator and reads each byte as one char, so a
				// newline is added back here.
				strBuf.append(line).append('\n');
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return strBuf.toString();
	}
}
