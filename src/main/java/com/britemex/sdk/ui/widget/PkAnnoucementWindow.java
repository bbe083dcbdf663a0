/*
 * Shows announcements by adding views directly to an activity's WindowManager as application
 * windows, with no Dialog involved. A single shared instance is used. create picks the view by the
 * info's type: type 1 gives a full-width banner at the top, and type 2 gives a panel that is
 * four-fifths of the screen in each direction. Every added view is recorded in mWindowList so that
 * destory can remove them all, and each view's close control removes just itself and its entry.
 * create overwrites mActivity and mWindowManager on each call, so destory removes views through
 * the manager from the latest call.
 */
package com.britemex.sdk.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britemex.sdk.entity.PkAnnouncementInfo;
import com.britemex.sdk.support.PkUtils;
import com.britemex.sdk.ui.PkWebViewActivity;

import java.util.ArrayList;

public class PkAnnoucementWindow {

    private PkUtils rgUtils = null;

    private Activity mActivity;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Compared with info.getType(). Any other type builds and adds nothing.
     */
    private final int TYPE_NOTICE = 0x01;
    private final int TYPE_DIALOG = 0x02;

    private ArrayList<View> mWindowList;

    /**
     * Created eagerly. It keeps a reference to the activity from create until destory clears it.
     */
    private static PkAnnoucementWindow mAnnoucementWindow = new PkAnnoucementWindow();

    private PkAnnoucementWindow() {
        rgUtils = new PkUtils();
        mWindowList = new ArrayList<View>();
    }

    public static PkAnnoucementWindow getInstance() {
        return mAnnoucementWindow;
    }

    public void create(Activity activity, final PkAnnouncementInfo info) {
        mActivity = activity;
        mWindowManager = mActivity.getWindowManager();

        // destory sets the list to null, so it is rebuilt here before the next view is added.
        if (mWindowList == null) {
            mWindowList = new ArrayList<View>();
        }

        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // NOT_TOUCH_MODAL lets touches outside the view reach the activity below. NOT_FOCUSABLE
        // leaves key input, including the back key, with the activity.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner.
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.format = PixelFormat.TRANSPARENT;

        if (info.getType() == TYPE_NOTICE) {
            View mNoticeView = initNoticeView(info);

            mWindowList.add(mNoticeView);

            mLayoutParams.x = 0;
            mLayoutParams.y = 0;
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindowManager.addView(mNoticeView, mLayoutParams);
        }
        if (info.getType() == TYPE_DIALOG) {
            View mDialogView = initDialogView(info);

            mWindowList.add(mDialogView);

            // Integer math multiplies first, then divides. On a 1080 x 1920 screen this gives a
            // size of 864 x 1536 placed at x 135, y 240.
            mLayoutParams.width = getScreenWidth() * 4 / 5;
            mLayoutParams.height = getScreenHeight() * 4 / 5;
            mLayoutParams.x = getScreenWidth() * 1 / 8;
            mLayoutParams.y = getScreenHeight() * 1 / 8;
            mWindowManager.addView(mDialogView, mLayoutParams);
        }
    }

    /**
     * Removes every tracked view through the current manager, then drops the list and the activity
     * reference. Called before any create, it finds an empty list and removes nothing.
     */
    public void destory() {
        if (mWindowList != null) {
            if (mWindowList.size() > 0) {
                for (int i = 0; i < mWindowList.size(); i++) {
                    mWindowManager.removeView(mWindowList.get(i));
                }
            }
            mWindowList.clear();
            mWindowList = null;
        }

        mWindowManager = null;
        mActivity = null;
    }

    private View initNoticeView(final PkAnnouncementInfo info) {
        final View mNoticeView = rgUtils.getViewWithLayout(mActivity, "pk_annoucement_notice");
        final TextView mNoticeTv = (TextView) rgUtils.getViewWithID(mActivity, "tv_annoucement_notice", mNoticeView);
        mNoticeTv.setText(info.getDigest().trim());
        ImageView mNoticeBack = (ImageView) rgUtils.getViewWithID(mActivity, "iv_annoucement_back", mNoticeView);

        mNoticeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail page with TITLE and URL extras. The banner stays on screen.
                Intent intent = new Intent(mActivity, PkWebViewActivity.class);
                intent.putExtra("TITLE", "公告详情");
                intent.putExtra("URL", info.getUrl());
                mActivity.startActivity(intent);
            }
        });
        mNoticeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent check limits removal to a view that is still attached, so a repeated
                // tap does nothing.
                if (mNoticeView != null && mNoticeView.getParent() != null) {
                    mWindowManager.removeView(mNoticeView);
                    mWindowList.remove(mNoticeView);
                }
            }
        });

        return mNoticeView;
    }

    private View initDialogView(final PkAnnouncementInfo info) {
        final View mDialogView = rgUtils.getViewWithLayout(mActivity, "pk_annoucement_dialog");
        TextView mDialogTitleTv = (TextView) rgUtils.getViewWithID(mActivity, "rg_annoucement_dialog_tv_title", mDialogView);
        TextView mDialogTimeTv = (TextView) rgUtils.getViewWithID(mActivity, "rg_annoucement_dialog_tv_time", mDialogView);
        TextView mDialogContentTv = (TextView) rgUtils.getViewWithID(mActivity, "rg_annoucement_dialog_tv_content", mDialogView);
        Button mDialogDetailsBt = (Button) rgUtils.getViewWithID(mActivity, "rg_annoucement_dialog_bt_details", mDialogView);
        ImageView mDialogCloseIv = (ImageView) rgUtils.getViewWithID(mActivity, "rg_annoucement_dialog_iv_close", mDialogView);

        // Title, time and digest are each trimmed of surrounding whitespace before display.
        mDialogTitleTv.setText(info.getTitle().trim());

        mDialogTimeTv.setText(info.getTime().trim());
        mDialogContentTv.setText(info.getDigest().trim());

        // Behaves the same as the banner's click, opening the URL in PkWebViewActivity.
        mDialogDetailsBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PkWebViewActivity.class);
                intent.putExtra("TITLE", "公告详情");
                intent.putExtra("URL", info.getUrl());
                mActivity.startActivity(intent);
            }
        });

        mDialogCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogView != null && mDialogView.getParent() != null) {
                    mWindowManager.removeView(mDialogView);
                    mWindowList.remove(mDialogView);
                }

            }
        });

        return mDialogView;
    }

    /**
     * Returns the default display's size in pixels, which create uses to size and place the panel.
     */
    private int getScreenWidth() {
        return this.mWindowManager.getDefaultDisplay().getWidth();
    }

    private int getScreenHeight() {
        return this.mWindowManager.getDefaultDisplay().getHeight();
    }

}
