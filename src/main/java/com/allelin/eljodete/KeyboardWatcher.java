/*
 * Detects the soft keyboard by comparing the root view's height with the visible window frame on
 * every global layout pass. Listeners are notified only when the open or closed state changes, not
 * on each layout.
 */
package com.allelin.eljodete;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
	private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();
	private final View view;
	/**
	 * Starts at 100 pixels; the context constructor replaces it with 100 dp in pixels, so a
	 * density of 2.0 gives 200.
	 */
	float threshold = 100.0f;
	private boolean keyboardOpen;
	private int keyboardHeight;

	public KeyboardWatcher(Context context, View view) {
		// The watcher starts in the closed state, so the first layout with a large gap reports the
		// keyboard as shown.
		this(view, false);

		// convert the DP threshold to pixels
		threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
	}

	public KeyboardWatcher(View view, boolean isOpen) {
		this.view = view;
		keyboardOpen = isOpen;
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	private void notifyHidden() {
		for (KeyboardListener l : listeners) {
			if (l != null) {
				l.onHidden();
			}
		}
	}

	private void notifyShown(int height) {
		keyboardHeight = height;
		for (KeyboardListener l : listeners) {
			if (l != null) {
				l.onShown(height);
			}
		}
	}

	public void addListener(KeyboardListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		// For example, a root height of 1920 with a visible frame from 0 to 1000 gives 920, which
		// is above a 200 threshold and is reported as the height. A gap equal to the threshold
		// changes nothing in either state.
		int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);

		if (!keyboardOpen && heightDiff > threshold) {
			keyboardOpen = true;
			notifyShown(heightDiff);
		} else if (keyboardOpen && heightDiff < threshold) {
			keyboardOpen = false;
			notifyHidden();
		}
	}

	public interface KeyboardListener {
		void onShown(int keyboardHeight);

		void onHidden();
	}
}
