/*
 * Builds an AlertDialog with a custom prompt, message and two-button layout. The setters only
 * store texts and listeners in fields, and initView copies them into the views during onCreate, so
 * setters called after the first show have no visible effect. createInstance is a shortcut that
 * fills the fields in one call. Cancel dismisses unless a cancel listener replaces that, and
 * confirm has no action unless a listener is given.
 */
package com.britemex.sdk.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.britemex.sdk.support.PkUtils;

public class PkAlertDialogNormal extends AlertDialog {

    private TextView mPromptText, mMsgText;
    private TextView mCancelBtn, mConfirmBtn;

    private String mPrompt, mMsg, mCancelText, mConfirmText;
    private View.OnClickListener mConfirmListener, mCancelListener;
    /**
     * Created in every constructor and again in onCreate.
     */
    private PkUtils rgUtils = null;
    private View myView;

    public PkAlertDialogNormal(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        rgUtils = new PkUtils();
    }

    public PkAlertDialogNormal(Context context, int theme) {
        super(context, theme);
        rgUtils = new PkUtils();
    }

    public PkAlertDialogNormal(Context context) {
        super(context);
        rgUtils = new PkUtils();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rgUtils = new PkUtils();
        // Inflates the layout by resource name and keeps it for the view lookups in initView.
        myView = rgUtils.getViewWithLayout(getContext(), "pk_dialog_normal");
        setContentView(myView);
        initView();
    }

    private void initView() {
        mPromptText = (TextView) rgUtils.getViewWithID(getContext(), "tv_prompt", myView);
        mMsgText = (TextView) rgUtils.getViewWithID(getContext(), "tv_msg", myView);
        mCancelBtn = (TextView) rgUtils.getViewWithID(getContext(), "tv_cancel", myView);
        mConfirmBtn = (TextView) rgUtils.getViewWithID(getContext(), "tv_confirm", myView);
        // A null field leaves the text that the layout already shows.
        if (mPrompt != null)
            mPromptText.setText(mPrompt);
        if (mMsg != null)
            mMsgText.setText(mMsg);
        if (mCancelText != null)
            mCancelBtn.setText(mCancelText);
        if (mConfirmText != null)
            mConfirmBtn.setText(mConfirmText);
        // A supplied cancel listener replaces the default dismiss, so it must dismiss the dialog
        // itself if needed.
        if (mCancelListener != null)
            mCancelBtn.setOnClickListener(mCancelListener);
        else {
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // The confirm listener is not wrapped with a dismiss, so it has to close the dialog if
        // that is wanted.
        if (mConfirmListener != null)
            mConfirmBtn.setOnClickListener(mConfirmListener);
        // Setting this to true also makes the dialog cancelable, so the back key and outside taps
        // both close it.
        setCanceledOnTouchOutside(true);
    }

    /**
     * The resource id is resolved when the setter is called, using the dialog's context.
     */
    public void setMsg(int msgId) {
        mMsg = getContext().getResources().getString(msgId);
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setPrompt(int promptId) {
        mPrompt = getContext().getResources().getString(promptId);
    }

    public void setPrompt(String prompt) {
        mPrompt = prompt;
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        mConfirmListener = listener;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    public void setCancelText(int cancelTextId) {
        mCancelText = getContext().getResources().getString(cancelTextId);
    }

    public void setConfirmText(int confirmTextId) {
        mConfirmText = getContext().getResources().getString(confirmTextId);
    }

    public void setCancelText(String cancelText) {
        mCancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        mConfirmText = confirmText;
    }

    /**
     * Prompt and message are stored even when null, and initView then keeps the layout's text for
     * them. Null or empty button texts are skipped, so the layout labels stay, and the confirm
     * listener may be null.
     */
    public static PkAlertDialogNormal createInstance(Context context, String prompt, String msg, String cancelText, String confirmText, View.OnClickListener onConfirmListener) {
        PkAlertDialogNormal instance = new PkAlertDialogNormal(context);
        instance.setPrompt(prompt);
        instance.setMsg(msg);
        if (!TextUtils.isEmpty(cancelText)) {
            instance.setCancelText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            instance.setConfirmText(confirmText);
        }
        instance.setConfirmClickListener(onConfirmListener);
        return instance;
    }
}
