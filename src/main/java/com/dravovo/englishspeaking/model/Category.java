/*
 * Serializable, so DetailsActivity can receive it as an intent extra. Gson fills id, title and
 * videoID by matching the server's keys to these field names; fields with no matching key keep
 * their initial values.
 */
package com.dravovo.englishspeaking.model;

import java.io.Serializable;

/**
 * A video category: its title and the video whose thumbnail stands for it.
 */
public class Category implements Serializable
{
    public long id = 0;
    public String title = "";
    public String videoID = "";

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoID() {
        return videoID;
    }
}
