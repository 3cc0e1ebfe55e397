// A plain stand-in for the Umeng share SDK's shared content: a link with title, description and thumbnail.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    protected final String mUrl;
    protected String mTitle;
    protected String mDescription;
    protected UMImage mThumb;

    protected BaseMediaObject(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }
}
