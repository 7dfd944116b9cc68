package com.dravovo.englishspeaking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravovo.englishspeaking";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";

    public static final String d = "de_ap";
    public static final String pa = "page";
    public static final String videoListTag = "ielts_live_sp_video";
    public static final String vcat = "ielts_live_sp_cat";
    public static final String categoryIdKey = "categoryID";
    public static final String p = "eng_talk_2";
    public static final String u_log = "is_loged_in";
    public static final String getappdata = "n4KflTiPUl+M+553LrcL59g6w6E1KG56PqTeBOLotteuIrpSYXhIS98RtE8r9YNFTjKKp6TmF1UjFk5lHXPaQreHiNkvW6DWT/3tCWt9hCE=";
    public static final String r_a = "getallRurl";
    public static final String chaturl = "n4KflTiPUl+M+553LrcL58ozcLiY76fMNQQ+s246rBpn09i2nvx00xK+A9U5vaWuc28t5fLl0uoxbwUAjpf76g==";
    public static final String u_call = "createUserCallorUpdate";
    public static final String u_call_i = "userID";
    public static final String u_call_c = "isConnected";
    public static final String g_u_call_c = "getuserinforcall";
    public static final String stkp = "YOUR_API_KEY";
    public static final String dmn = "www.zenlevik.io";
    public static final String stk = "sessionToken";
    public static final String pid = "peerId";
    public static final String tagKey = "tag";

    public static final String getmyidblocklist = "getAllBlockedListByUserID";
    public static final String getblocktouserid = "getAllBlockedListByToUserID";
    public static final String crblockuser = "CreateBlockeduser";
}
