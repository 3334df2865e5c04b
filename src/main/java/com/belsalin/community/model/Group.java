/*
 * Data holder for a chat group as shown in group lists. It also carries the viewer's membership
 * details and a last-message summary alongside the group's own fields. The nested Status and
 * MemSatus interfaces name the numeric codes for group and member status, but the getters and
 * setters never check values against them. toString prints the fields for logging.
 */
package com.belsalin.community.model;

//群组
/**
 * {
 "code": 0,
 "data": {
 "id": 1,
 "groupname": "timeline",
 "groupdescribe": "building group; pictures group",
 "grouptype": "2",
 "status": "1",
 "grouptypename": "社区",
 "memnum": 2
 },
 "msg": "success"
 }
 */
public class Group {

    /**=== 展示数据部分 =====**/
    private int id;
    private String avosid;
    /**
     * Held as a String, even though the group id is an int.
     */
    private String groupowner;//群创建者Id
    private String groupname;
    private String groupdescribe;
    private String username;
    private String grouppic;
    /**
     * An int here, although the sample in the class comment shows grouptype and status as quoted
     * strings.
     */
    private int grouptype;
    private String grouptypename;
    private int memnum;
    private String memname;
    private int memid;
    /**
     * Values follow MemSatus; an unset field reads 0, which equals MemSatus.Appling.
     */
    private int memstatus;
    private String telephone;
    private int isaudit;
    /**
     * unreadNum and lastmsgtime start at 0 and lastmsg at null until set.
     */
    private int unreadNum;
    private long lastmsgtime;
    private String lastmsg;
    /******* 状态值 ******/
    private int status;//0审核中 1正常 2拒绝 3禁用(网页禁用) 4逻辑删除

    /**
     * Explicitly 0 and changed only through setType; it is the one field toString leaves out.
     */
    private int type = 0;
    /**=== 展示数据部分 =====**/

    public interface Status {
        //0审核中 1正常 2拒绝 3禁用(网页禁用) 4逻辑删除
        int Auditing = 0;
        /**
         * This interface names only codes 0 to 2; the values 3 and 4 listed beside the status
         * field have no constant.
         */
        int Normal = 1;
        int Reject = 2;
    }

    /**
     * NotMem is -1, outside the listed 0 to 4 codes, so it can never equal a real member status.
     */
    public interface MemSatus{
        int NotMem = -1;
        //0申请中 1审核通过 2审核拒绝 3已禁用 4已删除
        int Appling = 0;
        int Audited = 1;
        int Reject = 2;
        int Forbid = 3;
        int Del = 4;
    }

    public String  getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvosid() {
        return avosid;
    }

    public void setAvosid(String avosid) {
        this.avosid = avosid;
    }

    public String getGroupowner() {
        return groupowner;
    }

    public void setGroupowner(String groupowner) {
        this.groupowner = groupowner;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGroupdescribe() {
        return groupdescribe;
    }

    public void setGroupdescribe(String groupdescribe) {
        this.groupdescribe = groupdescribe;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGrouppic() {
        return grouppic;
    }

    public void setGrouppic(String grouppic) {
        this.grouppic = grouppic;
    }

    public int getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(int grouptype) {
        this.grouptype = grouptype;
    }

    public String getGrouptypename() {
        return grouptypename;
    }

    public void setGrouptypename(String grouptypename) {
        this.grouptypename = grouptypename;
    }

    public int getMemnum() {
        return memnum;
    }

    public void setMemnum(int memnum) {
        this.memnum = memnum;
    }

    public String getMemname() {
        return memname;
    }

    public void setMemname(String memname) {
        this.memname = memname;
    }

    public int getMemstatus() {
        return memstatus;
    }

    public void setMemstatus(int memstatus) {
        this.memstatus = memstatus;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public long getLastmsgtime() {
        return lastmsgtime;
    }

    public void setLastmsgtime(long lastmsgtime) {
        this.lastmsgtime = lastmsgtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Any int is stored unchecked; an unset status reads 0, which Status names Auditing.
        this.status = status;
    }

    public int getIsaudit() {
        return isaudit;
    }

    public void setIsaudit(int isaudit) {
        this.isaudit = isaudit;
    }

    public int getMemid() {
        return memid;
    }

    public void setMemid(int memid) {
        this.memid = memid;
    }

    /**
     * 群列表 是否显示群里新消息的小推点
     */
    public int getType() {
        // Returns 0 unless setType stored another value.
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Concatenates every field except type, with status printed after grouptype rather than in
        // declaration order; null strings appear as the text null.
        return "Group [id=" + id + ", avosid=" + avosid + ", groupowner="
                + groupowner + ", groupname=" + groupname + ", groupdescribe="
                + groupdescribe + ", username=" + username + ", grouppic="
                + grouppic + ", grouptype=" + grouptype + ", status=" + status
                + ", grouptypename=" + grouptypename + ", memnum=" + memnum
                + ", memname=" + memname + ", memid=" + memid + ", memstatus="
                + memstatus + ", telephone=" + telephone + ", isaudit="
                + isaudit + ", unreadNum=" + unreadNum + ", lastmsgtime="
                + lastmsgtime + ", lastmsg=" + lastmsg + "]";
    }

}
