/*
 * Runs the SDK sign-in screen. It offers phone-plus-SMS login, account/password login,
 * registration, one-tap trial accounts, password recovery and a delayed auto-login. All of these
 * are drawn into one shared layout whose widgets are shown, hidden and rewired according to mPage.
 * Every page change sets mPage and then calls initLoginView, which reinflates the layout,
 * configures it in initViewShow and attaches the page's click handlers. Flows that carry a
 * password first fetch an RSA public key, encrypt the password with it and only then start the
 * register, login or retrieve task. Phone login sends either the typed SMS code or, for the cached
 * phone user whose token has not expired, that user's share token. Past logins live in
 * AES-encrypted JSON files on external storage, which are read to fill the drop-down lists and
 * rewritten by onLoginSuccess and the public-token refresh it starts.
 */
package com.britemex.sdk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britemex.sdk.PkSdkCore;
import com.britemex.sdk.PkSdkException;
import com.britemex.sdk.PkSdkProtocol;
import com.britemex.sdk.constant.PkConstant;
import com.britemex.sdk.constant.PkInternalCode;
import com.britemex.sdk.entity.PublicKey;
import com.britemex.sdk.entity.Register;
import com.britemex.sdk.entity.Token;
import com.britemex.sdk.httptask.PkLoginTask;
import com.britemex.sdk.httptask.PkPublicTokenTask;
import com.britemex.sdk.httptask.PkRegisterTask;
import com.britemex.sdk.httptask.PkRetrieveTask;
import com.britemex.sdk.httptask.PkRsaPublicKeyTask;
import com.britemex.sdk.httptask.PkSmsTask;
import com.britemex.sdk.interfaces.CallBack;
import com.britemex.sdk.support.PkEncryptor;
import com.britemex.sdk.support.PkHttpClientUtil;
import com.britemex.sdk.support.PkSdcardData;
import com.britemex.sdk.support.PkSdkData;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.dialog.PkToastMsgDialog;
import com.britemex.sdk.ui.widget.RgEditTextWithDel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkAccountActivity extends FragmentActivity {
    /**
     * Message codes for mMainHandler; of these three, only WHAT_DO_AUTO_LOGIN has a case in its
     * switch.
     */
    public static final int WHAT_LOGIN_FINISHED = 0x0001;//登录完成
	public static final int WHAT_REGISTER_FINISHED = 0x0002;//注册完成
	public static final int WHAT_DO_AUTO_LOGIN = 0x0003;//执行自动登录
	
	/**
	 * Page ids stored in mPage; initLoginView and initViewShow switch on them, and onLoginSuccess
	 * persists one of them through PkSdkData.
	 */
	private static final int PAGE_LOGIN_PHONE = 0x0001;//手机登录页面
	private static final int PAGE_REGISTOR = 0x0002;//注册页面
	private static final int PAGE_AUTO_LOGIN_PHONE = 0x0003;//自动登录
	private static final int PAGE_LOGIN_ACCOUNT = 0X0004;//账号登录
	private static final int PAGE_AUTO_LOGIN_ACCOUNT = 0X0005;//账号自动登录
	private static final int PAGE_RANDOM_ACCOUNT = 0X0006;//一键注册
	private static final int PAGE_GET_BACK_PASSWORD = 0X0007;//找回密码
	
	/**
	 * Measured in seconds: isSaveOrUpdatePublicToken subtracts it from the stored token expiry,
	 * and that expiry is compared with the clock divided by 1000.
	 */
	private static final int TOKEN_TIME_DELAY = 1800;//token失效时间提前30分钟
    /**
     * Bundle keys read by mMainHandler for the auto-login message; initAutoLoginView writes the
     * same two strings as literals, so a rename must change both places.
     */
    private static final  String KEY_USERNAME = "usermobile";
    private static final  String KEY_TOKEN = "token";
	
	
	//登录保存类型
	public static final String SAVE_TYPE_ACCOUNT = "ACCOUNT";
	public static final String SAVE_TYPE_MOBILE = "MOBILE";
	public static final String SAVE_TYPE_ALL = "ALL";

	/**
	 * The phone user read from the share-token file in onCreate, or null when there is none. Its
	 * date is the token expiry in seconds, and it decides whether the code field is prefilled and
	 * the share-token login is used. reInitPublicTokenFile sets it back to null.
	 */
	private UserAccount mUserAccount;
	/**
	 * Get-code button of the page that was built most recently; countTime, the countdown and
	 * tvLoginSMSSetting all write to this field, so each page build fetches it again.
	 */
	private TextView mLoginSMS;
	private TextView mAutoUsername;
	private ProgressDialog mProgressDialog;
    private Context mContext;

	/**
	 * Login type of the last task started by doSdkLogin; reInitPublicTokenFile deletes the share
	 * file only when this is PUBLIC_TOKEN_LOGIN.
	 */
	private int mLoginType;

	/**
	 * Current page id. It stays -1 only until onCreate sets it, and onLoginSuccess checks for -1
	 * before persisting the page.
	 */
	private int mPage = -1;
	
	/**
	 * Countdown that disables the get-code button for 60 s. It is cancelled when a page with a
	 * get-code button is rebuilt and when a login or reset request starts.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Filled once in onCreate; its density converts dp values into pixels for margins, container
	 * width, popup widths and popup offsets.
	 */
	private DisplayMetrics mDm;
	/**
	 * Username field of the current phone or account page; the login click handlers read it and
	 * the popup list items write to it.
	 */
	private EditText mLoginUsername;
	/**
	 * Drop-down of saved phone numbers on the phone page, dismissed by AccountAdapter item clicks
	 * and on any layout change.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Drop-down of saved account names on the account page, dismissed by ListAdapter item clicks
	 * and on any layout change.
	 */
	private PopupWindow mAccounWindow;
	private EditText mLoginPassword;

	/**
	 * Shared by reference with the phone page's AccountAdapter. phoneLogin clears it and
	 * addLatelyUser refills it, so the adapter shows the new contents without being replaced.
	 */
	private ArrayList<UserAccount> mPhoneAccounts = new ArrayList<UserAccount>();
	/**
	 * Token for each saved phone number. initLoginView replaces it with an empty map,
	 * addLatelyUser fills it, and phoneLogin takes shareToken from it.
	 */
	private HashMap<String,String> mTokensByMobile;
	/**
	 * Last task started by doSdkLogin, held so that cancelLogin can stop it; cancelLogin sets it
	 * back to null.
	 */
	private PkLoginTask mLoginTask;
	
	private PkUtils rgUtils = null;
	/**
	 * Token of the first listed phone user. It is sent instead of an SMS code when that user
	 * submits the prefilled random code unchanged.
	 */
	private String shareToken;
	/**
	 * Four-digit placeholder written into the code field for a cached user whose token is still
	 * valid. Submitting exactly this value for that mobile selects PUBLIC_TOKEN_LOGIN; it stays
	 * null until it is generated.
	 */
	private String randomSMS ;

	 /**
	  * Reads the cached phone user before any page is built, because phoneLogin and AccountAdapter
	  * use mUserAccount to decide prefilling. mPage starts at the phone page even when the
	  * auto-login view is shown. The switch icon therefore leads to phone login, and the back key
	  * falls through to default handling.
	  */
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
         mContext = this;
         rgUtils =  new PkUtils();
         // ADJUST_PAN makes the soft keyboard shift the window instead of resizing the layout
         // beneath it.
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
         getWindow();
         mDm  = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(mDm);
         mUserAccount = getLatelyLoginUser();//得到最近登录用户
         mPage = PAGE_LOGIN_PHONE;
         
         // When the auto-login flag is set, the stored username and token are replayed after a
         // delay; otherwise the phone page is built with no preset username.
         if (PkSdkData.getAutoLoginState(this)) {
             initAutoLoginView(PkSdkData.getUsername(this), PkSdkData.getMyToken(this));
         } else {
            initLoginView(null, null);
         }
	}

	private void setSOftInputModel() {

	}
	
	/**
	 * On the phone page the back key gets default handling. From password recovery it returns to
	 * account login, and from any other page to phone login. The screen is then rebuilt and the
	 * key is consumed by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPage == PAGE_LOGIN_PHONE) {
				return super.onKeyDown(keyCode, event);
			} else if (mPage == PAGE_GET_BACK_PASSWORD) {
				mPage = PAGE_LOGIN_ACCOUNT;
			} else {
				mPage = PAGE_LOGIN_PHONE;
			}
		 
			initLoginView(null, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Picks a start page from the newest history entry: a valid phone number gives the phone page
	 * and any other name gives the account page. A missing file, an empty file or a read error
	 * gives the phone page. A file that fails to decrypt, or that holds no named entries, leaves
	 * the result at -1.
	 */
	private int getLoginPage() {
		int page = -1;
		ArrayList<UserAccount>  list = new ArrayList<UserAccount>();
       File file = PkSdcardData.createSdcardFile(this);
        if (null != file) {
			StringBuffer json = new StringBuffer();
        	BufferedReader buf;
			try {
				buf = new BufferedReader(new FileReader(file));
				String str;
				while ((str = buf.readLine()) != null) {
				  json.append(str);
		     	}
			   buf.close();
			   if (!TextUtils.isEmpty(json.toString())) {
				     String jsonstring = null;
					try {
						jsonstring = PkEncryptor.decryptWithAES("SDCARD_AES_KEY", json.toString());
					} catch (PkEncryptor.EncryptException e) {
						e.printStackTrace();
					}
					
					if (null != jsonstring) {
						list = obtainUser(jsonstring, list, SAVE_TYPE_ALL);
						if (null != list && list.size() > 0) {
							UserAccount account = list.get(0);
							if (PkSdkProtocol.isMobilePhoneLegal(account.getMobile())) {
								page = PAGE_LOGIN_PHONE;
							} else {
								page = PAGE_LOGIN_ACCOUNT;
							}
						}
					}
				} else {
					page = PAGE_LOGIN_PHONE;
				}
			} catch (FileNotFoundException e1) {
				page = PAGE_LOGIN_PHONE;
				e1.printStackTrace();
			} catch (IOException e1) {
				page = PAGE_LOGIN_PHONE;
				e1.printStackTrace();
			}
        } else {
        	page = PAGE_LOGIN_PHONE;
        }
		return page;
	}

	/**
	 * Expects a JSON array whose last element is boolean true; otherwise it returns null. It scans
	 * the objects from index 1 up to the element before that flag for the largest "date", starting
	 * from index 0. Example: [{date:5},{date:9},true] checks i=1, finds 9 > 5 and returns
	 * {date:9}. A winner without a date (-1) also gives null, as does any parse error.
	 */
	private JSONObject obtainUserAccount(String jsonarray) {
		try {
			JSONArray array = new JSONArray(jsonarray);
			if (array.optBoolean(array.length() - 1)) {
				int max = 0;
				for (int i = 1; i < array.length() - 1; i++) {
					Long date = array.getJSONObject(i).optLong("date", -1);
					if (array.getJSONObject(max).optLong("date", -1) < date) {
						max = i;
					}
				}
				if (array.getJSONObject(max).optLong("date", -1) == -1) {
					return null;
				}
				return array.getJSONObject(max);
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Clears the stored flag so that the next onCreate shows the login page instead of replaying
	 * the token.
	 */
	private void cancelAutoLogin() {
		PkSdkData.saveAutoLoginState(this, false);
	}

	/**
	 * Math.random() lies in [0,1), so (x*9+1)*1000 lies in [1000,10000) and the cast always gives
	 * four digits. For example, x = 0.5 gives 5.5*1000 = 5500.
	 */
	private String getRandomSMS() {
		return (int)((Math.random() * 9 + 1) * 1000) + "";
	}

	/**
	 * Appends the entries of the decrypted history array to list, filtered by type, and returns
	 * that same list sorted newest first. An entry without "mobile" is skipped, a missing date
	 * becomes -1 and a missing token becomes "". On a JSON error, the entries added before the
	 * error are kept and still sorted.
	 */
	private ArrayList<UserAccount> obtainUser(String jsonarray, ArrayList<UserAccount> list, String type) {
		JSONArray array = null;
		try {
			array = new JSONArray(jsonarray);
			for (int i = 0; i < array.length(); i++) {
				Long date = array.getJSONObject(i).optLong("date", -1);
				String name = array.getJSONObject(i).optString("mobile");
				String token= array.getJSONObject(i).optString("token",""); 
				if(!TextUtils.isEmpty(name)) {
				UserAccount user = new UserAccount(name, token, date);
					if (SAVE_TYPE_MOBILE.equals(type) && PkSdkProtocol.isMobilePhoneLegal(name)) {
						list.add(user);
					} else if (SAVE_TYPE_ACCOUNT.equals(type) && !PkSdkProtocol.isMobilePhoneLegal(name)) {
						list.add(user);
					} else if (SAVE_TYPE_ALL.equals(type)) {
						list.add(user);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Collections.sort(list, new Comparator<UserAccount>() {
			// Newest first. The sign of b.date - a.date is returned rather than the difference
			// itself, because a long difference cannot be narrowed to int without losing its sign.
			// Example: dates 100 and 250 give 150 > 0, so 250 sorts ahead.
			@Override
			public int compare(UserAccount a, UserAccount b) {
				long result = b.date - a.date;
				return (result > 0) ? 1 : (result < 0 ? -1 : 0);
			}
		});
		return list;
	}

	/**
	 * Reads account_share.txt, decrypts it and returns the first entry whose "account" is a valid
	 * phone number, together with its token and expiry date. It returns null when the file is
	 * absent or empty, when no phone entry exists, or when reading, decrypting or parsing fails.
	 */
	private UserAccount getLatelyLoginUser() {
		File file = PkSdcardData.createShareTokenFileByName("account_share.txt");
		if (null != file) {
			StringBuffer json = new StringBuffer();
			BufferedReader buf = null;
			try {
				buf = new BufferedReader(new FileReader(file));
				String str;
				while ((str = buf.readLine()) != null) {
					json.append(str);
				}
				buf.close();
				if (!TextUtils.isEmpty(json.toString())) {
				    UserAccount userAccount = new UserAccount();
					String jsonstring = PkEncryptor.decryptWithAES("SDCARD_AES_KEY", json.toString());
					JSONArray array = new JSONArray(jsonstring);
					if (null != array) {
						for (int i = 0; i < array.length(); i ++) {
							JSONObject tempObj = array.getJSONObject(i);
							// Non-phone accounts are skipped. updateLocalPublicToken writes the
							// newest entry first, so the first match is the most recently
							// refreshed phone login.
							if (!PkSdkProtocol.isMobilePhoneLegal(tempObj.optString("account"))) {
								continue;
							}
							
							userAccount.setMobile(tempObj.optString("account"));
							userAccount.setToken(tempObj.optString("token"));
							userAccount.setDate(tempObj.optLong("date"));
							return userAccount;
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (PkEncryptor.EncryptException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 自动登录 弹出窗口
	 * @param mobile 手机号
	 * @param token 令牌
	 */
	private void initAutoLoginView(String mobile, String token) {
	    // Shows the auto-login view and posts WHAT_DO_AUTO_LOGIN to run after 1000 ms. Until then,
	    // tapping the switch icon removes the message and shows the login page instead.
	    View myView = rgUtils.getViewWithLayout(this, "pk_auto_login"); 
	    setContentView(myView);
		mAutoUsername = (TextView) rgUtils.getViewWithID(this, "tv_username", myView);
		mAutoUsername.setText(mobile);
		ImageView iv_switchAccount= (ImageView) rgUtils.getViewWithID(this, "iv_switchAccount", myView);
		iv_switchAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cancelLogin runs first, so the pending message is removed and any running task
				// is told to stop before the flag is cleared and the page is replaced.
				cancelLogin();
				cancelAutoLogin();
				initLoginView(null, null);
			}
		});
		Message msg = Message.obtain();
		msg.what = WHAT_DO_AUTO_LOGIN;
		Bundle data = new Bundle();
		data.putString("usermobile", mobile);
		data.putString("token", token);
		msg.setData(data);
		mMainHandler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Rebuilds the whole screen for the current mPage: a new token map, a freshly inflated layout,
	 * the container width, widget visibility, and then the page-specific wiring. Callers must set
	 * mPage before calling. The username and password arguments are passed on only to the phone
	 * page.
	 */
	private void initLoginView(String username, String password) {
		  mTokensByMobile = new HashMap<String, String>();
	      View myView = rgUtils.getViewWithLayout(this, "pk_login"); 
	      setContentView(myView);
	      initShowViewWidth(myView);
		  initViewShow(myView);
		  switch (mPage) {
	      case PAGE_LOGIN_PHONE:
			phoneLogin(myView, username, password);
			break;
		case PAGE_GET_BACK_PASSWORD:
			getBackPassword(myView);
			break;
		case PAGE_LOGIN_ACCOUNT:
			accountLogin(myView);
			break;
		case PAGE_REGISTOR:
			registerAccount(myView);
			break;
		case PAGE_RANDOM_ACCOUNT:
			randomLogin(myView);
			break;
		default:
			break;
		}
	}   
	
	/**
	 * Wires the password recovery page. The get-code button requests an SMS code for the account.
	 * The submit button validates the account, the new password and the code, fetches an RSA key
	 * and hands everything to retrievePassword.
	 */
	private void getBackPassword(View rootView) {
		final RgEditTextWithDel etAccount = (RgEditTextWithDel)rgUtils.getViewWithID(this, "et_username", rootView);
		final RgEditTextWithDel etNewPassword = (RgEditTextWithDel)rgUtils.getViewWithID(this, "et_user_password", rootView);
		final RgEditTextWithDel etSms = (RgEditTextWithDel)rgUtils.getViewWithID(this, "et_password", rootView);
		mLoginSMS = (TextView) rgUtils.getViewWithID(this, "tv_forgotPassword", rootView);
		View loginBtn = rgUtils.getViewWithID(this, "btn_login", rootView);
		mLoginSMS.setText("获取验证码");
		mLoginSMS.setClickable(true);
		mLoginSMS.setTextColor(Color.parseColor("#ffffff"));
		// A timer left from an earlier page writes through mLoginSMS, which now points at this
		// page's button; cancelling it stops it overwriting the reset text.
		if (null != mCountDownTimer) {
			mCountDownTimer.cancel();
		}
		mLoginSMS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String account = etAccount.getText().toString().trim();
				if (PkSdkProtocol.isMobilePhoneLegal(account) || PkUtils.accountIsLegal(PkAccountActivity.this, account)) {
					etSms.setText("");
				    showProgressBarDialog();
					PkSmsTask task = new PkSmsTask(PkAccountActivity.this, new CallBack<Integer>() {

						@Override
						public void onTaskFinished(Integer response) {
							dismissProgressBarDialog();
							// The task's integer result is the server code, so countTime starts
							// the 60 s countdown only for 0.
							countTime(response);
						}

						@Override
						public void onFailed(int code) {
							dismissProgressBarDialog();
							if (PkInternalCode.ACCOUNT_NOT_BIND == code) {
								Toast.makeText(PkAccountActivity.this, "该用户未绑定手机", Toast.LENGTH_SHORT).show();
							} else if (10004 == code) {
								Toast.makeText(PkAccountActivity.this, "该用户不存在或未绑定手机", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PkAccountActivity.this, "获取验证码错误", Toast.LENGTH_SHORT).show();
							}
							
						}
					});
					// A phone number asks the server for the SPECIFIED mode, and any other account
					// name asks for the BOUND mode.
					if (PkSdkProtocol.isMobilePhoneLegal(account)) {
						task.execute(account, "SPECIFIED");
					} else {
						task.execute(account, "BOUND");
					}
				}
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String account = etAccount.getText().toString().trim();
				final String newPassword = etNewPassword.getText().toString().trim();
				final String sms = etSms.getText().toString().trim();
				// Checks run in order: account, new password, then code. Only the code check shows
				// its own toast here; the progress dialog opens only after all three pass.
				if (!PkSdkProtocol.isMobilePhoneLegal(account) && !PkUtils.accountIsLegal(PkAccountActivity.this, account)) {
					return;
				}
				if (!PkUtils.passwordIsLegal(PkAccountActivity.this, newPassword)) {
					return;
				}
				if (!PkSdkProtocol.isSmsCaptchaLegal(sms)) {
					Toast.makeText(PkAccountActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
					return;
				}
				showProgressBarDialog();
				// Stops the countdown and re-enables the get-code button before the key request
				// starts.
				tvLoginSMSSetting();
				
				PkRsaPublicKeyTask task = new PkRsaPublicKeyTask(PkAccountActivity.this, new CallBack<PublicKey>() {

					@Override
					public void onTaskFinished(PublicKey response) {
						retrievePassword(account, newPassword, sms, response);
					}

					@Override
					public void onFailed(int code) {
						dismissProgressBarDialog();
						Toast.makeText(PkAccountActivity.this, "获取签名公钥错误", Toast.LENGTH_SHORT).show();
					}
				});
				task.execute();
			}
		});
	}
	
	/**
	 * The text has 14 characters, and the span from 6 to 14 covers its last eight, the agreement
	 * title. Tapping that span opens PkRegisterProtocolActivity with a "url" extra. Because
	 * updateDrawState only sets the colour and does not call super, the link is drawn without the
	 * usual underline.
	 */
	private SpannableStringBuilder getSpannableStringBuilder() {
		SpannableStringBuilder spanna = new SpannableStringBuilder("我已阅并同意用户注册服务协议");
		spanna.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(PkAccountActivity.this, PkRegisterProtocolActivity.class);
				intent.putExtra("url", "http://m.gameportal.example/h5/app/protocol/");
				startActivity(intent);
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#eb4c3c"));
			}
		}, 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanna;
	}

	/**
	 * Sends the account, the SMS code, the RSA-encrypted new password and the key id. On success
	 * the dialog text differs for phone and account users. Failure codes other than the four
	 * listed close the progress dialog without a message.
	 */
	private void retrievePassword(final String account, final String newPassword, final String sms, PublicKey publicKey) {
		PkRetrieveTask task = new  PkRetrieveTask(this, new CallBack<Integer>() {

			@Override
			public void onTaskFinished(Integer response) {
				dismissProgressBarDialog();
				String msg = "";
				if (PkSdkProtocol.isMobilePhoneLegal(account)) {
					msg = "您的账号通过手机（"+account+"）重置了密码，新密码为："+newPassword+"。登陆后账号可在浮窗中查看";
				} else {
					msg = "您的账号（"+account+"）已成功重置密码，新密码为："+newPassword+"。可用账号或已绑定手机号登录";
				}
				showGetBackPasswordDialog(msg,account);
			}

			@Override
			public void onFailed(int code) {
				dismissProgressBarDialog();
				if (11012 == code) {
					Toast.makeText(PkAccountActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();
				} else if (11000 == code) {
					Toast.makeText(PkAccountActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				} else if (11017 == code) {
					Toast.makeText(PkAccountActivity.this, "用户不存在或未设置用户名密码", Toast.LENGTH_SHORT).show();
				} else if (2 == code) {
					Toast.makeText(PkAccountActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.execute(account, sms, PkUtils.rsaEncrypt(newPassword.getBytes(), publicKey.getPublicKey()), publicKey.getKeyId());
	}
	
   /**
    * Builds a one-button PkToastMsgDialog from bundle arguments. On confirm it returns to the
    * phone page or the account page, depending on whether the recovered account is a phone number.
    */
   private void showGetBackPasswordDialog(String msg, final String account) {
		final PkToastMsgDialog dialog = new PkToastMsgDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", "提示");
		bundle.putString("cotent", msg);
		bundle.putString("confirm-lable", "确定");
		bundle.putString("type", "TYPE_ONE_LABLE");
		bundle.putBoolean("is-canceled", true);
		dialog.setArguments(bundle);
		dialog.setListener(new PkToastMsgDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				if (PkSdkProtocol.isMobilePhoneLegal(account)) {
                     mPage = PAGE_LOGIN_PHONE;
                } else {
                	mPage = PAGE_LOGIN_ACCOUNT;
                }
				initLoginView(null, null);
			}
		});
		dialog.show(getSupportFragmentManager(), null);
	}

	/**
	 * Prefills a generated account name and numeric password that the user may still edit. On
	 * submit they are validated like a normal registration and passed to register, so a single tap
	 * creates an account and signs in.
	 */
	private void randomLogin(View rootView) {
		final RgEditTextWithDel tvAccount = (RgEditTextWithDel) rgUtils.getViewWithID(this, "et_username", rootView);
		final RgEditTextWithDel tvPassword = (RgEditTextWithDel) rgUtils.getViewWithID(this, "et_user_password", rootView);
		View loginBtn = rgUtils.getViewWithID(this, "btn_login", rootView);
		tvAccount.setText(getRandomAccount());
		tvPassword.setText(getRandomPassword());
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String account = tvAccount.getText().toString().trim();
				final String password = tvPassword.getText().toString().trim();
				if (PkUtils.accountIsLegal(PkAccountActivity.this, account) == false) {
					return ;
				}
				if (!PkUtils.passwordIsLegal(PkAccountActivity.this, password)) {
					return;
				}
				showProgressBarDialog();
				PkRsaPublicKeyTask task = new PkRsaPublicKeyTask(mContext, new CallBack<PublicKey>() {

					@Override
					public void onTaskFinished(PublicKey response) {
						if (null != response) {
							register(response, account, password);
						}
					}

					@Override
					public void onFailed(int code) {
						dismissProgressBarDialog();
						Toast.makeText(PkAccountActivity.this, "获取签名公钥错误", Toast.LENGTH_SHORT).show();
					}
				});
				task.execute();
			}
			
		});
	}
	
    /**
     * Takes the last six digits of the millisecond clock: a clock string ending in 481920 gives
     * pk481920. Two calls within the same millisecond return the same name.
     */
    private String getRandomAccount() {
    	String time = System.currentTimeMillis() + "";
    	return "pk" + time.substring(time.length() - 6);
	}
    
    /**
     * Builds nine digits, each 0-9, from SecureRandom. They are appended as text, so leading zeros
     * survive; for example, 0, 4 and 7 first give "047…".
     */
    private String getRandomPassword() {
    	SecureRandom random = new SecureRandom();
    	StringBuilder password = new StringBuilder();
    	for (int i = 0; i < 9; i++) {
    		password.append(random.nextInt(10));
    	}
    	return password.toString();
	}
    
    /**
     * Wires the registration page: the agreement link, then validation, then an RSA key fetch,
     * then register. A null key response closes the progress dialog silently.
     */
    private void registerAccount(View rootView) {
    	 
		final RgEditTextWithDel tvAccount = (RgEditTextWithDel)rgUtils.getViewWithID(this, "et_username", rootView);
		final RgEditTextWithDel tvPassword = (RgEditTextWithDel)rgUtils.getViewWithID(this, "et_user_password", rootView);
		View loginBtn = rgUtils.getViewWithID(this, "btn_login", rootView);
		TextView tvLoginTips = (TextView) rgUtils.getViewWithID(this, "tv_login_tips", rootView);
		tvLoginTips.setText(getSpannableStringBuilder());
		tvLoginTips.setMovementMethod(LinkMovementMethod.getInstance());
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String account = tvAccount.getText().toString().trim();
				final String password = tvPassword.getText().toString().trim();
				if (PkUtils.accountIsLegal(PkAccountActivity.this, account) == false) {
					return ;
				}
				if (!PkUtils.passwordIsLegal(PkAccountActivity.this, password)) {
					return;
				}
				showProgressBarDialog();
				PkRsaPublicKeyTask task = new PkRsaPublicKeyTask(PkAccountActivity.this, new CallBack<PublicKey>() {

					@Override
					public void onTaskFinished(PublicKey response) {
						if (null != response) {
							System.out.println("Register PublicKey: "+response.toString());
							register(response, account, password);
						} else {
							dismissProgressBarDialog();
						}
					}

					@Override
					public void onFailed(int code) {
						dismissProgressBarDialog(); 
						Toast.makeText(PkAccountActivity.this, "获取签名公钥错误", Toast.LENGTH_SHORT).show();
					}
				});
				task.execute();
			}
		});
	}
    
    /**
     * Registers with the username, the RSA-encrypted password and the key id. On a non-null token
     * it stores the session and enables auto-login before onLoginSuccess runs. Code 11008 means
     * the name is taken; any other failure code is shown in the toast.
     */
    private void register(PublicKey publicKey, final String username, String password) {
    	Register register = new Register();
    	register.setRsaKeyId(publicKey.getKeyId());
    	register.setUsername(username);
    	register.setPassword(PkUtils.rsaEncrypt(password.getBytes(), publicKey.getPublicKey()));
    	PkRegisterTask task = new PkRegisterTask(this, new CallBack<Token>() {

			@Override
			public void onTaskFinished(Token response) {
				dismissProgressBarDialog();
				if (null != response) {
					// The session must be stored first, because onLoginSuccess reads the username
					// and token back from PkSdkData when it writes the history file and requests
					// the public token.
					PkSdkData.saveUsername(mContext, username);
					PkSdkData.saveMyToken(mContext, response.getToken());
   					PkSdkData.saveUserId(mContext, response.getUserId());
					PkSdkData.saveTokenExpiredTime(mContext, response.getTokenExpiredIn());
					PkSdkData.saveIsLogined(mContext, true);
					PkSdkData.saveAutoLoginState(mContext, true);
					onLoginSuccess();
				}
			}

			@Override
			public void onFailed(int code) {
				dismissProgressBarDialog();
				if (11008 == code) {
					Toast.makeText(PkAccountActivity.this, "用户名已存在，请重新输入用户名", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PkAccountActivity.this, "注册出错，code:"+code, Toast.LENGTH_SHORT).show();
				}
			}
		}, register);
    	task.execute();
	}

	/**
	 * Wires the account login page. It prefills the newest saved non-phone name, offers a
	 * drop-down of saved names with delete buttons, links to password recovery, and on submit
	 * validates the input, fetches an RSA key and calls loginByAccount.
	 */
	private void accountLogin(View rootView) {
		
		View userview = rgUtils.getViewWithID(this, "et_user", rootView);
		mLoginUsername = (RgEditTextWithDel) rgUtils.getViewWithID(this, "et_username", rootView);
		final RgEditTextWithDel tvPassword = (RgEditTextWithDel) rgUtils.getViewWithID(this, "et_user_password", rootView);
		View loginBtn = rgUtils.getViewWithID(this, "btn_login", rootView);
		TextView tvLoginTips = (TextView) rgUtils.getViewWithID(this, "tv_login_tips", rootView);
		tvLoginTips.setText(getSpannableStringBuilder());
		tvLoginTips.setMovementMethod(LinkMovementMethod.getInstance());
		View getBackPasswordBtn = rgUtils.getViewWithID(this, "tv_get_back_password", rootView);
		final View openPop = rgUtils.getViewWithID(this, "open_poupwindow", rootView);
		final LinearLayout useraccount = (LinearLayout) rgUtils.getViewWithID(this, "et_parent", rootView);
		// Measuring with no constraints gives et_parent's natural height before layout; that
		// height later caps the popup when more than four names are listed.
		int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
		useraccount.measure(w, h);
		
		ArrayList<UserAccount> accountNameList = obtainAccountUsser();
		final ListAdapter adapter = new ListAdapter(accountNameList);
		
  // The list is sorted newest first, so index 0 is the most recent account; the cursor is placed
  // at the end of the text.
  if (accountNameList.size() > 0) {
			UserAccount account = accountNameList.get(0);
			mLoginUsername.setText(account.getMobile());
			mLoginUsername.setSelection(account.mobile.length());
		}
  
		getBackPasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPage = PAGE_GET_BACK_PASSWORD;
				initLoginView(null, null);
			}
		});
		final View accountview = rgUtils.getViewWithLayout(this, "pk_login_account_tips");
		ListView listView=(ListView) rgUtils.getViewWithID(this, "tv_list", accountview);
	
		listView.setAdapter(adapter);
	
		// Field widths read here may still be 0 before the first layout; the click handler sets
		// the width again from the laid-out sizes.
		mAccounWindow=new PopupWindow(accountview, mLoginUsername.getWidth()+openPop.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
		mAccounWindow.setOutsideTouchable(true);
		mAccounWindow.setBackgroundDrawable(new ColorDrawable());
		mAccounWindow.setFocusable(true); 
		mAccounWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			openPop.setBackgroundDrawable(getResources().getDrawable(rgUtils.getResidWithDrawable(PkAccountActivity.this, "pk_down_arrow")));
		}
		});
		
		// Any layout change, such as the keyboard opening, closes an open drop-down so it does not
		// stay attached to a field that has moved.
		userview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mAccounWindow != null && mAccounWindow.isShowing()) {
					mAccounWindow.dismiss();
				}
			}
		});
		openPop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.notifyDataSetChanged();
				accountview.setVisibility(View.VISIBLE);
				// With more than four entries the popup height is fixed to the measured form
				// height, so the list scrolls. With zero entries the content is hidden, leaving an
				// empty popup.
				if (adapter.getCount() > 4) {
					mAccounWindow.setHeight(useraccount.getMeasuredHeight());
				} else if (adapter.getCount() == 0) {
					accountview.setVisibility(View.GONE);
				}
				// Width is 13 dp plus the field and the arrow, shown 7 dp to the left of the
				// field. At density 2 this gives (int)26.5 = 26 px extra width and an offset of
				// -(int)14.5 = -14 px.
				mAccounWindow.setWidth((int) (13 * mDm.density + 0.5f) + mLoginUsername.getWidth() + openPop.getWidth());
				
				mAccounWindow.showAsDropDown(mLoginUsername, -(int)(7 * mDm.density + 0.5f), 0);
				openPop.setBackgroundDrawable(getResources().getDrawable(rgUtils.getResidWithDrawable(PkAccountActivity.this, "pk_up_arrow")));
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String account = mLoginUsername.getText().toString().trim();
				final String password = tvPassword.getText().toString().trim();
				if (PkUtils.accountIsLegal(PkAccountActivity.this, account) == false) {
					return ;
				}
				if (!PkUtils.passwordIsLegal(PkAccountActivity.this, password)) {
					return;
				}
				showProgressBarDialog();
				PkRsaPublicKeyTask task = new PkRsaPublicKeyTask(mContext, new CallBack<PublicKey>() {

					@Override
					public void onTaskFinished(PublicKey response) {
						if (null != response) {
							loginByAccount(response, account, password);
						}
					}

					@Override
					public void onFailed(int code) {
						dismissProgressBarDialog();
						Toast.makeText(PkAccountActivity.this, "获取签名公钥错误", Toast.LENGTH_SHORT).show();
					}
				});
				task.execute();
			}
		});
	}
	

	/**
	 * Starts an ACCOUNT_LOGIN task with the RSA-encrypted password and key id, with results going
	 * to mLoginCallback. Unlike doSdkLogin, it leaves mLoginTask and mLoginType unchanged.
	 */
	private void loginByAccount(PublicKey publicKey, String account, String password) {
		String encryptedPassword = PkUtils.rsaEncrypt(password.getBytes(), publicKey.getPublicKey());
		PkLoginTask loginTask = new PkLoginTask(this, mLoginCallback, PkLoginTask.ACCOUNT_LOGIN);
		loginTask.execute(account, encryptedPassword, publicKey.getKeyId());
	}

	/**
	 * Wires the phone page. It loads saved phone numbers, puts the cached share-token user first,
	 * and prefills either the given username or the newest entry. It then sets up the drop-down,
	 * the get-code button and the login button, which picks between share-token and SMS login.
	 */
	private void phoneLogin(View myView, String username, String password) {
		ArrayList<UserAccount> list = new ArrayList<UserAccount>();
		// The adapter wraps mPhoneAccounts itself, so clearing it here and refilling it in
		// addLatelyUser is what the popup shows.
		final AccountAdapter adapter = new AccountAdapter(mPhoneAccounts);
        mPhoneAccounts.clear();
		View  randomAccountBtn = rgUtils.getViewWithID(this, "tv_random_account", myView);
		View registerBtn = rgUtils.getViewWithID(this, "tv_register", myView);
		View switchAccountBtn = rgUtils.getViewWithID(this, "tv_switch_user_account", myView);
		randomAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPage = PAGE_RANDOM_ACCOUNT;
				initLoginView(null, null);
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPage = PAGE_REGISTOR;
				initLoginView(null, null);
			}
		});
		switchAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPage = PAGE_LOGIN_ACCOUNT;
				initLoginView(null, null);
			}
		});
		final View userview = rgUtils.getViewWithID(this, "et_user", myView);
		RgEditTextWithDel usertext=(RgEditTextWithDel) rgUtils.getViewWithID(this, "et_username", myView);
		usertext.cancelDeleDrawable();
		final LinearLayout useraccount=(LinearLayout) rgUtils.getViewWithID(this, "et_parent", myView);
		int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
		useraccount.measure(w, h);
		
		final View accountview = rgUtils.getViewWithLayout(this, "pk_login_account_tips");
		ListView listView=(ListView) rgUtils.getViewWithID(this, "tv_list", accountview);
		mPopupWindow=new PopupWindow(accountview, useraccount.getMeasuredWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setFocusable(true); 
		mLoginPassword = (EditText) rgUtils.getViewWithID(this, "et_password", myView);
		mLoginUsername = (EditText) rgUtils.getViewWithID(this, "et_username", myView);

		// Both branches read the same history file filtered to valid phone numbers, provided
		// PkSdcardData reports external storage as present.
		if (rgUtils.CheckIMEI(PkSdkData.getIMIE(this))) {
			if (PkSdcardData.existedSDCard()) {
				 File file = PkSdcardData.createSdcardFile(this);
				if (null != file) {
					StringBuffer json = new StringBuffer();
					BufferedReader buf;
					try {
						buf = new BufferedReader(new FileReader(file));
						String str;
						while ((str = buf.readLine()) != null) {
							json.append(str);
						}
						buf.close();
						if (!TextUtils.isEmpty(json.toString())) {
							String jsonstring = null;
							try {
								jsonstring = PkEncryptor.decryptWithAES("SDCARD_AES_KEY", json.toString());
							} catch (PkEncryptor.EncryptException e) {
								e.printStackTrace();
							}
							if (null != jsonstring) {
								list = obtainUser(jsonstring,list, SAVE_TYPE_MOBILE);
							}
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		} else if (PkSdcardData.existedSDCard()) {
			 File file = PkSdcardData.createSdcardFile(this);
			if (null != file) {
				StringBuffer json = new StringBuffer();
				BufferedReader buf;
				try {
					buf = new BufferedReader(new FileReader(file));
					String str;
					while ((str = buf.readLine()) != null) {
						json.append(str);
					}
					buf.close();
					if (!TextUtils.isEmpty(json.toString())) {
						String jsonstring = null;
						try {
							jsonstring = PkEncryptor.decryptWithAES("SDCARD_AES_KEY", json.toString());
						} catch (PkEncryptor.EncryptException e) {
							e.printStackTrace();
						}
						if (null != jsonstring) {
							list = obtainUser(jsonstring,list, SAVE_TYPE_MOBILE);
						}
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}  
		// Moves the cached share-token user to the front and copies the result into mPhoneAccounts
		// and mTokensByMobile.
		addLatelyUser(list);
		listView.setAdapter(adapter);
		float offest = (10 * getResources().getDisplayMetrics().density) + 0.5f;
		final Button button = (Button) rgUtils.getViewWithID(this, "open_poupwindow", myView);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.notifyDataSetChanged();
				accountview.setVisibility(View.VISIBLE);
				if (adapter.getCount() > 4) {
					mPopupWindow.setHeight(useraccount.getMeasuredHeight());
				} else if (adapter.getCount() == 0) {
					accountview.setVisibility(View.GONE);
				}
				mPopupWindow.setWidth((int) (13 * mDm.density + 0.5f) + mLoginUsername.getWidth() + button.getWidth());
				
				mPopupWindow.showAsDropDown(mLoginUsername, -(int)(7 * mDm.density + 0.5f), 0);
				button.setBackgroundDrawable(getResources().getDrawable(rgUtils.getResidWithDrawable(PkAccountActivity.this, "pk_up_arrow")));
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				button.setBackgroundDrawable(getResources().getDrawable(rgUtils.getResidWithDrawable(PkAccountActivity.this, "pk_down_arrow")));
			}
		});
		userview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		// A username passed in (from the auto-login fallbacks) forces a plain numeric code field.
		// A phone number is shown as given; otherwise the first saved valid phone number is shown
		// instead.
		if (!TextUtils.isEmpty(username)) {
			mLoginPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
			if (PkSdkProtocol.isMobilePhoneLegal(username)) {
				mLoginUsername.setText(username);
				mLoginUsername.setSelection(username.length());
			} else if (null != list && list.size() > 0) {
				String tempMobile = null;
				for (int i = 0; i < list.size(); i ++) {
					String temp = list.get(i).getMobile();
					if (PkSdkProtocol.isMobilePhoneLegal(temp)) {
						tempMobile = temp;
						break;
					}
				}
				if (!TextUtils.isEmpty(tempMobile)) {
					mLoginUsername.setText(tempMobile);
					mLoginUsername.setSelection(tempMobile.length());
				}
				
			}
		} else if (list != null && list.size() > 0) {
			mLoginUsername.setText(list.get(0).getMobile());
			mLoginUsername.setSelection(list.get(0).getMobile().length());
			shareToken = mTokensByMobile.get(list.get(0).getMobile());
			// The expiry is in seconds, hence the division of the clock. While the token is still
			// valid, a masked random code stands in for an SMS code so the user can sign in with
			// one tap.
			if ( null != mUserAccount && mUserAccount.getDate() > (System.currentTimeMillis()/1000)) {
				if (PkSdkProtocol.isMobilePhoneLegal(mUserAccount.getMobile())) {
					mLoginPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				    randomSMS = getRandomSMS();
					mLoginPassword.setText(randomSMS);
				}
			}
		}
		mLoginSMS = (TextView) rgUtils.getViewWithID(this, "tv_forgotPassword", myView);
		mLoginSMS.setText("获取验证码");
		mLoginSMS.setClickable(true);
		mLoginSMS.setTextColor(Color.parseColor("#ffffff"));
		if (null != mCountDownTimer) {
			mCountDownTimer.cancel();
		}
		// Only a valid phone number triggers a request. The code field is cleared and switched
		// back to plain digits first, so a placeholder code is not submitted by mistake.
		mLoginSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = mLoginUsername.getText().toString().trim();
				if (!PkSdkProtocol.isMobilePhoneLegal(mobile)) {
					Toast.makeText(PkAccountActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				} else {
					showProgressBarDialog();
					mLoginPassword.setText("");
					mLoginPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
					requestSMS(mobile);
				}
			}
		});
		TextView btn_login = (TextView) rgUtils.getViewWithID(this, "btn_login", myView);
		// Rejects an invalid number or code with a toast. Otherwise it starts the matching login
		// task, and mLoginCallback closes the progress dialog.
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mobile = null;
				mobile = mLoginUsername.getEditableText().toString().trim();
				String sms = mLoginPassword.getEditableText().toString().trim();
				if (!PkSdkProtocol.isMobilePhoneLegal(mobile)) {
					Toast.makeText(PkAccountActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				} else if (!PkSdkProtocol.isSmsCaptchaLegal(sms)) {
					Toast.makeText(PkAccountActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				} else {
					// Share-token login is used only when the number is the cached user's and the
					// code is exactly the generated placeholder. A null randomSMS never matches,
					// so SMS login is used.
					if (null != mUserAccount 
							&& mobile.equals(mUserAccount.getMobile())
							&& sms.equals(randomSMS)) {
						doSdkLogin(mobile, shareToken, mLoginCallback, PkLoginTask.PUBLIC_TOKEN_LOGIN);
					} else {
						// SMS login resets the countdown before it starts; the share-token path
						// leaves the countdown running.
						tvLoginSMSSetting();
						doSdkLogin(mobile, sms, mLoginCallback, PkLoginTask.MOBILE_LOGIN);
					} 
					showProgressBarDialog();
				}
			}
		});
		Log.e("SDK TEST", "PkAccountActivity onCreate phone login init end");
	} 
	
	/**
	 * Reads the separate account-history file. The optional "password" value goes into the token
	 * slot of UserAccount, and a missing "password" becomes "". An entry without "account" throws,
	 * ending parsing at that entry. The result is sorted newest first.
	 */
	private ArrayList<UserAccount> getAccountList() {
		ArrayList<UserAccount> accountList = new ArrayList<UserAccount>();
		 File file = PkSdcardData.createAccountLoginHistory();
		if (null != file) {
			StringBuffer json = new StringBuffer();
			BufferedReader buf;
			try {
				buf = new BufferedReader(new FileReader(file));
				String str;
				while ((str = buf.readLine()) != null) {
					json.append(str);
				}
				buf.close();
				if (!TextUtils.isEmpty(json.toString())) {
					String jsonstring = null;
					try {
						jsonstring = PkEncryptor.decryptWithAES("SDCARD_AES_KEY", json.toString());
					} catch (PkEncryptor.EncryptException e) {
						e.printStackTrace();
					}
					if (null != jsonstring) {
						JSONArray array = null;
						try {
							array = new JSONArray(jsonstring);
							for (int i = 0; i < array.length(); i++) {
								long date = array.getJSONObject(i).optLong("date", -1);
								String account = array.getJSONObject(i).getString("account");
								String password = array.getJSONObject(i).optString("password", "");
								UserAccount user = new UserAccount(account, password, date);
								accountList.add(user);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sorted newest first by the sign of b.date - a.date.
						Collections.sort(accountList, new Comparator<UserAccount>() {
							@Override
							public int compare(UserAccount a, UserAccount b) {
								long result = b.date - a.date;
								return (result > 0) ? 1 : -1;
							}
						});
					}
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return accountList;
	}

	/**
	 * Returns the saved names from the main history file that are not valid phone numbers, newest
	 * first; the list is empty when the file is missing, unreadable or fails to decrypt.
	 */
	private ArrayList<UserAccount> obtainAccountUsser() {
		ArrayList<UserAccount> list = new ArrayList<UserAccount>();
		File file = PkSdcardData.createSdcardFile(this);
        if (null != file) {
			StringBuffer json = new StringBuffer();
        	BufferedReader buf;
			try {
				buf = new BufferedReader(new FileReader(file));
				String str;
				while ((str = buf.readLine()) != null) {
				json.append(str);
		     	}
			   buf.close();
			   if (!TextUtils.isEmpty(json.toString())) {
				   String jsonstring = null;
				   try {
					   jsonstring = PkEncryptor.decryptWithAES("SDCARD_AES_KEY", json.toString());
				   } catch (PkEncryptor.EncryptException e) {
					   e.printStackTrace();
				   }
				   if (null != jsonstring) {
					list = obtainUser(jsonstring, list, SAVE_TYPE_ACCOUNT);
			   }
			}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        }
		return list;
	}

	/**
	 * One layout serves every page, so each case sets title, visibility, input types, hints and
	 * margins for all shared widgets. A value left unset in one case keeps what the layout
	 * inflated with, because initLoginView inflates the layout anew each time.
	 */
	private void initViewShow(View rootView) {
	    Log.e("SDK TEST", "PkAccountActivity onCreate login init view show start");
		View ivTitleCancel = rgUtils.getViewWithID(this, "iv_cancel", rootView);
		TextView tvLoginTitle = (TextView) rgUtils.getViewWithID(this, "tv_login_view_title", rootView);
		View tvPhoneBindState = rgUtils.getViewWithID(this, "tv_phone_bind_srate", rootView);
		View userview = rgUtils.getViewWithID(this, "et_user", rootView);
		 LinearLayout.LayoutParams usernameParams =(LinearLayout.LayoutParams) userview.getLayoutParams();
		RgEditTextWithDel username = (RgEditTextWithDel) rgUtils.getViewWithID(this, "et_username", rootView);
		View openPop = rgUtils.getViewWithID(this, "open_poupwindow", rootView);
		View passwordContainer = rgUtils.getViewWithID(this, "user_password_container", rootView);
		RgEditTextWithDel password = (RgEditTextWithDel) rgUtils.getViewWithID(this, "et_user_password", rootView);
		View smsContainer = rgUtils.getViewWithID(this, "ll_sms_container", rootView);
		View otherContainer = rgUtils.getViewWithID(this, "ll_other_container", rootView);
		View getBackPassword = rgUtils.getViewWithID(this, "tv_get_back_password", rootView);
		TextView loginButton = (TextView) rgUtils.getViewWithID(this, "btn_login", rootView);
		View loginAboutContainer = rgUtils.getViewWithID(this, "rl_about_login_container", rootView);
		TextView passwordForgotDesc = (TextView) rgUtils.getViewWithID(this, "tv_forgotPassword_desc", rootView);
		LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) loginButton.getLayoutParams();
		Log.e("SDK TEST", "PkAccountActivity onCreate login init view show");
		switch (mPage) {
	      case PAGE_LOGIN_PHONE:
			tvLoginTitle.setText("游戏中心");
			ivTitleCancel.setVisibility(View.GONE);
			tvPhoneBindState.setVisibility(View.GONE);
			userview.setVisibility(View.VISIBLE);
			// Phone page: numeric keyboard, no password row, and the SMS row shown in its place.
			username.setInputType(InputType.TYPE_CLASS_NUMBER);
			username.setHint("手机号");
			 // Margins are given in dp and multiplied by density; at density 2 the 17 and 11 dp
			 // margins become 34 and 22 px.
			 usernameParams.setMargins((int)(17*mDm.density), (int)(11*mDm.density), (int)(17*mDm.density), 0);
			 userview.setLayoutParams(usernameParams);
			openPop.setVisibility(View.VISIBLE);
			passwordContainer.setVisibility(View.GONE);
			smsContainer.setVisibility(View.VISIBLE);
			otherContainer.setVisibility(View.GONE);
			getBackPassword.setVisibility(View.GONE);
			loginButton.setText("免注册登录");
			loginAboutContainer.setVisibility(View.VISIBLE);
			passwordForgotDesc.setVisibility(View.GONE);
			break;
		case PAGE_REGISTOR:
			tvLoginTitle.setText("注册");
			ivTitleCancel.setVisibility(View.VISIBLE);
			tvPhoneBindState.setVisibility(View.GONE);
			userview.setVisibility(View.VISIBLE);
			username.setInputType(InputType.TYPE_CLASS_TEXT);
			username.setHint("账号(字母开头，6-12个字符)");
			usernameParams.setMargins((int)(17*mDm.density), (int)(11*mDm.density), (int)(17*mDm.density), 0);
			 userview.setLayoutParams(usernameParams);
			password.setInputType(InputType.TYPE_CLASS_TEXT);
			password.setHint("密码（6-12个字符）");
			
			openPop.setVisibility(View.GONE);
			passwordContainer.setVisibility(View.VISIBLE);
			smsContainer.setVisibility(View.GONE);
			otherContainer.setVisibility(View.VISIBLE);
			getBackPassword.setVisibility(View.GONE);
			loginButton.setText("进入游戏");
			params.setMargins((int)(17*mDm.density), (int)(9*mDm.density), (int)(17*mDm.density), (int)(16*mDm.density));
			loginButton.setLayoutParams(params);
			loginAboutContainer.setVisibility(View.GONE);
			passwordForgotDesc.setVisibility(View.GONE);
			break;
		case PAGE_LOGIN_ACCOUNT:
			tvLoginTitle.setText("登录");
			ivTitleCancel.setVisibility(View.VISIBLE);
			tvPhoneBindState.setVisibility(View.GONE);
			userview.setVisibility(View.VISIBLE);
			username.setInputType(InputType.TYPE_CLASS_TEXT);
			username.setHint("账号(字母开头，6-12个字符)");
			usernameParams.setMargins((int)(17*mDm.density), (int)(11*mDm.density), (int)(17*mDm.density), 0);
			 userview.setLayoutParams(usernameParams);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setHint("密码（6-12个字符）");
			openPop.setVisibility(View.VISIBLE);
			passwordContainer.setVisibility(View.VISIBLE);
			smsContainer.setVisibility(View.GONE);
			otherContainer.setVisibility(View.VISIBLE);
			getBackPassword.setVisibility(View.VISIBLE);
			loginButton.setText("进入游戏");
			params.setMargins((int)(17*mDm.density), (int)(9*mDm.density), (int)(17*mDm.density), (int)(16*mDm.density));
			loginButton.setLayoutParams(params);
			loginAboutContainer.setVisibility(View.GONE);
			passwordForgotDesc.setVisibility(View.GONE);
			break;
		case PAGE_RANDOM_ACCOUNT:
			tvLoginTitle.setText("一键试玩");
			ivTitleCancel.setVisibility(View.VISIBLE);
			tvPhoneBindState.setVisibility(View.GONE);
			userview.setVisibility(View.VISIBLE);
			username.setInputType(InputType.TYPE_CLASS_TEXT);
			username.setHint("账号(字母开头，6-12个字符)");
			usernameParams.setMargins((int)(17*mDm.density), (int)(11*mDm.density), (int)(17*mDm.density), 0);
			 userview.setLayoutParams(usernameParams);
			password.setInputType(InputType.TYPE_CLASS_TEXT);
			password.setHint("密码");
			openPop.setVisibility(View.GONE);
			passwordContainer.setVisibility(View.VISIBLE);
			smsContainer.setVisibility(View.GONE);
			otherContainer.setVisibility(View.GONE);
			getBackPassword.setVisibility(View.GONE);
			loginButton.setText("进入游戏");
			params.setMargins((int)(17*mDm.density), (int)(11*mDm.density), (int)(17*mDm.density), (int)(16*mDm.density));
			loginButton.setLayoutParams(params);
			loginAboutContainer.setVisibility(View.GONE);
			passwordForgotDesc.setVisibility(View.GONE);
			break;
		case PAGE_GET_BACK_PASSWORD:
			tvLoginTitle.setText("找回密码");
			ivTitleCancel.setVisibility(View.VISIBLE);
			tvPhoneBindState.setVisibility(View.VISIBLE);
			userview.setVisibility(View.VISIBLE);
			username.setInputType(InputType.TYPE_CLASS_TEXT );
			username.setHint("请输入账号或手机号码");
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setHint("请设置一个新密码，长度为6-12位");
			openPop.setVisibility(View.GONE);
			passwordContainer.setVisibility(View.VISIBLE);
			smsContainer.setVisibility(View.VISIBLE);
			otherContainer.setVisibility(View.GONE);
			getBackPassword.setVisibility(View.GONE);
			loginButton.setText("找回密码");
			loginAboutContainer.setVisibility(View.GONE);
			passwordForgotDesc.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		// The title cancel icon follows the same routing as the back key: recovery goes back to
		// account login, and every other page goes back to phone login.
		ivTitleCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mPage == PAGE_GET_BACK_PASSWORD) {
					mPage = PAGE_LOGIN_ACCOUNT;
				} else {
					mPage = PAGE_LOGIN_PHONE;
				}
				initLoginView(null, null);
			}
		});
		 Log.e("SDK TEST", "PkAccountActivity onCreate login init view show end");
	}

	/**
	 * Fixes the dialog container at 320 dp; at density 3 that is 960 px. The container's parent
	 * must be a RelativeLayout for the cast to succeed.
	 */
	private void initShowViewWidth(View rootView) {
		View container = rgUtils.getViewWithID(this, "ll_container", rootView);
		if (null != container) {
			Log.e("SDK TEST","container null");
		}
		Log.e("SDK TEST", "122 235");
		// The width is set through the container's existing RelativeLayout params.
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) container.getLayoutParams();
		Log.e("SDK TEST", "initShowViewWidth");
		params.width = (int) (320 * mDm.density);
		container.setLayoutParams(params);
	}

	/**
	 * Returns at once when list is null. Entries with the cached user's number are removed, then
	 * that user is inserted at index 0 if it holds a valid phone number. Every remaining entry is
	 * copied into mPhoneAccounts and mTokensByMobile, so a later duplicate number overwrites the
	 * earlier token in the map.
	 */
	private void addLatelyUser(List<UserAccount> list) {
		if (null == list) {
			return;
		}
		if (null != mUserAccount) {
			for (int i = 0; i < list.size(); i++) {
				UserAccount  account = list.get(i);
				if (mUserAccount.getMobile().equals(account.getMobile())) {
					list.remove(i);
				}
			}
			if (null != mUserAccount && PkSdkProtocol.isMobilePhoneLegal(mUserAccount.getMobile())) {
				list.add(0, mUserAccount);
			}
		}
		for (int i = 0; i < list.size(); i ++) {
			mPhoneAccounts.add(list.get(i));
			mTokensByMobile.put(list.get(i).getMobile(),list.get(i).token);
		}
	}

	/**
	 * One saved login. mobile may hold an account name, token may hold a password read by
	 * getAccountList, and date is milliseconds in the history files but the expiry in seconds in
	 * the share file.
	 */
	public class UserAccount {
    	public String mobile;
		public String token;
    	public Long date;
    	public UserAccount (String mobile , String token ,Long date) {
    		this.mobile = mobile;
    		this.date = date;
    		this.token =  token;
    	}
        public UserAccount() {
		}

		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}
		public Long getDate() {
			return date;
		}
		public void setDate(Long date) {
			this.date = date;
		}
	}
    /**
     * Lists mPhoneAccounts in the phone drop-down. Tapping a row selects that number, and the
     * delete icon removes it from both the history file and the shared list.
     */
    private class AccountAdapter extends BaseAdapter{
    	private ArrayList<UserAccount> list;
    	public AccountAdapter(ArrayList<UserAccount> list) {
    		this.list = list;
    	}
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView( final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = rgUtils.getViewWithLayout(PkAccountActivity.this, "pk_login_textview");
			}
			// Listeners are reattached on every bind, because a recycled view may previously have
			// shown a different position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
		            String name = list.get(position).getMobile();
					mLoginUsername.setText(name);
					mLoginUsername.setSelection(name.length());
					// Choosing the cached user while its token is still valid fills in a fresh
					// placeholder code; choosing anyone else clears the field for a real SMS code.
					if (null != mUserAccount && name.equals(mUserAccount.getMobile())
					        && mUserAccount.getDate() > (System.currentTimeMillis()/1000)) {
						mLoginPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
						randomSMS = getRandomSMS();
						mLoginPassword.setText(randomSMS);
					} else {
						mLoginPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
						mLoginPassword.setText("");
					}
				}
			});
		    TextView text = (TextView) rgUtils.getViewWithID(PkAccountActivity.this, "textview", convertView);
			View ivDelete = rgUtils.getViewWithID(PkAccountActivity.this, "iv_delete", convertView);
			text.setText(list.get(position).getMobile());
			
			ivDelete.setOnClickListener(new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
				// Deletes the entry from the file first, then from the in-memory list, so the
				// popup and the storage stay in step.
				PkSdcardData.deleteLoginHistory(list.get(position).getMobile(),PkAccountActivity.this);
					list.remove(position);
					notifyDataSetChanged();
     	
				}
			});
			return convertView;
		}
	}
	/**
	 * Lists saved account names in the account drop-down. Tapping a row only fills the username
	 * field; the delete icon removes the name from the history file and the list.
	 */
	private class ListAdapter extends BaseAdapter{
		private ArrayList<UserAccount> list;
		public ListAdapter(ArrayList<UserAccount> list) {
			this.list = list;
		}
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = rgUtils.getViewWithLayout(PkAccountActivity.this, "pk_login_textview");
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAccounWindow.dismiss();
					String name = list.get(position).getMobile();
					mLoginUsername.setText(name);
					mLoginUsername.setSelection(name.length());
				}
			});
			TextView text = (TextView) rgUtils.getViewWithID(PkAccountActivity.this, "textview", convertView);
			View ivDelete = rgUtils.getViewWithID(PkAccountActivity.this, "iv_delete", convertView);
			text.setText(list.get(position).getMobile());
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PkSdcardData.deleteLoginHistory(list.get(position).getMobile(),PkAccountActivity.this);
					list.remove(position);
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Does nothing when no countdown exists. Otherwise it stops the countdown, restores the
	 * get-code button, and sets the field to null so the next call does nothing.
	 */
	private void tvLoginSMSSetting() {
		if (null != mCountDownTimer) {
			mCountDownTimer.cancel();
			if (null != mLoginSMS) {
				mLoginSMS.setText("获取验证码"); 
				mLoginSMS.setClickable(true);
				mLoginSMS.setTextColor(Color.parseColor("#ffffff"));
			}
			mCountDownTimer = null;
		}
	}

	/**
	 * Runs the HTTP GET on a new thread, with the phone number appended as a query parameter. It
	 * reads "code" from the JSON reply and posts the result to the main thread, where the dialog
	 * is closed and countTime runs. A request or parse failure posts an error toast instead.
	 */
	private void requestSMS(final String mobile) {
		new Thread() {
			@Override
			public void run() {
				String url = "http://sdk.gameportal.example/api/facility/captcha/sms/send?mobile=" +mobile;
				String jsonStr = null;
				try {
					jsonStr = PkHttpClientUtil.get(url);
					JSONObject object = new JSONObject(jsonStr);
					final int code = object.optInt("code");
					// mMainHandler belongs to the main thread, so the view updates happen there
					// rather than on this worker thread.
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissProgressBarDialog();
							countTime(code);
						}
					});		
				} catch (PkSdkException | JSONException e) {
					e.printStackTrace();
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissProgressBarDialog();
							Toast.makeText(PkAccountActivity.this, "获取验证码错误", Toast.LENGTH_SHORT).show();
						}
					});
				}
				System.out.println("jsonStr:"+jsonStr);
			}
		}.start();
	}
    
    /**
     * Code 0 disables the button and counts down 60 s in 1 s ticks, after which the button is
     * restored. Code 3 shows the too-frequent toast. Any other code leaves the button unchanged.
     */
    private void countTime(int code) {
          
			if (0 == code) {
					mLoginSMS.setClickable(false);
					mLoginSMS.setTextColor(Color.parseColor("#979797"));
					mLoginSMS.setText("再次获取（60）");
				 mCountDownTimer = new CountDownTimer(60000,1000) {
						
						@Override
						public void onTick(long millisUntilFinished) {
							// Whole seconds left, padded to two digits: 9,500 ms gives 9 and the
							// label "再次获取(09)".
							long tm = millisUntilFinished / 1000;
							if (tm < 10) {
								mLoginSMS.setText("再次获取(0"+tm+")");
							} else {
								mLoginSMS.setText("再次获取("+tm+")");
							}
					}
						
						@Override
						public void onFinish() {
							mLoginSMS.setClickable(true);
							mLoginSMS.setTextColor(Color.parseColor("#ffffff"));
							mLoginSMS.setText("获取验证码");
					}
				};
				mCountDownTimer.start();
			} else if (3 == code) {
				Toast.makeText(PkAccountActivity.this, "您操作太频繁，一分钟间隔未到哦", Toast.LENGTH_LONG).show();
			}
	}
    /**
     * Creates one progress dialog on first use and reuses it across pages.
     */
    private void showProgressBarDialog() {
        if (null == mProgressDialog) {
        	mProgressDialog = new ProgressDialog(PkAccountActivity.this);
        	mProgressDialog.setIndeterminate(false);
        }
        mProgressDialog.show();
    }
    
    /**
     * The isShowing check makes extra calls harmless, since several callbacks dismiss the dialog
     * on the same path.
     */
    private void dismissProgressBarDialog() {
        if (null != mProgressDialog
        		&& mProgressDialog.isShowing()) {
        	mProgressDialog.dismiss();
        }
    }


	/**
	 * Removes a pending auto-login message so it cannot start a login after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMainHandler.removeMessages(WHAT_DO_AUTO_LOGIN);
	}
	
    /**
     * "yw" plus the last eight clock digits; a clock string ending in 12345678 gives yw12345678.
     */
    private String generatorUsername() {
    	String time = System.currentTimeMillis() + "";
    	return "yw"+time.substring(time.length() - 8);
	}
	
	/**
	 * Records the login type for reInitPublicTokenFile and keeps the task so that cancelLogin can
	 * stop it. The second argument is an SMS code or a token, depending on type.
	 */
	private void doSdkLogin(String mobile, String sms, OnAccountCallback accountCallback, int type) {
		mLoginType = type;
		mLoginTask = new PkLoginTask(this, accountCallback, type);
		mLoginTask.execute(mobile, sms);
	}
	
	/**
	 * Removes the pending auto-login message, then marks the running task stopped and cancels it
	 * without interruption. It returns at once when no task is running or the task has already
	 * stopped.
	 */
	private void cancelLogin() {
	    if (mMainHandler.hasMessages(WHAT_DO_AUTO_LOGIN)) {
	    	mMainHandler.removeMessages(WHAT_DO_AUTO_LOGIN);
	    }
		if (mLoginTask != null && !mLoginTask.isStopped()) {
			mLoginTask.setIsStopped(true);
			mLoginTask.cancel(false);
			mLoginTask = null;
		}
	}
	
	/**
	 * Persists the login page, updates the history file, triggers the core refresh calls, starts
	 * the public-token refresh, clears the logout flag, reports success and then finishes the
	 * activity.
	 */
	private void onLoginSuccess() {
		Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();
		if (mPage != -1) {
			// Registration and trial pages are stored as the account login page, because they
			// produce an account-name login.
			if (mPage == PAGE_RANDOM_ACCOUNT || mPage == PAGE_REGISTOR) {
				PkSdkData.saveOrUpdateLoginPage(this, PAGE_LOGIN_ACCOUNT);
			} else {
				PkSdkData.saveOrUpdateLoginPage(this, mPage);
			}
		}
		saveOrUpdateLoginHistory();
		PkSdkCore.getInstance().remoteMsgData();
		PkSdkCore.getInstance().getGuildInfo();
		PkSdkCore.getInstance().remoteUserInfo(false);
		PkSdkCore.getInstance().activityEventReport();
		saveOrUpdatePublicToken();
		PkSdkData.saveIsLogout(this, false);
		PkSdkCore.getInstance().reportLoginStatus(PkConstant.LOGIN_SUCCESS, "");
		finish();
	}

	/**
	 * Rewrites the main history with the current user first, dated now in milliseconds, followed
	 * by every older entry with a different name. If decryption fails, it clears the logout flag,
	 * finishes and reports success, then returns without rewriting the file.
	 */
	private void saveOrUpdateLoginHistory() {
    	 File file = PkSdcardData.createSdcardFile(this);
		StringBuffer json = new StringBuffer();
		JSONArray array = null;
		JSONArray newArray = new JSONArray();
		try {
			JSONObject newObject = new JSONObject();
			newObject.put("mobile", PkSdkData.getUsername(this));
			newObject.put("token", PkSdkData.getMyToken(this));
			newObject.put("date", new Date().getTime());
			newArray.put(newObject);
			BufferedReader buf = new BufferedReader(new FileReader(file));
			String str;
			while ((str = buf.readLine()) != null) {
				json.append(str);
			}
			buf.close();
			if (!TextUtils.isEmpty(json.toString())) {
				String jsonstring = null;
				try {
					jsonstring = PkEncryptor.decryptWithAES("SDCARD_AES_KEY", json.toString());
				} catch (PkEncryptor.EncryptException e) {
					PkSdkData.saveIsLogout(this, false);
					finish();
					PkSdkCore.getInstance().reportLoginStatus(PkConstant.LOGIN_SUCCESS, "");
					e.printStackTrace();
					return;
				}
				array = new JSONArray(jsonstring);
				String mobile = PkSdkData.getUsername(this);
				for (int i = 0; i < array.length(); i++) {
					JSONObject temObj = array.getJSONObject(i);
					if (!mobile.equals(temObj.optString("mobile"))) {
						newArray.put(temObj);
					}
				}
			}
			newArray.toString();
			// FileWriter truncates the file on opening, which is why the old contents are read
			// fully before this point.
			PrintWriter write = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			if (newArray != null && !TextUtils.isEmpty(newArray.toString())) {
				try {
					write.write(PkEncryptor.encryptWithAES("SDCARD_AES_KEY", newArray.toString()));
				} catch (PkEncryptor.EncryptException e) {
					e.printStackTrace();
					write.close();
					return;
				}
			}
			write.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }

	/**
	 * Same rewrite as the main history, but for the account-history file, storing only "account"
	 * and the date. An old entry without "account" throws, which stops the update.
	 */
	private void saveOrUpdateAccountLoginHistory() {
		File file = PkSdcardData.createAccountLoginHistory();
		StringBuffer json = new StringBuffer();
		JSONArray array = null;
		JSONArray newArray = new JSONArray();
		try {
			JSONObject newObject = new JSONObject();
			newObject.put("account", PkSdkData.getUsername(this));
			newObject.put("date", new Date().getTime());
			newArray.put(newObject);
			BufferedReader buf = new BufferedReader(new FileReader(file));
			String str;
			while ((str = buf.readLine()) != null) {
				json.append(str);
			}
			buf.close();
			if (!TextUtils.isEmpty(json.toString())) {
				String jsonstring = null;
				try {
					jsonstring = PkEncryptor.decryptWithAES("SDCARD_AES_KEY", json.toString());
				} catch (PkEncryptor.EncryptException e) {
					PkSdkData.saveIsLogout(this, false);
					finish();
					PkSdkCore.getInstance().reportLoginStatus(PkConstant.LOGIN_SUCCESS, "");
					e.printStackTrace();
					return;
				}

				array = new JSONArray(jsonstring);
				String account = PkSdkData.getUsername(this);
				for (int i = 0; i < array.length(); i++) {
					JSONObject temObj = array.getJSONObject(i);
					if (!temObj.getString("account").equals(account)) {
						newArray.put(temObj);
					}
				}
			}
			PrintWriter write = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			if (newArray != null && !TextUtils.isEmpty(newArray.toString())) {
				try {
					write.write(PkEncryptor.encryptWithAES("SDCARD_AES_KEY", newArray.toString()));
				} catch (PkEncryptor.EncryptException e) {
					e.printStackTrace();
					write.close();
					return;
				}
			}
			write.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * After a failed share-token login, deletes the share file and forgets the cached user, so
     * that later submits use SMS login.
     */
    private void reInitPublicTokenFile() {
    	if (mLoginType == PkLoginTask.PUBLIC_TOKEN_LOGIN) {
    		PkSdcardData.deleteLatelyUserLoginFile();
    		mUserAccount = null;
    	}
    }
    
    /**
     * Asks the server for a public token for the current session token and saves it locally on
     * success; a failure is ignored.
     */
    private void saveOrUpdatePublicToken() {
    	PkPublicTokenTask tokenTask = new PkPublicTokenTask(mContext, new CallBack<Token>() {

			@Override
			public void onTaskFinished(Token token) {
				if (null != token) {
					updateLocalPublicToken(token);
				}
			}

			@Override
			public void onFailed(int code) {
				
			}
    		
    	});
    	tokenTask.execute(PkSdkData.getMyToken(this));
    }
    
    /**
     * Writes the new token first in account_share.txt and keeps older entries for other accounts.
     * When the token carries no phone number, the stored username is used instead. On a decryption
     * failure the function returns without writing.
     */
    private void updateLocalPublicToken(Token token) {
    	Log.e(PkAccountActivity.class.getName(), "share token info received");
		StringBuffer json = new StringBuffer();
		JSONArray array = null;
		JSONArray  newArray = new JSONArray();
		try {
			String accountNum = token.getMobile();
			if (TextUtils.isEmpty(accountNum)) {
				accountNum = PkSdkData.getUsername(this);
			}
			File file = PkSdcardData.createShareTokenFileByName("account_share.txt");
			JSONObject object = new JSONObject();
			object.put("account", accountNum);
			object.put("token", token.getToken());
			// This "date" holds the token expiry, which getLatelyLoginUser reads back and compares
			// with the clock in seconds.
			object.put("date", token.getTokenExpiredIn());
			newArray.put(object);
			BufferedReader buf;
			buf = new BufferedReader(new FileReader(file));
			String str;
			while ((str = buf.readLine()) != null) {
				json.append(str);
			}
			buf.close();
			if (!TextUtils.isEmpty(json.toString())) {
				String jsonstring = null;
				try {
					jsonstring = PkEncryptor.decryptWithAES("SDCARD_AES_KEY", json.toString());
				} catch (PkEncryptor.EncryptException e1) {
					Log.e(PkAccountActivity.class.getName(), "update public token error——local json error");
					return;
				}
				array = new JSONArray(jsonstring);
				for (int i = 0; i < array.length(); i++) {
					JSONObject temObj = array.getJSONObject(i);
					if (!temObj.getString("account").equals(accountNum)) {
						newArray.put(temObj);
					}
				}
			}
			PrintWriter write = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			if (newArray != null && !TextUtils.isEmpty(newArray.toString())) {
				try {
					write.write(PkEncryptor.encryptWithAES("SDCARD_AES_KEY", newArray.toString()));
				} catch (PkEncryptor.EncryptException e) {
					e.printStackTrace();
					write.close();
					return;
				}
			}
			write.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
    
    /**
     * 判断是否需要保存或者更新本地令牌
     */
    private boolean isSaveOrUpdatePublicToken() {
    	// Returns true when no user is cached, when a different user is logged in, or when the
    	// cached expiry is within 1800 s. Example: expiry 10,000 and now 8,300 gives 8,200 ≤
    	// 8,300, so true.
    	if (null == mUserAccount) {
    		return true;
    	}
    	if (!PkSdkData.getUsername(this).equals(mUserAccount.mobile)) {
    		return true;
    	}
    	if ((mUserAccount.getDate() - TOKEN_TIME_DELAY) <= (System.currentTimeMillis()/1000)) {
    		return true;
    	}
    	return false;
    }

	/**
	 * Handles the result of the delayed auto login. Success finishes via onLoginSuccess. Errors
	 * fall back to the phone page prefilled with the stored username, and an expired token or
	 * unknown code also clears the auto-login flag.
	 */
	private  OnAccountCallback mAutoLoginCallback = new  OnAccountCallback() {
		@Override
		public void onTaskFinish(int code) {
			switch (code) {
			case PkInternalCode.LOGIN_SUCCESS:
				onLoginSuccess();
				break;
			case PkInternalCode.JSON_ERROR:
				Toast.makeText(PkAccountActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
				initLoginView(PkSdkData.getUsername(PkAccountActivity.this), null);
				break;
			case PkInternalCode.TOKEN_EXPIRED:
				Toast.makeText(PkAccountActivity.this, "token失效，请获取验证码登录", Toast.LENGTH_SHORT).show();

				initLoginView(PkSdkData.getUsername(PkAccountActivity.this), null);
				cancelAutoLogin();
				break;
			case PkInternalCode.SERVEAR_ERROR:
				Toast.makeText(PkAccountActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();

				initLoginView(PkSdkData.getUsername(PkAccountActivity.this), null);
				break;
			// A share-token mismatch only deletes the share file and closes the progress dialog;
			// the auto-login view stays on screen.
			case PkInternalCode.PUBLIC_TOKEN_IS_MIMATCH:
				reInitPublicTokenFile();
				Toast.makeText(PkAccountActivity.this, "token过期，请获取验证码登录!", Toast.LENGTH_SHORT).show();
				dismissProgressBarDialog();
				break;
			default:
				Toast.makeText(PkAccountActivity.this, "登陆失败，请重新登陆！", Toast.LENGTH_SHORT).show();
				initLoginView(PkSdkData.getUsername(PkAccountActivity.this), null);
				cancelAutoLogin();
				break;
			}
		}
		
	};

	/**
	 * Created on the thread that constructs the activity, so messages and posted runnables run
	 * there. WHAT_DO_AUTO_LOGIN replays the stored username and token as an AUTO_LOGIN task.
	 */
	private Handler mMainHandler = new Handler() {

      public void handleMessage(Message msg) {
        	 switch (msg.what) {
	         case WHAT_DO_AUTO_LOGIN:
	        	String mobile = msg.getData().getString(KEY_USERNAME);
	        	 String token = msg.getData().getString(KEY_TOKEN);
	             doSdkLogin(mobile, token, mAutoLoginCallback, PkLoginTask.AUTO_LOGIN);
	        	 break;
	         default:
	        	 break;
			}
      }
    };

    /**
     * Handles results of SMS, share-token and account logins. Every branch closes the progress
     * dialog. Code and token errors also clear the code field, and token errors delete the share
     * file when share-token login was used.
     */
    private OnAccountCallback mLoginCallback = new OnAccountCallback() {

		@Override
		public void onTaskFinish(int code) {
			switch (code) {
			case PkInternalCode.LOGIN_SUCCESS:
				dismissProgressBarDialog();
				onLoginSuccess();
				break;
			case PkInternalCode.SMS_NOT_MATCH:
				Toast.makeText(PkAccountActivity.this, "验证码不匹配", Toast.LENGTH_SHORT).show();
				// Clearing the code field also discards a placeholder code, so the next submit
				// needs a real SMS code.
				mLoginPassword.setText("");
				dismissProgressBarDialog();
				break;
			case PkInternalCode.ACCOUNT_BOT_EXIT:
				Toast.makeText(PkAccountActivity.this, "用户名或密码错误!", Toast.LENGTH_SHORT).show();
				dismissProgressBarDialog();
				break;
			case PkInternalCode.PUBLIC_TOKEN_IS_MIMATCH:
				reInitPublicTokenFile();
				Toast.makeText(PkAccountActivity.this, "token过期，请获取验证码登录!", Toast.LENGTH_SHORT).show();
				dismissProgressBarDialog();
				break;
			case PkInternalCode.TOKEN_EXPIRED:
				Toast.makeText(PkAccountActivity.this, "token已过期!", Toast.LENGTH_SHORT).show();
				reInitPublicTokenFile();
				mLoginPassword.setText("");
    			dismissProgressBarDialog();
				break;
			case PkInternalCode.SERVEAR_ERROR:
				Toast.makeText(PkAccountActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				dismissProgressBarDialog();
				break;
			case PkInternalCode.JSON_ERROR:
				Toast.makeText(PkAccountActivity.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
				dismissProgressBarDialog();
				break;
			default:
				Toast.makeText(PkAccountActivity.this, "登陆失败!", Toast.LENGTH_SHORT).show();
				mLoginPassword.setText("");
				dismissProgressBarDialog();
				break;
			}
		}
	};
	
	/**
	 * Callback for the login tasks, receiving a single PkInternalCode value.
	 */
	public interface OnAccountCallback {
		void onTaskFinish(int code);
	}

}
