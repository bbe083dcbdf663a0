/*
 * Every item's row is created, bound and kept in one vertical LinearLayout inside the scroll view,
 * while the library's RecyclerView lays out only the rows on screen and reuses their holders.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Replacement for the support library's v7 RecyclerView (recyclerview-v7 is not served here); not the
 * library's code. A ScrollView around a vertical LinearLayout, with only the members the SDK calls:
 * rows are created and bound from the adapter, and every notify call rebuilds all rows.
 */
public class RecyclerView extends ScrollView {
	public static final int SCROLL_STATE_IDLE = 0;

	final LinearLayout mList;
	private final ArrayList<ViewHolder> mHolders = new ArrayList<ViewHolder>();
	private Adapter mAdapter;
	private LayoutManager mLayout;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLayoutManager(LayoutManager layout) {
		mLayout = layout;
		layout.mRecyclerView = this;
	}

	public LayoutManager getLayoutManager() {
		return mLayout;
	}

	public void setAdapter(Adapter adapter) {
		recycleRows();
		if (mAdapter != null) mAdapter.mRecyclerView = null;
		mAdapter = adapter;
		if (adapter != null) adapter.mRecyclerView = this;
		rebuild();
	}

	@SuppressWarnings("unchecked")
	private void recycleRows() {
		for (ViewHolder holder : mHolders) mAdapter.onViewRecycled(holder);
		mHolders.clear();
		mList.removeAllViews();
	}

	@SuppressWarnings("unchecked")
	void rebuild() {
		recycleRows();
		if (mAdapter == null) return;
		for (int i = 0; i < mAdapter.getItemCount(); i++) {
			// rows are inflated with parent = mList, so their layout_* attributes are LinearLayout ones
			ViewHolder holder = mAdapter.onCreateViewHolder(mList, mAdapter.getItemViewType(i));
			mAdapter.onBindViewHolder(holder, i);
			mHolders.add(holder);
			mList.addView(holder.itemView);
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		private RecyclerView mRecyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public void onViewRecycled(VH holder) {
		}

		public final void notifyDataSetChanged() {
			if (mRecyclerView != null) mRecyclerView.rebuild();
		}

		/**
		 * The library rebinds only the given position, but here the position is ignored and every
		 * row is recreated.
		 */
		public final void notifyItemChanged(int position) {
			notifyDataSetChanged();
		}

		public final void notifyItemRemoved(int position) {
			notifyDataSetChanged();
		}
	}

	public static abstract class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public static abstract class LayoutManager {
		RecyclerView mRecyclerView;

		public int getItemCount() {
			return mRecyclerView == null || mRecyclerView.mAdapter == null ? 0 : mRecyclerView.mAdapter.getItemCount();
		}
	}

	public static abstract class OnScrollListener {
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}

		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}
	}
}
