package jp.cyriria.stamp;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {
	private View child;
	private CustomScrollView scrollView;
	private boolean wasKeyboardShown;

	/**
	 * Hooks a global layout listener onto the first child of the content frame. That listener
	 * alone keeps this instance alive.
	 */
	public static void assistActivity(FragmentActivity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(FragmentActivity activity) {
		// The activity layout must contain a view named "scrollView", or later calls fail.
		scrollView = (CustomScrollView)activity.findViewById(DynR.id(activity, "scrollView"));
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		child = content.getChildAt(0);
		
		child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	/**
	 * Runs on every layout pass. With the keyboard hidden, it scrolls to the bottom after the
	 * pass. On the first pass after the keyboard is shown, it forces a relayout.
	 */
	private void possiblyResizeChildOfContent() {
		boolean isKeyboardShown = StampPicker.getInstance().keyboardShown;
		if (!isKeyboardShown) {
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(0, scrollView.getBottom());
				}
			});
		} else if (!wasKeyboardShown) {
			// Toggle visibility to force a relayout of the scroll view
			scrollView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}
		wasKeyboardShown = isKeyboardShown;
	}
}
