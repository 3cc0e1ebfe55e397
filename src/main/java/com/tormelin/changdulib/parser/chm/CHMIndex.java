/*
 * Parses an HTML Help contents file, a list of UL, LI and OBJECT tags with PARAM children, into
 * CHMIndex entries that each hold a Name, a Local path and an optional Merge value. The first
 * fromHHC streams the whole file: fromUL recurses into nested lists, fromLI and fromObject cut
 * each OBJECT body out for fromParams, and normalize then fills in missing names. stat instead
 * records the byte position of every OBJECT tag, and the second fromHHC seeks into a file and
 * parses a bounded number of OBJECT bodies from that point. All scanning goes through read, which
 * matches tags byte by byte in either case, and toList flattens the tree to the entries that have
 * a Local and no Merge.
 */
package com.tormelin.changdulib.parser.chm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tormelin.changdulib.readfile.RandomAccessFileInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CHMIndex implements Parcelable
{
    /**
     * Raw bytes are decoded with this charset because it maps every byte to exactly one char, so
     * setEncoding can later recover the original bytes.
     */
    public static final String ISO_8859_1 = "ISO-8859-1";
    private static final String KEY_NAME = "Name";
    private static final String KEY_LOCAL = "Local";
    private static final String KEY_MERGE = "Merge";
    
    private static final String UL = "ul";
    private static final String LI = "li";
    private static final String OBJECT = "object";

    /**
     * Each tag is kept in lower and upper case. At each position read accepts a byte from either
     * array, so mixed case such as "<Ul" also matches.
     */
    private static final byte[] TAG_UL_UPPER = "<UL".getBytes();
    private static final byte[] TAG_UL_LOWER = "<ul".getBytes();
    private static final byte[] TAG_OBJECT_UPPER = "<OBJECT".getBytes();
    private static final byte[] TAG_OBJECT_LOWER = "<object".getBytes();
    private static final byte[] TAG_OBJECT_END_UPPER = "</OBJECT".getBytes();
    private static final byte[] TAG_OBJECT_END_LOWER = "</object".getBytes();
    private static final byte[] LT = "<".getBytes();

    private String name;
    private String local;
    private String merge;
    
    private List<CHMIndex> children;
    
    /**
     * Number of tabs that toString puts before this entry.
     */
    private int depth;
    
    public CHMIndex()
    {
        
    }
    
    /**
     * Takes the name from the last path segment and keeps its slash: "/html/a.htm" gives "/a.htm".
     * With no slash, lastIndexOf gives -1, which is clamped to 0, so the whole string is used.
     */
    public CHMIndex(String local)
    {
        this.local = local;
        int pos = local.lastIndexOf('/');
        pos = Math.max(0, pos);
        name = local.substring(pos);
    }

    /**
     * Skips everything up to and including the first "<ul", then makes each remaining top-level LI
     * or UL a child of an unnamed root. The loop ends once available() reports no more bytes.
     */
    public static CHMIndex fromHHC(String path) throws IOException
    {
        BufferedInputStream m_bis = new BufferedInputStream(new FileInputStream(path));
        try {
        read(m_bis, null, TAG_UL_LOWER, TAG_UL_UPPER);
        CHMIndex root = new CHMIndex();
        CHMIndex li = null;
        
        while (m_bis.available() > 0) {
            String tag = getNextTag(m_bis);            
            if (LI.equals(tag)) {
                li = fromLI(m_bis);
                root.addChild(li);
            }
            else if (UL.equals(tag)) {
                root.addChild(fromUL(m_bis));
            }
            else if (OBJECT.equals(tag)) {
                // An OBJECT that directly follows an LI passes its Merge value to that LI.
                // Resetting li afterwards keeps a later OBJECT from touching the same entry.
                CHMIndex objectEntry = fromObject(m_bis);
                if (li != null && objectEntry != null) {
                    li.merge = objectEntry.merge;
                }
                li = null;
            }
        }

        root.normalize();
        return root;
        } finally {
            m_bis.close();
        }
    }
    
    /**
     * Seeks to offset, for example a value from stat, and parses at most limit OBJECT bodies. Each
     * body is the bytes up to the next "</object", decoded with the given encoding or ISO-8859-1,
     * and only entries with a Local and an empty Merge are kept. The loop also stops when read
     * returns 0, or when one body's length plus the starting offset plus the 8-byte end tag
     * reaches the file size.
     */
    public static ArrayList<CHMIndex> fromHHC(RandomAccessFileInputStream raFile, long offset, int limit, String encoding, int version) throws IOException
    {
        raFile.seek(offset);
        
        ArrayList<CHMIndex> list = new ArrayList<CHMIndex>();
        long fileSize = raFile.length();
        CHMIndex li;
        byte[] buf = new byte[4096];
        int len = 0;
        String text = null;
        while (limit-- > 0 && (len = read(raFile, buf, TAG_OBJECT_END_LOWER, TAG_OBJECT_END_UPPER)) != 0 && (len + offset) + TAG_OBJECT_END_LOWER.length < fileSize) {
            // read keeps counting past the 4096-byte buffer, so Math.min drops whatever a longer
            // body did not fit.
            text = new String(buf, 0, Math.min(len, buf.length), encoding == null ? ISO_8859_1 : encoding); 
            li = CHMIndex.fromParams(text);
            if (li != null && TextUtils.isEmpty(li.merge) && !TextUtils.isEmpty(li.local)) {
                list.add(li);
            }
        }
        
        return list;
    }    
    
    /**
     * Returns the byte position of the '<' of each "<object" found after the first "<ul". offset
     * follows the stream: each read returns the bytes skipped before a tag, and the tag's own
     * length is added on top. For "<ul><object", offset is 3 after the first read; then skipped is
     * 1, offset becomes 11 and 4 is stored.
     */
    public static int[] stat(String file) throws IOException
    {
        int[] offsets = new int[10];
        File hhc = new File(file);
        int fileSize = (int)hhc.length();
        BufferedInputStream m_bis = new BufferedInputStream(new FileInputStream(hhc), 16 * 1024); 
        
        int offset = 0;
        offset += read(m_bis, null, TAG_UL_LOWER, TAG_UL_UPPER) + TAG_UL_LOWER.length;
        
        int objCount = 0;
        int skipped = 0;
        while ((skipped = read(m_bis, null, TAG_OBJECT_LOWER, TAG_OBJECT_UPPER)) != 0 && (offset += (skipped + TAG_OBJECT_LOWER.length)) < fileSize) {
            // Growth doubles the array but adds at most 500 slots at a time: 10, 20, 40 and so on
            // up to 640, then 1140, then 1640.
            if (objCount == offsets.length) {
                int[] last = offsets;
                offsets = new int[Math.min(offsets.length * 2, offsets.length + 500)];
                System.arraycopy(last, 0, offsets, 0, objCount);
            }
            
            offsets[objCount++] = offset - TAG_OBJECT_LOWER.length;
        }
        
        m_bis.close();
        
        // The array is returned as is only when it is exactly full; otherwise it is trimmed to the
        // count.
        if (objCount == offsets.length) {
            return offsets;
        }
        else {
            int[] last = new int[objCount];
            System.arraycopy(offsets, 0, last, 0, objCount);
            return last;
        }
    }

    public String getName()
    {
        return name;
    }
    
    public String getLocal()
    {
        return local;
    }

    /**
     * Flattens the tree in pre-order. The private toList drops each node's children, so a second
     * call on the same tree returns at most this node.
     */
    public ArrayList<CHMIndex> toList()
    {
        ArrayList<CHMIndex> list = new ArrayList<CHMIndex>();
        toList(list);
        return list;
    }

    private void addChild(CHMIndex chm)
    {
        if (chm == null) {
            return;
        }
        
        if (children == null) {
            children = new ArrayList<CHMIndex>();
        }
        
        children.add(chm);
    }
    
    /**
     * Empty values are ignored, so they never overwrite a field. A Local such as
     * "ms-its:x.chm::/html/a.htm#sec" becomes "/html/a.htm": the prefix up to "::" is removed, a
     * leading slash is added if absent, and everything from '#' on is cut.
     */
    private void setParam(String key, String value)
    {
        if ("".equals(value)) {
            return;
        }
        
        if (KEY_NAME.equalsIgnoreCase(key)) {
            name = value;
        }
        else if (KEY_LOCAL.equalsIgnoreCase(key) && value != null) {
            if (value.toUpperCase(Locale.ROOT).startsWith("MS-ITS:") && value.indexOf("::") >= 0) {
                value = value.substring(value.indexOf("::") + 2);
            }
            
            if (!value.startsWith("/")) {
                value = "/" + value;
            }
            
            this.local = value.indexOf('#') > 0 ? value.substring(0, value.indexOf('#')) : value; 
        }
        else if (KEY_MERGE.equalsIgnoreCase(key)) {
            this.merge = value;
        }
    }
    
    /**
     * The name was decoded as ISO-8859-1, so turning it back into bytes with that charset gives
     * the raw bytes, which are then decoded with the real charset. local and merge are left as
     * they are.
     */
    public void setEncoding(String encoding) throws IOException
    {
        if (name != null) {
            name = new String(name.getBytes(ISO_8859_1), encoding);
        }
    }
    
    /**
     * Works recursively, giving every nameless entry its Local path as its name.
     */
    private void normalize()
    {
        if (name == null && local != null) {
            name = local;
        }
        
        if (children != null) {
            for (CHMIndex i : children) {
                i.normalize();
            }
        }
    }

    @Override
    public String toString()
    {
        // Builds the indent from depth. A node with children prints them inside braces at that
        // indent, and a leaf prints name=local.
        StringBuilder builder = new StringBuilder();
        
        for (int i = 0; i < depth; i++) {
            if (i == depth - 1) {
                builder.append("\t");
            }
            else {
                builder.append("\t");
            }
        }
        
        String prefix = builder.toString();
        
        if (children != null) {
            builder.append("{\n");
            for (CHMIndex i : children) {
                builder.append(i.toString());
            }
            builder.append(prefix);
            builder.append("}\n");
        }
        else {
            builder.append(name);
            builder.append("=");
            builder.append(local);
            builder.append("\n");
        }
        
        return builder.toString();
    }
    
    /**
     * Adds this node when it has a Local and no Merge, visits the children in order, and then
     * clears them.
     */
    private void toList(List<CHMIndex> list)
    {
        if (local != null && TextUtils.isEmpty(merge)) {
            list.add(this);
        }
       
        if (children != null) {
            for (CHMIndex i : children) {
                i.toList(list);
            }
        }
        
        children = null;
    }

    /**
     * Skips past the next "<object" and collects its body up to "</object". Only the first 1024
     * bytes of a longer body reach fromParams.
     */
    private static CHMIndex fromLI(InputStream is) throws IOException
    {
        read(is, null, TAG_OBJECT_LOWER, TAG_OBJECT_UPPER);
        byte[] buf = new byte[1024];
        int len = read(is, buf, TAG_OBJECT_END_LOWER, TAG_OBJECT_END_UPPER);
        return fromParams(new String(buf, 0, Math.min(len, buf.length), ISO_8859_1));
    }

    /**
     * Each "<param" is found in a lower-cased copy so the tag name matches in any case, but the
     * attribute text comes from the original so values keep their case. A param runs to its next
     * '>', or to the end of the string when none follows. An entry is returned even when no param
     * is found.
     */
    private static CHMIndex fromParams(String params)
    {
        CHMIndex entry = new CHMIndex();
        String source = params.toLowerCase();
        int start = source.indexOf("<param", 0);
        int end;
        
        while (start >= 0) {
            end = params.indexOf('>', start);
            if (end == -1) {
                end = params.length();
            }
            String paramStr = params.substring(start, end);
            Map<String, String> map = getAttributes(paramStr);
            entry.setParam(map.get("name"), map.get("value"));
            start = source.indexOf("<param", end);
        }

        return entry;
    }

    /**
     * Called after getNextTag has already consumed the "object" name, so it only reads the body up
     * to "</object".
     */
    private static CHMIndex fromObject(InputStream is) throws IOException
    {
        byte[] buf = new byte[1024];
        int bytesRead = read(is, buf, TAG_OBJECT_END_LOWER, TAG_OBJECT_END_UPPER);
        return fromParams(new String(buf, 0, Math.min(bytesRead, buf.length), ISO_8859_1));
    }
    
    /**
     * Collects LI entries and nested lists up to the matching "/ul" or the end of input. Other tag
     * names, such as object or param, are passed over, and getNextTag moves on to the next '<'.
     */
    private static CHMIndex fromUL(InputStream is) throws IOException
    {
        CHMIndex listNode = new CHMIndex();
        String tag;
        while (is.available() > 0) {
            tag = getNextTag(is);
            if ("li".equalsIgnoreCase(tag)) {
                listNode.addChild(fromLI(is));
            }
            else if ("ul".equalsIgnoreCase(tag)) {
                listNode.addChild(fromUL(is));
            }
            else if ("/ul".equalsIgnoreCase(tag)) {
                break;
            }
        }
        
        return listNode;
    }

    /**
     * Skips past the next '<' and takes the following letters and '/' as the name, lowercased and
     * cut to 32 chars. The first other character, such as '>' or a space, is consumed and ends the
     * name, so "</UL>" yields "/ul".
     */
    private static String getNextTag(InputStream inputStream) throws IOException
    {
        read(inputStream, null, LT, LT);
        byte[] name = new byte[32];
        int index = 0;
        int c;
        while ((c = inputStream.read()) != -1 && isValidTagChar((byte)c)) {
            if (index < name.length) {
                name[index++] = (byte)c;
            }
        }

        return new String(name, 0, index, ISO_8859_1).toLowerCase(Locale.ROOT);
    }

    private static boolean isValidTagChar(byte c) 
    {
        return c == '/' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
    
    /**
     * Collects name="value" or name='value' pairs with lowercased keys. Each search restarts at
     * the end of the value group, just before its closing quote, and the loop stops once the
     * matcher has hit the end of the input.
     */
    private static Map<String, String> getAttributes(String tag)
    {
        Map<String, String> result = new HashMap<String, String>();
        Pattern p = Pattern.compile("\\s*(\\w+?)\\s*=\\s*['\"](.*?)['\"]");
        Matcher m = p.matcher(tag);
        int start = 0;
        while (m.find(start))
        {
            result.put(m.group(1).toLowerCase(), m.group(2));
            start = m.end(m.groupCount());
            if (m.hitEnd())
                break;
        }
        
        return result;
    }
    
    /**
     * Consumes bytes until a whole tag is seen and returns how many bytes came before it. At each
     * position a byte may match either startTag or endTag, and the tag itself is consumed but not
     * counted. Bytes of a partial match that then fails are written to data ahead of the
     * mismatching byte. When data is null, or a byte falls beyond its length, the byte is counted
     * but not stored. For example, "ab<ul>" returns 2 and leaves the stream at '>'; at end of
     * input the count so far is returned.
     */
    private static int read(InputStream inputStream, byte[] data, byte[] startTag, byte[] endTag ) throws IOException
    {
        boolean storeBytes = data != null;
        int index = 0;
        int matched = 0;
        int c;
        byte[] tag = new byte[startTag.length];

        while ((c = inputStream.read()) != -1) {
            byte b = (byte) c;
            if (b == startTag[matched] || b == endTag[matched]) {
                // A matching byte at the last tag position completes the tag, so that byte is
                // never stored.
                if (matched == startTag.length - 1) {
                    break;
                }

                tag[matched++] = b;
            } else {
                if (matched != 0) {
                    if (storeBytes && index < data.length) {
                        System.arraycopy(tag, 0, data, index, Math.min(matched, data.length - index));
                    }
                    index += matched;
                    matched = 0;
                }
                if (storeBytes && index < data.length) {
                    data[index] = b;
                }
                index++;
            }
        }

        return index;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them. Children and depth do not
     * travel through a parcel.
     */
    public static final Parcelable.Creator<CHMIndex> CREATOR = new Parcelable.Creator<CHMIndex>() { 
        @Override
        public CHMIndex createFromParcel(Parcel in) { 
        	CHMIndex intent = new CHMIndex(); 
        	intent.name = in.readString();
        	intent.local = in.readString();
        	intent.merge = in.readString();
        	
            return intent; 
        } 
 
        @Override
        public CHMIndex[] newArray(int size) { 
            return new CHMIndex[size]; 
        } 
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(local);
        dest.writeString(merge);
	}
}
