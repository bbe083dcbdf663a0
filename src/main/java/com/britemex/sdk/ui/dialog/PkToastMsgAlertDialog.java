/*
 * Builds a general confirm-style notice whose title, body, button labels, size and layout come
 * from fields the caller sets before showing it, chiefly mType. initView picks the body from
 * mType. The gift-cost type composes a purchase question with the price and the remaining coins
 * highlighted. The guild type lists the guild contacts and makes each number tappable to copy it.
 * Any other type shows mContent as is. The cancel label and the top-right icon dismiss the dialog,
 * while the confirm label only calls OnConfirmListener.
 */
package com.britemex.sdk.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.britemex.sdk.entity.GuildInfo;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能描述：统一的提示弹窗，适用于确定或者取消操作的，只有简单描述文案的弹窗类型
 */
public class PkToastMsgAlertDialog extends Dialog {
    /**
     * 礼包消耗金币时候的弹窗
     */
    public static final String TYPE_GIFT_NEED_CURRENCY = "TYPE_GIFT_NEED_CURRENCY";
    /**
     * 礼包金币不足的弹窗
     */
    public static final String TYPE_GIFT_CURRENCY_NOT_ENOUGH = "TYPE_GIFT_CURRENCY_NOT_ENOUGH";
    /**
     * 跳转到下载页面
     */
    public static final String TYPE_JUMP_TO_DOWNLOAD_URL = "TYPE_JUMP_TO_DOWNLOAD_URL";


    /**
     * 重启APP
     */
    public static final String TYPE_ACCOUNT_RESTART = "TYPE_ACCOUNT_RESTART";
    /**
     * 只要取消或确定一个按钮的弹窗
     */
    public static final String TYPE_ONE_LABLE = "TYPE_ONE_LABLE";

    /**
     * 公会弹窗
     */
    public static final String TYPE_GUILD = "TYPE_GUILD";


    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Height in density-independent units; 0 makes onStart use the default of 162.
     */
    private int height = 0;

    public boolean isHideCancel() {
        return isHideCancel;
    }

    public void setIsHideCancel(boolean isHideCancel) {
        this.isHideCancel = isHideCancel;
    }

    /**
     * When true, onCreate hides the top-right close icon, though its click listener is still
     * attached.
     */
    private boolean isHideCancel;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    private PkUtils pkUtils;
    private float mdensity;
    private OnConfirmListener mListener;
    /**
     * Compared with equals against the constants, so null or an unknown string gets both buttons
     * and the plain mContent body.
     */
    private String mType;


    private String mTitle;
    private String mContent;
    private String confirmLable;
    private String cancelLable;


    public String getCancelLable() {
        return cancelLable;
    }

    public void setCancelLable(String cancelLable) {
        this.cancelLable = cancelLable;
    }


    public String getConfirmLable() {
        return confirmLable;
    }

    public void setConfirmLable(String confirmLable) {
        this.confirmLable = confirmLable;
    }

    public float getMdensity() {
        return mdensity;
    }

    public void setMdensity(float mdensity) {
        this.mdensity = mdensity;
    }

    public OnConfirmListener getmListener() {
        return mListener;
    }

    public void setmListener(OnConfirmListener mListener) {
        this.mListener = mListener;
    }


    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }


    public PkToastMsgAlertDialog(Context context) {
        super(context);
    }

    public PkToastMsgAlertDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    protected PkToastMsgAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is always 301 units, and height is the custom value or 162, each scaled by
        // mdensity and rounded. With density 2.0 and no height set, the window is 602 by 324
        // pixels. mdensity defaults to 0, so it must be set before show.
        params.width = (int) (301 * mdensity + 0.5f);
        if (height != 0) {
            params.height = (int) (height * mdensity + 0.5f);
        } else {
            params.height = (int) (162 * mdensity + 0.5f);
        }
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pkUtils = new PkUtils();
        View rootView = LayoutInflater.from(getContext()).inflate(pkUtils.getResidWithLayout(getContext(), "pk_toast_msg_dialog"), null);
        setContentView(rootView);
        initView(rootView);
    }

    /**
     * 初始化布局
     *
     * @param rootView
     */
    private void initView(View rootView) {
        TextView tvTitle = (TextView) pkUtils.getViewWithID(getContext(), "tv_title", rootView);
        View dismissView = pkUtils.getViewWithID(getContext(), "iv_dismiss", rootView);
        TextView tvContent = (TextView) pkUtils.getViewWithID(getContext(), "tv_msg_content", rootView);
        TextView tvCancelLable = (TextView) pkUtils.getViewWithID(getContext(), "tv_cancel", rootView);
        TextView tvConfirmLable = (TextView) pkUtils.getViewWithID(getContext(), "tv_confirm", rootView);
        View divider = pkUtils.getViewWithID(getContext(), "v_divider", rootView);

        // A null or empty title leaves tv_title with the text from the layout.
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }
        // One-button mode hides the cancel label and the divider, so the confirm label stands
        // alone.
        if (TYPE_ONE_LABLE.equals(mType)) {
            tvCancelLable.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            tvCancelLable.setText(cancelLable);
            tvCancelLable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        //按设置隐藏右上角的取消图标
        if (isHideCancel) {
            dismissView.setVisibility(View.GONE);
        }

        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        if (TYPE_GIFT_NEED_CURRENCY.equals(mType)) {
            // The balance comes from PkSdkData and mContent is used as the price, so for this type
            // the caller sets mContent to the coin price alone.
            String currency = PkSdkData.getCurrency(getContext()) + "";
            String needCurrency = mContent;

            String spcialText = "您的金币剩余";

            String contentText = "您确定花费" + needCurrency + "金币购买礼包吗？\r\n" + spcialText + "：" + currency;


            int spcialTextIndex = contentText.indexOf(spcialText);
            // The balance ends the text, so lastIndexOf finds it there even when the price has the
            // same digits. With price "10" and balance "10", indexOf below marks the first "10"
            // and this marks the last.
            int currencyIndex = contentText.lastIndexOf(currency);
            int needCurrencyNumIndex = contentText.indexOf(needCurrency);

            SpannableStringBuilder builder = new SpannableStringBuilder(contentText);

            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#db214c")), needCurrencyNumIndex,
                    needCurrencyNumIndex + needCurrency.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#db214c")), currencyIndex,
                    currencyIndex + currency.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), spcialTextIndex,
                    spcialTextIndex + spcialText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvContent.setText(builder);
        } else if (TYPE_GUILD.equals(mType)) {
            GuildInfo info = PkSdkData.getGuildInfo(getContext());
            String msg = "您使用了" + info.getNickname() + "公会的游戏包，成功加入了该公会" + "；您可以下载PK玩查看公会最新动态，或通过以下方式联系公会" + ":\r\n" + info.getKefuInfo();
            // Contacts are split on semicolons. Each piece is reduced to its digits, and the first
            // place those digits occur in msg becomes a tappable span that copies them.
            String[] contacts = info.getKefuInfo().split(";");
            SpannableStringBuilder spanna = new SpannableStringBuilder(msg);
            if (null != contacts && contacts.length > 0) {
                for (int i = 0; i < contacts.length; i++) {
                    final String tempNum = getNumFromString(contacts[i]);
                    // Pieces with no digits, or whose digit string does not occur in msg, get no
                    // span. "QQ:12345" becomes "12345" and is linked, but "a1b2" becomes "1 2",
                    // which is not in msg, so it is skipped.
                    if (tempNum.length() == 0 || msg.indexOf(tempNum) < 0) {
                        continue;
                    }
                    spanna.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            copy(tempNum);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#00aaff"));
                        }
                    }, msg.indexOf(tempNum), msg.indexOf(tempNum) + tempNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tvContent.setText(spanna);
            // LinkMovementMethod is what routes taps on the text to the ClickableSpan onClick;
            // without it the numbers would only be coloured.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvContent.setText(mContent);
        }


        tvConfirmLable.setText(confirmLable);

        // Confirm calls the listener without dismissing the dialog; with no listener, the tap does
        // nothing.
        tvConfirmLable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onConfirm();
                }
            }
        });
    }


    /**
     * 从一段内容中，提取中数字
     *
     * @param content
     * @return
     */
    private String getNumFromString(String content) {
        // Every non-digit becomes a space and the ends are trimmed, so "tel: 123" gives "123",
        // while digits split by other text keep spaces between them.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(content);
        return matcher.replaceAll(" ").trim();
    }


    /**
     * 复制
     *
     * @param content
     */
    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with a plain-text clip labelled "text", then confirms with a
        // short toast.
        ClipData clipData = ClipData.newPlainText("text", content);
        cmb.setPrimaryClip(clipData);
        Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
    }


    public interface OnConfirmListener {
        void onConfirm();
    }
}
