/*
 * Holds a flat set of app-wide settings as public fields with matching getters and setters: four
 * int values and a long list of Strings for version, identifiers, keys, links and messages. Every
 * field starts at 0 or the empty string, so a freshly built instance can be read without null
 * checks until a setter stores null. Because the fields are public, direct field access and the
 * accessors share the same storage, and no accessor checks or converts its value.
 */
package com.dravovo.englishspeaking.model;

public class AppData
{
    /**
     * Starts at 0, and setId stores any int, so an unset id cannot be told apart from an explicit
     * 0.
     */
    public int id=0;

    /**
     * Kept as an int rather than a boolean, so setIs_require_update accepts any int without a
     * range check.
     */
    public int is_require_update=0;

    /**
     * No lower or upper bound is enforced here; a negative or zero value is stored exactly as
     * given.
     */
    public int ads_interval=0;

    /**
     * Follows the same int-flag pattern as is_require_update: it starts at 0 and setIs_blocked
     * overwrites it as given.
     */
    public int is_blocked=0;

    /**
     * Each declarator carries its own empty-string initializer; a name added to this list without
     * one would start as null, and its getter would return null.
     */
    public String v_Name="",v_Code="",app_ad_id="",reward_id="",banner_id="",interstial_id="",youtube_api_key="",
            dev_name="",app_id="",block_msg="",ap="",u_call_u="",
            r_m_u="",stkpu="",ct_text="",otherads_id="",fb_page="",app_url="",auth_key="",auth_secret="",account_key="",group_id="",createBlockeduser="";

    public String getAccount_key() {
        return account_key;
    }

    public void setAccount_key(String account_key) {
        this.account_key = account_key;
    }

    public String getCreateBlockeduser() {
        return createBlockeduser;
    }

    public void setCreateBlockeduser(String createBlockeduser) {
        this.createBlockeduser = createBlockeduser;
    }


    /**
     * The getter and setter for is_require_update sit apart in the class body; member order has no
     * effect in Java.
     */
    public int getIs_require_update() {
        return is_require_update;
    }


    public String getApp_ad_id() {
        return app_ad_id;
    }

    public void setApp_ad_id(String app_ad_id) {
        this.app_ad_id = app_ad_id;
    }

    public void setIs_require_update(int is_require_update) {
        this.is_require_update = is_require_update;
    }

    public int getAds_interval() {
        return ads_interval;
    }

    public void setAds_interval(int ads_interval) {
        this.ads_interval = ads_interval;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getOtherads_id() {
        return otherads_id;
    }

    public void setOtherads_id(String otherads_id) {
        this.otherads_id = otherads_id;
    }

    public String getFb_page() {
        return fb_page;
    }

    public void setFb_page(String fb_page) {
        this.fb_page = fb_page;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public int getIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(int is_blocked) {
        this.is_blocked = is_blocked;
    }

    public String getBlock_msg() {
        return block_msg;
    }

    public void setBlock_msg(String block_msg) {
        this.block_msg = block_msg;
    }

    public String getAp() {
        return ap;
    }

    public void setAp(String ap) {
        this.ap = ap;
    }

    public String getU_call_u() {
        return u_call_u;
    }

    public void setU_call_u(String u_call_u) {
        this.u_call_u = u_call_u;
    }

    public String getR_m_u() {
        return r_m_u;
    }

    public void setR_m_u(String r_m_u) {
        this.r_m_u = r_m_u;
    }

    public String getStkpu() {
        return stkpu;
    }

    public void setStkpu(String stkpu) {
        this.stkpu = stkpu;
    }

    public String getCt_text() {
        return ct_text;
    }

    public void setCt_text(String ct_text) {
        this.ct_text = ct_text;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getV_Name() {
        return v_Name;
    }

    public void setV_Name(String v_Name) {
        this.v_Name = v_Name;
    }

    /**
     * v_Code is held as a String, so any numeric comparison on it needs parsing by the caller.
     */
    public String getV_Code() {
        return v_Code;
    }

    public void setV_Code(String v_Code) {
        this.v_Code = v_Code;
    }

    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getInterstial_id() {
        return interstial_id;
    }

    public void setInterstial_id(String interstial_id) {
        this.interstial_id = interstial_id;
    }

    public String getYoutube_api_key() {
        return youtube_api_key;
    }

    public void setYoutube_api_key(String youtube_api_key) {
        this.youtube_api_key = youtube_api_key;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public String getAuth_key() {
        return auth_key;
    }

    /**
     * Like every setter here, this stores the reference directly, so passing null replaces the
     * empty default with null.
     */
    public void setAuth_key(String auth_key) {
        this.auth_key = auth_key;
    }

    public String getAuth_secret() {
        return auth_secret;
    }

    public void setAuth_secret(String auth_secret) {
        this.auth_secret = auth_secret;
    }
}
