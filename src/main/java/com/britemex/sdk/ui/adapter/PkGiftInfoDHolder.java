/*
 * Binds a gift header row that shows a game's icon and name and a line stating how many personal
 * gifts there are.
 */
package com.britemex.sdk.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.britemex.sdk.entity.Gift;
import com.britemex.sdk.support.PkUtils;

public class PkGiftInfoDHolder extends RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {
	private int mGiftTotal;
	private Gift mGift;
	private Context mContext;
	private PkUtils rgUtils;

	/**
	 * Protected, so it can only be created from this package or a subclass.
	 */
	protected PkGiftInfoDHolder(int layout, int giftTotal, Gift gift,
			Context context) {
		super(layout);
		this.mGiftTotal = giftTotal;
		this.mGift = gift;
		this.mContext = context;
		rgUtils = new PkUtils();
	}

	@Override
	protected void bind(RecyclerViewAdapter.ViewHolder holder) {
		ImageView ivIcon = (ImageView) rgUtils.getViewWithID(mContext,
				"iv_game_icon", holder.itemView);
		TextView tvGiftTitle = (TextView) rgUtils.getViewWithID(mContext,
				"tv_gift_title", holder.itemView);
		TextView tvGiftDesc = (TextView) rgUtils.getViewWithID(mContext,
				"tv_gift_desc", holder.itemView);

		// PkUtils resolves the icon URL and the Universal Image Loader singleton loads the image
		// into the view asynchronously.
		ImageLoader.getInstance().displayImage(
				PkUtils.resolveUrl(mGift.getGameIcon()), ivIcon);
		tvGiftTitle.setText(mGift.getGameName());
		// mGiftTotal is written into the sentence as a number; a total of 3 puts 3 in it.
		tvGiftDesc.setText("个人礼包共包括" + mGiftTotal + "款,公会礼包请到APP中领取");
	}

}
