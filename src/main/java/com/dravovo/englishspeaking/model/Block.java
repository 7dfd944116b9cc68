/*
 * Pairs two String ids with the long localID inherited from CommonModel. It is Serializable
 * through both its own declaration and its parent's, so all three fields are written together.
 */
package com.dravovo.englishspeaking.model;

import java.io.Serializable;

public class Block extends CommonModel implements Serializable
{
    /**
     * Starts empty rather than null.
     */
    public String blocked_user_id="";

    public String serverid="";

    public String getBlocked_user_id() {
        return blocked_user_id;
    }

    public void setBlocked_user_id(String blocked_user_id) {
        this.blocked_user_id = blocked_user_id;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }
}
