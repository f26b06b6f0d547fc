package com.hg.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class NewsPageActivity extends Activity
{
    private WebView webView;
    /**
     * Both ids default to 0 when the intent lacks the extras, and they are passed to every
     * fireNativeCallback call unchanged.
     */
    private int callbackObject = 0;
    private int callbackMethod = 0;
    private String url = null;
    private String platform = null;
    
    @SuppressLint("NewApi")
    private void hideSystemUi()
    {
        // The action bar call needs API 11 and the immersive sticky flags need API 19; older
        // devices skip each part.
        if(Build.VERSION.SDK_INT >= 11 && getActionBar() != null)
        {
            getActionBar().hide();
        }
        if(Build.VERSION.SDK_INT >= 19)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            | View.SYSTEM_UI_FLAG_FULLSCREEN);    
        }    
    }
    
    private void checkSignature() {
        try {
            // kills the process when the first signature has this hash code
            if (1961694519 == getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode()) {
                android.os.Process.killProcess(android.os.Process.myPid());
                int i = 0 / 0;
            }
        } catch (Throwable thrown) {
            // Any throwable, including one from the package lookup, is rethrown unchanged through
            // sneakyThrow, so onCreate needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }
    
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Runs before super.onCreate, so nothing else in the activity is set up when the check
    	// ends the process.
    	checkSignature();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null)
        {
            callbackObject = intent.getIntExtra("com.hg.news.extra.callbackObject", 0);
            callbackMethod = intent.getIntExtra("com.hg.news.extra.callbackMethod", 0);
            url = intent.getStringExtra("com.hg.news.extra.url");
            platform = intent.getStringExtra("com.hg.news.extra.platform");
        }
        
        RelativeLayout container = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);
        
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
    
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        
        if(Build.VERSION.SDK_INT >= 11)
        {
            webSettings.setDisplayZoomControls(false);
        }
        
        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressLayoutParams);
        
        
        // Computed once. Both callbacks compare against it by exact string equality.
        final String newsUrl = FrameworkWrapper.getNewsPageUrl(url, platform);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if(!url.startsWith("action://", 0))
                {
                    if(url.equals(newsUrl))
                    {
                        // Returning false lets the WebView load the news page itself. Any other
                        // http link, including a redirect to a different URL, opens outside the
                        // app instead.
                        return false;
                    }
                    FrameworkWrapper.openURL(url);
                    return true;
                }
                else
                {
                    if(url.equals("action://close"))
                    {
                        NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "");
                        finish();
                    }
                    return true;
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) 
            {
                if(progressBar != null)
                {
                    // The bar is removed after the first finished page. Later calls try to remove
                    // a view that is no longer in the container.
                    container.removeView(progressBar);
                }
            }
            
           
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
            {
                // Only a failure of the news page URL itself shows the dialog; errors for other
                // URLs are ignored. Both the OK path and the cancel path fire the callback and
                // finish.
                if(failingUrl.equals(newsUrl))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewsPageActivity.this);
                    builder.setTitle("Error");
                    builder.setMessage("Failed to load the news page!");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, final int which) 
                        {
                            NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "");
                            finish();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(final DialogInterface dialog) 
                        {
                            NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "");
                            finish();
                        }
                    });        
                    builder.show();
                }
            }
        });
        
        webView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
            {
                switch(keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_BUTTON_Y:
                        NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "");
                        finish();
                        return true;
                    default:
                        return false;
                }
            }
        });
        
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        container.addView(webView);
        // Added after the WebView, so the progress bar is drawn on top of it in the
        // RelativeLayout.
        container.addView(progressBar);
        setContentView(container);
        
        hideSystemUi();

        if(Build.VERSION.SDK_INT >= 11)
        {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    // Fires whenever the system bars come back, for example after a swipe, and
                    // hides them again.
                    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    {
                        hideSystemUi();
                    }
                }
            });
        }
        webView.requestFocus();
        webView.loadUrl(newsUrl);
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        if(webView != null)
        {
            // Focus is needed again after resuming because the key listener is attached to the
            // WebView and receives keys only while it is focused.
            webView.requestFocus();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            hideSystemUi();
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast lets a checked throwable leave without being declared. The method
        // never returns; the RuntimeException type only lets callers write throw.
        throw (T) thrown;
    }
}
