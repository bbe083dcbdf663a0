/*
 * A minimal host Activity built in code with three buttons. onCreate initialises the SDK with the
 * app ID and key and registers a logout listener, and the buttons call login, pay and logout.
 * Every SDK callback is appended as "name code" to the public callbacks list, which the tests
 * compare as exact sequences. A successful login shows the float window and reports a fixed role,
 * and onDestroy releases the SDK.
 */
package com.britemex.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.britemex.sdk.PkCommplatform;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.entity.PkAppInfo;
import com.britemex.sdk.entity.PkBuyInfo;
import com.britemex.sdk.entity.PkRoleInfo;
import com.britemex.sdk.interfaces.OnInitCompleteListener;
import com.britemex.sdk.interfaces.OnLoginProcessListener;
import com.britemex.sdk.interfaces.OnLogoutListener;
import com.britemex.sdk.interfaces.OnPayProcessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: the host's part only. It calls PkCommplatform as a game does and logs every callback code.
 */
public class ExampleGameActivity extends Activity {
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "stub-app-key";

    /**
     * Public so the tests can read it; entries are kept in arrival order, such as init 1, login 4,
     * logout.
     */
    public final List<String> callbacks = new ArrayList<String>();
    public Button loginButton, payButton, logoutButton;

    private void log(String what) {
        callbacks.add(what);
        System.out.println("[example game] " + what);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        loginButton = addButton(root, "登录");
        payButton = addButton(root, "充值");
        logoutButton = addButton(root, "注销");
        setContentView(root);

        // init is the first PkCommplatform call the game makes; its listener logs init with the
        // state it is given.
        PkCommplatform.init(this, new PkAppInfo(APP_ID, APP_KEY), new OnInitCompleteListener() {
            public void onInitComplete(int state) { log("init " + state); }
        });
        PkCommplatform.addOnLogoutListener(new OnLogoutListener() {
            public void onLogout() { log("logout"); }
        });
        loginButton.setOnClickListener(v -> PkCommplatform.login(new OnLoginProcessListener() {
            public void finishLoginProcess(int code) {
                log("login " + code);
                // Only on the success code does the game show the float window and submit the role
                // 勇者 of 一区, which the tests then look for in the server's request log.
                if (code == PkConstant.LOGIN_SUCCESS) {
                    PkCommplatform.showFloatWindow(ExampleGameActivity.this);
                    PkCommplatform.submitPlayerInfo(new PkRoleInfo("勇者", "一区"));
                }
            }
        }));
        // Each tap builds a new order ID from the current time, so two orders made in different
        // milliseconds get distinct IDs; 6 is the credit.
        payButton.setOnClickListener(v -> PkCommplatform.pay(new PkBuyInfo("order-" + System.currentTimeMillis(), "60元宝", 6),
                new OnPayProcessListener() {
                    public void finishPayProcess(int code) { log("pay " + code); }
                }));
        logoutButton.setOnClickListener(v -> PkCommplatform.logout(this));
    }

    private Button addButton(LinearLayout root, String text) {
        Button b = new Button(this);
        b.setText(text);
        root.addView(b);
        return b;
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK before the Activity's own teardown runs.
        PkCommplatform.destory();
        super.onDestroy();
    }
}
