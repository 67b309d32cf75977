/*
 * Builds a picker screen that combines a text field with pages of stamps. On view creation it
 * reads the shared config from the StampPicker singleton and sizes stamp cells from the window's
 * visible width. It then wires up the stamp pager, the top bar with its text field, and a bottom
 * bar of category buttons. The current category index is kept in StampPicker; category buttons
 * write it and then refresh the pager, the indicator and the bar. showStamp and showKeyboard
 * switch between the stamp panel and the typing panel, and an editor action on the field sends its
 * text to StampPicker and closes the picker.
 */
package jp.cyriria.stamp;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StampPickerFragment extends Fragment {
	DisplayImageOptions defaultImageOptions;
	String initialText = "";

	StampCollectionPagerAdapter stampCollectionPagerAdapter;
	LinePageIndicator lineIndicator;
	StampPickerConfig conf;
	ViewPager viewPager;
	CustomLayout topBar;
	LinearLayout bottomBar;
	CustomEditText editText;
	ImageButton stampButton;
	ImageButton composeButton;
	Button cancelButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentActivity activity = super.getActivity();

		View v = inflater.inflate(
				DynR.layout(activity, "fragment_stamppicker"), container, false);

		viewPager = (ViewPager) v.findViewById(DynR.id(activity, "pager"));
		lineIndicator = (LinePageIndicator) v.findViewById(DynR.id(activity,
				"indicator"));
		topBar = (CustomLayout) v.findViewById(DynR.id(activity, "topBar"));
		bottomBar = (LinearLayout) v
				.findViewById(DynR.id(activity, "bottomBar"));
		editText = (CustomEditText) v
				.findViewById(DynR.id(activity, "textField"));
		stampButton = (ImageButton) v.findViewById(DynR.id(activity,
				"stampButton"));
		composeButton = (ImageButton) v.findViewById(DynR.id(activity,
				"composeButton"));
		cancelButton = (Button) v
				.findViewById(DynR.id(activity, "cancelButton"));

		// The cell size computed below is stored on this shared config object rather than on the
		// fragment.
		conf = StampPicker.getInstance().getConfig();

		// Calculate stamp size
		View decorView = activity.getWindow().getDecorView();
		Rect visibleFrame = new Rect();
		// The visible display frame is the part of the window not covered by system decorations,
		// so the width used below is the usable width.
		decorView.getWindowVisibleDisplayFrame(visibleFrame);

		// Each stamp cell is the visible width split across the columns and rounded up, e.g.
		// 1080 px over 4 columns gives 270, over 7 gives 155. The column count must be nonzero.
		int imageSize = (int) Math
				.ceil((double) visibleFrame.width() / conf.getColumnCount());
		conf.setImageSize(imageSize);

		// The pager is one cell tall per row, e.g. 2 × 270 = 540 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				visibleFrame.width(), imageSize * conf.getRowCount());
		viewPager.setLayoutParams(params);

		// Default display options for ImageLoader
		defaultImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(DynR.drawable(getActivity(), "ic_stub"))
				.showImageForEmptyUri(DynR.drawable(getActivity(), "ic_empty"))
				.showImageOnFail(DynR.drawable(getActivity(), "ic_error"))
				.build();

		// Order matters here: defaultImageOptions and conf must already be set, because the top
		// bar and the category buttons pass the options to ImageLoader and read their icons from
		// conf.
		setupStamps(activity);
		setupTopbar(activity);
		setupBottombar(activity);

		// Focusing the field makes it the target for the soft keyboard from the start.
		editText.requestFocus();

		return v;
	}

	/**
	 * The text can be set before the view exists: initialText holds it until setupTextfield
	 * applies it, and if the field already exists it is updated at once.
	 */
	public void setText(String text) {
		this.initialText = text;
		if (this.editText != null) {
			this.editText.setText(text);
		}
	}

	/**
	 * The adapter uses the activity's fragment manager; the indicator is bound only after the
	 * pager has its adapter.
	 */
	void setupStamps(FragmentActivity activity) {
		stampCollectionPagerAdapter = new StampCollectionPagerAdapter(
				activity.getSupportFragmentManager());
		viewPager.setAdapter(stampCollectionPagerAdapter);

		lineIndicator.setViewPager(viewPager);
	}

	/**
	 * The text field is configured first; the two mode buttons then switch panels locally and ask
	 * StampPicker to hide or show the soft keyboard. Icons are loaded only for non-empty URIs,
	 * otherwise the layout's images stay.
	 */
	void setupTopbar(FragmentActivity activity) {
		setupTextfield(activity);

		stampButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showStamp();
				StampPicker.getInstance().hideKeyboard();
			}
		});

		composeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showKeyboard();
				StampPicker.getInstance().showKeyboard();
			}
		});

		if (conf.getStampIcon() != null && !conf.getStampIcon().isEmpty()) {
			ImageLoader.getInstance().displayImage(conf.getStampIcon(),
					stampButton, defaultImageOptions);
		}

		if (conf.getKeyboardIcon() != null && !conf.getKeyboardIcon().isEmpty()) {
			ImageLoader.getInstance().displayImage(conf.getKeyboardIcon(),
					composeButton, defaultImageOptions);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StampPicker.getInstance().close();
			}
		});

		// Without stamps the stamp button keeps whatever visibility the layout gives it.
		if (conf.hasStamps()) {
			stampButton.setVisibility(View.VISIBLE);
		}

	}

	void setupTextfield(FragmentActivity activity) {

		// Strips newlines so the field holds one line of text. A SpannableStringBuilder is edited
		// in place from the end backwards so earlier indices stay valid; e.g. "a\nb\n" from 0 to 4
		// deletes index 3 and then 1, leaving "ab". A String loses every system line separator,
		// and any other CharSequence type passes through unchanged.
		InputFilter filterNewLine = new InputFilter() {

			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				if (source instanceof SpannableStringBuilder) {

					SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
					for (int i = end - 1; i >= start; i--) {

						if (source.charAt(i) == '\n') {

							sourceAsSpannableBuilder.delete(i, i + 1);
						}
					}
					return source;
				} else {

					if (source instanceof String) {

						String tmp = (String) source;
						String ln = System.getProperty("line.separator");
						if (tmp.indexOf(ln) > -1) {
							source = tmp.replaceAll(ln, "");
						}
					}

					return source;
				}
			}
		};

		// Filters run in array order, so the length limit is applied to inserted text before the
		// newline filter removes its line breaks.
		InputFilter[] filters = new InputFilter[2];
		filters[0] = new InputFilter.LengthFilter(conf.getMaxCharacterCount());
		filters[1] = filterNewLine;
		editText.setFilters(filters);

		// Setting keyboard type
		switch (conf.getKeyboardType()) {
		// All four text-like types share one input type; the multi-line flags let long text wrap,
		// while the newline filter still keeps it to a single line.
		case KeyboardType.Default:
		case KeyboardType.ASCIICapable:
		case KeyboardType.TypeTwitter:
		case KeyboardType.TypeWebSearch:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE
					| InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
			break;
		case KeyboardType.NumbersAndPunctuation:
		case KeyboardType.TypeDecimalPad:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case KeyboardType.URL:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_URI);
			break;
		case KeyboardType.NumberPad:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			break;
		case KeyboardType.PhonePad:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case KeyboardType.EmailAddress:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		// Values not listed here, such as NamePhonePad, keep the input type the layout set.
		default:
			break;
		}

		// Return key
		switch (conf.getReturnKeyType()) {
		// Several return key types share one IME action; e.g. Google, Search and Yahoo all show a
		// search key. Unlisted values leave the IME options unchanged.
		case ReturnKeyType.Default:
		case ReturnKeyType.Done:
		case ReturnKeyType.EmergencyCall:
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			break;
		case ReturnKeyType.Go:
		case ReturnKeyType.Join:
		case ReturnKeyType.Route:
			editText.setImeOptions(EditorInfo.IME_ACTION_GO);
			break;
		case ReturnKeyType.Google:
		case ReturnKeyType.Search:
		case ReturnKeyType.Yahoo:
			editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			break;
		case ReturnKeyType.Next:
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			break;
		case ReturnKeyType.Send:
			editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			break;
		default:
			break;
		}

		// Tapping the field switches to typing mode even while the stamp panel is showing.
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showKeyboard();
				StampPicker.getInstance().showKeyboard();
			}
		});

		// Any action ID submits, as long as shift is not held or there is no key event. Text is
		// sent only if it is non-empty or allowBlank is nonzero; e.g. empty text with allowBlank 0
		// does nothing. Returning true always consumes the action.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (event == null || !event.isShiftPressed()) {
					StampPicker stampPicker = StampPicker.getInstance();
					String text = v.getText().toString();
					if ((!text.isEmpty())
							|| (conf.getAllowBlank() != 0)) {
						stampPicker.sendText(text);
						stampPicker.close();
					}
				}

				return true;
			}
		});

		// Applies any text that setText stored before the view existed.
		editText.setText(this.initialText);

		// Without a stamp button the field gets an 8 dp left margin, e.g. 16 px at density 2.0.
		// The cast requires the field's parent to be a LinearLayout.
		if (!conf.hasStamps()) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText
					.getLayoutParams();
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
							.getDisplayMetrics());
			params.leftMargin = px;
			editText.setLayoutParams(params);
		}
	}

	/**
	 * Clearing the bar first keeps repeated calls from duplicating buttons. Each category gets one
	 * button tagged with its position, and the current category is then highlighted.
	 */
	void setupBottombar(FragmentActivity activity) {
		bottomBar.removeAllViews();

		int index = 0;
		for (StampCategory cat : conf.getCategories()) {
			ImageButton button = createCategoryButton(cat, index);
			bottomBar.addView(button);
			index += 1;
		}

		updateBottomBar(StampPicker.getInstance().getCurrentCategoryIndex());
	}

	protected ImageButton createCategoryButton(StampCategory cat,
			int categoryIndex) {
		ImageButton button = new ImageButton(getActivity());
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setAdjustViewBounds(true);
		button.setImageResource(DynR.drawable(getActivity(),
				"button_category"));
		button.setBackgroundResource(DynR.drawable(getActivity(),
				"image_button"));
		button.setTag(categoryIndex); // To support the dynamic stamp
										// collection switch.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View self) {
				// The shared index is updated before the adapter and indicator are notified, so
				// they redraw using the newly chosen category.
				int categoryIndex = (Integer) self.getTag();
				StampPicker.getInstance()
						.setCurrentCategoryIndex(categoryIndex);
				stampCollectionPagerAdapter.notifyDataSetChanged();
				lineIndicator.notifyDataSetChanged();
				updateBottomBar(categoryIndex);
			}
		});

		if (cat.url != null && !cat.url.isEmpty()) {
			ImageLoader.getInstance().displayImage(cat.url, button,
					defaultImageOptions);
		}

		return button;
	}

	// Make the active category button 0.5f alpha value.
	protected void updateBottomBar(int currentCategoryIndex) {
		// Every child must be an ImageButton with an Integer tag, as createCategoryButton makes
		// them, or the casts fail. The active button is also disabled so that tapping it again
		// does nothing.
		int count = this.bottomBar.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageButton v = (ImageButton) this.bottomBar.getChildAt(i);
			int categoryIndex = (Integer) v.getTag();
			if (categoryIndex == currentCategoryIndex) {
				v.setEnabled(false);
				ViewHelper.setAlpha(v, 0.5f);

			} else {
				v.setEnabled(true);
				ViewHelper.setAlpha(v, 1.0f);
			}
		}
	}

	/**
	 * Panels change only when the config has stamps. With more than one category, the pager and
	 * bottom bar become INVISIBLE and keep their space; with one category, the pager is set to
	 * GONE and collapses, and the bottom bar is left as it was.
	 */
	void showKeyboard() {
		topBar.setVisibility(View.VISIBLE);
		if (conf.hasStamps()) {
			stampButton.setVisibility(View.VISIBLE);
			composeButton.setVisibility(View.GONE);
			lineIndicator.setVisibility(View.INVISIBLE);
			viewPager.setVisibility(View.INVISIBLE);
			int category = conf.getCategoryCount();
			if (category > 1) {
				bottomBar.setVisibility(View.INVISIBLE);
			} else {
				viewPager.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reverses showKeyboard; the bottom bar is shown only when there is more than one category to
	 * choose from.
	 */
	void showStamp() {
		topBar.setVisibility(View.VISIBLE);
		if (conf.hasStamps()) {
			stampButton.setVisibility(View.GONE);
			composeButton.setVisibility(View.VISIBLE);
			lineIndicator.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			if (conf.getCategoryCount() > 1) {
				bottomBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
