/*
 * Draws a section index bar down the right edge of a RecyclerView and lets the user drag on it to
 * jump through the list. The bar's width comes from the end padding. Its labels come from an
 * adapter that implements SectionIndexer, and an adapter data observer keeps them current. A touch
 * inside the bar is intercepted and mapped to a section by its height, and the list scrolls to
 * that section's position. While a section is selected, draw enlarges its label in bold and paints
 * a bubble beside the bar. onSizeChanged creates indexBounds, which draw, isInsideIndex and
 * getSectionAt all read.
 */
package com.abc.luzmoto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.AppSettings;
import unnamed.BubbleHideTask;

public class RecyclerViewBarraIndices extends RecyclerView {

	public static final int DEFAULT_SECTION = 0;
	public final Typeface indexTypeface = Typeface.SANS_SERIF;
	public final boolean showBubble = true;
	
	public Paint backgroundPaint;
	public Paint bubbleTextPaint;
	public Paint indexTextPaint;
	
	public RectF indexBounds;
	
	public SectionIndexer sectionIndexer = null;
	/**
	 * Read from the end padding during construction; later padding changes do not resize the bar.
	 */
	public float barWidth;
	public int bubbleSize;
	
	public GradientDrawable bubbleDrawable;
	public BubbleHideTask hideBubbleTask = null;
	public float scaledDensity;
	public String[] sections = null;
	public float textBaseline;
	public int bubbleBottom;
	public float textX;
	public float sectionHeight;
	/**
	 * Set to -1 when nothing is selected; touch down and move set it, and up or cancel clears it.
	 */
	public int selectedIndex = -1;
	/**
	 * True from a down inside the bar until up or cancel, so moves stay consumed even outside the
	 * bar.
	 */
	public boolean touchActive = false;
	public boolean indexEnabled = true;
	public RecyclerView.AdapterDataObserver dataObserver = null;
	
    public RecyclerViewBarraIndices(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public RecyclerViewBarraIndices(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);
		if (!indexEnabled) return;

		canvas.drawRect(indexBounds, backgroundPaint);

		if (sections == null || sections.length <= 0) return;

		// With a 1300 px bar and 26 sections, each slot is 50 px tall.
		sectionHeight = indexBounds.height() / sections.length;

		// Centres the ascent-to-descent box in the first slot; ascent is negative, so subtracting
		// it moves down to the baseline, and each later row adds sectionHeight times its index.
		textBaseline = indexBounds.top + (sectionHeight - (indexTextPaint.descent() - indexTextPaint.ascent())) / 2 - indexTextPaint.ascent();
		textX = indexBounds.left + barWidth / 2;
		// The size is capped by bar width, slot height and 14 sp: with width 30, slot 50 and
		// scaledDensity 2 it is min(30, 50, 28) = 28.
		float textSize = Math.min(Math.min(indexBounds.width(), sectionHeight), 14 * scaledDensity);

		for (int i = 0; i < sections.length; i++) {
			if (selectedIndex > -1 && i == selectedIndex) {
				// The paint is shared by every label, so typeface and size are reset on each
				// iteration.
				indexTextPaint.setTypeface(Typeface.create(indexTypeface, Typeface.BOLD));
				// The selected label is 20% larger than the other labels.
				indexTextPaint.setTextSize(textSize * 1.2f);
			} else {
				indexTextPaint.setTypeface(indexTypeface);
				indexTextPaint.setTextSize(textSize);
			}
			// The paint keeps its default left alignment, so half the measured width is subtracted
			// to centre the label on textX.
			canvas.drawText(sections[i], textX - indexTextPaint.measureText(sections[i]) / 2, textBaseline + sectionHeight * i, indexTextPaint);
		}

		if (showBubble && selectedIndex >= 0 && !sections[selectedIndex].isEmpty()) {
			// Centres the bubble on the middle of the selected slot, clamped at the top: index 2,
			// slot 50 and bubbleSize 344 give 125 - 172 = -47, so 0.
			int bubbleTop = (int) Math.max(0, (selectedIndex + 0.5) * sectionHeight - bubbleSize / 2f);
			// The bubble is half of bubbleSize tall and half of it wide, drawn just left of the
			// bar.
			bubbleBottom = (int) (bubbleTop + bubbleSize / 2f);
			bubbleDrawable.setBounds((int) (indexBounds.left - bubbleSize / 2f), bubbleTop, (int) indexBounds.left, bubbleBottom);
			bubbleDrawable.draw(canvas);
			// The horizontal middle of the bubble is bubbleSize/4 left of the bar, and
			// bubbleTextPaint is centre-aligned.
			canvas.drawText(sections[selectedIndex], (int) (indexBounds.left - bubbleSize / 4f), bubbleBottom - (bubbleSize / 2f + bubbleTextPaint.ascent()) / 2, bubbleTextPaint);
			
			// Keeps a single BubbleHideTask pending; each draw with a selection restarts the 500
			// ms delay.
			if (hideBubbleTask != null) removeCallbacks(hideBubbleTask);
			postDelayed(hideBubbleTask = new BubbleHideTask(this), 500);
		}
	}
	
	public final boolean isInsideIndex(float x, float y) {
		// Only the left edge limits x because the bar reaches the view's right edge; y must lie
		// between top and bottom, inclusive.
		if (x >= indexBounds.left && y >= indexBounds.top && y <= indexBounds.top + indexBounds.height()) return true;
		return false;
	}

	/**
	 * Scrolls to selectedIndex's position. LinearLayoutManager puts it at the top; other managers
	 * only bring it into view. Any exception, such as one from having no indexer, is swallowed, so
	 * nothing happens.
	 */
	public final void scrollToSection() {
		try {
			int position = sectionIndexer.getPositionForSection(selectedIndex);
			LayoutManager layoutManager = getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
				linearLayoutManager.scrollToPositionWithOffset(position, 0);
			} else if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		} catch (Exception ignored) {}
	}

	public final void initResources(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// The ta.getColor indices follow this array: 0 is the bar background, 1 is the text, 2 and
		// 4 are the bubble gradient, and 3 is the stroke.
		final int[] attrs = {R.attr.colorPrimaryDark, R.attr.colorAccent, android.R.attr.windowBackground, R.attr.colorControlNormal, R.attr.colorButtonNormal};
		final TypedArray ta = context.getTheme().obtainStyledAttributes(AppSettings.themes[AppSettings.themeIndex], attrs);
		barWidth = getPaddingEnd();

		// 172 dp converted to pixels.
		bubbleSize = (int) (172 * density);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(ta.getColor(0, Color.BLACK));
		backgroundPaint.setAntiAlias(true);
		
		bubbleDrawable = new GradientDrawable();
		bubbleDrawable.setShape(GradientDrawable.RECTANGLE);
		// Radii run top-left, top-right, bottom-right, bottom-left, so only the bottom-right
		// corner is sharper.
		bubbleDrawable.setCornerRadii(new float[]{bubbleSize, bubbleSize, bubbleSize, bubbleSize, bubbleSize*0.2f, bubbleSize*0.2f, bubbleSize, bubbleSize});
		bubbleDrawable.setGradientCenter(0.5f, 0.5f);
		bubbleDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		bubbleDrawable.setGradientRadius(bubbleSize);
		bubbleDrawable.setColors(new int[]{ta.getColor(2, Color.WHITE), ta.getColor(4, Color.WHITE)});
		bubbleDrawable.setStroke((int) (2 * density), ta.getColor(3, Color.BLACK));
		
		bubbleTextPaint = new Paint();
		bubbleTextPaint.setColor(ta.getColor(1, Color.BLACK));
		bubbleTextPaint.setAntiAlias(true);
		bubbleTextPaint.setTextSize(42 * scaledDensity);
		bubbleTextPaint.setTextAlign(Paint.Align.CENTER);
		bubbleTextPaint.setTypeface(indexTypeface);

		indexTextPaint = new Paint();
		indexTextPaint.setColor(ta.getColor(1, Color.BLACK));
		indexTextPaint.setAntiAlias(true);
		// Recycled only after the last getColor read.
		ta.recycle();
	}
	
	public final int getSectionAt(float y) {
		// Slots are equal: with top 0, height 1300 and 26 sections, y = 260 gives 260 / 50 = 5.
		// Above the top, or with no sections, the result is 0; at or below the bottom it is the
		// last section.
		if (sections == null || sections.length == 0 || y < indexBounds.top) return DEFAULT_SECTION;
		if (y >= indexBounds.top + indexBounds.height()) return sections.length - 1;
		return (int) ((y - indexBounds.top) / (indexBounds.height() / sections.length));
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent e) {
		// Claims touches in the bar so the list does not handle them as a scroll.
		return isInsideIndex(e.getX(), e.getY()) || super.onInterceptTouchEvent(e);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilt on every size change as the rightmost barWidth pixels over the full height.
		indexBounds = new RectF(w - barWidth, 0, w, h);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (indexEnabled && isInsideIndex(e.getX(), e.getY())) {
					touchActive = true;
					selectedIndex = getSectionAt(e.getY());
					scrollToSection();
					return true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchActive) {
					// permitir movimiento incluso si se sale del área; seguimos capturando
					if (isInsideIndex(e.getX(), e.getY())) {
						selectedIndex = getSectionAt(e.getY());
						scrollToSection();
					}
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the selection means the next draw shows no bubble and no enlarged
				// label.
				if (touchActive) {
					touchActive = false;
					selectedIndex = -1;
				}
				break;
		}

		// Events not consumed here fall through to normal RecyclerView scrolling.
		return super.onTouchEvent(e);
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		// The observer of the previous adapter is removed, and with it its sections
		if (dataObserver != null) getAdapter().unregisterAdapterDataObserver(dataObserver);
		dataObserver = null;
		sectionIndexer = null;
		sections = null;
		super.setAdapter(adapter);
		// Any other adapter leaves sections null, so draw paints only the bar background.
		if (adapter instanceof SectionIndexer) {
			dataObserver = new RecyclerView.AdapterDataObserver() {
					@Override
					public final void onChanged() {
						// Only full-data change notifications reload the labels, and getSections
						// must return a String array for the cast.
						sections = (String[]) sectionIndexer.getSections();
					}
				};
			adapter.registerAdapterDataObserver(dataObserver);
			sectionIndexer = (SectionIndexer) adapter;
			sections = (String[]) sectionIndexer.getSections();
			// Redraws so the new labels appear at once.
			invalidate();
		}
	}
}
