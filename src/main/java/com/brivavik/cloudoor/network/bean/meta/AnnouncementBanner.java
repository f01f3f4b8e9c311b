/*
 * An announcement banner: the title, body text, creation date, link and property company, all
 * plain strings, added to the type that AbstractBanner holds. Nothing here sets that type to "1";
 * it comes from the data like every other field.
 */
package com.brivavik.cloudoor.network.bean.meta;

/**
 * An announcement of the property company.
 */
public class AnnouncementBanner extends AbstractBanner {
    private String title;
    private String content;
    /**
     * Raw text from the server; it is never parsed here.
     */
    private String createDate;
    private String link;
    private String propertyCompany;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPropertyCompany() {
        return propertyCompany;
    }

    public void setPropertyCompany(String propertyCompany) {
        this.propertyCompany = propertyCompany;
    }

}
