/*
 * Serializable holder of share data: an app URL, a name, a description, a share URL, a QR code URL
 * and a list of image URLs. All are stored exactly as set with no URL validation. Getters return
 * the stored references, so the image list is shared with any caller that edits it.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;
import java.util.List;

public class ShareInfoBean implements Serializable{
    private String ShareAppUrl;

    private String SmallShareName;

    private String Desc;

    private String SmallShareUrl;

    /**
     * SmallShareImgUrl is the only list field, and its order is kept as given.
     */
    private List<String> SmallShareImgUrl;

    /**
     * Getter and setter pairs are declared in a different order from the fields; the ShareAppUrl
     * pair comes last.
     */
    private String SmallQRCodeUrl;

    public String getSmallShareName() {
        return SmallShareName;
    }

    public void setSmallShareName(String smallShareName) {
        SmallShareName = smallShareName;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getSmallShareUrl() {
        return SmallShareUrl;
    }

    public void setSmallShareUrl(String smallShareUrl) {
        SmallShareUrl = smallShareUrl;
    }

    public List<String> getSmallShareImgUrl() {
        return SmallShareImgUrl;
    }

    public void setSmallShareImgUrl(List<String> smallShareImgUrl) {
        SmallShareImgUrl = smallShareImgUrl;
    }

    public String getSmallQRCodeUrl() {
        return SmallQRCodeUrl;
    }

    public void setSmallQRCodeUrl(String smallQRCodeUrl) {
        SmallQRCodeUrl = smallQRCodeUrl;
    }

    public String getShareAppUrl() {
        return ShareAppUrl;
    }

    public void setShareAppUrl(String shareAppUrl) {
        ShareAppUrl = shareAppUrl;
    }
}
