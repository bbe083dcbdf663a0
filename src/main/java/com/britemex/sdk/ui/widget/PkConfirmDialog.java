/*
 * Builds a one-button AlertDialog with a prompt, a message and a confirm button. The setters store
 * texts and a listener in fields, and initView copies them into the inflated views once during
 * onCreate, so setters called after the first show change nothing on screen. createInstance fills
 * those fields in a single call before the dialog is shown.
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

public class PkConfirmDialog extends AlertDialog {

    private TextView mPromptText, mMsgText;
    private TextView mConfirmBtn;

    private String mPrompt, mMsg, mConfirmText;
    private View.OnClickListener mConfirmListener;
    /**
     * Created in every constructor and again in onCreate.
     */
    private PkUtils rgUtils = null;
    private View myView;

    public PkConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        rgUtils = new PkUtils();
    }

    public PkConfirmDialog(Context context, int theme) {
        super(context, theme);
        rgUtils = new PkUtils();
    }

    public PkConfirmDialog(Context context) {
        super(context);
        rgUtils = new PkUtils();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCanceledOnTouchOutside(true) below makes the dialog cancelable again, so the back key
        // and an outside tap both still dismiss it.
        setCancelable(false);
        rgUtils = new PkUtils();
        // Inflates the layout by resource name and keeps it for the view lookups in initView.
        myView = rgUtils.getViewWithLayout(getContext(), "pk_confirm_dialog");
        setContentView(myView);
        initView();
    }

    private void initView() {
        mPromptText = (TextView) rgUtils.getViewWithID(getContext(), "tv_prompt", myView);
        mMsgText = (TextView) rgUtils.getViewWithID(getContext(), "tv_msg", myView);
        mConfirmBtn = (TextView) rgUtils.getViewWithID(getContext(), "tv_confirm", myView);
        // Null fields keep the text that the layout already shows.
        if (mPrompt != null)
            mPromptText.setText(mPrompt);
        if (mMsg != null)
            mMsgText.setText(mMsg);
        if (mConfirmText != null)
            mConfirmBtn.setText(mConfirmText);
        // With no confirm listener, the button has no click action set here and the dialog closes
        // only by back key, outside tap or from code.
        if (mConfirmListener != null)
            mConfirmBtn.setOnClickListener(mConfirmListener);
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

    public void setConfirmText(int confirmTextId) {
        mConfirmText = getContext().getResources().getString(confirmTextId);
    }

    public void setConfirmText(String confirmText) {
        mConfirmText = confirmText;
    }

    /**
     * Prompt and message are stored even when null, and initView then leaves the layout's text for
     * them. A null or empty confirmText keeps the layout's button label.
     */
    public static PkConfirmDialog createInstance(Context context, String prompt, String msg, String confirmText, View.OnClickListener onConfirmListener) {
        PkConfirmDialog instance = new PkConfirmDialog(context);
        instance.setPrompt(prompt);
        instance.setMsg(msg);
        if (!TextUtils.isEmpty(confirmText)) {
            instance.setConfirmText(confirmText);
        }
        instance.setConfirmClickListener(onConfirmListener);
        return instance;
    }
}
