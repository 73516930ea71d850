/*
 * Wraps a PopupWindow tied to the anchor view's context and closes it on touches outside its
 * content. Subclasses must call setContentView before prepareWindow, which then sets the window's
 * background, its size and its touch flags. dismiss closes the window.
 */
package com.braranex.android.ui.devicepopover;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class PopoverBase {
	private Drawable background = null;
	private View contentView;

	protected final PopupWindow popupWindow;
	protected final View anchorView;
	protected final WindowManager windowManager;

	protected abstract void initContent();

	public PopoverBase(View anchor) {
		this.anchorView = anchor;
		this.popupWindow = new PopupWindow(anchor.getContext());

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives because prepareWindow makes the window outside-touchable;
				// the touch is consumed after dismissing.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					PopoverBase.this.popupWindow.dismiss();

					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

		// Runs from the base constructor, before subclass field initialisers and constructor
		// bodies, so overrides must not rely on subclass fields.
		initContent();
	}

	protected void prepareWindow() {
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}

		if (background == null) {
			// An empty drawable stands in when no background is held, so the window always has a
			// background.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}

	public void setContentView(View root) {
		this.contentView = root;
		popupWindow.setContentView(root);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
