/*
 * View holder whose view fields start null and are filled and cached by PkAccountDHolder.bind.
 */
package com.britemex.sdk.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PkAccountVHolder extends RecyclerViewAdapter.ViewHolder {

	TextView tvLeft;
	TextView tvRight;
	ImageView ivRightArrows;

	ImageView ivImg;

	public PkAccountVHolder(View itemView) {
		super(itemView);
	}

}
