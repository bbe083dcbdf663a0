/*
 * Shows a fixed-size dialog that collects a mobile number and an SMS code and hands both to a
 * DialogListener. createInstance stores the title, button label, density and listener before the
 * dialog is shown; onCreate inflates the layout by name, and initView wires three clicks.
 * Requesting a code validates the number and runs PkSmsTask; a success status of 0 starts a
 * 60-second countdown that keeps the request button disabled. mCountDownTimer holds that
 * countdown, so closing cancels it, and confirming cancels it and restores the button before the
 * listener is called.
 */
package com.britemex.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.httptask.PkSmsTask;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.widget.RgEditTextWithDel;

public class PkAccountAlertDialog extends Dialog {
    private Context mContext;
    /**
     * Set by createInstance and read only in onStart, so it must be set before the dialog starts.
     */
    private float mdensity;/** 屏幕密度，用于计算窗口宽高 */
    private String mTitle;
    private String mConfirmLable;
    private DialogListener mListener;
    /**
     * The one resend countdown kept for cancelling. It is null until countTime starts one, and
     * null again after a confirm resets it.
     */
    private CountDownTimer mCountDownTimer;
    private PkUtils pkUtils ;

    public float getMdensity() {
        return mdensity;
    }

    public void setMdensity(float mdensity) {
        this.mdensity = mdensity;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmConfirmLable() {
        return mConfirmLable;
    }

    public void setmConfirmLable(String mConfirmLable) {
        this.mConfirmLable = mConfirmLable;
    }

    public DialogListener getmListener() {
        return mListener;
    }

    public void setmListener(DialogListener mListener) {
        this.mListener = mListener;
    }

    public PkAccountAlertDialog(Context context) {
        super(context);
        mContext = context;
    }

    public PkAccountAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected PkAccountAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置背景色透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        pkUtils = new PkUtils();
        //设置内容页面
        View rootView = LayoutInflater.from(getContext()).inflate(pkUtils.getResidWithLayout(getContext(),"pk_account_dialog"),null);
        // The root was inflated without a parent, so its own layout params are dropped; the window
        // size is set in onStart instead.
        setContentView(rootView);
        initView(rootView);
    }

    private void initView(View rootView) {
        TextView tv_dialog_title = (TextView) pkUtils.getViewWithID(getContext(),"tv_dialog_title",rootView) ;
        View  iv_dismiss = pkUtils.getViewWithID(getContext(),"iv_dismiss",rootView) ;
        final RgEditTextWithDel et_mobile = (RgEditTextWithDel) pkUtils.getViewWithID(getContext(),"et_mobile",rootView) ;
        final RgEditTextWithDel et_sms = (RgEditTextWithDel) pkUtils.getViewWithID(getContext(),"et_sms",rootView) ;
        final TextView  tv_get_sms = (TextView) pkUtils.getViewWithID(getContext(),"tv_account_dialog_get_sms",rootView) ;
        TextView  tv_ok = (TextView) pkUtils.getViewWithID(getContext(),"tv_confirm",rootView) ;

        // Title and button label are read once here during onCreate, so setting them after the
        // first show does not change the text.
        tv_dialog_title.setText(mTitle);

        tv_ok.setText(mConfirmLable);

        //关闭窗口
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onTick from writing to the view after the dialog is gone.
                if (null != mCountDownTimer) {
                    mCountDownTimer.cancel();
                }
                dismiss();
            }
        });


        tv_get_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before validation, and the same trimmed value is sent.
                String phone = et_mobile.getText().toString().trim();
                if(!PkSdkProtocol.isMobilePhoneLegal(phone)){
                    Toast.makeText(getContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                    return;
                }else{

                    //获取验证码
                    PkSmsTask smsTask = new PkSmsTask(getContext(), new CallBack<Integer>() {
                        // On success the Integer is a status code handed straight to countTime,
                        // which acts only on 0 and 3.
                        @Override
                        public void onTaskFinished(Integer data) {
                            //清空输入框
                            et_sms.setText("");
                            //倒计时
                            countTime(data,tv_get_sms);
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // Other error codes show nothing.
                            if(errorCode == 3){//3-触发风控机制，短时间发短信频次过高
                                Toast.makeText(getContext(),"您操作太频繁，一分钟间隔未到哦",Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    smsTask.execute(phone , "SPECIFIED" );

                }
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_mobile.getText().toString().trim();
                String sms = et_sms.getText().toString().trim();
                // The phone is checked before the code, so an invalid number is reported even when
                // the code is also wrong.
                if(!PkSdkProtocol.isMobilePhoneLegal(phone)) {
                    Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!PkSdkProtocol.isSmsCaptchaLegal(sms)) {
                    Toast.makeText(getContext(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // With no listener, a valid tap does nothing at all, and any running countdown
                // keeps going.
                if (null != mListener) {
                    // Restores the request button's idle text, colour and clickability so a new
                    // code can be requested at once.
                    if(null != mCountDownTimer){
                        mCountDownTimer.cancel();
                        tv_get_sms.setClickable(true);
                        tv_get_sms.setTextColor(Color.parseColor("#666666"));
                        tv_get_sms.setText("获取验证码");
                        mCountDownTimer = null;
                    }
                    mListener.confirm(phone ,sms);
                }
            }

        });
    }

    /**
     * 切换软键盘的显示状态
     */
    private void showSoft(){

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the keyboard between shown and hidden rather than forcing one
        // state.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 倒计时
     */
    private void countTime(int status , final TextView tv_get_sms){
        // Each tick shows whole seconds left, zero-padded below 10: 9400 ms remaining gives 9 and
        // shows (09), while 15000 ms gives 15.
        if(0 == status){

            // Disabling clicks during the countdown blocks repeat requests; onFinish or a confirm
            // re-enables it.
            tv_get_sms.setClickable(false);
            tv_get_sms.setTextColor(Color.parseColor("#979797"));
            tv_get_sms.setText("再次获取（60）");
            CountDownTimer countDownTimer = new CountDownTimer(60*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long last = millisUntilFinished /1000;
                    if(last < 10){
                        tv_get_sms.setText("再次获取(0"+last+")");
                    }else{
                        tv_get_sms.setText("再次获取("+last+")");
                    }
                }

                @Override
                public void onFinish() {
                    tv_get_sms.setClickable(true);
                    tv_get_sms.setTextColor(Color.parseColor("#666666"));
                    tv_get_sms.setText("获取验证码");
                }
            };
            // Cancelling the previous timer keeps two countdowns from writing to the same button.
            if (null != mCountDownTimer) {
                mCountDownTimer.cancel();
            }
            countDownTimer.start();
            // Kept so confirm and close can cancel it.
            mCountDownTimer = countDownTimer;
        }
        else if(3 == status){//3-触发风控机制，短时间发短信频次过高
            Toast.makeText(getContext(),"您操作太频繁，一分钟间隔未到哦",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //宽高
        lp.width = (int)(301*mdensity + 0.5f);
        // Both sizes add 0.5 before the int cast to round to nearest. At density 1.5, the width
        // 301*1.5+0.5 = 452.0 gives 452, and the height 184*1.5+0.5 = 276.5 gives 276.
        lp.height = (int)(184*mdensity + 0.5f);
        dialogWindow.setAttributes(lp);
    }

    /**
     * requestWindowFeature is called here because it must come before setContentView, which runs
     * later in onCreate on first show.
     */
    public static PkAccountAlertDialog createInstance(final Context context, String title, String confirmLable, float density , DialogListener listener) {
        PkAccountAlertDialog dialog = new PkAccountAlertDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(title);
        //标题显示在自定义布局中
        dialog.setmTitle(title);
        dialog.setmConfirmLable(confirmLable);
        dialog.setMdensity(density);
        dialog.setmListener(listener);
        return dialog;
    }


    /**
     * Receives the trimmed number and code only after both pass PkSdkProtocol's checks.
     */
    public interface DialogListener {
        void confirm(String phone , String sms);
    }
}
