/*
 * Binds one list row showing the user's VIP grade: bind looks up two text views by resource name
 * through PkUtils, fills the left one with a fixed label, has PkUtils render mGrade into the right
 * one, and routes taps on the whole row to the listener given at construction.
 */
package com.britemex.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.britemex.sdk.support.PkUtils;

public class PkGradeDHolder extends RecyclerViewAdapter.DataHolder<RecyclerViewAdapter.ViewHolder> {
    private int mGrade;
    private Context mContext;
    private PkUtils mPkUtils;
    private View.OnClickListener mListener;
    public PkGradeDHolder(int layout , Context context ,int grade , View.OnClickListener listener) {
        super(layout);
        mContext = context;
        mGrade = grade ;
        mListener = listener;
        mPkUtils = new PkUtils();
    }

    @Override
    protected void bind(RecyclerViewAdapter.ViewHolder holder) {
        TextView tv_grade_left = (TextView) mPkUtils.getViewWithID(mContext,"tv_grade_left",holder.itemView);
        TextView tv_grade_right = (TextView) mPkUtils.getViewWithID(mContext,"tv_grade_right",holder.itemView);

        tv_grade_left.setText("VIP等级");

        mPkUtils.displayUserGrade(mGrade, tv_grade_right, mContext);

        holder.itemView.setOnClickListener(mListener);
    }
}
