// A plain stand-in for the Umeng push SDK's message: the custom payload.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
