/*
 * Parses a text layer: position and size, rotation, effect and attribute bytes, a length-prefixed
 * font name, font size, line spacing, text and background colours, a jump target, a
 * length-prefixed URL, then compressed text with its compressed and uncompressed lengths. read
 * saves the text's offset and either decodes it at once or skips it when clip is set. loadData
 * seeks back, inflates with java.util.zip.Inflater, decodes through BitConverter and normalises
 * line breaks. free drops only the text, which getContent reloads on demand, while destroy clears
 * the font name and URL.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.readfile.BitConverter;
import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * 文本背景显示层
 */
@SuppressWarnings("unused")
public class TextLayer extends BaseViewLayer {
    public byte m_FontSize;				// 字体的大小(1字节)
    public int m_TextColor;			  // 字体颜色(4字节)
    public int m_BgColor;		      // 文字背景颜色(4字节)

    protected short m_Jump = -1;                // 跳转章节(2字节)
    protected short m_RotationAngle;

    protected byte m_SpecialEffect;    //字体特效(1字节)
    protected byte m_CheckAttribute;  //文本属性：隐藏、粗体、斜体、下划线、html(1字节)
    protected byte m_LineHeight;    // 行距(1字节)
    protected String fontType;					// 字体
    protected String url;

    private String content;
    private int contentSize;
    private int uncompressLen;

    @Override
    public boolean read(RandomFileReader in, int version, boolean clip) throws IOException {
        /**===================1.读取位置数据===================**/
        x = in.readShort();    //读取字节：short
        y = in.readShort();    //读取字节：short
        height = in.readShort();  //读取字节：short
        width = in.readShort();  //读取字节：short
        /**===================1.读取位置数据===================**/

        m_RotationAngle = in.readShort(); //旋转角度 short

        m_SpecialEffect = in.readByte(); // 字体特效 1byte

        m_CheckAttribute = in.readByte();   //文本属性(1字节)

        // The short read first is the string's length, passed to the inherited readStr.
        fontType = readStr(in, in.readShort(), version);	//读取字体
        m_FontSize = in.readByte(); 	 //读取字节：byte (字体大小)

        m_LineHeight = in.readByte(); //读取字节：byte (行距)

        m_TextColor = in.readInt();    //读取字节：int (字体颜色)
        m_BgColor = in.readInt();    //读取字节：int (字体背景颜色)

        m_Jump = in.readShort();	//读取字节：short

        url = readStr(in, in.readShort(), version);	//读取url

        contentSize = in.readInt();
        uncompressLen = in.readInt();
        // Offset of the compressed bytes, so that loadData can seek back to them after clip
        // skipped them.
        dataPosition = (int)in.getFilePointer();

        if( clip ){
            in.skipBytes(contentSize);
            return true;
        }

        return loadData(in);
    }

    @Override
    public boolean loadData(RandomFileReader in) throws IOException {
        if (content != null) return true;

        in.seek(dataPosition);
        byte[] contentData = new byte[contentSize];

        in.read(contentData);

        // The output buffer is ten bytes larger than the stored uncompressed length, and only the
        // first uncompressLen bytes are kept below.
        byte unCompress[] = new byte[uncompressLen + 10];
        Inflater dec = new Inflater();
        dec.setInput(contentData);

        try {
            dec.inflate(unCompress);
        } catch (DataFormatException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Calling end() in finally releases the inflater's native memory whether inflating
            // succeeds or throws.
            dec.end();
        }

        byte buff[] = new byte[uncompressLen];
        System.arraycopy(unCompress, 0, buff, 0, buff.length);

        // Removing carriage returns turns CRLF into LF before the HTML conversion runs.
        content = BitConverter.getString(buff).replace("\r", "");

        // isHtml reads m_CheckAttribute, so read must have run before loadData.
        if (null != content && isHtml()) {
            content = content.replaceAll("\n", "<br/>");
        }

        return true;
    }

    @Override
    public void skip(RandomFileReader in) throws IOException {
        // The 12 bytes are the x, y, height, width and rotation shorts (10 bytes) plus the effect
        // and attribute bytes.
        in.skipBytes(12);	//X，Y轴,宽高,旋转角度,特效,属性
        in.skipBytes(in.readShort());	//FontType
        // The 12 bytes are font size and line height (1 byte each), the two colour ints (8 bytes)
        // and the jump short (2 bytes).
        in.skipBytes(12);		//字号,行距,字体颜色,背景颜色,跳转章节
        in.skipBytes(in.readShort());	//Url

        int dataSize = in.readInt(); //长度
        // Skips the uncompressed-length int that follows the data size.
        in.skipBytes(4);
        in.skipBytes(dataSize);	//内容
    }

    @Override
    public void free(){
        super.free();
        content = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        fontType = null;
        url = null;
    }

    /**
     * 获取文本内容
     */
    public String getContent() {
        /**===================判断文本内容是否被释放，是：重新载入===================**/
            if (content == null) {
                try {
                    // Prefers this layer's own reader and falls back to the shared one from
                    // NDBUtil.
                    loadData2(reader == null ? NDBUtil.get().getReader() : reader);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        /**===================判断文本内容是否被释放，是：重新载入===================**/
        return content;
    }

    /**
     * 是否隐藏
     */
    public boolean isHide() {
        return (m_CheckAttribute & 0x01) != 0;
    }

    /**
     * 是否粗体
     */
    public boolean isBold() {
        return (m_CheckAttribute & 0x02) != 0;
    }

    /**
     * 是否斜体
     */
    public boolean isItalic() {
        return (m_CheckAttribute & 0x04) != 0;
    }

    /**
     * 是否下划线
     */
    public boolean isUnderLine() {
        return (m_CheckAttribute & 0x08) != 0;
    }

    /**
     * 是否为html文本
     */
    public boolean isHtml() {
        return (m_CheckAttribute & 0x40) != 0;
    }
}
