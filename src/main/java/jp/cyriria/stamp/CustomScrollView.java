/*
 * A ScrollView subclass that adds no behaviour. Its constructors forward context, layout
 * attributes and default style to ScrollView, so it can be inflated from layout XML.
 */
package jp.cyriria.stamp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The "scrollView" of activity_stamppicker, which AndroidBug5497Workaround scrolls and relayouts.
 */
public class CustomScrollView extends ScrollView {
	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
