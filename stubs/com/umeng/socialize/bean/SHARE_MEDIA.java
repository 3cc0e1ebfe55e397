// A plain stand-in for the Umeng share SDK's platform names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, DINGTALK
}
