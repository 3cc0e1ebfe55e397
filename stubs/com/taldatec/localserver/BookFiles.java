// Part of the stand-in for the app's servers (LocalServer): whole e-books of data.json as files to
// download in the reader, for a book whose chapters are all free. /reader/file/{book}.txt is the
// book's chapters (each its name, then its text) as one UTF-8 text; /reader/file/{book}.zip is a
// zip holding that text. A bookstore card with "files" links its books, in order, to these files
// through the reader's ndaction:download(url,ending,file name,book id), the link DownloadNdAction reads.
package com.taldatec.localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.taldatec.localserver.LocalServer.*;

class BookFiles {

    /** the card's items (books) get, in order, the download link of their book as a file of the card's "files" endings */
    @SuppressWarnings("unchecked")
    static void link(List<Object> items, Map<String, Object> card, String base) {
        List<String> endings = strs(card, "files");
        for (int i = 0; i < Math.min(items.size(), endings.size()); i++) {
            Map<String, Object> item = (Map<String, Object>) items.get(i);
            String id = str(item, "BookId"), name = str(item, "Name"), ending = endings.get(i);
            item.put("Name", name + "（" + ending.toUpperCase() + "）");
            item.put("Url", "ndaction:download(" + base + "/reader/file/" + id + "." + ending + "," + ending + ","
                    + name + "." + ending + "," + id + ")");
        }
    }

    /** /reader/file/{book}.txt or .zip; null when there is no such e-book or ending, or its chapters are for sale */
    static byte[] file(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        Map<String, Object> b = dot < 0 ? null : ebook(name.substring(0, dot));
        if (b == null || num(b, "price") > 0) {
            return null;
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        text.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        for (Map<String, Object> c : maps(b.get("chapters"))) {
            text.write((str(c, "name") + "\r\n" + str(c, "text") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        }
        String ending = name.substring(dot + 1);
        if ("txt".equals(ending)) {
            return text.toByteArray();
        }
        if (!"zip".equals(ending)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(str(b, "name") + ".txt"));
        text.writeTo(zip);
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
