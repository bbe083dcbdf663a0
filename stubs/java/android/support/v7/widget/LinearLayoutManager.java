package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Replacement for the support library's v7 LinearLayoutManager (see RecyclerView); not the library's
 * code. Rows are always laid out vertically, top to bottom.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int VERTICAL = 1;

	/**
	 * Both orientation and reverseLayout are ignored here, while the library's manager honours
	 * them.
	 */
	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
	}

	public int findLastCompletelyVisibleItemPosition() {
		int last = -1;
		if (mRecyclerView == null) return last;
		RecyclerView rv = mRecyclerView;
		int top = rv.getScrollY() + rv.getPaddingTop() - rv.mList.getTop();
		int bottom = rv.getScrollY() + rv.getHeight() - rv.getPaddingBottom() - rv.mList.getTop();
		for (int i = 0; i < rv.mList.getChildCount(); i++) {
			View child = rv.mList.getChildAt(i);
			if (child.getTop() >= top && child.getBottom() <= bottom) last = i;
		}
		return last;
	}
}
