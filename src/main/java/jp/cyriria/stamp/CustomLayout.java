package jp.cyriria.stamp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The picker's top bar. Its children, the text field among them, get LinearLayout.LayoutParams.
 */
public class CustomLayout extends LinearLayout {
	public CustomLayout(Context context) {
		super(context);
	}

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
