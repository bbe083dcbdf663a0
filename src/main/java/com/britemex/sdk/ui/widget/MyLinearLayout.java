/*
 * A plain LinearLayout that can be inflated from XML. It also declares DispatchKeyEventListener, a
 * callback that returns whether a key event was handled.
 */
package com.britemex.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface DispatchKeyEventListener {
		boolean dispatchKeyEvent(KeyEvent event);
	}
}
