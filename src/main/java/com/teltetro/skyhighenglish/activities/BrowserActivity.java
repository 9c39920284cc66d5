/*
 * Displays the URL passed in the intent's EXTRA_PROCESS_TEXT in an in-app WebView. A title bar
 * tracks page loading, and a popup menu opens the page externally, shares it or reloads it.
 * BrowserClient updates the title as pages start and finish. ChromeClient handles full-screen
 * custom views, such as video, by attaching them to the window's decor view and hiding the system
 * bars. Back presses unwind in order: close a full-screen view, then go back in WebView history,
 * then finish. Optional extras hide the menu, show a word recommendations button, or start a
 * five-second timer that sends non-pro users to SubsActivity.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.AdLoader;

public class BrowserActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private TextView title;
    private ImageButton backBtn;
    private ImageButton menuBtn;

    private ChromeClient chromeClient;
    private View browserRoot;

    /**
     * Raw string passed through unchanged to RecommendedWordsActivity; here it is only checked for
     * length.
     */
    private String wordsArray;
    private Button recommendationBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        webView = findViewById(R.id.web_view);
        title = findViewById(R.id.activity_title);
        backBtn = findViewById(R.id.back_btn);
        menuBtn = findViewById(R.id.menu_btn);
        browserRoot = findViewById(R.id.browser_activity_root);
        recommendationBtn = findViewById(R.id.word_recommendation_btn);

        // Selecting the TextView is what lets a marquee-styled title scroll.
        title.setSelected(true);

        backBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        recommendationBtn.setOnClickListener(this);

        // resumeTimers affects all WebViews in the process; webView is already assigned here, so
        // the null check passes.
        resumeWebViewTimers();

        chromeClient = new ChromeClient();

        webView.setWebViewClient(new BrowserClient());
        webView.setWebChromeClient(chromeClient);

        WebSettings webSettings = webView.getSettings();
        // Pages run JavaScript but cannot read local files; mixed content follows the
        // compatibility-mode rules.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The URL extra is required: a launch without EXTRA_PROCESS_TEXT throws a
        // NullPointerException on toString.
        String url = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString();
        webView.loadUrl(url);

        wordsArray = getIntent().getStringExtra("wordsArray");
        // The button shows only when the extra is longer than 4 characters, so a null or very
        // short value hides it.
        if (wordsArray == null || wordsArray.length() <= 4) recommendationBtn.setVisibility(View.GONE);
        if (getIntent().getBooleanExtra("DISABLE_MENU", false)) menuBtn.setVisibility(View.GONE);

        boolean isPremiumOnly = getIntent().getBooleanExtra("premiumOnly", false);
        // AdLoader is built here only to read isPro; pro users never get the timer.
        if (isPremiumOnly && !new AdLoader(this, 4).isPro) startPremiumTimer();

    }

    private void startPremiumTimer() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper 5000 ms later, and the finishing/destroyed check keeps it from
        // opening SubsActivity after the user has left.
        handler.postDelayed(() -> {
            if (isFinishing() || isDestroyed())
                return;
            Toast.makeText(this, R.string.premium_feature, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(BrowserActivity.this, SubsActivity.class));
            finish();
        }, 5000);
    }

    private void reloadWebView() {
        title.setText(R.string.loading);
        // Reloads by loading the current URL again, with the title reset to the loading text
        // first.
        webView.loadUrl(webView.getUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is torn down after super.onDestroy. Loading about:blank before destroy stops
        // the current page, and nulling the field makes a second call a no-op.
        destroyWebView();
    }

    private void resumeWebViewTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    private void destroyWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(false);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroy();

            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Back is handled only on key-down; returning true consumes it, so the default back
        // behaviour never runs for this key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (key == KeyEvent.KEYCODE_BACK)) {

            // mCustomView is non-null only while a full-screen view is shown, so back leaves full
            // screen first.
            if (chromeClient.mCustomView != null)
                chromeClient.onHideCustomView();
            else if (webView.canGoBack())
                webView.goBack();
            else
                finish();

            return true;
        }
        return super.onKeyDown(key, event);
    }

    /*
    ---------------------------------------------------------------
    Custom Classes
    ---------------------------------------------------------------
     */
    private class BrowserClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView v, String url, Bitmap favicon) {
            super.onPageStarted(v, url, favicon);
            title.setText(R.string.loading);
        }

        @Override
        public void onPageFinished(WebView v, String url) {
            super.onPageFinished(v, url);
            title.setText(v.getTitle());
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }
    }


    /*
    ---------------------------------------------------------------
    Handle click events
    ---------------------------------------------------------------
     */
    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if(v == menuBtn) {
            showContextMenu(v);
        } else if (v == recommendationBtn) {
            startActivity(new Intent(this, RecommendedWordsActivity.class).putExtra("wordsArray", wordsArray));
        }
    }


    /*
    ---------------------------------------------------------------
    Browser:
    Open Current Web Address on a Browser App
    ---------------------------------------------------------------
     */


    private void openBrowser() {
        try {

            // Any failure here, such as no app able to handle the URL, ends in an error toast
            // rather than a crash.
            Uri uriUrl = Uri.parse(webView.getUrl());
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);

        } catch (Exception e) {
            Toast.makeText(BrowserActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }


    /*
    ---------------------------------------------------------------
    Browser:
    Share Current Web Address via a chooser
    ---------------------------------------------------------------
     */


    private void shareLink() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Shares the original URL, the address requested before any redirects, not the final one.
        String pageUrl = webView.getOriginalUrl();
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, pageUrl);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
    }

    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        /**
         * Saved when a full-screen view opens and restored when it closes.
         */
        private int mOriginalOrientation;
        private CustomViewCallback mCustomViewCallback;

        ChromeClient() {
        }

        /**
         * Returns null while no full-screen view is shown, otherwise a bitmap decoded from a fixed
         * resource id.
         */
        public Bitmap getDefaultVideoPoster() {

            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        private void showSystemUI() {
            // Lets the window fit system windows again before the bars are shown, undoing
            // hideSystemUI.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
            new WindowInsetsControllerCompat(getWindow(), browserRoot).show(WindowInsetsCompat.Type.systemBars());
        }

        private void hideSystemUI() {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), browserRoot);
            controller.hide(WindowInsetsCompat.Type.systemBars());
            // Hidden bars reappear briefly on a swipe and then hide again.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        public void onHideCustomView() {
            // Reverses onShowCustomView: it removes the view from the decor, restores bars and
            // orientation, then tells the WebView through the callback that the view is gone.
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.removeView(mCustomView);
            mCustomView = null;
            showSystemUI();

            setRequestedOrientation(mOriginalOrientation);
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one view is already showing closes the current view
            // instead of opening another.
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }
            mCustomView = view;
            mOriginalOrientation = getRequestedOrientation();
            mCustomViewCallback = callback;

            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            // The view covers the whole window because it is added to the decor view at full size.
            decor.addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            hideSystemUI();
        }
    }

    /*
    ---------------------------------------------------------------
    Web Context Menu
    ---------------------------------------------------------------
     */

    private void showContextMenu(View view)
    {
        PopupMenu popupMenu = new PopupMenu(this, view);

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.item_open_browser) {
                openBrowser();
            } else if (itemId == R.id.item_share) {
                shareLink();
            } else if (itemId == R.id.item_reload) {
                reloadWebView();
            }
            // Returning true marks every click as handled, including ids not matched above.
            return true;
        });
        // at last inflating our menu as well.
        popupMenu.inflate(R.menu.post_viewer);
        // at last displaying our popup menu.
        popupMenu.show();
    }

}
