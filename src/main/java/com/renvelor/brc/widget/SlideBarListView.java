/*
 * ListView that draws a column of section labels at its right edge when the adapter implements
 * SectionIndexer. Touching that column jumps to the section's first row. getSections is read again
 * on each draw and touch, so a new adapter or changed sections show up at once. A drag that starts
 * in the bar keeps steering the list until it ends.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 带右侧字母索引条的 ListView：适配器实现 SectionIndexer 时，在右边画出各分组字母，
 * 按住字母跳到该组的第一行。
 */
public class SlideBarListView extends ListView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Width of the touchable label column: 24dp, or 48px at density 2.
	 */
	private float barWidth;
	/**
	 * Set on ACTION_DOWN and held for the whole gesture, so a drag that starts in the bar still
	 * moves the selection after the finger leaves it sideways.
	 */
	private boolean touchingBar;

	public SlideBarListView(Context context) {
		this(context, null);
	}

	public SlideBarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		barWidth = 24 * density;
		paint.setColor(Color.rgb(43, 178, 193));
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private Object[] getSections() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof SectionIndexer) {
			Object[] sections = ((SectionIndexer) adapter).getSections();
			// A null sections array is treated like no sections, so drawing and touch handling
			// both turn off.
			return sections == null ? new Object[0] : sections;
		}
		return new Object[0];
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = getSections();
		if (sections.length == 0) {
			return;
		}
		// Each label gets an equal slot of the padded height. For height 520 with 10px padding top
		// and bottom and 25 sections, each slot is 20px.
		float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) * 1f / sections.length;
		float x = getWidth() - barWidth / 2;
		for (int i = 0; i < sections.length; i++) {
			// The text baseline is placed 0.7 of the way down its slot. With the numbers above,
			// the first label sits at 10 + 14 = 24.
			canvas.drawText(String.valueOf(sections[i]), x, getPaddingTop() + itemHeight * (i + 0.7f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Only touches inside the right barWidth strip start a bar gesture, and only when
			// there are sections to jump to.
			touchingBar = sections.length > 0 && ev.getX() > getWidth() - barWidth;
		}
		if (!touchingBar) {
			return super.onTouchEvent(ev);
		}
		float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) * 1f / sections.length;
		// Maps the finger to a slot. With 10px top padding and 20px slots, Y 55 gives index 2.
		int index = (int) ((ev.getY() - getPaddingTop()) / itemHeight);
		// Dragging above or below the bar gives an index out of range, which is ignored so the
		// list keeps its last jump.
		if (index >= 0 && index < sections.length) {
			// The cast holds because touchingBar is only true when getSections found a
			// SectionIndexer adapter with sections.
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(index));
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			touchingBar = false;
		}
		// The event is consumed so the list does not also scroll during a bar gesture.
		return true;
	}
}
