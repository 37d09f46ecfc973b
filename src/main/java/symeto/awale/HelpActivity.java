/*
 * Shows the bundled help page in a WebView with back and forward buttons. While the screen is
 * resumed, the buttons' enabled state is polled every half second. The page is loaded from the app
 * assets on first creation and restored from the saved bundle after that.
 */
package symeto.awale;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import symeto.awale.common.Debug;

public class HelpActivity extends Activity {

    private WebView _mWebView;
    private ImageButton _forward;
    private ImageButton _backward;
    private Handler _timer = null;

    private void up(){
        // The file name comes from a string resource, so each locale can point to its own page.
        String url = "file:///android_asset/help/"+ this.getResources().getString(R.string.help_file);
        Debug.trace("web up url : " + url);
        _mWebView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help);

        _mWebView = findViewById(R.id.webView1);
        _backward = findViewById(R.id.button_last);
        _backward.setOnClickListener(v -> _mWebView.goBack());
        _forward = findViewById(R.id.button_forward);
        _forward.setOnClickListener(v -> _mWebView.goForward());

        // Returning false keeps link clicks inside this WebView; the override is installed only
        // from API 24 upward.
        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            _mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return false;
                }
            });
        }
        // The pixel size of the px100 dimension, truncated to int, becomes the text zoom
        // percentage.
        int textZoom = (int)(this.getResources().getDimension(R.dimen.px100));
        Debug.trace("HelpActivity onCreate text scale", textZoom);
        _mWebView.getSettings().setTextZoom(textZoom);

        if (savedInstanceState != null) {
            _mWebView.restoreState(savedInstanceState);
        }else{
            up();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        _timer = new Handler();
        checkEnable();
    }

    /**
     * Reschedules itself while _timer is set; onPause clears the handler so the chain stops after
     * the pending tick.
     */
    private void checkEnable(){
        _backward.setEnabled(_mWebView.canGoBack());
        _forward.setEnabled(_mWebView.canGoForward());
        if( _timer != null ){
            _timer.postDelayed(this::checkEnable, 500);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        _timer = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the state of the WebView
        _mWebView.saveState(savedInstanceState);
    }

    @Override
    public void onBackPressed(){
        // Back walks the page history first and closes the screen only from the first page.
        if( _mWebView.canGoBack() ){
            _mWebView.goBack();
        }else{
            finish();
        }
    }
}
