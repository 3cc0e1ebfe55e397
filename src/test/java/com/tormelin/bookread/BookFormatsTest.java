package com.tormelin.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tormelin.bookread.epub.EpubChapter;
import com.tormelin.bookread.epub.EpubParser;
import com.tormelin.changdulib.parser.chm.CHMParser;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.parser.ndb.bean.Chapter;
import com.tormelin.changdulib.parser.ndb.bean.NdbType1File;
import com.tormelin.changdulib.parser.umd.UMDFile;
import com.tormelin.changdulib.readfile.TXTReader;

import android.os.Environment;

import com.tormelin.changdulib.util.storage.StorageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Opens a small file of each book format through the reader's own parsers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookFormatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void useSandboxStorage() {
        // the reader keeps its temp files under the (sandboxed) external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtils.getLocalLibPath();
    }

    private static final String TEXT = "第一章 开始\r\n这是正文。\n第二章\n";

    private File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    private static byte[] read(String path) throws Exception {
        FileInputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((int) (v >> (8 * i)));
    }

    @Test
    public void readsTxtParagraphsInItsEncoding() throws Exception {
        File f = write("a.txt", TEXT.getBytes("GBK"));
        TXTReader reader = new TXTReader(f.getPath(), 0);
        reader.openfile();
        assertEquals("第一章 开始\r\n", reader.m_readline());
        long second = reader.getLocation();
        assertEquals("这是正文。\n", reader.m_readline());
        reader.findLastLine();
        assertEquals(second, reader.getLocation());
        assertEquals("正文", reader.readFragment(second + 4, second + 8));
        reader.closefile();
    }

    /** a UMD of one chapter, "第一章" then "正文", titled 书名 */
    public static byte[] umd() throws Exception {
        byte[] text = "第一章\u2029正文".getBytes("UTF-16LE");
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] zipped = new byte[256];
        int zlen = deflater.deflate(zipped);
        ByteArrayOutputStream u = new ByteArrayOutputStream();
        le(u, 0xDE9A9B89L, 4);
        u.write('#'); le(u, 1, 2); u.write(0); u.write(8); u.write(1); le(u, 0, 2);
        byte[] title = "书名".getBytes("UTF-16LE");
        u.write('#'); le(u, 2, 2); u.write(0); u.write(5 + title.length); u.write(title);
        u.write('#'); le(u, 0x0B, 2); u.write(0); u.write(9); le(u, text.length, 4);
        u.write('$'); le(u, 7, 4); le(u, 9 + zlen, 4); u.write(zipped, 0, zlen);
        u.write('#'); le(u, 0x83, 2); u.write(1); u.write(9); le(u, 8, 4);
        u.write('$'); le(u, 8, 4); le(u, 9 + 4, 4); le(u, 0, 4);
        return u.toByteArray();
    }

    @Test
    public void unpacksUmdText() throws Exception {
        File f = write("b.umd", umd());

        UMDFile umd = new UMDFile();
        assertTrue(umd.read(f.getPath()));
        assertEquals("书名", umd.getTitle());
        assertEquals(0, umd.getChapOff(0));
        String out = new File(tmp.getRoot(), "b").getPath();
        assertTrue(umd.getFile(out, 0));
        assertEquals("\uFEFF第一章\n正文", new String(read(out + ".txt"), "UTF-16LE"));
    }

    /** an EPUB of one page, c1.html, with a chapter "One" and its child "One.a" in the table of contents */
    public static byte[] epub() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String[][] entries = {
                {"META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>"},
                {"OPS/book.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
                        + "<item id=\"ncx\" href=\"toc.ncx\"/><item id=\"c1\" href=\"c1.html\"/></manifest>"
                        + "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>"},
                {"OPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                        + "<navPoint><navLabel><text>One</text></navLabel><content src=\"c1.html\"/>"
                        + "<navPoint><navLabel><text>One.a</text></navLabel><content src=\"c1.html#a\"/></navPoint>"
                        + "</navPoint></navMap></ncx>"},
                {"OPS/c1.html", "<html><body>hi</body></html>"}};
        for (String[] e : entries) {
            zip.putNextEntry(new ZipEntry(e[0]));
            zip.write(e[1].getBytes("UTF-8"));
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void listsEpubChaptersAndExtractsThem() throws Exception {
        File f = write("c.epub", epub());

        EpubParser parser = EpubParser.getEpubParser(f.getPath());
        assertNotNull(parser);
        assertEquals(2, parser.getChapterCount());
        EpubChapter first = parser.getEpubChapter(0);
        assertEquals("One", first.getText());
        assertTrue(first.hasChild());
        assertEquals(2, parser.getEpub().getChapters().get(1).getPri());
        assertEquals(2, parser.getEpubNextChapter(0));
        EpubParser.releaseEpubParser();
    }

    /** a CHM storing one page, /a.htm */
    public static byte[] chm() throws Exception {
        byte[] page = "<html>chm</html>".getBytes("UTF-8");
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        chunk.write("PMGL".getBytes("US-ASCII"));
        le(chunk, 0, 4 * 4);
        chunk.write(6);
        chunk.write("/a.htm".getBytes("US-ASCII"));
        chunk.write(0); chunk.write(0); chunk.write(page.length);
        int used = chunk.size();
        byte[] pmgl = new byte[0x1000];
        System.arraycopy(chunk.toByteArray(), 0, pmgl, 0, used);
        pmgl[4] = (byte) (0x1000 - used);
        pmgl[5] = (byte) ((0x1000 - used) >> 8);

        ByteArrayOutputStream c = new ByteArrayOutputStream();
        c.write("ITSF".getBytes("US-ASCII"));
        le(c, 3, 4); le(c, 0x60, 4);
        le(c, 0, 0x48 - 12);
        le(c, 0x60, 8); le(c, 0x54 + 0x1000, 8); le(c, 0x60 + 0x54 + 0x1000, 8);
        c.write("ITSP".getBytes("US-ASCII"));
        le(c, 1, 4); le(c, 0x54, 4); le(c, 0, 4); le(c, 0x1000, 4);
        le(c, 0, 0x2C - 0x14); le(c, 1, 4); le(c, 0, 0x54 - 0x30);
        c.write(pmgl);
        c.write(page);
        return c.toByteArray();
    }

    @Test
    public void extractsStoredChmFiles() throws Exception {
        File f = write("d.chm", chm());

        CHMParser parser = CHMParser.getCHMParser(f.getPath());
        assertNotNull(parser);
        assertEquals(1, parser.getIndexsFromFile(null).size());
        assertEquals("<html>chm</html>", new String(read(parser.extractFile("a.htm")), "UTF-8"));
        CHMParser.releaseChmParser();
    }

    private static void ndbSection(ByteArrayOutputStream out, int type, int count, byte[] data) throws Exception {
        out.write('#'); le(out, type, 2); le(out, count, 2); le(out, data.length, 4); le(out, 0, 4);
        out.write(data);
    }

    /** an NDB text book (type 1) titled 书名, its one chapter 第一章 holding "正文" */
    public static byte[] ndb() throws Exception {
        byte[] name = "第一章".getBytes("UTF-16LE");
        ByteArrayOutputStream chapters = new ByteArrayOutputStream();
        le(chapters, name.length, 2); le(chapters, 0, 2); chapters.write(name); le(chapters, 0, 4);
        Deflater deflater = new Deflater();
        deflater.setInput("正文".getBytes("UTF-16LE"));
        deflater.finish();
        byte[] zipped = new byte[256];
        byte[] content = java.util.Arrays.copyOf(zipped, deflater.deflate(zipped));
        ByteArrayOutputStream n = new ByteArrayOutputStream();
        n.write("NDBK".getBytes("US-ASCII")); le(n, 0, 4); le(n, 1, 4);
        ndbSection(n, 0x2, 0, "书名".getBytes("UTF-16LE"));
        ndbSection(n, 0x84, 0, chapters.toByteArray());
        ndbSection(n, 0x84, 1, content);
        ndbSection(n, 0x83, 0, new byte[8]);
        return n.toByteArray();
    }

    @Test
    public void readsNdbTextBook() throws Exception {
        File f = write("e.ndb", ndb());

        NdbType1File book = NDBUtil.getInstance(f.getPath()).getNdbType1File();
        assertEquals("书名", book.getTitle());
        assertEquals("第一章", ((Chapter) book.getChapters().get(0)).getTitle());
        assertEquals(2, book.getChapOff().length);
        NDBUtil.resetInstance();
    }
}
