/*
 * Int codes for a group notice's state; NONE is -1, below the 1 to 3 range.
 */
package com.belsalin.community.model;

public interface GroupNoticeStatus {
    int NONE = -1;
    /**
     * 申请中
     */
    int APPLING = 1;
    /**
     * 拒绝
     */
    int REJECT = 2;

    /**
     * 允许
     */
    int ALLOW = 3;
}
