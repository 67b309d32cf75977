/*
 * Draws a row of short horizontal lines, one per page of the pager's adapter, with the current
 * page's line in the selected paint. setViewPager binds the pager and installs this view as its
 * page-change listener. From then on, onPageSelected updates currentPage and redraws. Page events
 * are passed on to an optional listener set through setOnPageChangeListener. setCurrentItem and
 * notifyDataSetChanged need a bound pager, so setViewPager must run first.
 */
package jp.cyriria.stamp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one short line per page of the pager's adapter, the current page's line in the selected
 * colour. Colours and sizes come from the default_line_indicator_* resources.
 */
public class LinePageIndicator extends View implements PageIndicator {
	private final Paint paintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float lineWidth;
	private final float gapWidth;
	private final boolean centered;
	private ViewPager viewPager;
	/**
	 * The caller's own listener. The pager's listener slot is taken by this view, so the caller's
	 * listener gets events only through the forwarding below.
	 */
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Can be left beyond the last page if the adapter shrinks. onDraw clamps it rather than this
	 * field.
	 */
	private int currentPage;

	public LinePageIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Sizes, centring and colours come only from resources looked up by name. The attrs are passed
	 * to View but not read for styling.
	 */
	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		lineWidth = res.getDimension(DynR.dimen(context, "default_line_indicator_line_width"));
		gapWidth = res.getDimension(DynR.dimen(context, "default_line_indicator_gap_width"));
		centered = res.getBoolean(DynR.bool(context, "default_line_indicator_centered"));
		float strokeWidth = res.getDimension(DynR.dimen(context, "default_line_indicator_stroke_width"));
		paintUnselected.setStrokeWidth(strokeWidth);
		paintUnselected.setColor(res.getColor(DynR.color(context, "default_line_indicator_unselected_color")));
		paintSelected.setStrokeWidth(strokeWidth);
		paintSelected.setColor(res.getColor(DynR.color(context, "default_line_indicator_selected_color")));
	}

	/** The number of lines drawn: the page count of the pager's adapter. */
	public int getCount() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		// Zero both before a pager is bound and when the pager has no adapter. onDraw then draws
		// nothing.
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// With currentPage 5 and only 3 pages, the last line (index 2) is the one highlighted.
		int selected = Math.min(currentPage, count - 1);
		float step = lineWidth + gapWidth;
		float left = getPaddingLeft();
		if (centered) {
			float indicatorWidth = count * step - gapWidth;
			// With 3 pages, lineWidth 12 and gapWidth 4, step is 16 and indicatorWidth is 3*16-4 =
			// 44. In a 100-wide view with no padding, left becomes 28, so lines span 28–40, 44–56
			// and 60–72. Without centring they start at the left padding.
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - indicatorWidth) / 2f;
		}
		// Lines sit on the vertical middle of the area inside the top and bottom padding.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float startX = left + i * step;
			canvas.drawLine(startX, y, startX + lineWidth, y, i == selected ? paintSelected : paintUnselected);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// A pager without an adapter is refused before any state changes, so a failed call leaves
		// the old binding in place.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		// This replaces whatever page-change listener the pager had.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Binding comes first because setCurrentItem throws while no pager is bound.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		// currentPage is set here as well, so the highlight moves on this redraw even before any
		// page-selected event arrives.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// There is no null check: calling this before setViewPager throws NullPointerException.
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The highlight is updated and a redraw queued before the caller's listener hears of the
		// change.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
