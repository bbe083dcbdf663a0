/*
 * A ProgressBar that uses the horizontal style attribute as its default, so it draws as a bar even
 * when created in code with null attrs.
 */
package com.britemex.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 网页加载进度条（水平）
 */
public class PkWebviewProgressBar extends ProgressBar {

	public PkWebviewProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
