/*
 * Draws a two-state switch and flips it on each tap: onTouchEvent turns an ACTION_UP into
 * performClick, which inverts isOpen, redraws and calls open() or close() on the listener if one
 * is set. setState changes the shown state without telling the listener, and onDraw reads isOpen
 * for both the track colour and the knob side.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob, green with the knob on the right when
 * on, grey with the knob on the left when off. A tap flips it and tells the listener.
 */
public class SlideSwitch extends View {

	public interface SlideListener {
		void open();

		void close();
	}

	private static final int COLOR_ON = Color.rgb(1, 205, 136);
	private static final int COLOR_OFF = Color.rgb(204, 204, 204);

	private boolean isOpen;
	private SlideListener listener;
	private Paint paint;
	private RectF track;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		track = new RectF();
		setClickable(true);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the given state without telling the listener.
	 */
	public void setState(boolean isOpen) {
		this.isOpen = isOpen;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 50 by 28 dp preferred size unless the parent's spec is EXACTLY or
		// a smaller AT_MOST; at density 2 it asks for 100 by 56 px.
		int width = resolveSize((int) (50 * density), widthMeasureSpec);
		int height = resolveSize((int) (28 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2;
		track.set(left, top, left + w, top + h);
		paint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		// The knob radius is 2 dp less than half the track height, leaving a ring of track colour;
		// with h = 56 px at density 2, radius is 28 and knobRadius 24.
		float knobRadius = radius - 2 * getResources().getDisplayMetrics().density;
		float cx = isOpen ? left + w - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true for every event while enabled keeps the later events of the gesture,
		// ACTION_UP included, coming to this view.
		return true;
	}

	@Override
	public boolean performClick() {
		// Any OnClickListener runs here, before the state flips and before the SlideListener is
		// told.
		super.performClick();
		isOpen = !isOpen;
		invalidate();
		if (listener != null) {
			if (isOpen) {
				listener.open();
			} else {
				listener.close();
			}
		}
		return true;
	}
}
