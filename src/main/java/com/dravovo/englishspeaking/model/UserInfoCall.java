/*
 * Holds a long id, a String userID and two int flags, isConnected and is_loged_in, all starting at
 * 0 or empty. Each flag's accessors are declared above its field, which Java allows, so this order
 * has no effect.
 */
package com.dravovo.englishspeaking.model;

public class UserInfoCall
{
    public long id=0;

    public int getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(int isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * Stored as an int, so any value can be set; 0 is the initial state.
     */
    public int isConnected=0;

    public int getIs_loged_in() {
        return is_loged_in;
    }

    public void setIs_loged_in(int is_loged_in) {
        this.is_loged_in = is_loged_in;
    }

    public int is_loged_in=0;

    public String userID="";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }


}
