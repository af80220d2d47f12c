/*
 * Shows a full-screen web store page on top of the app's other frame layout. loadView inflates the
 * layout and sets up the WebView: JavaScript on, no cache, links kept in the view, and a toast
 * bridge. It then attaches the page and a keyboard-height layout listener, and loadUrl loads a
 * page into it. The exit button, or a back press with no history left, sends the Lua event
 * "returnStore" and calls close, which detaches the view and the listener. All view fields belong
 * to the one shared instance, so each loadView replaces them.
 */
package com.lanveria.events;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import common.boyaa.com.commonsdk.R;


public class StorePage implements View.OnClickListener
{
    private static final int WEBVIEW_WIDTH = 720;
    private static final int WEBVIEW_HEIGHT = 1280;
    private View storePageView;
    private WebView storeWebView;
    private Button exitBtn;
    private ProgressBar mProgress;
    /**
     * Created lazily by getInstance; loadView also returns this field rather than this.
     */
    private static StorePage mHelper = null;
    /**
     * Zero means not yet computed; getScale fills it on first use and reuses it afterwards.
     */
    private float layoutScale;
    private RelativeLayout fans_page_layout;

    /**
     * Largest keyboard height seen since the keyboard last closed, in pixels; the layout listener
     * uses it to scroll only once per opening.
     */
    private float keyboardHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    public static StorePage getInstance() {
        if (mHelper == null) {
            mHelper = new StorePage();
        }
        return mHelper;
    }

    public StorePage()
    {
    }

    /**
     * 获取缩放后的像素
     */
    private int getScale(int size)
    {
        // Screen size in AppActivity is still zero before it is known, so the scale stays at or
        // below zero and is computed again on the next call.
        if (layoutScale <= 0) {
            float layoutScaleX = AppActivity.mScreenWidth / 480.0F;
            float layoutScaleY = AppActivity.mScreenHeight / 800.0F;
            // The smaller ratio lets a 480x800 design fit both ways: for 1080x1920, X gives 2.25
            // and Y gives 2.4, so 2.25 is kept.
            layoutScale = layoutScaleX > layoutScaleY ? layoutScaleY : layoutScaleX;
        }
        // The cast truncates, so getScale(100) at scale 2.25 gives 225 and getScale(0) always
        // gives 0.
        return (int) (size * layoutScale);
    }

    /**
     * 关闭
     */
    public void close()
    {
        // The view is removed and its field cleared, so calling close twice does nothing. The
        // storeWebView field still points at the detached WebView.
        if (storePageView != null)
        {
            AppActivity.mActivity.mOtherFrameLayout.removeView(storePageView);
            AppActivity.mActivity.mOtherFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            storePageView = null;
        }
    }

    /**
     * 加载URL
     */
    public void loadUrl(String url)
    {
        // loadView must run first, or storeWebView is null. Focus is requested so the page can take
        // key input, including back presses.
        storeWebView.loadUrl(url);
        // 获取焦点
        storeWebView.setFocusable(true);
        storeWebView.setFocusableInTouchMode(true);
        storeWebView.requestFocus();
    }

    /**
	 * 加载view
	 */
    public StorePage loadView()
    {
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
    			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	
    	// Inflated with no parent, so the MATCH_PARENT params are set by hand on the next line to
    	// make the page fill the frame.
    	storePageView = LayoutInflater.from(AppActivity.mActivity).inflate(R.layout.store_page_view, null);
    	storePageView.setLayoutParams(layoutParams);
        
    	fans_page_layout  = storePageView.findViewById(R.id.fans_page_layout);

        // 返回按钮
    	exitBtn = storePageView.findViewById(R.id.fans_page_exit);
        exitBtn.setOnClickListener(this);

        // 加载进度条
        mProgress = storePageView.findViewById(R.id.fans_page_progress);

        // WebView
        storeWebView = storePageView.findViewById(R.id.fans_page_webView);
        // The cast needs the WebView's parent in the layout to be a RelativeLayout; the margins
        // are set on the existing params object.
        RelativeLayout.LayoutParams webViewlayoutParams = (RelativeLayout.LayoutParams)storeWebView.getLayoutParams();
        webViewlayoutParams.topMargin = getScale(0);
        webViewlayoutParams.bottomMargin = getScale(0);
        // Color 0 has zero alpha, so the WebView is transparent until the page paints.
        storeWebView.setBackgroundColor(0);
        webViewlayoutParams.leftMargin = getScale(0);
        webViewlayoutParams.rightMargin = getScale(0);

        // 使得初始加载出来的页面是缩放后的
        storeWebView.getSettings().setUseWideViewPort(true);
        // Together with the wide viewport, this opens pages zoomed out to fit the WebView width.
        storeWebView.getSettings().setLoadWithOverviewMode(true);

        // support zoom
        storeWebView.getSettings().setSupportZoom(true);
        
        // 启用JavaScript，不使用缓存
        WebSettings webSettings = storeWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Every load goes to the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        storeWebView.setWebViewClient(new MyWebViewClient());

        storeWebView.setWebChromeClient(new WebChromeClient());

        // 增加接口方法，让html页面调用
        storeWebView.addJavascriptInterface(new JsApi(), "AndroidFunction");
        
        storeWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back events are consumed on both key-down and key-up, but the action runs only
                // on key-down, so one press goes back or closes exactly once.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        if(storeWebView != null && storeWebView.canGoBack()){
                            storeWebView.goBack();
                        }else{
                            PublicEvent.getInstance().callLuaEvent("returnStore","something",1);
                            close();
                        }
                    }
                    return true;
                }
                return false;
            }
        });        
        
        // The view is attached before the listener, and close removes both.
        AppActivity.mActivity.mOtherFrameLayout.addView(storePageView);
        
        //键盘监听
        AppActivity.mActivity.mOtherFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //获取当前界面可视部分
                        Rect r = new Rect();
                        // heightDifference is the layout height minus the bottom of the visible
                        // frame: a 1920 layout with a keyboard leaving a visible bottom of 1100
                        // gives 820.
                        AppActivity.mActivity.mOtherFrameLayout.getWindowVisibleDisplayFrame(r);

                        //获取屏幕的高度
                        int screenHeight = AppActivity.mActivity.mOtherFrameLayout.getHeight();

                        //此处就是键盘的高度
                        int heightDifference = screenHeight - r.bottom;

                        // Only a taller keyboard triggers a scroll, so repeated layout passes at
                        // the same height don't scroll again. With the WebView top at 0 and height
                        // 1920 against a visible bottom of 1100, the layout scrolls 820 so the
                        // WebView's bottom lines up with the top of the keyboard.
                        if (heightDifference > keyboardHeight) {
                            keyboardHeight = heightDifference;
                            //获取输入框相对屏幕的坐标
                            int[] coords = new int[2];
                            storeWebView.getLocationInWindow(coords);
                            //输入框距离可视区域的距离
                            int scrollLenght = coords[1] + storeWebView.getHeight() - r.bottom;
                            fans_page_layout.scrollTo(0, scrollLenght);
                        }

                        // The scroll resets only when the difference returns exactly to 0; a
                        // keyboard that shrinks without closing leaves the scroll as it is.
                        if (keyboardHeight > 0 && heightDifference == 0) {
                            keyboardHeight = 0;
                            fans_page_layout.scrollTo(0, 0);
                        }

                    }
                }
        );
        
        return mHelper;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Only the exit button has this listener, so this is the single case handled.
        if(id == R.id.fans_page_exit)
        {
        	PublicEvent.getInstance().callLuaEvent("returnStore","something",1);
        	close();
        }
    }

    /**
     * WebViewClient
     */
    class MyWebViewClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar shows from each page start until that page finishes.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView; returning true tells it the host has taken
            // the navigation.
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * JS调用android方法
     */
    class JsApi
    {
        /**
         * Toast提示
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void showToast(String msg)
        {
            // Pages reach this as window.AndroidFunction.showToast(msg), which shows a short toast
            // centred on the screen.
            Toast toast = Toast.makeText(AppActivity.mActivity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
