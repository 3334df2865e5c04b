/*
 * Holds one comment entry of a work order, filled by the static parse from a JSONObject using one
 * same-named key per field.
 */
package com.renvelor.brc.bean;

import org.json.JSONObject;

public class WorkOrderTrackingBean {

    public String userCommentId;
    public String bizId;
    public String contactId;
    public String contactName;
    public String isCustomer;
    public String commentContent;
    public String createTime;
    public String replyContactId;
    public String replyContactName;
    public String star;
    public String star2;
    public String star3;
    public String commentType;
    public String title;

    /**
     * Every value goes through optString, so after parse no field is null: a missing key becomes
     * an empty string, and numbers come back as their text, e.g. star 5 becomes "5". A null obj
     * throws NullPointerException.
     */
    public static WorkOrderTrackingBean parse(JSONObject obj) {
        WorkOrderTrackingBean track = new WorkOrderTrackingBean();
        track.userCommentId = obj.optString("userCommentId");
        track.bizId = obj.optString("bizId");
        track.contactId = obj.optString("contactId");
        track.contactName = obj.optString("contactName");
        track.isCustomer = obj.optString("isCustomer");
        track.commentContent = obj.optString("commentContent");
        track.createTime = obj.optString("createTime");
        track.replyContactId = obj.optString("replyContactId");
        track.replyContactName = obj.optString("replyContactName");
        track.star = obj.optString("star");
        track.star2 = obj.optString("star2");
        track.star3 = obj.optString("star3");
        track.commentType = obj.optString("commentType");
        track.title = obj.optString("title");
        return track;
    }

}
