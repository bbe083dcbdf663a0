/*
 * Shows a full-screen real-name dialog that either displays an already stored name and ID number
 * or collects and checks new ones. initView reads the stored User: values that are present are
 * filled in and locked, with the ID masked, and when both exist isAuth turns the button into a
 * plain close. Otherwise the button accepts at most one tap per 1.5 seconds. It checks that both
 * fields are filled, that the ID has 18 characters, that the first 17 are digits and that the last
 * matches the weighted check character. It then passes the name and ID to the DialogListener.
 */
package com.britemex.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.britemex.sdk.entity.User;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.widget.RgEditTextWithDel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PkIdentityAuthDialog extends Dialog {
    /**
     * Weights for the first 17 ID digits. LAST_NUM maps the weighted sum mod 11 to the expected
     * final character; for example, a sum of 13 leaves 2 and expects X.
     */
    private final int[] PARAMS = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
            9, 10, 5, 8, 4, 2 };
    private final String[] LAST_NUM = new String[] { "1", "0", "X", "9", "8",
            "7", "6", "5", "4", "3", "2" };
    private float mdensity;/** 屏幕密度 */
    private PkUtils pkUtils ;
    private DialogListener mListener;
    /**
     * Set only in initView when both stored values are non-empty, and never cleared.
     */
    private boolean isAuth ;
    /**
     * Time of the last tap that passed the rate limit. It starts at 0, so the first tap always
     * passes.
     */
    private long  lastClickTime;
    public void setDensity(float density){
        this.mdensity = density;
    }

    public void setListener(DialogListener listener){
        this.mListener = listener;
    }

    public PkIdentityAuthDialog(Context context) {
        super(context);
    }

    public PkIdentityAuthDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PkIdentityAuthDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //宽高
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        //平移布局，并隐藏软键盘
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>19){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //设置背景色透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        pkUtils = new PkUtils();
        //设置内容页面
        View rootView = LayoutInflater.from(getContext()).inflate(pkUtils.getResidWithLayout(getContext(),"pk_real_name_auth"),null);
        // The root was inflated without a parent; onStart sizes the window to fill the screen
        // instead.
        setContentView(rootView);
        initView(rootView);
    }

    private void initView(View rootView) {

        View iv_dismiss = pkUtils.getViewWithID(getContext(), "iv_dismiss", rootView);
        final RgEditTextWithDel et_real_name = (RgEditTextWithDel) pkUtils.getViewWithID(getContext(), "et_real_name", rootView);
        final RgEditTextWithDel et_real_id_num = (RgEditTextWithDel) pkUtils.getViewWithID(getContext(), "et_real_id_num", rootView);
        TextView tv_ok = (TextView) pkUtils.getViewWithID(getContext(), "tv_confirm", rootView);

        // A null user leaves both fields editable and isAuth false, so the button submits.
        User user = PkSdkData.getUser(getContext());
        if(null != user){
            if(!TextUtils.isEmpty(user.getRealname()) && !TextUtils.isEmpty(user.getIDNumber())){
                isAuth = true;
            }
            if(!TextUtils.isEmpty(user.getRealname())){
                et_real_name.setText(user.getRealname());
                et_real_name.setFocusable(false);
                et_real_name.setFocusableInTouchMode(false);
            }
            if(!TextUtils.isEmpty(user.getIDNumber())){
                // Characters 10 to 13 are replaced by stars: ABCDEFGHIJKLMNOPQR shows as
                // ABCDEFGHIJ****OPQR.
                et_real_id_num.setText(stringFormat(user.getIDNumber(),10,14));
                et_real_id_num.setFocusable(false);
                et_real_id_num.setFocusableInTouchMode(false);
            }
        }
        if(isAuth){
            tv_ok.setText("关闭");
        }
        else{
            tv_ok.setText("提交");
        }

        //关闭窗口
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAuth){//已认证
                    dismiss();
                }
                else{

                    long nowTime = System.currentTimeMillis();
                    // lastClickTime is updated before validation, so a tap rejected for bad input
                    // still blocks the next 1.5 seconds.
                    if(nowTime - lastClickTime < 1500){
                        return;
                    }
                    lastClickTime = nowTime;
                    String real_name = et_real_name.getText().toString().trim();
                    String real_id_num = et_real_id_num.getText().toString().trim();
                    if(TextUtils.isEmpty(real_name) || TextUtils.isEmpty(real_id_num)){
                        Toast.makeText(getContext(),"姓名或身份证号码未输入",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The exact length check keeps PARAMS indexing in matchIdNum within its 17
                    // weights.
                    if(real_id_num.length() != 18){
                        Toast.makeText(getContext(),"二代身份证号应为18位",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // isNum runs first and short-circuits, so matchIdNum only parses digits. The
                    // final character is left free because it may be X.
                    if(!isNum(real_id_num) || !matchIdNum(real_id_num)){
                        Toast.makeText(getContext(),"请输入正确的身份证号码",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (null != mListener) {
                        mListener.onConfirm(real_name, real_id_num);
                    }
                }
            }
        });

    }

    /**
     * Multiplies each of the first 17 digits by its weight, sums them, and compares LAST_NUM at
     * the sum mod 11 with the last character. The comparison is case-sensitive, so only an
     * uppercase X matches.
     */
    private boolean matchIdNum(String real_id_num) {
        String tempStr = real_id_num.substring(0, real_id_num.length() - 1);
        String lastStr = real_id_num.substring(real_id_num.length() - 1,
                real_id_num.length());
        int total = 0;
        for (int i = 0; i < tempStr.length(); i++) {
            char temp = tempStr.charAt(i);
            total = total + Integer.parseInt(temp + "") * PARAMS[i];
        }
        String lastTempStr = LAST_NUM[total % 11];
        if (TextUtils.isEmpty(lastStr) || TextUtils.isEmpty(lastTempStr)|| !lastTempStr.equals(lastStr)) {
            return false;
        }
        return true;

    }

    private boolean isNum(String real_id_num) {
        String tempStr = real_id_num.substring(0, real_id_num.length() - 1);
        // This pattern also matches empty input, so it relies on the caller's length check.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(tempStr);
        return m.matches();
    }

    /**
     * Keeps str up to start, writes one star for each index from start up to end, then appends the
     * rest. start is capped at the length, end is raised to start when smaller, and the result is
     * trimmed.
     */
    private String stringFormat(String str, int start, int end) {
        int length = str.length();
        if (start > length) {
            start = length;
        }
        if (start > end) {
            end = start;
        }
        StringBuilder result = new StringBuilder();
        result.append(str.substring(0, start));
        for (int i = start; i < end; i++) {
            result.append("*");
        }
        result.append(str.substring(end, length));
        return result.toString().trim();
    }


    /**
     * Called with the trimmed name and an ID that passed every check; the dialog is not dismissed
     * for the caller.
     */
    public interface DialogListener {
         void onConfirm(String real_name , String real_id_num);
    }
}
