/*
 * Serializable holder for an id, title and mp3link. Unlike most sibling models, its fields have no
 * initializers, so a default-constructed instance returns null from both String getters and 0 from
 * getId until the setters run.
 */
package com.dravovo.englishspeaking.model;

import java.io.Serializable;

public class SpeakingModel implements Serializable
{
    public int id;
    public String title;
    public String mp3link;

    public SpeakingModel()
    {
    }

    /**
     * Takes mp3link first and title second; since both are String, swapped arguments at a call
     * site would still compile.
     */
    public SpeakingModel(String mp3link,String title)
    {
        this.mp3link=mp3link;
        this.title=title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMp3link(String mp3link) {
        this.mp3link = mp3link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMp3link() {
        return mp3link;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
