/*
 * Holds the text encoding and the file and directory names that the channel reader uses.
 */
package com.nd.channel;

public interface ChannelConstants {
    static final String CHARSET = "UTF-8";
    static final String INTERNAL_CHANNEL_FILE = "com_nd_channel.txt";
    static final String EXTERNAL_CHANNEL_DIR = "com.nd.channel.repository";
}
