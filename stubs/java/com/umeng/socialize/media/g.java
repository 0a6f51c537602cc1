package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's UMWeb (obfuscated name g): a link with a description (b)
 * and a thumbnail (a).
 */
public class g {
    public final String url;
    public String description;
    public d thumb;

    public g(String url) {
        this.url = url;
    }

    public void b(String description) {
        this.description = description;
    }

    public void a(d thumb) {
        this.thumb = thumb;
    }
}
