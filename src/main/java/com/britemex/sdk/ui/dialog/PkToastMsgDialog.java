/*
 * Builds a message dialog from its argument Bundle. onCreateDialog inflates a layout found by name
 * through PkUtils, and initView fills it from the "title", "cotent", "cancel-lable",
 * "confirm-lable" and "type" keys. onStart, which runs after the dialog exists, sizes the window
 * to 301 by 162 dp. The "type" string picks the variant: TYPE_ONE_LABLE hides the cancel button
 * and its divider, and TYPE_GIFT_NEED_CURRENCY reads the content as a price and builds a coloured
 * purchase question that includes the stored balance. Cancel and the close icon dismiss the
 * dialog, while confirm only calls the listener given to setListener.
 */
package com.britemex.sdk.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

/**
 * "吐丝"消息对画框
 */
public class PkToastMsgDialog extends DialogFragment {

    /**
     * These values are compared with the "type" argument in initView. Within this class only
     * TYPE_ONE_LABLE and TYPE_GIFT_NEED_CURRENCY change behaviour, and any other value gets the
     * default two-button layout with plain text.
     */
    public static final String TYPE_ONE_LABLE = "TYPE_ONE_LABLE";
    public static final String TYPE_ACCOUNT_RESTART = "TYPE_ACCOUNT_RESTART";
    public static final String TYPE_JUMP_TO_DOWNLOAD_URL = "TYPE_JUMP_TO_DOWNLOAD_URL";
    public static final String TYPE_GIFT_CURRENCY_NOT_ENOUGH = "TYPE_GIFT_CURRENCY_NOT_ENOUGH";
    public static final String TYPE_GIFT_NEED_CURRENCY = "TYPE_GIFT_NEED_CURRENCY";

    private PkUtils pkUtils = new PkUtils();
    private OnConfirmListener mListener;
    /**
     * Read from the arguments in initView, so it stays null when the fragment has no arguments.
     */
    private String mType;

    private boolean isLanscape;

    /**
     * The click handler reads this field when the button is tapped, so the listener can be set any
     * time before then.
     */
    public void setListener(OnConfirmListener listener) {
        this.mListener = listener;
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame. The content itself comes from onCreateDialog.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        // Converts dp to pixels, adding 0.5 so the cast rounds. For example, at density 1.5 the
        // width is 301 * 1.5 + 0.5 = 452 and the height is 243.5, cast to 243.
        params.width = (int) (301 * dm.density + 0.5f);
        params.height = (int) (162 * dm.density + 0.5f);
        window.setAttributes(params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout id is resolved at runtime from its resource name.
        View myView = LayoutInflater.from(getActivity()).inflate(pkUtils.getResidWithLayout(getActivity(), "pk_toast_msg_dialog"), null);
        initView(myView);

        dialog.setContentView(myView);

        if (null != getArguments()) {
            // True keeps outside taps from closing the dialog. A false or missing value, which
            // getBoolean reads as false, leaves the Dialog default.
            boolean notCanceledOnTouchOutside = getArguments().getBoolean("is-canceled");
            if (notCanceledOnTouchOutside)
            dialog.setCanceledOnTouchOutside(false);
        }

        return dialog;
    }

    private void initView(View mView) {

        // Without arguments nothing is filled in and no click handlers are set, so every view
        // keeps what the layout gives it.
        if (null != getArguments()) {
            String title = getArguments().getString("title");
            String cotent = getArguments().getString("cotent");
            String cancelLable = getArguments().getString("cancel-lable");
            String confirmLable = getArguments().getString("confirm-lable");
            mType = getArguments().getString("type");

            TextView tvTitle = (TextView) pkUtils.getViewWithID(getActivity(), "tv_title", mView);
            View ivClose = pkUtils.getViewWithID(getActivity(), "iv_dismiss", mView);
            TextView tvContent = (TextView) pkUtils.getViewWithID(getActivity(), "tv_msg_content", mView);
            TextView tvCancel = (TextView) pkUtils.getViewWithID(getActivity(), "tv_cancel", mView);
            TextView tvConfirm = (TextView) pkUtils.getViewWithID(getActivity(), "tv_confirm", mView);
            View dividerView = pkUtils.getViewWithID(getActivity(), "v_divider", mView);

            // A null or empty title keeps the layout's default title text.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }

            if (TYPE_ONE_LABLE.equals(mType)) {
                tvCancel.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                // A null cancel label shows as empty text.
                tvCancel.setText(cancelLable);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            if (TYPE_GIFT_NEED_CURRENCY.equals(mType)) {
                // Appending "" turns the balance into a String, whatever type getCurrency returns.
                String currency = PkSdkData.getCurrency(getActivity()) + "";
                String needCurrency = cotent;
                String spcialText = "您的金币剩余";
                // For example, a price "100" and a balance of 250 give
                // "您确定花费100金币购买礼包吗？\r\n您的金币剩余：250". Here the price sits at 5..8, the label at
                // 18..24 and the balance at 25..28, and those ranges become the three spans below.
                String contentText = "您确定花费" + needCurrency + "金币购买礼包吗？\r\n" + spcialText + "：" + currency;
                // The balance is looked up from the end, where it stands, so a price holding the
                // same digits keeps its own span.
                int spcialTextIndex = contentText.indexOf(spcialText);
                int currencyIndex = contentText.lastIndexOf(currency);
                // The fixed prefix holds no digits, so for a numeric price the first match is the
                // price itself.
                int needCurrencyIndex = contentText.indexOf(needCurrency);
                SpannableStringBuilder style = new SpannableStringBuilder(contentText);
                // With EXCLUSIVE_INCLUSIVE, text inserted at a span's end takes its colour but
                // text inserted at its start does not.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#db214c")), needCurrencyIndex, needCurrencyIndex + needCurrency.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#db214c")), currencyIndex, currencyIndex + currency.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), spcialTextIndex, spcialTextIndex + spcialText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                tvContent.setText(style);
            } else {
                // Every type other than TYPE_GIFT_NEED_CURRENCY shows the content unchanged.
                tvContent.setText(cotent);
            }

            tvConfirm.setText(confirmLable);
            // Confirm does not dismiss, so the listener has to close the dialog if that is wanted.
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onConfirm();
                    }
                }
            });
        }
    }
}
