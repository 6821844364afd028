/*
 * Opens through show or showAndSetStatusBarColor, which pack the url, from, title and colour into
 * the intent, and does nothing for a null activity or an empty url; onCreate reads these back. The
 * title bar hides for full-screen pages and game-centre pages, the progress bar follows loading,
 * and a title that was passed in wins over the page's own title. Back walks the web history before
 * it closes the screen, and the web view is resumed, paused and destroyed along with the activity.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.GameExitView;

/**
 * The app's screen for one H5 page (agreements, welfare, VIP, recharge, game centre, ad landing
 * pages): a title bar with a back button over a CustomWebView, whose bridge lets the page pay
 * and show dialogs. A URL with YYFullScreen=1 hides the title bar; the game centre
 * (from "gameCenter") shows a floating button that asks before leaving. The title is the extra
 * text when given, otherwise the page's own title.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Intent extra keys shared by showAndSetStatusBarColor and onCreate; a change to one must be
     * made in both.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_FROM = "from";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_STATUS_BAR_COLOR = "statusBarColor";
    private static final String FROM_GAME_CENTER = "gameCenter";

    private CustomWebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * The title passed in. When it is empty, the page's title replaces it after each load that has
     * no error.
     */
    private String fixedTitle;

    /**
     * Opens url; from names the place that opens it, extra is the title to show ("" for the
     * page's own title).
     */
    public static void show(Activity activity, String url, String from, String extra) {
        // A null colour leaves the status bar as it is.
        showAndSetStatusBarColor(activity, url, from, extra, null);
    }

    /**
     * Like show, with the status bar in the given colour (hex without '#', e.g. "3B3B3B").
     */
    public static void showAndSetStatusBarColor(Activity activity, String url, String from, String extra, String colorHex) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_EXTRA, extra);
        intent.putExtra(KEY_STATUS_BAR_COLOR, colorHex);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        String url = intent.getStringExtra(KEY_URL);
        String from = intent.getStringExtra(KEY_FROM);
        fixedTitle = intent.getStringExtra(KEY_EXTRA);
        // An empty colour, or one that cannot be parsed, changes nothing.
        setStatusBarColor(intent.getStringExtra(KEY_STATUS_BAR_COLOR));

        titleView = findViewById(R.id.wv_title);
        titleView.setText(fixedTitle);
        progressBar = findViewById(R.id.wv_progress);
        findViewById(R.id.wv_back).setOnClickListener(v -> goBack());
        // A substring test on the whole url, so both ...?YYFullScreen=1 and ...&YYFullScreen=1&x=2
        // hide the bar.
        boolean fullScreen = url != null && url.contains("YYFullScreen=1");
        if (fullScreen || FROM_GAME_CENTER.equals(from)) {
            findViewById(R.id.wv_top_bar).setVisibility(View.GONE);
        }

        webView = findViewById(R.id.wv_webview);
        LinearLayout errorLayout = findViewById(R.id.wv_error);
        // Reload tries the current page again from the error layout, which is handed to the web
        // view below.
        findViewById(R.id.wv_reload).setOnClickListener(v -> webView.reload());
        webView.initWebView(new CustomWebView.WebViewCallback() {
            @Override
            public void onPageFinished(String pageUrl, boolean isError) {
                // Every finish hides the progress bar. The title comes from the page only when no
                // title was passed in and the load had no error.
                progressBar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(fixedTitle) && !isError && webView.getTitle() != null) {
                    titleView.setText(webView.getTitle());
                }
            }

            @Override
            public void onRecvError() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onWebViewProgressChanged(int newProgress) {
                // Progress below 100 shows the bar: 35 shows it filled to 35, and 100 hides it.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress);
            }
        }, errorLayout, null);

        // The exit button is added to the container over the web view before the first load
        // starts.
        if (FROM_GAME_CENTER.equals(from)) {
            addGameExitButton();
        }
        webView.loadUrl(url);
    }

    /**
     * Back within the page's history; on the first page, closes the screen.
     */
    public void goBack() {
        // The null check covers calls made after onDestroy, which clears webView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path, so it steps back through the web pages first.
        goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The web view pauses before the activity's own pause and resumes after the activity's own
        // resume.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The web view is taken out of its parent before destroy, and clearing the field lets
            // goBack see that it is gone.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void addGameExitButton() {
        // A 40dp button with margins of a quarter of that. At density 2.0 the size is 80px, the
        // side and bottom margins are 20px, and the top margin is 80px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int margin = size / 4;
        GameExitView exitView = new GameExitView(this, null);
        exitView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        params.setMargins(margin, margin * 4, margin, margin);
        ((FrameLayout) findViewById(R.id.wv_container)).addView(exitView, params);
    }

    private void setStatusBarColor(String colorHex) {
        if (TextUtils.isEmpty(colorHex)) {
            return;
        }
        try {
            // "3B3B3B" becomes "#3B3B3B". parseColor throws IllegalArgumentException for a string
            // it cannot read, and that is caught and printed so the screen still opens.
            getWindow().setStatusBarColor(Color.parseColor("#" + colorHex));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
