/*
 * Data holder for a community activity, covering its schedule, enrolment limit and count, fee,
 * audit state and button state. Setters assign without checks, so buttonStatus and buttonMsg hold
 * whatever was set. They are never computed here from status, isenroll or the times. Nested
 * interfaces name the int codes for activity type, enrolment, payment and audit state.
 */
package com.belsalin.community.model;

public class Party {

    private int id;

    private int eid;//社区eId 组织方eventId

    /**
     * An int here, whereas EasyPhoto holds its uid as a String.
     */
    private int uid;

    private String uname;

    private String title;

    private String content;

    private long uptime;

    /**
     * Nothing here checks that enrollendtime, begintime and endtime fall in any particular order.
     */
    private long begintime;

    private long endtime;

    private String phone;

    private int upperlimit;//人数上限，永远是正整数

    /**
     * Held as a double, so a fee such as 0.1 is stored only approximately.
     */
    private double money;

    /**
     * Only 1 and 2 are described, but any int, including the default 0, is stored.
     */
    private int isonlinemoney;//1需要在线支付 2不需要在线支付


    private String pictures;

    private int praisenum;

    /**
     * Nothing here keeps enrollnum at or below upperlimit.
     */
    private int enrollnum;//报名人数

    private int status;//0待审核 1通过 2未通过

    private String result;

    private long enrollendtime;

    private String address;//接口出来的，不去存数据库

    ///////////////////////////////////

//     * buttonStatus 按钮状态 0 => 活动未开始，显示灰色“我要报名”按钮
//            1  => 报名未开始，显示灰色“我要报名”按钮
//            2 => 已报名，显示浅橙色“已报名”按钮
//            3 => 未报名，显示深橙色“我要报名”按钮

    private int buttonStatus;

/*    buttonMsg: 按钮文案：
            status = 1 且 isenroll = null/0 =》 我要报名
    status = 1 且 isonlinemoney = 1 且 isenroll = 2 且 enrollendtime > 当前时间 ＝》去支付￥money
    status = 1 且 isonlinemoney = 2 且 isenroll = 2 ＝》已报名
    status = 1 且 enrollendtime < 当前时间 【不管是否报名】 ＝》报名已截止
    status = 1 且 begintime < 当前时间 【不管是否报名】 ＝》已结束*/
    private String buttonMsg;
//    isenroll =》   1已缴费 2未缴费 null =我自己判断

    private int isenroll;//0.未报名; 1.已报名

///////////////////////////////////

    public int getButtonStatus() {
        // Returns the stored code as set; an unset value reads 0.
        return buttonStatus;
    }

    public void setButtonStatus(int buttonStatus) {
        // Stored as given; the 0 to 3 meanings in the field's comment are not checked.
        this.buttonStatus = buttonStatus;
    }

    public String getButtonMsg() {
        return buttonMsg;
    }

    public void setButtonMsg(String buttonMsg) {
        this.buttonMsg = buttonMsg;
    }

    public int getIsenroll() {
        // Reads 0 until setIsenroll stores another value.
        return isenroll;
    }

    public void setIsenroll(int isenroll) {
        this.isenroll = isenroll;
    }

    public String getAddress() {
        return address;
    }

    public String getResult() {
        return result;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getId() {
        return id;
    }

    public int getEid() {
        return eid;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getUptime() {
        return uptime;
    }

    public long getBegintime() {
        return begintime;
    }

    public long getEndtime() {
        return endtime;
    }

    public long getEnrollendtime() {
        return enrollendtime;
    }

    public String getPhone() {
        return phone;
    }

    public int getUpperlimit() {
        return upperlimit;
    }

    public double getMoney() {
        return money;
    }

    public int getIsonlinemoney() {
        return isonlinemoney;
    }

    public String getPictures() {
        return pictures;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public int getEnrollnum() {
        return enrollnum;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public void setBegintime(long begintime) {
        this.begintime = begintime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setEnrollendtime(long enrollendtime) {
        this.enrollendtime = enrollendtime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUpperlimit(int upperlimit) {
        this.upperlimit = upperlimit;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setIsonlinemoney(int isonlinemoney) {
        this.isonlinemoney = isonlinemoney;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public void setPraisenum(int praisenum) {
        this.praisenum = praisenum;
    }

    public void setEnrollnum(int enrollnum) {
        this.enrollnum = enrollnum;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Activity type codes 1 and 2; the comment above ties ENROLL to an end date that means the
     * enrolment deadline.
     */
    public interface Type {
        //1=》活动，2=》报名(如果是报名，endDate为报名截止时间)
        int ALL = 1;
        int ENROLL = 2;
    }

    //我的活动接口中的status字段： 报名（1） 报名完成（2  需调支付接口）
    public interface Enroll {
        /**
         * YES is 1 and NO is 2, so 0, an int's default, matches neither.
         */
        int YES = 1;
        int NO = 2;
    }

    /////////////
    //payStatus直接判断ＩＳＯＮＬＩＮＥ就好，如果有报名表有记录，就里已支付啦！！

    //如果是线下支付为1 否则用0  不需要在线支付/Integer
    public interface Pay {
        /**
         * NOT_PAY and PAY are 1 and 2, so a default 0 matches neither.
         */
        int NOT_PAY = 1;
        int PAY = 2;
    }

    /////////////
    ///从我发布的活动进入，后台默认status为1通过的才能看到
    public interface Status {
        /**
         * Codes match those listed on the status field; an unset status reads 0, which is
         * AUDITING.
         */
        int AUDITING = 0;
        int AUDITED = 1;
        int AUDIT_FAIL = 2;
    }

    /////////////////

}
