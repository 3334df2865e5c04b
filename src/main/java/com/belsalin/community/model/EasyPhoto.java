/*
 * Plain data holder for one photo post, carrying its author, text, pictures, counters and two time
 * values. Each setter just assigns and each getter returns the field, with no checks or
 * conversion. Unset strings therefore read as null and unset numbers as 0. Nothing here links the
 * fields together, so keeping them consistent is left to whoever fills the object.
 */
package com.belsalin.community.model;

/*   E房通动态以及分享下的邻居们
        pictures": "",
        "uid": 13,
        "id": 5,
        "title": "晚霞",
        "hit": 0,
        "cnmu": 0,
        "content": "非常卖力地工作",
        "uptime": 1452245365925,
        "smallpic": ""
*/
public class EasyPhoto {
    /**
     * Kept as raw text; unlike uptime, it is not parsed into a number here.
     */
    private String createTime;//"createTime": "2015-04-28T06:12:10.000Z"
    private String headPic;
    private String sName;
    /**
     * Both sName and sId are reached through accessors spelled with a capital S, getSName and
     * getSId.
     */
    private int sId;
    private int praisenum;//点赞数

    private String smallpic;
    private String pictures;

    private int id;
    private int rid;
    /**
     * Held as a String, unlike the int id and rid.
     */
    private String uid;
    private String uname;
    private String telephone;
    private String title;
    private int hit;
    private int cnmu;
    private String content;
    /**
     * A long, because values like the sample's 1452245365925 exceed int's limit of 2147483647.
     */
    private long uptime;
    /**
     * Defaults to 0 when never set, so a 0 read back can't be told apart from an unset status.
     */
    private int status;

    public int getId() {
        return id;
    }

    public int getRid() {
        return rid;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTitle() {
        return title;
    }

    public int getHit() {
        return hit;
    }

    public int getCnmu() {
        return cnmu;
    }

    public String getContent() {
        return content;
    }

    public long getUptime() {
        return uptime;
    }

    public int getStatus() {
        return status;
    }

    public String getPictures() {
        return pictures;
    }

    public String getSmallpic() {
        return smallpic;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }

    public void setCnmu(int cnmu) {
        this.cnmu = cnmu;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public void setSmallpic(String smallpic) {
        this.smallpic = smallpic;
    }

    public void setPraisenum(int praisenum) {
        this.praisenum = praisenum;
    }

    /**
     * The setter's parameter is named social_name, but it stores into sName unchanged.
     */
    public String getSName() {
        return sName;
    }

    public void setSName(String social_name) {
        this.sName = social_name;
    }

    public int getSId() {
        return sId;
    }

    public void setSId(int social_id) {
        this.sId = social_id;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headpic) {
        this.headPic = headpic;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
