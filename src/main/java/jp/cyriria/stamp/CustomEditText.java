/*
 * An EditText subclass that adds no behaviour. Its three constructors pass context, layout
 * attributes and default style straight to EditText.
 */
package jp.cyriria.stamp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The picker's text field.
 */
public class CustomEditText extends EditText {
	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
