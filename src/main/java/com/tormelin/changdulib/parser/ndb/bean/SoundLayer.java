/*
 * Parses a sound layer record: four position and size shorts, one attribute byte, then an int
 * length and that many audio bytes. read saves the payload offset in dataPosition and either loads
 * the bytes at once or, when clip is set, skips past them. loadData later seeks back to that
 * offset, and free drops the bytes so getContent reloads them on next use. The attribute byte
 * packs three flags: 0x01 hide, 0x02 loop playback and 0x04 play on load.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;

/**
 * Sound背景显示层
 */
@SuppressWarnings("unused")
public class SoundLayer extends BaseViewLayer {
    private byte[] content;
    private byte attribute;
    private int size;

    @Override
    public boolean read(RandomFileReader in, int version, boolean clip) throws IOException {
        x = in.readShort();
        y = in.readShort();
        height = in.readShort();
        width = in.readShort();
        attribute = in.readByte();  //Attribute
        size = in.readInt();
        // Saved before the payload is consumed so loadData can seek back to it after the reader
        // has moved on.
        dataPosition = (int)in.getFilePointer();

        if( clip ){
            in.skipBytes(size);
            return true;
        }

        return loadData(in);
    }

    @Override
    public boolean loadData(RandomFileReader in) throws IOException {
        // Returns early when the bytes are already loaded, leaving the reader position untouched.
        if (content != null) return true;

        in.seek(dataPosition);
        content = new byte[size];

        in.read(content);

        return true;
    }

    @Override
    public void skip(RandomFileReader in) throws IOException {
        // The 9 bytes are the four shorts (8 bytes) plus the attribute byte, matching what read
        // consumes.
        in.skipBytes(9);		//X，Y轴,宽高.Attribute
        int dataSize = in.readInt(); //长度
        in.skipBytes(dataSize);	//内容
    }

    @Override
    public void free(){
        super.free();
        content = null;
    }

    /**
     * 获取音频的字节数组数据
     */
    public byte[] getContent() {
        /**===================判断音频是否被释放，是：重新加载===================**/
            if (content == null) {
                try {
                    loadData2(NDBUtil.get().getReader());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        /**===================判断音频是否被释放，是：重新加载===================**/


        return content;
    }

    /**
     * 是否隐藏
     * */
    public boolean getHide() {
        return (attribute & 0x01) != 0;
    }


    /**
     * 是否隐藏
     * */
    public void setHide(boolean isHide) {
        // Clears the bit first so that false really unsets it; e.g. attribute 0x07 with
        // setHide(false) gives 0x06. The cast is needed because the mask expression is an int.
        attribute = (byte)(attribute & ~(0x01));
        if (isHide) {
            attribute |= (0x01);
        }

    }

    /**
     * 是否循环播放
     */
    public boolean getCircle() {
        return (attribute & 0x02) != 0;
    }

    /**
     * 是否循环播放
     * */
    public void setCircle(boolean isCircle) {
        attribute = (byte)(attribute & ~(0x02));
        if (isCircle) {
            attribute |= (0x02);
        }
    }

    /**
     * 是否加载直接播放
     * */
    public boolean getOpenDirect() {
        return (attribute & 0x04) != 0;
    }

    /**
     * 是否加载直接播放
     * */
    public void setOpenDirect(boolean isOpenDirect) {
        attribute = (byte)(attribute & ~(0x04));
        if (isOpenDirect) {
            attribute |= (0x04);
        }
    }
}
