package com.belsalin.community.dialog;

/**
 * 分享的方法
 *
 */
public interface ShareDelegate {

    /**
     * 新浪微博
     */
    void sharexlwb();

    /**
     * QQ好友
     */
    void shareQQhy();

    /**
     * 微信
     */
    void shareweixin();

    /**
     * 朋友圈
     */
    void sharepyq();

    /**
     * QQ空间
     */
    void shareQQkj();
}
