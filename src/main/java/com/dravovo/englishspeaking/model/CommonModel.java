/*
 * Base class supplying a long localID, default 0, that subclasses such as Block inherit and
 * serialize.
 */
package com.dravovo.englishspeaking.model;

import java.io.Serializable;

public class CommonModel implements Serializable
{
public long localID;

    public long getLocalID() {
        return localID;
    }

    public void setLocalID(long localID) {
        this.localID = localID;
    }
}
