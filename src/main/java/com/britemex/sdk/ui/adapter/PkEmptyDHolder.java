/*
 * Data holder for a row that shows a single message, given at construction, in its tv_msg view.
 */
package com.britemex.sdk.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.britemex.sdk.support.PkUtils;

public class PkEmptyDHolder extends RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {

	private String mContent;
	private Context mContext;

	public PkEmptyDHolder(int layout, String conTent, Context context) {
		super(layout);
		this.mContent = conTent;
		this.mContext = context;
	}
	
	@Override
	public void bind(RecyclerViewAdapter.ViewHolder holder) {
		super.bind(holder);
		PkUtils pkUtils = new PkUtils();
		TextView tvMsg = (TextView) pkUtils.getViewWithID(mContext,
				"tv_msg", holder.itemView);
		tvMsg.setText(mContent);

	}

}
