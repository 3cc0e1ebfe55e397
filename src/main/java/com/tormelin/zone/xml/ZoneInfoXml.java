/*
 * Parses XML server replies with the JDK DOM parser into Book, BookChapter or MsgData arrays, or
 * into a session id string. Text input first goes through pre_parse, which rewrites escaped
 * markup; File input is parsed as it is. The instance methods read the document parsed in the
 * constructor, and parseMsg also keeps the reply's qtime for getTime. parseBook and parseChapter
 * copy the pageinfo counters into static fields that every instance shares, so getPageNum,
 * getPageIndex and getRecordNum report whichever of those parses last met a pageinfo element.
 */
package com.tormelin.zone.xml;

import android.util.Log;

import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.book.BookChapter;
import com.tormelin.changdulib.common.data.MsgData;
import com.tormelin.changdulib.util.DomUtils;
import com.tormelin.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ZoneInfoXml
{
	private Document doc;
	/**
	 * The three static counters are zero until a parse finds pageinfo, and they keep their old
	 * values when a later reply has none.
	 */
	private static int pageindex;
	private static int pagenum;
	private static int recordnum;
	/**
	 * Stays null until parseMsg reads a qtime from a reply whose code is 0.
	 */
	private String qtime = null;

	public ZoneInfoXml(File xmlFile)
		throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		this.doc = documentBuilder.parse(xmlFile);
	}

	public ZoneInfoXml(String json)
		throws ParserConfigurationException, SAXException, IOException
	{
		// The text is parsed as XML even though the parameter is named json; a null argument
		// becomes an empty string here.
		json = pre_parse(json);
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		this.doc = documentBuilder.parse(new InputSource(new StringReader(json)));
	}

	public static Book[] getBook(String json)
		throws ParserConfigurationException, SAXException, IOException
	{
		json = pre_parse(json);
		// Logs the length after pre_parse, so it can differ from the length of the raw reply.
		Log.i("getData", "" + json.length());
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = documentBuilder.parse(new InputSource(new StringReader(json)));
		return parseBook(document);
	}

	public static Book[] getBook(File json)
		throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = documentBuilder.parse(json);
		return parseBook(document);
	}

	public BookChapter[] parseChapter()
	{
		Element codeElement = (Element)this.doc.getElementsByTagName("code").item(0);
		int code = Integer.parseInt(codeElement.getChildNodes().item(0).getNodeValue().trim());
		// Unlike parseMsg, a nonzero code or an empty item list gives null rather than an empty
		// array; a document without a code element throws.
		if (code != 0)
			return null;
		NodeList list = this.doc.getElementsByTagName("item");
		int size = list.getLength();
		if (size == 0)
			return null;
		BookChapter[] records = new BookChapter[size];
		for (int i = 0; i < size; i++)
		{
			// Every slot gets a BookChapter before the node check, so the array never holds null.
			records[i] = new BookChapter();
			Node node = list.item(i);
			if (node.getNodeType() == 1)
			{
				Element itemElement = (Element)node;
				Element nameElement = (Element)itemElement.getElementsByTagName("chapterName").item(0);
				NodeList nameNodes = nameElement.getChildNodes();
				// chapterName may be empty, but downloadUrl must have text, or the next lines
				// throw a NullPointerException.
				if (nameNodes.item(0) != null)
				{
					String chapterName = nameNodes.item(0).getNodeValue().trim();
					records[i].setChapterName(chapterName);
				}
				NodeList urlNodes = ((Element)itemElement.getElementsByTagName("downloadUrl").item(0)).getChildNodes();
				String downloadUrl = urlNodes.item(0).getNodeValue().trim();
				records[i].setDownloadURL(downloadUrl);
			}
		}
		Element pageInfo = (Element)this.doc.getElementsByTagName("pageinfo").item(0);
		// pageinfo is optional; when it is present, pagenum, recordnum and pageindex must each
		// exist and hold an integer.
		if (pageInfo != null)
		{
			pagenum = Integer.parseInt(((Element)pageInfo.getElementsByTagName("pagenum").item(0)).getChildNodes().item(0).getNodeValue().trim());
			recordnum = Integer.parseInt(((Element)pageInfo.getElementsByTagName("recordnum").item(0)).getChildNodes().item(0).getNodeValue().trim());
			pageindex = Integer.parseInt(((Element)pageInfo.getElementsByTagName("pageindex").item(0)).getChildNodes().item(0).getNodeValue().trim());
		}
		return records;
	}

	public static Book[] parseBook(Document document)
	{
		// Merging adjacent text nodes first lets each item(0) read below hold a field's whole text
		// instead of one fragment of it.
		document.getDocumentElement().normalize();
		// This search covers the whole document, so every item element at any depth becomes one
		// Book; no code element is checked here.
		NodeList items = document.getElementsByTagName("item");
		int size = items.getLength();
		Book[] books = new Book[size];
		for (int i = 0; i < size; i++)
		{
			books[i] = new Book();
			Node node = items.item(i);
			if (node.getNodeType() != 1)
				continue;
			Element itemElement = (Element)node;
			// Each field element must be present in every item, though it may be empty; an empty
			// field leaves that property unset on the Book.
			NodeList idNodes = ((Element)itemElement.getElementsByTagName("id").item(0)).getChildNodes();
			if (idNodes.item(0) != null)
				books[i].setId(idNodes.item(0).getNodeValue().trim());
			NodeList nameNodes = ((Element)itemElement.getElementsByTagName("name").item(0)).getChildNodes();
			if (nameNodes.item(0) != null)
				books[i].setName(nameNodes.item(0).getNodeValue().trim());
			NodeList cidNodes = ((Element)itemElement.getElementsByTagName("cid").item(0)).getChildNodes();
			if (cidNodes.item(0) != null)
				books[i].setCid(cidNodes.item(0).getNodeValue().trim());
			NodeList siteIdNodes = ((Element)itemElement.getElementsByTagName("siteid").item(0)).getChildNodes();
			if (siteIdNodes.item(0) != null)
				books[i].setSiteID(siteIdNodes.item(0).getNodeValue().trim());
			NodeList cnameNodes = ((Element)itemElement.getElementsByTagName("cname").item(0)).getChildNodes();
			if (cnameNodes.item(0) != null)
				books[i].setCname(cnameNodes.item(0).getNodeValue().trim());
			NodeList authorNodes = ((Element)itemElement.getElementsByTagName("author").item(0)).getChildNodes();
			if (authorNodes.item(0) != null)
				books[i].setAuthor(authorNodes.item(0).getNodeValue().trim());
			NodeList updateTimeNodes = ((Element)itemElement.getElementsByTagName("updateTime").item(0)).getChildNodes();
			if (updateTimeNodes.item(0) != null)
				books[i].setUpdateTime(updateTimeNodes.item(0).getNodeValue().trim());
			NodeList lengthNodes = ((Element)itemElement.getElementsByTagName("length").item(0)).getChildNodes();
			if (lengthNodes.item(0) != null)
				books[i].setSize(lengthNodes.item(0).getNodeValue().trim());
			NodeList typeNodes = ((Element)itemElement.getElementsByTagName("type").item(0)).getChildNodes();
			if (typeNodes.item(0) != null)
				books[i].setType(typeNodes.item(0).getNodeValue().trim());
			NodeList downloadUrlNodes = ((Element)itemElement.getElementsByTagName("downloadUrl").item(0)).getChildNodes();
			if (downloadUrlNodes.item(0) != null)
				books[i].setDownloadURL(downloadUrlNodes.item(0).getNodeValue().trim());
			NodeList postersUrlNodes = ((Element)itemElement.getElementsByTagName("postersUrl").item(0)).getChildNodes();
			if (postersUrlNodes.item(0) != null)
				books[i].setCoverURL(postersUrlNodes.item(0).getNodeValue().trim());
			NodeList introduceNodes = ((Element)itemElement.getElementsByTagName("introduce").item(0)).getChildNodes();
			if (introduceNodes.item(0) != null)
				books[i].setSummary(introduceNodes.item(0).getNodeValue().trim());
			NodeList vipNodes = ((Element)itemElement.getElementsByTagName("vip").item(0)).getChildNodes();
			if (vipNodes.item(0) != null)
			{
				// "1" sets vip true and any other integer sets it false; text that is not a number
				// throws NumberFormatException out of parseBook.
				int vip = Integer.valueOf(vipNodes.item(0).getNodeValue().trim()).intValue();
				books[i].setVip(vip == 1);
			}
		}
		Element pageInfo = (Element)document.getElementsByTagName("pageinfo").item(0);
		if (pageInfo != null)
		{
			pagenum = Integer.parseInt(((Element)pageInfo.getElementsByTagName("pagenum").item(0)).getChildNodes().item(0).getNodeValue().trim());
			recordnum = Integer.parseInt(((Element)pageInfo.getElementsByTagName("recordnum").item(0)).getChildNodes().item(0).getNodeValue().trim());
			pageindex = Integer.parseInt(((Element)pageInfo.getElementsByTagName("pageindex").item(0)).getChildNodes().item(0).getNodeValue().trim());
		}
		return books;
	}

	public static int getPageNum()
	{
		return pagenum;
	}

	public static String pre_parse(String json)
	{
		if (json == null)
			return "";
		// The br forms are replaced before the plain &lt; and &gt;, because otherwise "&lt;br&gt;"
		// would become " br " and no longer match. For example, "a&lt;br&gt;b" becomes "a\nb",
		// "&lt;b&gt;" becomes " b ", and "&amp;nbsp;" becomes two spaces.
		return json.replace("&lt;br&gt;", "\n").replace("&lt;br /&gt;", "\n").replace("&lt;", " ").replace("&gt;", " ").replace("&amp;nbsp;", "  ");
	}

	public static int getPageIndex()
	{
		return pageindex;
	}

	public static int getRecordNum()
	{
		return recordnum;
	}

	public static String getSession(String xml)
		throws ParserConfigurationException, SAXException, IOException
	{
		xml = pre_parse(xml);
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = documentBuilder.parse(new InputSource(new StringReader(xml)));
		// Reads the first sessionid element anywhere in the reply; a missing element or an empty
		// one throws a NullPointerException.
		Element sessionElement = (Element)document.getElementsByTagName("sessionid").item(0);
		xml = sessionElement.getChildNodes().item(0).getNodeValue().trim();
		return xml;
	}

	public MsgData[] parseMsg()
	{
		// Here code is read from inside the first result element, not from the first code element
		// in the document as parseChapter does.
		Element resultElement = (Element)doc.getElementsByTagName("result").item(0);
		int code = Integer.parseInt(((Element)resultElement.getElementsByTagName("code").item(0)).getChildNodes().item(0).getNodeValue().trim());
		if (code != 0)
			return new MsgData[0];
		try
		{
			// qtime is optional; any failure is swallowed and qtime keeps its earlier value.
			qtime = ((Element)resultElement.getElementsByTagName("qtime").item(0)).getChildNodes().item(0).getNodeValue().trim();
		}
		catch (Exception e)
		{
		}
		// Items are collected from the whole document, not only from inside result.
		NodeList nodeList = doc.getElementsByTagName("item");
		int size = nodeList.getLength();
		if (size == 0)
			return new MsgData[0];
		List<MsgData> xmlMsg = new ArrayList<MsgData>();
		for (int i = 0; i < size; i++)
		{
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			MsgData msg = new MsgData();
			Element e = (Element) node;
			// If any field fails, for example when msgcategory or action is not an integer, the
			// whole item is dropped rather than kept half filled.
			try
			{
				msg.setId(getNodeText(e, "id"));
				msg.setCategory(Integer.valueOf(getNodeText(e, "msgcategory")));
				msg.setTitle(getNodeText(e, "title"));
				msg.setText(getNodeText(e, "text"));
				msg.setPic(getNodeText(e, "pic"));
				msg.setVer(getNodeText(e, "ver"));
				msg.setStartTime(getNodeText(e, "starttime"));
				msg.setEndTime(getNodeText(e, "endtime"));
				msg.setObj(getNodeText(e, "obj"));
				msg.setAction(Integer.valueOf(getNodeText(e, "action")));
				// Passes 0 to Utils.getInteger as the fallback for Priority.
				msg.setPriority(Utils.getInteger(getNodeText(e, "Priority"), 0));
			}
			catch (Exception ex)
			{
				continue;
			}
			xmlMsg.add(msg);
		}
		// The returned array can be shorter than the number of item elements, because dropped
		// items leave no gap in it.
		return xmlMsg.toArray(new MsgData[xmlMsg.size()]);
	}
	
	private String getNodeText(Element e, String tagName)
	{
		return DomUtils.getElementText(e, tagName);
	}

	public String getTime()
	{
		// Returns null until parseMsg has stored a qtime.
		return qtime;
	}
}
