/*
 * Describes one audio track of a book as it is passed around for playback: the book's id, name and
 * cover, the track's URL, length, size, name, id and index, and a play type. The object is
 * Serializable and is also written as JSON through fastjson. The four runtime flags marked
 * serialize=false are left out of the JSON but kept by Java serialization, because they are not
 * transient.
 */
package com.solrovia.commonlib.voice;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**声音播放实体信息
 */

public class VoiceData implements Serializable {

    /** 所属书籍id*/
    private String bookId;
    /** 所属书籍名称*/
    private String bookName;
    /** 所属书籍封面*/
    private String cover;
    /** 音频链接*/
    private String voice_url;
    /** 音频时长*/
    private int voice_length;
    /** 音频大小*/
    private String voice_size;
    /** 音频名*/
    private String voice_name;
    /** 音频id*/
    private String voice_id;
    /** 音频索引*/
    private String voice_index;

    /**
     * Its JSON key comes from the getter getPlaceId, so fastjson writes it as placeId despite the
     * capitalised field name.
     */
    private int PlaceId;
    /** 播放类型*/
    private int playType;
    /** 是否是用户操作*/
    @JSONField(serialize=false)
    private boolean userAction = false;
    /**
     * Runtime-only flag, set through setFromDownloadManager and never written to JSON.
     */
    @JSONField(serialize=false)
    private boolean fromDownloadManager;
    /**
     * Runtime-only flag read through isLocal; like the other flags it stays false until a setter
     * changes it.
     */
    @JSONField(serialize=false)
    private boolean local;
    /** 是否是播放试听*/
    @JSONField(serialize=false)
    private boolean auditionsAction;


    public String getBookId() {
        return bookId;
    }
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
    public String getBookName() {
        return bookName;
    }
    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
    public String getCover() {
        return cover;
    }
    public void setCover(String cover) {
        this.cover = cover;
    }
    /**
     * fastjson derives keys from the getters, so the underscore getter names keep the JSON keys
     * equal to the field names, e.g. getVoice_url maps to voice_url.
     */
    public String getVoice_url() {
        return voice_url;
    }
    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }
    /**
     * Length is held as an int while size and index are Strings, so a JSON source must supply them
     * in those types.
     */
    public int getVoice_length() {
        return voice_length;
    }
    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }
    public String getVoice_size() {
        return voice_size;
    }
    public void setVoice_size(String voice_size) {
        this.voice_size = voice_size;
    }
    public String getVoice_name() {
        return voice_name;
    }
    public void setVoice_name(String voice_name) {
        this.voice_name = voice_name;
    }
    public String getVoice_id() {
        return voice_id;
    }
    public void setVoice_id(String voice_id) {
        this.voice_id = voice_id;
    }
    public String getVoice_index() {
        return voice_index;
    }
    public void setVoice_index(String voice_index) {
        this.voice_index = voice_index;
    }
    public int getPlaceId() {
        return PlaceId;
    }
    public void setPlaceId(int placeId) {
        PlaceId = placeId;
    }
    public boolean isUserAction() {
        return userAction;
    }
    public void setUserAction(boolean userAction) {
        this.userAction = userAction;
    }
    public boolean isFromDownloadManager() {
        return fromDownloadManager;
    }
    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setFromDownloadManager(boolean fromDownloadManager) {
        this.fromDownloadManager = fromDownloadManager;
    }
    public boolean isLocal() {
        return local;
    }
    public void setLocal(boolean local) {
        this.local = local;
    }
    public boolean isAuditionsAction() {
        return auditionsAction;
    }
    public void setAuditionsAction(boolean auditionsAction) {
        this.auditionsAction = auditionsAction;
    }
}
