/*
 * Reads and writes XML through the W3C DOM on Android. Parsing goes from a path or File to an
 * InputStream and then to a DocumentBuilder, giving null when anything fails. Lookups follow
 * slash-separated tag paths down from an element's children, and the text getters join the direct
 * text children of the element found. Serialization passes the document element to the recursive
 * dealNode, which emits it through an Android XmlSerializer into a string or a file writer.
 * replaceXMLchar separately decodes the five predefined entities inside a StringBuffer.
 */
package com.tormelin.changdulib.util;

import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlSerializer;

/**
 * Xml Dom操作工具
 */
public class DomUtils {

    /**
     * Follows a path such as "a/b/c" from the given element's children. At each level the first
     * child element whose tag equals the segment becomes the new parent, and the element matched
     * by the last segment is returned. Returns null when the element is null or any segment
     * matches nothing. split drops a trailing slash, so "a/b/" acts as "a/b". An empty path or a
     * leading slash yields an empty first segment that no tag equals, so the result is null.
     */
    public static Element getElement(Element element, String str) {
        if (element == null) {
            return null;
        }

        String[] strs = str.split("/");
        Element tmpElement = element;
        boolean found; // 是否查找成功的标示
        for (int i = 0; i < strs.length; i++) {
            found = false;
            String node = strs[i];
            NodeList nodelist = tmpElement.getChildNodes();
            int len = nodelist.getLength();
            for (int j = 0; j < len; j++) {
                Node n = nodelist.item(j);
                if ((n instanceof Element)) {
                    // tmpElement is overwritten for every child element, not only for matches. The
                    // break below leaves it on the match, and when nothing matches the outer loop
                    // clears it and stops.
                    tmpElement = (Element) n;
                    if (tmpElement.getTagName().equals(node)) {
                        found = true;
                        if (i == strs.length - 1) {
                            return tmpElement;
                        }
                        break;
                    }
                }
            }
            if (!found) {
                tmpElement = null;
                break;
            }
        }
        return null;
    }

    /**
     * Walks the path as getElement does, but at the final segment it collects every child element
     * with that tag under the parent reached, in document order. For "list/item" under
     * <root><list><item/><item/></list></root>, both items are returned. A null element or a
     * missing segment gives an empty list, never null.
     */
    public static List<Element> getElements(Element element, String str) {
        List<Element> result = new ArrayList<Element>();
        if (element == null) {
            return result;
        }

        String[] strs = str.split("/");
        Element tmpElement = element;
        boolean found; // 是否查找成功的标示
        for (int i = 0; i < strs.length; i++) {
            found = false;
            String node = strs[i];
            NodeList nodelist = tmpElement.getChildNodes();
            int len = nodelist.getLength();
            for (int j = 0; j < len; j++) {
                Node n = nodelist.item(j);
                if ((n instanceof Element)) {
                    tmpElement = (Element) n;
                    if (tmpElement.getTagName().equals(node)) {
                        found = true;
                        // 最后一级收集所有同名节点，中间级取第一个匹配节点
                        if (i != strs.length - 1) {
                            break;
                        }
                        result.add(tmpElement);
                    }
                }
            }
            if (!found) {
                tmpElement = null;
                break;
            }
        }

        return result;
    }

    /**
     * Joins only the direct Text children, which in DOM include CDATA sections, then trims the
     * whole result, so text inside child elements is skipped. For <p> a <b>x</b> c </p>, it joins
     * " a " and " c " into "a  c". Returns null for a null element and an empty string when there
     * is no text.
     */
    public static String getElementText(Element element) {
        if (element == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        NodeList list = element.getChildNodes();
        int len = list.getLength();
        for (int j = 0; j < len; j++) {
            Node n = list.item(j);
            if (n instanceof Text) {
                String text = ((Text) n).getNodeValue();
                buffer.append(text);
            }
        }
        return buffer.toString().trim();
    }

    /**
     * Returns null when the path is not found, because getElement's null goes straight into
     * getElementText.
     */
    public static String getElementText(Element element, String str) {
        Element tmpElement = getElement(element, str);
        return getElementText(tmpElement);
    }

    /**
     * 获取Document
     */
    public static Document getDocument(File file) {
        // Returns null for a null or missing file and for any read or parse failure. The finally
        // block closes the stream even after a successful return, because the InputStream overload
        // leaves closing to its caller.
        if (file != null && file.exists()) {
            BufferedInputStream buffer = null;
            try {
                buffer = new BufferedInputStream(new FileInputStream(file));
                return getDocument(buffer);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取Document
     */
    public static Document getDocument(String filePath) {
        // A null or empty path returns null before any File is built.
        if (TextUtils.isEmpty(filePath)){
            return null;
        }
        return getDocument(new File(filePath));
    }

    /**
     * 获取Document
     */
    public static Document getDocument(InputStream input) {
        if (input != null) {
            // A new factory and builder are made on each call with default settings. Failures are
            // printed and turned into null.
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder domBuilder;
            try {
                domBuilder = domfac.newDocumentBuilder();
                return domBuilder.parse(input);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 将document转化成字符串
     */
    public static String document2String(Document document) {
        // Serializes into a string with a UTF-8 declaration marked standalone. Unlike write, a
        // failure here, including a null document, is rethrown as a RuntimeException instead of
        // printed.
        XmlSerializer ser = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            ser.setOutput(writer);
            ser.startDocument("UTF-8", true);

            // 处理
            Element root = document.getDocumentElement();
            // Only the document element is passed, so nodes outside it, such as top-level
            // comments, are not written.
            dealNode(root, ser);

            ser.endDocument();

            return writer.toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 写入Document到文件
     */
    public static void write(Document doc, File file) {
        try {
            // The writer opened here is handed to the private overload, which closes it. If the
            // file cannot be opened, the exception is printed and nothing is written.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            write(doc, writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 写入Document到文件
     */
    public static void write(Document doc, String path) {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(path));
            write(doc, writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 写入Document到输出流
     */
    private static void write(Document doc, Writer writer) {
        // Shared by both public write overloads. It wraps the writer again, streams the serialized
        // root into it and flushes, and any failure is printed rather than thrown.
        BufferedWriter buffer = null;
        try {
            XmlSerializer ser = Xml.newSerializer();
            buffer = new BufferedWriter(writer);
            ser.setOutput(buffer);
            ser.startDocument("UTF-8", true);

            // 处理
            Element root = doc.getDocumentElement();
            dealNode(root, ser);

            ser.endDocument();
            buffer.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // 缓冲流未创建时关闭原始输出流
            Writer closing = buffer != null ? buffer : writer;
            if (closing != null) {
                try {
                    // Closing the BufferedWriter also closes the writer it wraps, so the file is
                    // released after both success and failure.
                    closing.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理节点
     */
    private static void dealNode(Node node, XmlSerializer ser) {
        // Recursively emits one node. Text, CDATA and comment nodes are written as such and end
        // the branch. Any other node is treated as an element: its name, its attributes and then
        // its children are written in order. An exception is printed and stops only this node's
        // remaining output, because the caller's loop goes on with the next sibling.
        try {
            if (node.getNodeType() == Node.TEXT_NODE) {
                ser.text(node.getNodeValue());
                return;
            }
            if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
                ser.cdsect(node.getNodeValue());
                return;
            }
            if (node.getNodeType() == Node.COMMENT_NODE) {
                ser.comment(node.getNodeValue());
                return;
            }

            ser.startTag("", node.getNodeName());

            // In DOM an element's node value is null, so nothing is written here for ordinary
            // elements.
            String text = node.getNodeValue();
            // 文本节点
            if (text != null) {
                ser.text(text);
            }

            // 属性节点
            NamedNodeMap attributes = node.getAttributes();
            int count = attributes.getLength();
            for (int i = 0; i < count; i++) {
                Node temp = attributes.item(i);
                ser.attribute("", temp.getNodeName(), temp.getNodeValue());
            }

            // 处理子节点
            NodeList list = node.getChildNodes();
            count = list.getLength();
            for (int i = 0; i < count; i++) {
                Node temp = list.item(i);
                dealNode(temp, ser);
            }

            ser.endTag("", node.getNodeName());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes &lt; &gt; &quot; &amp; &apos; in place. Each entity span is replaced by one
     * character, so "a&lt;b" becomes "a<b".
     */
    public static void replaceXMLchar(StringBuffer buffer) {
        int pos = -1;
        do {
            // The search restarts one past the previous match, so a character produced by a
            // replacement is not decoded again. For example, "&amp;lt;" ends as "&lt;".
            pos++;
            pos = buffer.indexOf("&", pos);
            // Once no '&' remains, pos is -1. indexOf treats that negative start as 0, the guard
            // below fails on pos, and the do-while ends.
            int semicolonPos = buffer.indexOf(";", pos);

            // A span counts as an entity only if a ';' follows within 6 characters. The longest
            // handled entity, "&quot;", spans 5.
            if (pos != -1 && semicolonPos != -1 && (semicolonPos - pos) <= 6) {
                // The character after '&' selects a candidate entity, and the characters after it
                // must match before the span up to the found ';' is replaced. For example, "&lg;"
                // fits no case and is left unchanged, and the search continues past it.
                switch (buffer.charAt(pos + 1)) {
                    case 'l':
                        if (buffer.charAt(pos + 2) == 't' && buffer.charAt(pos + 3) == ';') {
                            buffer.replace(pos, semicolonPos + 1, "<");
                        }
                        break;
                    case 'g':
                        if (buffer.charAt(pos + 2) == 't' && buffer.charAt(pos + 3) == ';') {
                            buffer.replace(pos, semicolonPos + 1, ">");
                        }
                        break;
                    case 'q':
                        if (buffer.charAt(pos + 2) == 'u' && buffer.charAt(pos + 3) == 'o'
                                && buffer.charAt(pos + 4) == 't') {
                            buffer.replace(pos, semicolonPos + 1, "\"");
                        }
                        break;
                    case 'a':
                        if (buffer.charAt(pos + 2) == 'm' && buffer.charAt(pos + 3) == 'p'
                                && buffer.charAt(pos + 4) == ';') {
                            buffer.replace(pos, semicolonPos + 1, "&");
                        } else if (buffer.charAt(pos + 2) == 'p' && buffer.charAt(pos + 3) == 'o'
                                && buffer.charAt(pos + 4) == 's') {
                            buffer.replace(pos, semicolonPos + 1, "'");
                        }

                        break;
                    default:
                        break;
                }
            }
        } while (pos != -1);

    }
}
