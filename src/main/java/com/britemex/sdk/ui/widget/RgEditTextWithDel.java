/*
 * Shows a delete icon as the right compound drawable and clears the text when that icon is tapped.
 * updateDeleDrawable recomputes the icon after every text change and focus change. It keeps the
 * left, top and bottom drawables as they are.
 */
package com.britemex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.britemex.sdk.support.PkUtils;

/**
 * 带删除图标的输入框：有焦点且有内容时右侧显示删除图标，点击图标清空内容
 */
public class RgEditTextWithDel extends EditText {

	private Drawable mDeleteDrawable;
	/**
	 * Once cancelDeleDrawable sets this, it is never cleared, so the icon stays hidden for the
	 * life of the view.
	 */
	private boolean mDeleCanceled = false;

	public RgEditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDeleteDrawable = getResources().getDrawable(new PkUtils().getResidWithDrawable(context, "pk_edit_delete"));
		// Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, draws nothing without them.
		mDeleteDrawable.setBounds(0, 0, mDeleteDrawable.getIntrinsicWidth(), mDeleteDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDeleDrawable();
			}
		});
	}

	/**
	 * 取消删除图标
	 */
	public void cancelDeleDrawable() {
		mDeleCanceled = true;
		updateDeleDrawable();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDeleDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击在删除图标范围内则清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Clearing the text triggers afterTextChanged, which then hides the icon.
			setText("");
		}
		return super.onTouchEvent(event);
	}

	private void updateDeleDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		// Example: a focused, uncancelled field holding "ab" shows the icon, while empty text or
		// lost focus removes it. Any other right drawable is replaced rather than kept.
		Drawable right = !mDeleCanceled && isFocused() && length() > 0 ? mDeleteDrawable : null;
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}
}
