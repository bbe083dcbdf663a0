/*
 * Shows a full-screen reward notice that reports a gold-coin award and a VIP growth value, with
 * both amounts highlighted. Its confirm, start-app and cancel controls each forward to an
 * OnConfirmListener. The caller must set both amounts and the listener before showing the dialog,
 * because initView reads the amounts once while onCreate builds the view. None of the three
 * handlers dismisses the dialog; that is left to the listener.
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

public class PkPayAwardAlertDialog extends Dialog {
    private String awardCurrencyNum;
    private String vipGrowthValue;
    private PkUtils pkUtils;
    private float mDensity;
    private OnConfirmListener mListener;

    public void setDensity(float density) {
        this.mDensity = density;
    }

    public PkPayAwardAlertDialog(Context context) {
        super(context);
    }

    public PkPayAwardAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PkPayAwardAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setAwardCurrencyNum(String num) {
        this.awardCurrencyNum = num;
    }

    public void setVipGrowthValue(String vip) {
        this.vipGrowthValue = vip;
    }

    public void setListener(OnConfirmListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the password dialog, this sets the full-screen flag on every API level.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pkUtils = new PkUtils();
        View rootView = LayoutInflater.from(getContext())
                .inflate(pkUtils.getResidWithLayout(getContext(), "pk_pay_award_dialog"), null);
        setContentView(rootView);
        initView(rootView);
    }

    private void initView(View rootView) {
        ImageView ivCancel = (ImageView) pkUtils.getViewWithID(getContext(), "iv_cancel", rootView);
        TextView payAwardDesc = (TextView) pkUtils.getViewWithID(getContext(), "tv_pay_award_desc", rootView);
        TextView tvStartToApp = (TextView) pkUtils.getViewWithID(getContext(), "tv_start_to_app", rootView);
        Button btConfirm = (Button) pkUtils.getViewWithID(getContext(), "bt_confirm", rootView);


        // An amount that was never set is concatenated as "+null", because string concatenation
        // turns a null reference into that text.
        String awardNum = "+" + awardCurrencyNum;
        String growthValue = "+" + vipGrowthValue;

        String desc = "您的PK玩账号" + awardNum + "金币" + growthValue + "VIP成长值";
        // The award is found with indexOf and the growth value with lastIndexOf, so equal amounts
        // still get two separate spans. With award "5" and growth "5", the first "+5" is the coin
        // part and the last "+5" is the growth part.
        int awardIndex = desc.indexOf(awardNum);
        int groValueIndex = desc.lastIndexOf(growthValue);
        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
        // Each span covers the plus sign and the digits; INCLUSIVE_INCLUSIVE also extends the
        // colour to text inserted at either edge.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fbaa23")), awardIndex,
                awardIndex + awardNum.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fbaa23")), groValueIndex,
                groValueIndex + growthValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        payAwardDesc.setText(builder);

        tvStartToApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each callback is null-checked, so a dialog shown without setListener ignores the
                // tap.
                if (mListener != null) {
                    mListener.startToApp();
                }
            }
        });

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.cancel();
                }
            }
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
    }

    /**
     * The three callbacks map one-to-one to the confirm button, the start-app text and the cancel
     * icon, and they carry no arguments.
     */
    public interface OnConfirmListener {
        void onConfirm();

        void startToApp();

        void cancel();

    }
}
