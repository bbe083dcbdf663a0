/*
 * Shows a full-screen, transparent Dialog announcing that the account reached a new level, with
 * the level number in orange. setLevel must be called before the dialog is first shown, because
 * onCreate builds the text from level once, and later calls do not update it. The close icon
 * dismisses the dialog, while the confirm button only calls the listener set through
 * setConfirmListener.
 */
package com.britemex.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britemex.sdk.support.PkUtils;

public class PkVipLevelUpAlertDialog extends Dialog {
    private OnConfirmListener mListener;

    /**
     * Read only once, when initView builds the message.
     */
    private String level;
    private PkUtils pkUtils;

    public PkVipLevelUpAlertDialog(Context context) {
        super(context);
    }

    public PkVipLevelUpAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PkVipLevelUpAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.mListener = listener;
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied in onStart, on every start, so the window fills the screen instead of wrapping
        // its content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar while this window is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pkUtils = new PkUtils();
        // The layout id is found from its resource name through PkUtils.
        View myView = LayoutInflater.from(getContext()).inflate(pkUtils.getResidWithLayout(getContext(), "pk_vip_level_up_dialog"), null);
        setContentView(myView);
        initView(myView);
    }

    private void initView(View myView) {
        ImageView ivCancle = (ImageView) pkUtils.getViewWithID(getContext(), "iv_cancel", myView);
        TextView tvLevelUp = (TextView) pkUtils.getViewWithID(getContext(), "tv_vip_level_up_desc", myView);
        Button btConfirm = (Button) pkUtils.getViewWithID(getContext(), "bt_confirm", myView);

        String content = "PK玩账号升级到" + level + "级";
        // For level "5" the text is "PK玩账号升级到5级", and indexOf returns 8, so the span covers 8..9.
        // The prefix holds no digits, so a numeric level always matches at its own position.
        int index = content.indexOf(level);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#fbaa23")), index, index + level.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvLevelUp.setText(style);

        ivCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Confirm does not dismiss, so the listener decides whether the dialog closes.
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onConfirm();
                }
            }
        });
    }
}
