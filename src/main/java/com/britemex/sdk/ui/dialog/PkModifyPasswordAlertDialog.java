/*
 * Shows a full-screen form for changing a password, with fields for the current, new and repeated
 * new password, a close control and a confirm button. onCreate inflates the layout through PkUtils
 * and initView wires the views; onStart then stretches the window to fill the screen. The confirm
 * handler throttles taps and checks each field with PkUtils.passwordIsLegal. It then rejects a new
 * password equal to the current one or one that differs from its repeat, and only then hands the
 * trimmed current and new passwords to the DialogListener. The dialog does not dismiss itself on
 * success.
 */
package com.britemex.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.widget.RgEditTextWithDel;

/**
 * 功能描述：修改密码对话框
 */
public class PkModifyPasswordAlertDialog extends Dialog {

    private float mdensity;
    private DialogListener mListener;
    private PkUtils pkUtils;
    /**
     * 最后点击时间，限制1.5秒钟可以点击一次
     */
    private long lastClickTime;

    public DialogListener getmListener() {
        return mListener;
    }

    public void setmListener(DialogListener mListener) {
        this.mListener = mListener;
    }

    public float getMdensity() {
        return mdensity;
    }

    public void setMdensity(float mdensity) {
        this.mdensity = mdensity;
    }

    public PkModifyPasswordAlertDialog(Context context) {
        super(context);
    }

    public PkModifyPasswordAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PkModifyPasswordAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // ADJUST_PAN pans the full-screen window rather than resizing it when the keyboard opens,
        // and STATE_HIDDEN keeps the keyboard closed when the dialog first appears.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is applied only above API 19, so on API 19 and below the status bar
        // stays visible.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pkUtils = new PkUtils();
        View rootView = LayoutInflater.from(getContext()).inflate(pkUtils.getResidWithLayout(getContext(), "pk_modify_password_dialog"), null);
        setContentView(rootView);
        initView(rootView);
    }

    /**
     * 初始化布局
     *
     * @param rootView
     */
    private void initView(View rootView) {
        View dismissView = pkUtils.getViewWithID(getContext(), "iv_dismiss", rootView);
        final RgEditTextWithDel etCurPassword = (RgEditTextWithDel) pkUtils.getViewWithID(getContext(), "et_old_password", rootView);
        final RgEditTextWithDel etNewPassword = (RgEditTextWithDel) pkUtils.getViewWithID(getContext(), "et_new_password", rootView);
        final RgEditTextWithDel etReNewPassword = (RgEditTextWithDel) pkUtils.getViewWithID(getContext(), "et_repeat_new_password", rootView);
        TextView tvConfirm = (TextView) pkUtils.getViewWithID(getContext(), "tv_confirm", rootView);


        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PkModifyPasswordAlertDialog.this.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测存在点击，则使用时间间隔来判断，防止重复点击
                long currentClickTime = System.currentTimeMillis();
                // lastClickTime starts at 0, so the first tap always passes. Any later tap within
                // 1500 ms of the last accepted one is dropped: taps at 10000 and 11200 ms are 1200
                // ms apart, so the second is ignored.
                if (currentClickTime - lastClickTime < 1500) {
                    return;
                }
                //刷新最后点击时间
                lastClickTime = currentClickTime;
                String curPas = etCurPassword.getText().toString().trim();
                String newPas = etNewPassword.getText().toString().trim();
                String reNewPas = etReNewPassword.getText().toString().trim();

                // If any field is not legal, the handler returns here, and this class shows no
                // message of its own for that case.
                if (PkUtils.passwordIsLegal(getContext(), curPas) && PkUtils.passwordIsLegal(getContext(), newPas)
                        && PkUtils.passwordIsLegal(getContext(), reNewPas)) {
                    // The checks run in order, so input that both reuses the current password and
                    // mismatches the repeat shows only the first toast.
                    if (curPas.equals(newPas)) {
                        Toast.makeText(getContext(), "新密码与现有密码重复，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!newPas.equals(reNewPas)) {
                        Toast.makeText(getContext(), "新设置密码不一致", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    return;
                }

                // Only trimmed values reach the listener. With no listener set, a valid confirm
                // does nothing.
                if (null != mListener) {
                    mListener.confirm(curPas, newPas);
                }
            }
        });
    }


    public interface DialogListener {
        /**
         * 修改密码
         *
         * @param curPassword 当前密码
         * @param newPassword 新密码
         */
        void confirm(String curPassword, String newPassword);
    }
}
