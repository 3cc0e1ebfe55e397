// Part of the stand-in for the app's servers (LocalServer): whole e-books of data.json as files to
// download in the reader, for a book whose chapters are all free. /reader/file/{book}.txt is the
// book's chapters (each its name, then its text) as one UTF-8 text; /reader/file/{book}.zip is a
// zip holding that text; .umd, .epub, .chm and .ndb are the book's title and chapters in those
// formats (one chapter a page or section, with its table of contents), as the reader's parsers read
// them. A bookstore card with "files" links each of its books to these files, once per ending,
// through the reader's ndaction:download(url,ending,file name,book id), the link DownloadNdAction reads.
package com.taldatec.localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.taldatec.localserver.LocalServer.*;

public class BookFiles {

    /** each of the card's items (books) becomes one item per ending of the card's "files", linking the book as that file */
    @SuppressWarnings("unchecked")
    static void link(List<Object> items, Map<String, Object> card, String base) {
        List<String> endings = strs(card, "files");
        if (endings.isEmpty()) {
            return;
        }
        List<Object> books = new ArrayList<>(items);
        items.clear();
        for (Object book : books) {
            for (String ending : endings) {
                Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) book);
                String id = str(item, "BookId"), name = str(item, "Name");
                item.put("Name", name + "（" + ending.toUpperCase() + "）");
                item.put("Url", "ndaction:download(" + base + "/reader/file/" + id + "." + ending + "," + ending + ","
                        + name + "." + ending + "," + id + ")");
                items.add(item);
            }
        }
    }

    /** /reader/file/{book}.{txt,zip,umd,epub,chm,ndb}; null when there is no such e-book or ending, or its chapters are for sale */
    public static byte[] file(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        Map<String, Object> b = dot < 0 ? null : ebook(name.substring(0, dot));
        if (b == null || num(b, "price") > 0) {
            return null;
        }
        String title = str(b, "name");
        List<Map<String, Object>> chapters = maps(b.get("chapters"));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        text.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        for (Map<String, Object> c : chapters) {
            text.write((str(c, "name") + "\r\n" + str(c, "text") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        }
        switch (name.substring(dot + 1)) {
            case "txt":
                return text.toByteArray();
            case "zip":
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(out);
                zip.putNextEntry(new ZipEntry(title + ".txt"));
                text.writeTo(zip);
                zip.closeEntry();
                zip.close();
                return out.toByteArray();
            case "umd":
                return umd(title, chapters);
            case "epub":
                return epub(title, chapters);
            case "chm":
                return chm(chapters);
            case "ndb":
                return ndb(title, chapters);
            default:
                return null;
        }
    }

    private static void le(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((int) (v >> (8 * i)));
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    private static byte[] deflate(byte[] data, int level) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(out, new Deflater(level));
        z.write(data);
        z.close();
        return out.toByteArray();
    }

    /** a chapter's name and text as UMD and NDB keep it: UTF-16LE, each line ended by U+2029 */
    private static String lines(Map<String, Object> c) {
        return (str(c, "name") + "\n" + str(c, "text") + "\n").replace("\r", "").replace('\n', '\u2029');
    }

    /** a chapter as an EPUB's or CHM's page: its name as title (the reader draws it as heading from the table of contents), a paragraph a line of its text */
    private static byte[] page(Map<String, Object> c) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + str(c, "name") + "</title></head><body><p>"
                + str(c, "text").replace("\n", "</p><p>") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** a text UMD: '#' sections (type, flag, length) and '$' blocks (id, length) of the title, the zlib text, chapter offsets and titles */
    static byte[] umd(String title, List<Map<String, Object>> chapters) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream(), offsets = new ByteArrayOutputStream(), names = new ByteArrayOutputStream();
        for (Map<String, Object> c : chapters) {
            le(offsets, text.size(), 4);
            byte[] name = utf16(str(c, "name"));
            names.write(name.length);
            names.write(name);
            text.write(utf16(lines(c)));
        }
        byte[] zipped = deflate(text.toByteArray(), Deflater.DEFAULT_COMPRESSION), titleBytes = utf16(title);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, 0xDE9A9B89L, 4);
        out.write('#'); le(out, 1, 2); out.write(0); out.write(8); out.write(1); le(out, 0, 2);
        out.write('#'); le(out, 2, 2); out.write(0); out.write(5 + titleBytes.length); out.write(titleBytes);
        out.write('#'); le(out, 0x0B, 2); out.write(0); out.write(9); le(out, text.size(), 4);
        out.write('$'); le(out, 1, 4); le(out, 9 + zipped.length, 4); out.write(zipped);
        out.write('#'); le(out, 0x83, 2); out.write(1); out.write(9); le(out, 2, 4);
        out.write('$'); le(out, 2, 4); le(out, 9 + offsets.size(), 4); offsets.writeTo(out);
        out.write('#'); le(out, 0x84, 2); out.write(1); out.write(9); le(out, 3, 4);
        out.write('$'); le(out, 3, 4); le(out, 9 + names.size(), 4); names.writeTo(out);
        return out.toByteArray();
    }

    /** an EPUB: container, package (title, a page per chapter), table of contents and the chapters' pages */
    static byte[] epub(String title, List<Map<String, Object>> chapters) throws IOException {
        StringBuilder items = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 1; i <= chapters.size(); i++) {
            Map<String, Object> c = chapters.get(i - 1);
            items.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".html\"/>");
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
            nav.append("<navPoint><navLabel><text>").append(str(c, "name")).append("</text></navLabel><content src=\"c")
                    .append(i).append(".html\"/></navPoint>");
            zip.putNextEntry(new ZipEntry("OPS/c" + i + ".html"));
            zip.write(page(c));
        }
        String[][] entries = {
                {"META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>"},
                {"OPS/book.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                        + "<dc:title>" + title + "</dc:title></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\"/>" + items
                        + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>"},
                {"OPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><docTitle><text>" + title + "</text></docTitle><navMap>"
                        + nav + "</navMap></ncx>"}};
        for (String[] e : entries) {
            zip.putNextEntry(new ZipEntry(e[0]));
            zip.write(e[1].getBytes(StandardCharsets.UTF_8));
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** a number as CHM keeps it: 7 bits a byte, high bits first, the top bit marking that more follow */
    private static void encint(ByteArrayOutputStream out, long v) {
        int shift = 0;
        while (v >> (shift + 7) > 0) shift += 7;
        for (; shift > 0; shift -= 7) out.write((int) (v >> shift) & 0x7F | 0x80);
        out.write((int) v & 0x7F);
    }

    /** a CHM storing (uncompressed) the table of contents /toc.hhc and a page /c{n}.htm per chapter, listed in one PMGL chunk */
    static byte[] chm(List<Map<String, Object>> chapters) throws IOException {
        StringBuilder hhc = new StringBuilder("<html><body><ul>");
        List<String> files = new ArrayList<>();
        List<byte[]> pages = new ArrayList<>();
        for (int i = 1; i <= chapters.size(); i++) {
            Map<String, Object> c = chapters.get(i - 1);
            hhc.append("<li><object type=\"text/sitemap\"><param name=\"Name\" value=\"").append(str(c, "name"))
                    .append("\"><param name=\"Local\" value=\"c").append(i).append(".htm\"></object>");
            files.add("/c" + i + ".htm");
            pages.add(page(c));
        }
        files.add(0, "/toc.hhc");
        pages.add(0, (hhc + "</ul></body></html>").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream chunk = new ByteArrayOutputStream(), content = new ByteArrayOutputStream();
        chunk.write("PMGL".getBytes(StandardCharsets.US_ASCII));
        le(chunk, 0, 4 * 4);
        for (int i = 0; i < files.size(); i++) {
            byte[] file = files.get(i).getBytes(StandardCharsets.UTF_8);
            encint(chunk, file.length);
            chunk.write(file);
            encint(chunk, 0);
            encint(chunk, content.size());
            encint(chunk, pages.get(i).length);
            content.write(pages.get(i));
        }
        int used = chunk.size();
        byte[] pmgl = new byte[0x1000];
        System.arraycopy(chunk.toByteArray(), 0, pmgl, 0, used);
        pmgl[4] = (byte) (0x1000 - used);
        pmgl[5] = (byte) ((0x1000 - used) >> 8);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("ITSF".getBytes(StandardCharsets.US_ASCII));
        le(out, 3, 4); le(out, 0x60, 4);
        le(out, 0, 0x48 - 12);
        le(out, 0x60, 8); le(out, 0x54 + 0x1000, 8); le(out, 0x60 + 0x54 + 0x1000, 8);
        out.write("ITSP".getBytes(StandardCharsets.US_ASCII));
        le(out, 1, 4); le(out, 0x54, 4); le(out, 0, 4); le(out, 0x1000, 4);
        le(out, 0, 0x2C - 0x14); le(out, 1, 4); le(out, 0, 0x54 - 0x30);
        out.write(pmgl);
        content.writeTo(out);
        return out.toByteArray();
    }

    private static void ndbSection(ByteArrayOutputStream out, int type, int count, byte[] data) throws IOException {
        out.write('#'); le(out, type, 2); le(out, count, 2); le(out, data.length, 4); le(out, 0, 4);
        out.write(data);
    }

    /** an NDB text book (type 1): its title, the chapters' names, each chapter's text as a stored zlib chunk, and the chapters' offsets */
    static byte[] ndb(String title, List<Map<String, Object>> chapters) throws IOException {
        ByteArrayOutputStream names = new ByteArrayOutputStream(), offsets = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        List<byte[]> texts = new ArrayList<>();
        int at = 0;
        for (Map<String, Object> c : chapters) {
            byte[] name = utf16(str(c, "name"));
            le(names, name.length, 2); le(names, 0, 2); names.write(name); le(names, 0, 4);
            le(offsets, at, 4);
            texts.add(utf16(lines(c)));
            at += texts.get(texts.size() - 1).length;
        }
        out.write("NDBK".getBytes(StandardCharsets.US_ASCII)); le(out, 0, 4); le(out, 1, 4);
        ndbSection(out, 0x2, 0, utf16(title));
        ndbSection(out, 0x84, 0, names.toByteArray());
        for (int i = 0; i < texts.size(); i++) {
            // stored, not compressed: the reader inflates a chunk into four times its size
            ndbSection(out, 0x84, i + 1, deflate(texts.get(i), Deflater.NO_COMPRESSION));
        }
        ndbSection(out, 0x83, 0, offsets.toByteArray());
        return out.toByteArray();
    }
}
