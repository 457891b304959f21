/*
 * Hosts a WebView that loads the URL from the fragment's arguments, keeps link navigation inside
 * it and steps back through its history on the back key. The arguments carry the URL and a title
 * resource ID, set by the createArguments overloads. onResume applies the title and resumes the
 * WebView, and onPause pauses it. Subclasses can change link handling by overriding
 * getWebViewClient.
 */
package com.quavitor.player.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.utils.ui.PreConfiguredFragmentFactory;
import com.quavitor.player.utils.ui.bundles.Args;

public class WebViewFragment extends Fragment {

  private WebView webView;

  public static Bundle createArguments(final String url) {
    return createArguments(url, 0);
  }

  /**
   * A title ID of 0 makes TitleHelper.ensureTitle clear the activity title in onResume.
   */
  public static Bundle createArguments(final String url, int titleResId) {
    Bundle bundle = Args.URL.getBundle(url);
    Args.TITLE.put(bundle, titleResId);

    return bundle;
  }

  public static Fragment createFor(final String url) {
    return createFor(url, 0);
  }

  public static Fragment createFor(final String url, int titleResId) {
    WebViewFragment webViewFragment = new WebViewFragment();
    webViewFragment.setArguments(createArguments(url, titleResId));

    return webViewFragment;
  }

  public static PreConfiguredFragmentFactory<WebViewFragment> createFactory(final String url, int titleResID) {
    return new PreConfiguredFragmentFactory<>(WebViewFragment.class, createArguments(url, titleResID));
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_web_browser, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    String url = Args.URL.get(this);
    webView = (WebView) view.findViewById(R.id.webView);
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setWebViewClient(getWebViewClient());
    webView.setWebChromeClient(new WebChromeClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(url);

    // Lets the WebView hold focus so the key listener below receives the back key.
    webView.setFocusableInTouchMode(true);
    webView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is handled only on key-up and only when there is history to go back to; returning
        // false otherwise leaves the back key to the rest of the app.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && webView.canGoBack()) {
          webView.goBack();
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so returning to this fragment sets the title again.
    TitleHelper.ensureTitle(this, Args.TITLE.get(this).intValue());
    webView.onResume();
  }

  @Override
  public void onPause() {
    // The WebView is paused before the fragment's own pause handling.
    webView.onPause();

    super.onPause();
  }

  protected WebViewClient getWebViewClient() {
    return new DefaultWebViewClient();
  }

  public class DefaultWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted (WebView view, String url, Bitmap favicon){
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading (WebView view, String url){
      // mailto links go to an email app through ACTION_SENDTO, and all other URLs load in this
      // same WebView; both branches return true to mark the load as handled here.
      if (url.startsWith(WebView.SCHEME_MAILTO)) {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        startActivity(mailIntent);
        return true;
      }
      else {
        view.loadUrl(url);
        return true;
      }
    }
  }
}
