/*
 * Callback for scroll position changes, giving the new and previous offsets.
 */
package jp.cyriria.stamp;

import android.widget.ScrollView;

public interface ScrollViewListener {
	void onScrollChanged(ScrollView scrollView, 
            int x, int y, int oldx, int oldy);
}
