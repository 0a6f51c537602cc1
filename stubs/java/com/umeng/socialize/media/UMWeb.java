package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's UMWeb: a link with a description and a thumbnail.
 */
public class UMWeb {
    public final String url;
    public String description;
    public UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
