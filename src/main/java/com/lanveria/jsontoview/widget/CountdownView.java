package com.lanveria.jsontoview.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left, as H:MM:SS, counting down to 0. A layout rather than a TextView, so that
 * data sets its time, not its text.
 */
public class CountdownView extends FrameLayout {

	private final TextView text;
	private CountDownTimer timer;

	public CountdownView(Context context) {
		super(context);
		text = new TextView(context);
		addView(text);
	}

	/** @param seconds the time left */
	public void start(long seconds) {
		// The old timer is cancelled first, so two timers never write the same text.
		if (timer != null) {
			timer.cancel();
		}
		show(seconds);
		timer = new CountDownTimer(seconds * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up, so 4999 ms left shows 5, not 4, and the first tick shows the full
				// time.
				show((millisUntilFinished + 999) / 1000);
			}

			@Override
			public void onFinish() {
				show(0);
			}
		}.start();
	}

	private void show(long seconds) {
		// Hours are not wrapped: 90061 seconds shows 25:01:01.
		text.setText(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
	}
}
