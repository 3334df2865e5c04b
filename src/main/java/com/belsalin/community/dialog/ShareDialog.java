/*
 * Full-screen dialog that offers only the five share targets and forwards the chosen one to a
 * ShareDelegate. The constructor registers the dialog as click listener for each view, onClick
 * closes the dialog and dispatches by id, and show(boolean) toggles two edit containers.
 */
package com.belsalin.community.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belsalin.community.BaseDialog;
import com.vallevel.life.R;

/**
 * 分享的Dialog
 *
 */
public class ShareDialog extends BaseDialog {
    /**
     * Null until setDelegate is called; until then taps only close the dialog.
     */
    private ShareDelegate mDelegate;
    private View mEditLine;
    private LinearLayout mEditContainerLl;
    private LinearLayout mEditContainerL2;

    public ShareDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_only_share);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The transparent and cancel views fall through to the default branch, so they act purely
        // as close buttons.
        getViewById(R.id.v_transparent).setOnClickListener(this);
        getViewById(R.id.tv_share_xlwb).setOnClickListener(this);
        getViewById(R.id.tv_share_pyq).setOnClickListener(this);
        getViewById(R.id.tv_share_QQhy).setOnClickListener(this);
        getViewById(R.id.tv_share_weixin).setOnClickListener(this);
        getViewById(R.id.tv_share_qqkj).setOnClickListener(this);
        getViewById(R.id.tv_answerdetail_menu_cancel).setOnClickListener(this);
        mEditLine = getViewById(R.id.v_answerdetail_menu_edit);
        mEditContainerLl = (LinearLayout) getViewById(R.id.ll_answerdetail_menu_edit);
        mEditContainerL2 = (LinearLayout) getViewById(R.id.ll_answerdetail_menu_edit1);
    }

    @Override
    public void onClick(View v) {
        // Closes first, so the dialog is already dismissed when the delegate's share method runs,
        // whatever the id.
        dismiss();

        if (mDelegate != null) {
            switch (v.getId()) {
                // 新浪微博
                case R.id.tv_share_xlwb:
                    mDelegate.sharexlwb();
                    break;
                // QQ好友
                case R.id.tv_share_QQhy:
                    mDelegate.shareQQhy();
                    break;
                // 微信
                case R.id.tv_share_weixin:
                    mDelegate.shareweixin();
                    break;
                // 朋友圈
                case R.id.tv_share_pyq:
                    mDelegate.sharepyq();
                    break;
                // QQ空间
                case R.id.tv_share_qqkj:
                    mDelegate.shareQQkj();
                    break;
                default:
                    break;
            }
        }
    }

    public void setDelegate(ShareDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Use this instead of the inherited show() to set the edit containers: isOwner true shows
     * ll_answerdetail_menu_edit1, false shows ll_answerdetail_menu_edit, and the divider is
     * visible in both cases.
     */
    public void show(boolean isOwner) {
        super.show();
        if (isOwner) {
            mEditLine.setVisibility(View.VISIBLE);
            mEditContainerLl.setVisibility(View.GONE);
            mEditContainerL2.setVisibility(View.VISIBLE);
        } else {
            mEditLine.setVisibility(View.VISIBLE);
            mEditContainerLl.setVisibility(View.VISIBLE);
            mEditContainerL2.setVisibility(View.GONE);
        }
    }

}
