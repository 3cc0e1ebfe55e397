/*
 * Identifies an archive by its leading bytes, not its extension, and builds the matching
 * CompressFile. getArchiveType reads the file head, getFileHexString turns it into hex text and
 * getFileTypeByStream matches that against the known signatures. A RAR object is returned without
 * further checks, while a ZIP object is returned only if it opened.
 */
package com.tormelin.browser.compressfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CompressFileFactory {

    public static CompressFile getCompressFileInstance(String absoluteFilePath) {
        String archiveType = getArchiveType(absoluteFilePath);
        // Null covers a missing file, a read failure and an unmatched header.
        if (archiveType == null) {
            return null;
        }

        if ("rar".equals(archiveType)) {
            CompressFile compressFile = new RARCompressFile(absoluteFilePath);
            // The type tag is set explicitly because the base class defaults it to TYPE_OF_ZIP.
            compressFile.setFileType(CompressFile.TYPE_OF_RAR);
            return compressFile;
        } else if ("zip".equals(archiveType)) {
            ZIPCompressFile zipCompressFile = new ZIPCompressFile(
                    absoluteFilePath);
            if (zipCompressFile.OpenFileSuccess()) {
                zipCompressFile.setFileType(CompressFile.TYPE_OF_ZIP);
                return zipCompressFile;
            }
        } else {
            return null;
        }
        return null;
    }

    public static final String getArchiveType(String absoluteFilePath) {
        File file = new File(absoluteFilePath);
        if (!file.exists()) {
            return null;
        }

        // Fifty bytes are read, though only the first eight hex characters, which are four bytes,
        // are compared later.
        byte[] b = new byte[50];
        InputStream is;
        String type = null;
        try {
            is = new FileInputStream(file);
            is.read(b);
            type = getFileTypeByStream(b);
            is.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return type;
    }

    public static final String getFileTypeByStream(byte[] b) {

        String filetypeHex = String.valueOf(getFileHexString(b));

        Map<String, String> filetypes = new HashMap<String, String>();

        filetypes.put("zip", "504B0304");
        filetypes.put("rar", "52617221");

        Iterator<Entry<String, String>> entryset = filetypes.entrySet()
                .iterator();
        Entry<String, String> entry = null;
        String signature = null;
        while (entryset.hasNext()) {
            entry = entryset.next();
            signature = entry.getValue();
            // The hex text is lowercase, which is why it is upper-cased here; a head of 50 4B 03
            // 04 gives "504b0304...", which starts with "504B0304" and yields "zip". The two
            // signatures differ in their first character, so at most one can match whatever the
            // HashMap's order.
            if (filetypeHex.toUpperCase().startsWith(signature)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static final String getFileHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            // Masking turns a negative byte into 0–255, so byte -1 becomes 255 and prints "ff";
            // values below 16 get a leading zero so that every byte is exactly two characters.
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
