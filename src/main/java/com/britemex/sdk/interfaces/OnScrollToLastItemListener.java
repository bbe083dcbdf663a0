/*
 * Calls onScrolledToLastItem once the RecyclerView comes to rest after its last item was fully
 * shown. onScrolled records that the end was reached, and onScrollStateChanged calls the hook on
 * IDLE and then clears that record.
 */
package com.britemex.sdk.interfaces;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** 
 * 页面滑动到最后时触发指定方法的监听适配器
 */
public abstract class OnScrollToLastItemListener extends RecyclerView.OnScrollListener {
    private boolean isSlidingToLast = false;
    private boolean mToLastItem = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The layout manager must be a LinearLayoutManager or a subclass of it, or this cast
        // throws.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPos = llm.findLastCompletelyVisibleItemPosition();
        // With 10 items, a fully visible position 9 gives 9 >= 9 and sets the flag, which is
        // cleared only after the hook runs.
        if(lastVisibleItemPos >= llm.getItemCount() - 1) {
            if (mToLastItem == false) {
                mToLastItem = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(mToLastItem && newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrolledToLastItem(recyclerView);
            mToLastItem = false;
        }
    }
    
    protected abstract void onScrolledToLastItem(RecyclerView view);
}
