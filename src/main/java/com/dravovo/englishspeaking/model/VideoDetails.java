/*
 * Serializable holder linking a long id and a long categoryID with a String videoid, which default
 * to 0, 0 and empty.
 */
package com.dravovo.englishspeaking.model;

import java.io.Serializable;

public class VideoDetails implements Serializable
{
    public long id = 0;
    /**
     * Nothing here checks that a matching category exists; 0 is the unset value.
     */
    public long categoryID = 0;
    public String videoid="";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }


}
