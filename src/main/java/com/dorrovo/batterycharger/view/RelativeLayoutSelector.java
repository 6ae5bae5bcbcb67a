package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A selectable row: its label is child 0 and its optional icon child 1. It reports a selection
 * to the screen, which keeps the state and styling.
 */
public class RelativeLayoutSelector extends RelativeLayout {

	public interface ISelection {
		void onSelected(int viewId, View v, int type);
	}

	public RelativeLayoutSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onSelected(ISelection selection, View view, int type) {
		selection.onSelected(view.getId(), view, type);
	}
}
