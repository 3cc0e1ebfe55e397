/*
 * Holds no data, so only the type of an instance carries meaning.
 */
package com.solrovia.commonlib.eventbus;

/**
 * 添加音频下载的相关
 */
public class AddVoiceDownloadEvent {

    public AddVoiceDownloadEvent() {
    }

}
