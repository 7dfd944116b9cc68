/*
 * Plain holder for one entry with a numeric id plus title and url strings, all starting at 0 or
 * empty; unlike Block or VideoDetails, it is not Serializable.
 */
package com.dravovo.englishspeaking.model;

public class Radiolist
{
    public long id=0;

    public String title="",url="";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
