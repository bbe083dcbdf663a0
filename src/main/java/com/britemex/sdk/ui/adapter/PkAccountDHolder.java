/*
 * Binds one settings-style row with left text, optional right text, optional image, optional arrow
 * and an optional click listener, all fixed at construction. The two constructors differ in the
 * right side, one taking a drawable id and the other a text. The part a constructor does not take
 * stays null or zero, and bind hides its view.
 */
package com.britemex.sdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britemex.sdk.support.PkUtils;

public class PkAccountDHolder extends
		RecyclerViewAdapter.DataHolder<PkAccountVHolder> {

	private PkUtils mUtils;
	private Context mContext;

	private String leftDesc;
	private String rightDesc;
	private boolean isShowRigthDesc;
	private boolean isShowRightArrows;
	private int rightImgId = 0;
	private View.OnClickListener mListener;
	private String mTag;

	public PkAccountDHolder(int layout, Context context, 
			boolean isShowRightArrows, String leftDesc, int rightImgId,
			View.OnClickListener listener, String tag) {
		super(layout);
		mUtils = new PkUtils();
		this.mContext = context;
		this.isShowRightArrows = isShowRightArrows;
		this.leftDesc = leftDesc;
		this.rightImgId = rightImgId;
		this.mListener = listener;
		this.mTag = tag;
	}

	public PkAccountDHolder(int layout, Context context,
			boolean isShowRightArrows, String leftDesc, String rightDesc,
			View.OnClickListener listener, String tag) {
		super(layout);
		mUtils = new PkUtils();
		this.mContext = context;
		this.isShowRightArrows = isShowRightArrows;
		this.leftDesc = leftDesc;
		this.rightDesc = rightDesc;
		this.mListener = listener;
		this.mTag = tag;
	}

	@Override
	protected void bind(PkAccountVHolder holder) {
		// Views are found by name once per view holder and cached on it, so a recycled holder
		// skips the lookups.
		if (null == holder.tvLeft) {
			holder.tvLeft = (TextView) mUtils.getViewWithID(mContext,
					"tv_left", holder.itemView);
		}
		if (null == holder.tvRight) {
			holder.tvRight = (TextView) mUtils.getViewWithID(mContext,
					"tv_right", holder.itemView);
		}
		if (null == holder.ivImg) {
			holder.ivImg = (ImageView) mUtils.getViewWithID(mContext,
					"iv_img", holder.itemView);
		}
		if (null == holder.ivRightArrows) {
			holder.ivRightArrows = (ImageView) mUtils.getViewWithID(mContext,
					"iv_account_right_arrows",
					holder.itemView);
		}

		holder.tvLeft.setText(leftDesc);
		// Null or empty right text hides the view with GONE so it takes no space; rightImgId 0
		// does the same for the image.
		if (!TextUtils.isEmpty(rightDesc)) {
			holder.tvRight.setVisibility(View.VISIBLE);
			holder.tvRight.setText(rightDesc);
		} else {
			holder.tvRight.setVisibility(View.GONE);
		}

		if (rightImgId != 0) {
			holder.ivImg.setVisibility(View.VISIBLE);
			holder.ivImg.setImageResource(rightImgId);
		} else {
			holder.ivImg.setVisibility(View.GONE);
		}

		if (isShowRightArrows) {
			holder.ivRightArrows.setVisibility(View.VISIBLE);
		} else {
			holder.ivRightArrows.setVisibility(View.GONE);
		}

		// A null listener leaves any listener already on the row unchanged.
		if (null != mListener) {
			holder.itemView.setOnClickListener(mListener);
		}
	}

}
