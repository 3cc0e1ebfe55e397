/*
 * Feeds each book format to its parser and checks titles, chapter lists and extracted text. The
 * book files come from the bytes that BookFiles returns once LocalServer has started, and they are
 * written under a temporary folder with the matching ending. Text and NDB tests build some inputs
 * byte by byte instead. Parsers obtained through static getters are released or reset at the end
 * of their tests.
 */
package com.tormelin.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldatec.localserver.BookFiles;
import com.taldatec.localserver.LocalServer;
import com.tormelin.bookread.epub.EpubParser;
import com.tormelin.changdulib.parser.chm.CHMParser;
import com.tormelin.changdulib.parser.chm.Decompress;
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
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Opens the bookstore's free e-book in each format (as BookFiles serves it) through the reader's own parsers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookFormatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void useSandboxStorage() {
        // the reader keeps its temp files under the (sandboxed) external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Called before each test, once external storage has been marked as mounted.
        StorageUtils.getLocalLibPath();
    }

    /**
     * The first line ends in CR LF and the second in LF alone, so line reading meets both endings.
     */
    private static final String TEXT = "第一章 开始\r\n这是正文。\n第二章\n";

    private File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** the bookstore's free e-book as the local server's BookFiles serves it with that ending */
    private File book(String ending) throws Exception {
        LocalServer.start();
        // The file name keeps the requested ending, and its bytes are what BookFiles returns for
        // that ending under the reader path.
        return write("长安旧事." + ending, BookFiles.file("/reader/file/202." + ending));
    }

    private static byte[] read(String path) throws Exception {
        FileInputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // The loop stops when read returns -1 at the end of the file.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void readsTxtParagraphsInItsEncoding() throws Exception {
        File f = write("a.txt", TEXT.getBytes("GBK"));
        TXTReader reader = new TXTReader(f.getPath(), 0);
        reader.openfile();
        assertEquals("第一章 开始\r\n", reader.m_readline());
        // In GBK each Chinese character and the full stop take two bytes, while the space and the
        // line ending take one each. The first line is 6 + 1 + 4 + 2 = 13 bytes, so second is 13.
        long second = reader.getLocation();
        assertEquals("这是正文。\n", reader.m_readline());
        // findLastLine steps back from the current position to the start of the line just read,
        // which is the second line at offset second.
        reader.findLastLine();
        assertEquals(second, reader.getLocation());
        // These are byte offsets: bytes 4 to 8 of the second line are its third and fourth
        // characters, each two bytes long.
        assertEquals("正文", reader.readFragment(second + 4, second + 8));
        reader.closefile();
    }

    @Test
    public void readsUtf16TxtWithACharacterOutsideTheBasicPlane() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // FF FE is the UTF-16 little-endian byte order mark, so the reader must find this encoding
        // from the mark.
        data.write(new byte[] { (byte) 0xFF, (byte) 0xFE });
        // The surrogate pair is one character stored in four bytes, and the line must come back
        // whole rather than split.
        data.write("\uD840\uDC00姓\n".getBytes("UTF-16LE"));
        TXTReader reader = new TXTReader(write("b.txt", data.toByteArray()).getPath(), 0);
        reader.openfile();
        assertEquals("\uD840\uDC00姓\n", reader.m_readline());
        reader.closefile();
    }

    @Test
    public void unpacksUmdText() throws Exception {
        UMDFile umd = new UMDFile();
        assertTrue(umd.read(book("umd").getPath()));
        assertEquals("长安旧事", umd.getTitle());
        assertEquals("第二章 夜禁", umd.getChapters().get(1).getTitle());
        String out = new File(tmp.getRoot(), "b").getPath();
        assertTrue(umd.getFile(out, 0));
        // getFile writes out plus ".txt" in UTF-16LE. getChapOff gives a byte offset, so halving
        // it gives a char index, and the 1 skips the file's first char.
        assertTrue(new String(read(out + ".txt"), "UTF-16LE").startsWith("第二章 夜禁\n", 1 + umd.getChapOff(1) / 2));
    }

    @Test
    public void listsEpubChaptersAndExtractsThem() throws Exception {
        EpubParser parser = EpubParser.getEpubParser(book("epub").getPath());
        assertNotNull(parser);
        assertEquals(2, parser.getChapterCount());
        assertEquals("第二章 夜禁", parser.getEpubChapter(1).getText());
        assertEquals(1, parser.getEpubNextChapter(0));
        // The parser is held statically by getEpubParser, so it is released before the next test
        // opens another book.
        EpubParser.releaseEpubParser();
    }

    /** A table of contents that names its DTD, as most books' do, is read without fetching it. */
    @Test
    public void listsTheChaptersOfAnEpubWhoseContentsNameTheirDtd() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(data);
        // A minimal EPUB: the container names a.opf, whose manifest and spine point to toc.ncx,
        // and toc.ncx declares an external DTD before its one entry.
        String[][] files = {
                {"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"a.opf\"/></rootfiles></container>"},
                {"a.opf", "<package><manifest><item id=\"ncx\" href=\"toc.ncx\"/></manifest><spine toc=\"ncx\"/></package>"},
                {"toc.ncx", "<!DOCTYPE ncx PUBLIC \"-//NISO//DTD ncx 2005-1//EN\" \"http://www.daisy.org/z3986/2005/ncx-2005-1.dtd\">"
                        + "<ncx><navMap><navPoint><navLabel><text>序章</text></navLabel><content src=\"a.html\"/></navPoint></navMap></ncx>"}};
        for (String[] file : files) {
            zip.putNextEntry(new ZipEntry(file[0]));
            zip.write(file[1].getBytes("UTF-8"));
        }
        zip.close();
        EpubParser parser = EpubParser.getEpubParser(write("序.epub", data.toByteArray()).getPath());
        assertNotNull(parser);
        assertEquals("序章", parser.getEpub().getChapters().get(0).getText());
        EpubParser.releaseEpubParser();
    }

    @Test
    public void extractsStoredChmFiles() throws Exception {
        CHMParser parser = CHMParser.getCHMParser(book("chm").getPath());
        assertNotNull(parser);
        assertNotNull(parser.extractHHC());
        // Passing null asks for the index from the file itself, and three entries are expected.
        assertEquals(3, parser.getIndexsFromFile(null).size());
        // extractFile returns a path, and the file at that path holds the chapter's UTF-8 HTML.
        assertTrue(new String(read(parser.extractFile("c2.htm")), "UTF-8").contains("<body><p>鼓声响过"));
        CHMParser.releaseChmParser();
    }

    @Test
    public void decodesUncompressedLzxBlock() throws Exception {
        // a compressed CHM's frame holding one uncompressed block of 8 bytes: header, padding, R0-R2, the bytes
        byte[] in = new byte[24 + 64];
        byte[] frame = { 0x00, 0x30, (byte) 0x80, 0x00, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 'c', 'h', 'a', 'p', 't', 'e', 'r', '1' };
        System.arraycopy(frame, 0, in, 0, frame.length);
        byte[] out = new byte[8];
        // The frame starts at offset 0 and is 24 bytes long, and 8 output bytes are asked for. A
        // result of 0 together with the literal text in out shows the block was copied as it was
        // stored.
        assertEquals(0, Decompress.getInstance(15).decompress(in, out, 24, 8));
        assertEquals("chapter1", new String(out, "US-ASCII"));
    }

    @Test
    public void readsNdbTextBook() throws Exception {
        NdbType1File book = NDBUtil.getInstance(book("ndb").getPath()).getNdbType1File();
        assertEquals("长安旧事", book.getTitle());
        assertEquals("第二章 夜禁", ((Chapter) book.getChapters().get(1)).getTitle());
        // One chapter offset for each of the two chapters.
        assertEquals(2, book.getChapOff().length);
        NDBUtil.resetInstance();
    }

    @Test
    public void inflatesWholeCompressedNdbChapter() throws Exception {
        StringBuilder text = new StringBuilder("第一章 开始\u2029");
        // 400 copies of a 5-character sentence after a 7-character heading make 2007 chars, or
        // 4014 bytes in UTF-16LE, before compression.
        for (int i = 0; i < 400; i++) text.append("这是正文。");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream(), ndb = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(zipped);
        z.write(text.toString().getBytes("UTF-16LE"));
        z.close();
        // Only the low two bytes of n are written below, so the compressed chunk must stay under
        // 65536 bytes.
        int n = zipped.size();
        // an NDB text book (type 1) whose chapter text is one compressed zlib chunk
        ndb.write("NDBK".getBytes("US-ASCII"));
        ndb.write(new byte[] { 0, 0, 0, 0, 1, 0, 0, 0, '#', (byte) 0x84, 0, 1, 0, (byte) n, (byte) (n >> 8), 0, 0, 0, 0, 0, 0 });
        zipped.writeTo(ndb);
        // The return value is not used: the test only reads the text file that opening the book
        // leaves under the temp folder, named after the book.
        NDBUtil.getInstance(write("压缩正文.ndb", ndb.toByteArray()).getPath());
        File txt = new File(StorageUtils.getAbsolutePath("/temp/压缩正文.txt"));
        try {
            // The text must end with the last two sentences, so the whole chunk was inflated and
            // not only its start.
            assertTrue(new String(read(txt.getPath()), "UTF-16LE").endsWith("这是正文。这是正文。"));
        } finally {
            // The instance is reset and the extracted file deleted even when the check fails, so
            // the next NDB test starts from nothing.
            NDBUtil.resetInstance();
            txt.delete();
        }
    }
}
