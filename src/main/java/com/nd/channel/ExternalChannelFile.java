/*
 * Converts between a file and a map from package id to channel string. The XML has an NdData root
 * holding package elements, each with id and ch children. read walks pull-parser events, collects
 * id and ch inside each package block, and stores the pair when that block closes. write
 * serializes a map into the same layout through buildXmlText and then writes the UTF-8 bytes.
 * Neither method throws: errors are printed, read returns the pairs gathered so far, and write
 * returns false.
 */
package com.nd.channel;

import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ExternalChannelFile {

    /**
     * These tag names are shared by read and buildXmlText, so changing one changes the format for
     * both directions.
     */
    private static final String PACKAGE_TAG = "package";

    private static final String ID_TAG = "id";

    private static final String CH_TAG = "ch";

    public static Map<String, String> read(File file) {
        // An initial capacity of 1 suits a file with a single package; the map grows if there are
        // more.
        Map<String, String> channelMap = new HashMap<String, String>(1);
        XmlPullParser pullParser = Xml.newPullParser();
        InputStreamReader ir = null;
        try {
            ir = new InputStreamReader(new FileInputStream(file), ChannelConstants.CHARSET);
            pullParser.setInput(ir);
            int event = pullParser.getEventType();
            // These hold the id and channel of the package block currently being parsed.
            String ch = null;
            String pkg = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = pullParser.getName();
                    if (name.equals(PACKAGE_TAG)) {
                        // Resetting at each package start keeps values from a previous block from
                        // pairing with this one.
                        ch = null;
                        pkg = null;
                    } else if (name.equals(ID_TAG)) {
                        // id and ch are matched wherever they appear but only stored at a package
                        // end tag. For example, <package><id>a</id><ch>x</ch></package> yields
                        // {a=x}.
                        pkg = pullParser.nextText().trim();
                    } else if (name.equals(CH_TAG)) {
                        ch = pullParser.nextText().trim();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (pullParser.getName().equals(PACKAGE_TAG)) {
                        // A block missing either value, or with one that trims to empty, is
                        // skipped. A repeated id overwrites the earlier channel.
                        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(ch)) {
                            channelMap.put(pkg, ch);
                        }
                    }
                    break;
                default:
                    break;
                }
                event = pullParser.next();
            }
            return channelMap;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ir != null) {
                try {
                    ir.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after an exception, including a missing file, so the caller gets an empty or
        // partial map, never null.
        return channelMap;
    }

    /**
     * The XML text is built before the file is opened, so a serializer failure leaves an existing
     * file untouched. Returns true only after the bytes are written and the stream is closed.
     */
    public static boolean write(File file, Map<String, String> channels) {
        FileOutputStream fos = null;
        try {
            String xmlText = buildXmlText(channels);
            byte[] bytes = xmlText.getBytes(ChannelConstants.CHARSET);
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Produces one package block per map entry in the map's iteration order. For example,
     * {com.a=c1} becomes NdData > package > id "com.a", ch "c1". read trims values, so surrounding
     * whitespace in a value does not survive a write-then-read round trip.
     */
    private static String buildXmlText(Map<String, String> channels) throws IllegalArgumentException,
            IllegalStateException, IOException {

        XmlSerializer serializer = Xml.newSerializer();

        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument(ChannelConstants.CHARSET, null);

        serializer.startTag(null, "NdData");

        Set<Entry<String, String>> es = channels.entrySet();
        for (Iterator<Entry<String, String>> iterator = es.iterator(); iterator.hasNext();) {
            Entry<String, String> next = iterator.next();
            String pkg = next.getKey();
            String value = next.getValue();
            serializer.startTag(null, PACKAGE_TAG);
            serializer.startTag(null, ID_TAG);
            serializer.text(pkg);
            serializer.endTag(null, ID_TAG);
            serializer.startTag(null, CH_TAG);
            serializer.text(value);
            serializer.endTag(null, CH_TAG);
            serializer.endTag(null, PACKAGE_TAG);
        }

        serializer.endTag(null, "NdData");

        serializer.endDocument();

        // Flushing pushes any buffered serializer output into the StringWriter before its contents
        // are taken.
        serializer.flush();

        return writer.toString();
    }

}
