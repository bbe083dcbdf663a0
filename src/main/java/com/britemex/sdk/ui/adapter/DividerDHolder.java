/*
 * Data holder that supplies only a layout id, adding no binding.
 */
package com.britemex.sdk.ui.adapter;

public class DividerDHolder extends RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {

	public DividerDHolder(int layout) {
		super(layout);
	}

}
