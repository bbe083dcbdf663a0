/*
 * Shows a fixed-size dialog that asks for an account and a password. Once both pass the PkUtils
 * checks, it forwards the trimmed pair to a DialogListener. onCreate creates a fresh PkUtils,
 * inflates the layout and lets initView wire the close icon and the confirm text; onStart sizes
 * the window from the stored density. Confirming does not dismiss the dialog.
 */
package com.britemex.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.widget.RgEditTextWithDel;

/**
 * 功能描述：设置用户名对话框
 */
public class PkSetUsernameALertDialog extends Dialog {
    private PkUtils pkUtils;

    public PkUtils getPkUtils() {
       return pkUtils;
    }

    /**
     * onCreate always replaces this field with a new PkUtils, so a value set here before creation
     * is not the one used to find the views.
     */
    public void setPkUtils(PkUtils pkUtils) {
        this.pkUtils = pkUtils;
    }

    private float mdensity;
    private DialogListener mListener;

    public float getMdensity() {
        return mdensity;
    }

    public void setMdensity(float mdensity) {
        this.mdensity = mdensity;
    }

    public DialogListener getmListener() {
        return mListener;
    }

    public void setmListener(DialogListener mListener) {
        this.mListener = mListener;
    }

    public PkSetUsernameALertDialog(Context context) {
        super(context);
    }

    public PkSetUsernameALertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PkSetUsernameALertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is 301 by 184 density-independent units, scaled by mdensity and rounded: with
        // density 3.0 it is 903 by 552 pixels. mdensity defaults to 0, which gives a zero-sized
        // window, so setMdensity must be called before show.
        params.width = (int) (301 * mdensity + 0.5f);
        params.height = (int) (184 * mdensity + 0.5f);
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pkUtils = new PkUtils();
        View rootView = LayoutInflater.from(getContext()).inflate(pkUtils.getResidWithLayout(getContext(), "pk_set_user_name_dialog"), null);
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
        final RgEditTextWithDel etAccount = (RgEditTextWithDel) pkUtils.getViewWithID(getContext(), "et_account", rootView);
        final RgEditTextWithDel etPassword = (RgEditTextWithDel) pkUtils.getViewWithID(getContext(), "et_password", rootView);
        TextView tvConfirm = (TextView) pkUtils.getViewWithID(getContext(), "tv_confirm", rootView);


        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PkSetUsernameALertDialog.this.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = etAccount.getText().toString().trim();
                String pas = etPassword.getText().toString().trim();

                // The account is checked first and && short-circuits, so an illegal account skips
                // the password check. Either failure returns without calling the listener.
                if (PkUtils.accountIsLegal(getContext(), account) && PkUtils.passwordIsLegal(getContext(), pas)) {
                } else {
                    return;
                }

                if (null != mListener) {
                    mListener.confirm(account, pas);
                }
            }
        });

    }

    /**
     * Receives the account and password exactly as trimmed from the two fields.
     */
    public interface DialogListener {
        /**
         * 确认输入的账号与密码
         *
         * @param account  输入的用户账号
         * @param password 输入的用户密码
         */
        void confirm(String account, String password);
    }
}
