/*
 * Draws a two-thumb range selector and lets the user drag it. The selection lives in
 * normalizedMinValue and normalizedMaxValue. The getters turn those fractions into values with
 * normalizedToValue, and the setters turn values into fractions with valueToNormalized. onDraw
 * places the fractions on screen with normalizedToScreen, and onTouchEvent maps a touch x back
 * with screenToNormalized. The listener is called only from touch handling, not from the setters.
 */
package com.example.videlist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a span between an absolute minimum and maximum. The
 * selection is kept as fractions of the absolute range, so changing the maximum keeps the thumbs
 * where they are on the bar.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Gets the selected values as rebuilt by normalizedToValue, after each move and on the final
	 * lift.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * The values pressedThumb takes: none pressed, the left (min) thumb, or the right (max) thumb.
	 */
	private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds 12 dp in pixels. It also insets both ends of the bar so a thumb at 0 or 1 is drawn
	 * fully inside the view, and half of it is the line's stroke width.
	 */
	private final float thumbRadius;
	private final T absoluteMinValue;
	private T absoluteMaxValue;
	/**
	 * Setters and touch code keep 0 <= normalizedMinValue <= normalizedMaxValue <= 1.
	 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	/** The thumb being dragged: MIN_THUMB, MAX_THUMB or none. */
	private int pressedThumb = NO_THUMB;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		// For example, a density of 2 gives a 24 px radius.
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	/**
	 * The fractions stay as they are, so selected values scale with the range: 25 and 75 of 0..100
	 * become 250 and 750 of 0..1000.
	 */
	public void setAbsoluteMaxValue(T absoluteMaxValue) {
		this.absoluteMaxValue = absoluteMaxValue;
		invalidate();
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	public void setSelectedMinValue(T value) {
		// The value can't pass the max thumb or go below the bar's start. Setting 80 while the max
		// is at 60 of 0..100 pins the min at 0.6.
		normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double min = absoluteMinValue.doubleValue();
		double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
		// An Integer range gives rounded ints. In 0..100, 0.504 gives 50.4, which rounds to 50;
		// any other Number type comes back as a Double.
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		}
		return (T) Double.valueOf(value);
	}

	private double valueToNormalized(T value) {
		double min = absoluteMinValue.doubleValue();
		double range = absoluteMaxValue.doubleValue() - min;
		// A zero-width range maps every value to 0 instead of dividing by zero. Values outside the
		// range give fractions outside 0..1, which the setters clamp.
		return range == 0 ? 0d : (value.doubleValue() - min) / range;
	}

	private float normalizedToScreen(double normalized) {
		// The thumb centres span from r to width - r. With width 400 and r 12, a fraction of 0.5
		// gives 12 + 0.5 * 376 = 200.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float x) {
		double width = getWidth() - 2 * thumbRadius;
		// This inverts normalizedToScreen and clamps to 0..1, so x 200 on a 400 px bar gives 0.5
		// and x -80 gives 0. Before layout the width is 0, so every x maps to 0.
		return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		paint.setStrokeWidth(thumbRadius / 2);
		paint.setColor(Color.GRAY);
		// The grey full track goes first, then the blue selected span, then the thumbs, so each is
		// drawn over the one before.
		canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
		paint.setColor(Color.rgb(30, 136, 229));
		canvas.drawLine(minX, centerY, maxX, centerY, paint);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(minX, centerY, thumbRadius, paint);
		canvas.drawCircle(maxX, centerY, thumbRadius, paint);
	}

	/**
	 * Dragging moves the pressed thumb between the bar's end and the other thumb and tells the
	 * listener at each move.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The press takes the nearer thumb; with both at one place, the side of the press picks.
			float middle = (normalizedToScreen(normalizedMinValue) + normalizedToScreen(normalizedMaxValue)) / 2;
			pressedThumb = event.getX() < middle ? MIN_THUMB : MAX_THUMB;
			return true;
		case MotionEvent.ACTION_MOVE:
		// A lift also applies its position, so a press followed by a lift with no move still moves
		// the thumb.
		case MotionEvent.ACTION_UP:
			double normalized = screenToNormalized(event.getX());
			if (pressedThumb == MIN_THUMB) {
				// The min thumb stops at the max thumb rather than crossing it, and likewise the
				// reverse below.
				normalizedMinValue = Math.min(normalized, normalizedMaxValue);
			} else if (pressedThumb == MAX_THUMB) {
				normalizedMaxValue = Math.max(normalized, normalizedMinValue);
			} else {
				// A move without a pressed thumb is left unhandled.
				return false;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// The press is cleared only after the lift's position has been applied.
				pressedThumb = NO_THUMB;
			}
			invalidate();
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
			}
			return true;
		default:
			// Any other action, such as a cancel, drops the press without moving anything.
			pressedThumb = NO_THUMB;
			return false;
		}
	}
}
