/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.nd.channel;

public class ChannelWriter {
}
