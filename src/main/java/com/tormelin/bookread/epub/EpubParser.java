package com.tormelin.bookread.epub;

import com.tormelin.changdulib.parser.ndb.CommonUtils;
import com.tormelin.changdulib.util.storage.StorageUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an EPUB book, a zip holding META-INF/container.xml, which names the package (.opf) file;
 * that file lists the book's files (manifest), their reading order (spine) and the NCX table of
 * contents. Chapters are read from files extracted under temp/epub/&lt;book&gt;/ (the zip's own
 * folders kept); a worker extracts the pictures and style sheets after parsing.
 */
public class EpubParser {

	private static EpubParser instance;

	private final String path;
	private final String relativePath;
	private final String extractRoot;
	private ZipFile zip;
	private boolean closed;
	private final List<EpubChapter> chapters = new ArrayList<EpubChapter>();
	private volatile boolean extractingResources;

	private EpubParser(String path) throws Exception {
		this.path = path;
		relativePath = getRelative(path);
		extractRoot = StorageUtils.getAbsolutePathIgnoreExist("temp/" + relativePath);
		zip = new ZipFile(path);
		try {
			parse();
		} catch (Exception e) {
			zip.close();
			throw e;
		}
	}

	private static String getRelative(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return "epub/" + (dot > 0 ? name.substring(0, dot) : name) + "/";
	}

	/** The parser of this book (kept for the next call); null when it can't be read. */
	public static synchronized EpubParser getEpubParser(String path) {
		if (instance != null && instance.path.equals(path)) {
			return instance;
		}
		releaseEpubParser();
		try {
			instance = new EpubParser(path);
			instance.extractResources();
		} catch (Exception e) {
			e.printStackTrace();
			instance = null;
		}
		return instance;
	}

	public static synchronized void releaseEpubParser() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	/** Folder the book is extracted to; it exists once the book was opened before. */
	public static String getEpubCachePath(String path) {
		return StorageUtils.getAbsolutePath("temp/" + getRelative(path));
	}

	/** Folder of this book under temp/, ending with '/'. */
	public String getTemporaryRelativePath() {
		return relativePath;
	}

	private Document readXml(String name) throws Exception {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			return null;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// DTDs and entities outside the book read as empty: nothing is fetched or read from disk.
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputStream in = zip.getInputStream(entry);
		try {
			return builder.parse(in);
		} finally {
			in.close();
		}
	}

	private static List<Element> children(Node parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element first(Node parent, String localName) {
		List<Element> list = children(parent, localName);
		return list.isEmpty() ? null : list.get(0);
	}

	/** a path relative to the folder of base, resolved to a zip entry name */
	private static String resolve(String base, String href) {
		try {
			href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
		}
		int hash = href.indexOf('#');
		if (hash >= 0) {
			href = href.substring(0, hash);
		}
		String dir = base.lastIndexOf('/') >= 0 ? base.substring(0, base.lastIndexOf('/') + 1) : "";
		String[] parts = (dir + href).split("/");
		List<String> out = new ArrayList<String>();
		for (String part : parts) {
			if (part.equals("..")) {
				if (!out.isEmpty()) {
					out.remove(out.size() - 1);
				}
			} else if (!part.equals(".") && part.length() > 0) {
				out.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : out) {
			sb.append(sb.length() > 0 ? "/" : "").append(part);
		}
		return sb.toString();
	}

	private void parse() throws Exception {
		Document container = readXml("META-INF/container.xml");
		if (container == null) {
			throw new IOException("no container.xml");
		}
		String opfPath = null;
		for (Element e : elements(container.getDocumentElement(), "rootfile")) {
			opfPath = e.getAttribute("full-path");
			break;
		}
		Document opf = opfPath == null ? null : readXml(opfPath);
		if (opf == null) {
			throw new IOException("no package file");
		}
		Element pkg = opf.getDocumentElement();
		Map<String, String> manifest = new HashMap<String, String>();
		Element manifestElement = first(pkg, "manifest");
		if (manifestElement != null) {
			for (Element item : children(manifestElement, "item")) {
				manifest.put(item.getAttribute("id"), resolve(opfPath, item.getAttribute("href")));
			}
		}
		Element spine = first(pkg, "spine");
		String ncx = spine == null ? null : manifest.get(spine.getAttribute("toc"));
		Document toc = ncx == null ? null : readXml(ncx);
		if (toc != null) {
			Element navMap = first(toc.getDocumentElement(), "navMap");
			if (navMap != null) {
				readNavPoints(navMap, ncx, 1);
			}
		}
		if (chapters.isEmpty() && spine != null) {
			// no table of contents: the reading order, one entry a file
			for (Element ref : children(spine, "itemref")) {
				String src = manifest.get(ref.getAttribute("idref"));
				if (src != null) {
					chapters.add(new EpubChapter(new File(src).getName(), src, 1));
				}
			}
		}
		if (chapters.isEmpty()) {
			throw new IOException("no chapters");
		}
	}

	private static List<Element> elements(Element root, String localName) {
		List<Element> list = new ArrayList<Element>();
		if (localName.equals(root.getLocalName())) {
			list.add(root);
		}
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.addAll(elements((Element) n, localName));
			}
		}
		return list;
	}

	private void readNavPoints(Element parent, String ncx, int depth) {
		for (Element point : children(parent, "navPoint")) {
			Element label = first(point, "navLabel");
			Element text = label == null ? null : first(label, "text");
			Element content = first(point, "content");
			if (content == null) {
				continue;
			}
			EpubChapter chapter = new EpubChapter(text == null ? "" : text.getTextContent().trim(),
					resolve(ncx, content.getAttribute("src")), depth);
			chapters.add(chapter);
			int before = chapters.size();
			readNavPoints(point, ncx, depth + 1);
			chapter.setHasChild(chapters.size() > before);
		}
	}

	public EpubBook getEpub() {
		return new EpubBook(path, chapters);
	}

	public int getChapterCount() {
		return chapters.size();
	}

	/** The chapter last read; its file is extracted first. */
	public void setChapterIndex(int chapterIndex) {
		getEpubChapter(chapterIndex);
	}

	/** The chapter at index with its file extracted; null when there is none. */
	public EpubChapter getEpubChapter(int index) {
		if (index < 0 || index >= chapters.size()) {
			return null;
		}
		EpubChapter chapter = chapters.get(index);
		return extract(chapter.getSrc()) ? chapter : null;
	}

	/** The next chapter that is in another file; the chapter count when there is none. */
	public int getEpubNextChapter(int index) {
		String src = index >= 0 && index < chapters.size() ? chapters.get(index).getSrc() : null;
		int i = index + 1;
		while (i < chapters.size() && chapters.get(i).getSrc().equals(src)) {
			i++;
		}
		return i;
	}

	/** The first chapter of the file before the one of index; -1 when there is none. */
	public int getEpubPreChapter(int index) {
		String src = index >= 0 && index < chapters.size() ? chapters.get(index).getSrc() : null;
		int i = index - 1;
		while (i >= 0 && chapters.get(i).getSrc().equals(src)) {
			i--;
		}
		while (i > 0 && chapters.get(i - 1).getSrc().equals(chapters.get(i).getSrc())) {
			i--;
		}
		return i;
	}

	private synchronized void close() {
		closed = true;
		try {
			zip.close();
		} catch (IOException e) {
		}
	}

	/** Writes a book file under the extraction folder unless it is there; false on failure. */
	private synchronized boolean extract(String name) {
		File target = new File(extractRoot, name);
		if (target.isFile()) {
			return true;
		}
		if (closed) {
			return false;
		}
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			return false;
		}
		try {
			if (!target.getCanonicalPath().startsWith(new File(extractRoot).getCanonicalPath())) {
				return false;
			}
			target.getParentFile().mkdirs();
			File part = new File(target.getPath() + ".part");
			InputStream in = zip.getInputStream(entry);
			try {
				OutputStream out = new FileOutputStream(part);
				try {
					CommonUtils.transfer(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return part.renameTo(target);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Extracts the book's other files (pictures, style sheets) on a worker thread. */
	private void extractResources() {
		final List<String> names = new ArrayList<String>();
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			String lower = entry.getName().toLowerCase();
			if (!entry.isDirectory() && !lower.endsWith("html") && !lower.endsWith(".htm")
					&& !lower.startsWith("meta-inf/")) {
				names.add(entry.getName());
			}
		}
		extractingResources = true;
		new Thread() {
			@Override
			public void run() {
				for (String name : names) {
					if (instance != EpubParser.this) {
						break;
					}
					extract(name);
				}
				extractingResources = false;
			}
		}.start();
	}

	private String entryName(String absolutePath) {
		String root = new File(extractRoot).getAbsolutePath() + "/";
		// A page's "../Images/a.jpg" is resolved first, as the zip names that file without "..".
		String path = absolutePath != null ? new File(absolutePath).toURI().normalize().getPath() : null;
		return path != null && path.startsWith(root) ? path.substring(root.length()) : null;
	}

	/** True when the file at this path is a book file the worker is still extracting. */
	public boolean isEpubImageFolderFile(String absolutePath) {
		String name = entryName(absolutePath);
		try {
			return extractingResources && name != null && !closed && zip.getEntry(name) != null;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** Extracts the book file that belongs at this path now. */
	public boolean exportFile(String absolutePath) {
		String name = entryName(absolutePath);
		return name != null && extract(name);
	}
}
