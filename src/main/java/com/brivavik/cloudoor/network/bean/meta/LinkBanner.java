/*
 * Adds a link target and a picture address to AbstractBanner; both are plain strings, stored as
 * given and null until set.
 */
package com.brivavik.cloudoor.network.bean.meta;

/**
 * A picture that links to a page.
 */
public class LinkBanner extends AbstractBanner {
    private String link;
    private String photoUrl;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

}
