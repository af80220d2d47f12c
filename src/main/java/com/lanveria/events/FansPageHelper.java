/*
 * A singleton overlay that shows a fans page in a WebView, with a localized title, previous and
 * next buttons, an exit control and a progress bar. loadView inflates the layout, adds it to the
 * activity's mOtherFrameLayout and registers a global-layout listener on that frame; loadUrl must
 * come after it. The listener measures the soft keyboard and scrolls the page up so the bottom of
 * the WebView stays above the keyboard, then scrolls back when it closes. close removes both the
 * overlay and the listener.
 */
package com.lanveria.events;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.made.AppActivity;

import common.boyaa.com.commonsdk.R;

import java.util.Locale;

public class FansPageHelper implements View.OnClickListener {
	private static FansPageHelper				mHelper			= null;
	private static final int					WEBVIEW_WIDTH	= 430;
	private static final int					WEBVIEW_HEIGHT	= 640;
	/**
	 * The three text arrays share one order: index 0 when the language is "zh", 1 when it is "in",
	 * and 2 for any other language.
	 */
	private static final String[]				titleText		= { "粉絲頁", "Fans Page", "Fans Page" };
	private static final String[]				goBackText		= { "上一页", "Sebelum", "Previous" };
	private static final String[]				goForwardText	= { "下一页", "Berikutnya", "next" };

	private View								fansPageView;
	private RelativeLayout						fans_page_layout;
	private TextView							fansPageTitle;
	private Button								goBackBtn;
	private Button								goForwardBtn;
	private RelativeLayout						exitBtn;
	private WebView								fansWebView;
	private ProgressBar							mProgress;
	/**
	 * Cached by getScale; stays 0 until the first call.
	 */
	private float								layoutScale;
	/**
	 * The last keyboard height the layout listener acted on; 0 means no keyboard is shown.
	 */
	private float								keyboardHeight	= 0;
	private ViewTreeObserver.OnGlobalLayoutListener	keyboardListener;

	public FansPageHelper() {
	}

	public static FansPageHelper getInstance() {
		if (mHelper == null) {
			mHelper = new FansPageHelper();
		}
		return mHelper;
	}

	/**
	 * Scales a value from a 480x800 design to the screen using the smaller of the two ratios,
	 * computed once. On 1080x1920 the ratios are 2.25 and 2.4, so 2.25 is used and 430 becomes
	 * 967.
	 */
	private int getScale(int value) {
		if (!(layoutScale > 0)) {
			float wScale = AppActivity.mScreenWidth / 480.0F;
			float hScale = AppActivity.mScreenHeight / 800.0F;
			layoutScale = (wScale > hScale) ? hScale : wScale;
		}
		return (int) (value * layoutScale);
	}

	/**
	 * The listener is removed along with the view because it sits on the shared frame's observer
	 * and would otherwise keep scrolling the detached layout.
	 */
	public void close() {
		if (fansPageView != null) {
			AppActivity.mActivity.mOtherFrameLayout.removeView(fansPageView);
			AppActivity.mActivity.mOtherFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
			fansPageView = null;
		}
	}

	/**
	 * fansWebView is assigned only in loadView, so that call has to come first.
	 */
	public void loadUrl(final String url) {
		fansWebView.loadUrl(url);
		fansWebView.setFocusable(true);
        fansWebView.setFocusableInTouchMode(true);
        fansWebView.requestFocus();
	}

	public FansPageHelper loadView() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fansPageView = LayoutInflater.from(AppActivity.mActivity).inflate(R.layout.fans_page_view, null);
		fansPageView.setLayoutParams(layoutParams);
		fans_page_layout = fansPageView.findViewById(R.id.fans_page_layout);
		// Consuming every touch on the page layout stops touches from passing to views beneath it
		// in the shared frame.
		fans_page_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		fansPageTitle = fansPageView.findViewById(R.id.fans_page_title);
		fansPageTitle
				.setText("zh".equals(Locale.getDefault().getLanguage()) ? titleText[0] : "in".equals(Locale
						.getDefault().getLanguage()) ? titleText[1] : titleText[2]);

		goBackBtn = fansPageView.findViewById(R.id.fans_page_goBack);
		goBackBtn
				.setText("zh".equals(Locale.getDefault().getLanguage()) ? goBackText[0] : "in".equals(Locale
						.getDefault().getLanguage()) ? goBackText[1] : goBackText[2]);
		goBackBtn.setOnClickListener(this);
		goForwardBtn = fansPageView.findViewById(R.id.fans_page_goForward);
		goForwardBtn.setText("zh".equals(Locale.getDefault().getLanguage()) ? goForwardText[0] : "in"
				.equals(Locale.getDefault().getLanguage()) ? goForwardText[1] : goForwardText[2]);
		goForwardBtn.setOnClickListener(this);
		exitBtn = fansPageView.findViewById(R.id.fans_page_exit);
		exitBtn.setOnClickListener(this);
		mProgress = fansPageView.findViewById(R.id.fans_page_progress);
		fansWebView = fansPageView.findViewById(R.id.fans_page_webView);
		WebSettings webSettings = fansWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		fansWebView.setWebViewClient(new MyWebViewClient());
		fansWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mProgress.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == mProgress.getVisibility()) {
						mProgress.setVisibility(View.VISIBLE);
					}
					mProgress.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		fansWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key steps back through history and closes the page once there is no
				// history left, just like the previous button.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (fansWebView != null && fansWebView.canGoBack()) {
							fansWebView.goBack();
						} else {
							close();
						}
					}
					return true;
				}
				return false;
			}
		});
		AppActivity.mActivity.mOtherFrameLayout.addView(fansPageView);
		final View activityRootView = AppActivity.mActivity.mOtherFrameLayout;
		ViewTreeObserver obsever = activityRootView.getViewTreeObserver();
		// The keyboard height is the frame height minus the bottom of the visible area. For
		// example, a height of 1920 with a bottom of 1200 gives 720; a WebView at y 300 that is
		// 1400 tall then needs a scroll of 300+1400-1200 = 500. Only a larger height than the last
		// one triggers a new scroll.
		obsever.addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				activityRootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = activityRootView.getHeight();
				int keyboardHeightNew = screenHeight - r.bottom;
				if (keyboardHeightNew > keyboardHeight) {
					keyboardHeight = keyboardHeightNew;
					int[] location = new int[2];
					fansWebView.getLocationInWindow(location);
					int scollHeight = location[1] + fansWebView.getHeight() - r.bottom;
					fans_page_layout.scrollTo(0, scollHeight);
				}

				// When the keyboard goes away after being shown, the height and the scroll are
				// both reset, so the page returns to its original place.
				if (keyboardHeight > 0 && keyboardHeightNew == 0) {
					keyboardHeight = 0;
					fans_page_layout.scrollTo(0, 0);
				}
			}
		});
		return mHelper;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Previous acts like the back key, and next does nothing when there is no forward history.
		if (id == R.id.fans_page_exit) {
			close();
		} else if (id == R.id.fans_page_goBack) {
			if (fansWebView != null && fansWebView.canGoBack()) {
				fansWebView.goBack();
			} else {
				close();
			}
		} else if (id == R.id.fans_page_goForward) {
			if (fansWebView != null && fansWebView.canGoForward()) {
				fansWebView.goForward();
			}
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Followed links load in the same WebView instead of leaving the overlay.
			view.loadUrl(url);
			return true;
		}

	}
}
