/*
 * Wraps CustomDialog.Builder into a two-button dialog and forwards each button press to a
 * CustomDialogCallback.
 */
package com.renvelor.brc.util;

import android.content.Context;
import android.content.DialogInterface;

import com.renvelor.brc.widget.CustomDialog;

public class UtilCustomDialog {

    //定义成员变量，上下文对象，回调View
    private CustomDialogCallback mCallback;
    private Context context;
    /**
     * One builder is kept per instance and reused; each showCustomDialog call overwrites its
     * title, message and both buttons before creating a fresh dialog.
     */
    private CustomDialog.Builder ibuilder;

    //初始化
    public UtilCustomDialog(Context context, CustomDialogCallback callback) {
        this.context = context;
        this.mCallback = callback;
        ibuilder = new CustomDialog.Builder(context);
    }

    /***
     * 自定义DIALOG
     * @param title
     * @param message
     * @param simpleName
     * @param simpleName2
     */
    public void showCustomDialog(String title, String message, String simpleName, String simpleName2) {

        ibuilder.setTitle(title);
        ibuilder.setMessage(message);
        // simpleName and simpleName2 are the labels of the positive and negative buttons.
        ibuilder.setPositiveButton(simpleName, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback runs before the dialog is dismissed.
                mCallback.confirmCallback();
                dialog.dismiss();
            }
        });
        ibuilder.setNegativeButton(simpleName2, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCallback.cancelCallback();
                dialog.dismiss();
            }
        });
        ibuilder.create().show();
    }

    /***
     * 回调函数
     */
    public interface CustomDialogCallback {
        /**
         * confirmCallback answers the positive button and cancelCallback the negative one.
         */
        void confirmCallback();
        void cancelCallback();
    }
}
