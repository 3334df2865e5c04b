/*
 * Full-screen menu dialog for a photo detail page that turns taps on its option views into calls
 * on a DetailDialogMenuDelegate. The constructor inflates the layout, sizes the window and
 * registers the dialog itself as the click listener for each option. onClick then closes the
 * dialog and dispatches by view id. Callers set the delegate with setDelegate and open the dialog
 * through show(boolean), which picks which of two edit containers is visible.
 */
package com.belsalin.community.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belsalin.community.BaseDialog;
import com.vallevel.life.R;

public class EasyPhotoDetailShareDialog extends BaseDialog {
    /**
     * Receiver of menu actions; while it is null, a tap still closes the dialog but nothing is
     * called.
     */
    private DetailDialogMenuDelegate mDelegate;
    private View mEditLine;
    private LinearLayout mEditContainerLl;
    private LinearLayout mEditContainerL2;

    public EasyPhotoDetailShareDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_share_photodetail);
        // Stretches the window to match its parent in both width and height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // v_transparent and the cancel view are registered too but have no case in onClick, so
        // tapping them only closes the dialog.
        getViewById(R.id.v_transparent).setOnClickListener(this);
        getViewById(R.id.tv_share_xlwb).setOnClickListener(this);
        getViewById(R.id.tv_share_pyq).setOnClickListener(this);
        getViewById(R.id.tv_share_QQhy).setOnClickListener(this);
        getViewById(R.id.tv_share_weixin).setOnClickListener(this);
        getViewById(R.id.tv_share_qqkj).setOnClickListener(this);
        getViewById(R.id.tv_jubao).setOnClickListener(this);
        getViewById(R.id.tv_guanzhu).setOnClickListener(this);
        getViewById(R.id.tv_card).setOnClickListener(this);
        getViewById(R.id.tv_answerdetail_menu_cancel).setOnClickListener(this);
        mEditLine = getViewById(R.id.v_answerdetail_menu_edit);
        mEditContainerLl = (LinearLayout) getViewById(R.id.ll_answerdetail_menu_edit);
        mEditContainerL2 = (LinearLayout) getViewById(R.id.ll_answerdetail_menu_edit1);
    }

    @Override
    public void onClick(View v) {
        // Dismissal runs before the delegate check, so it happens for every registered view,
        // including ids the switch ignores and when no delegate is set.
        dismiss();
        if (mDelegate != null) {
            switch (v.getId()) {
                case R.id.tv_share_xlwb:
                    mDelegate.sharexlwb();

                    break;
                case R.id.tv_share_pyq:
                    //朋友圈
                    mDelegate.sharepyq();

                    break;
                case R.id.tv_share_QQhy:
                    //qq好友
                    mDelegate.shareQQhy();

                    break;
                case R.id.tv_share_weixin:
                    //微信
                    mDelegate.shareweixin();

                    break;
                case R.id.tv_share_qqkj:
                    //QQ空间
                    mDelegate.shareQQkj();
                    break;
                case R.id.tv_jubao:
                    mDelegate.jubao();
                    break;
                case R.id.tv_guanzhu:
                    mDelegate.guanzhu();
                    break;
                case R.id.tv_card:
                    mDelegate.delete();
                    break;
            }
        }
    }

    public void setDelegate(DetailDialogMenuDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * The divider is visible either way, while exactly one container shows: owners get
     * ll_answerdetail_menu_edit1 and others get ll_answerdetail_menu_edit. Calling the inherited
     * show() skips this and leaves whatever visibility the views last had.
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

    /**
     * Adds delete, guanzhu and jubao to the five share callbacks; onClick reaches delete from
     * tv_card.
     */
    public interface DetailDialogMenuDelegate extends ShareDelegate {
        void delete();

        void guanzhu();

        void jubao();
    }


}
