/*
 * Draws the lottery wheel: setData turns the prize list into labels and asks for a redraw, and
 * onDraw splits a circle into equal slices, each with its label.
 */
package com.lanveria.jsontoview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lottery wheel: one slice per prize (a name, or an object with "name"), clockwise from
 * the top.
 */
public class LuckyPanView extends View {

	private static final int[] COLORS = { Color.rgb(255, 196, 0), Color.rgb(255, 120, 40) };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] prizes = new String[0];

	public LuckyPanView(Context context) {
		super(context);
	}

	public void setData(JSONArray data) {
		prizes = new String[data.length()];
		for (int i = 0; i < prizes.length; i++) {
			JSONObject item = data.optJSONObject(i);
			// A plain string item is used as it is; an object gives its "name".
			prizes[i] = item != null ? item.optString("name") : data.optString(i);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (prizes.length == 0) {
			return;
		}
		// The wheel fits the shorter side and starts at the view's top left.
		float size = Math.min(getWidth(), getHeight());
		RectF oval = new RectF(0, 0, size, size);
		float sweep = 360f / prizes.length;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 14);
		for (int i = 0; i < prizes.length; i++) {
			// -90 puts slice 0 at the top; with 4 prizes the sweep is 90, so slices start at -90,
			// 0, 90 and 180 degrees.
			float start = -90 + i * sweep;
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, paint);
			double middle = Math.toRadians(start + sweep / 2);
			paint.setColor(Color.BLACK);
			// The label sits a third of the size from the centre on the slice's middle angle: size
			// 300, middle -45 degrees gives about (220.7, 79.3).
			canvas.drawText(prizes[i], (float) (size / 2 + Math.cos(middle) * size / 3),
					(float) (size / 2 + Math.sin(middle) * size / 3), paint);
		}
	}
}
