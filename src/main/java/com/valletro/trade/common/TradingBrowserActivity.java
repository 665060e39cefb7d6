/*
 * Shows a web page in a WebView with JavaScript and DOM storage turned on, taking the URL and a
 * language index from the launch extras that launch() writes. Links the page opens never navigate
 * the WebView itself. Qualifying links in the aatg or mwinner schemes become a view intent for a
 * mwinner quote URI, after which the activity finishes.
 */
package com.valletro.trade.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.util3.AppUtils;
import app.util3.Logger2;

public class TradingBrowserActivity extends FragmentActivity
{

   // /////////////// Fields ///////////////

   private static final String TAG = "TradingBrowserActivity";

   // /////////////// Overrides ///////////////

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Declared outside the try so that the later loadUrl call can use it; a missing url extra
      // falls back to about:blank.
      String url = null;
      try
      {
         // getExtras returns null when the intent has no extras, so this line then throws and
         // control goes to the catch block.
         url = getIntent().getExtras().getString("extra_key_url",
                                                 "about:blank");

         AppUtils.setLanguage(this,
                              getIntent().getExtras().getInt("extra_key_lang",
                                                             0));
      }
      catch (final Exception e)
      {
         // Any failure while reading the extras is logged under the class name, and the activity
         // is asked to finish.
         Logger2.error(this.getClass().getSimpleName(), e);
         finish();
      }

      setContentView(LayoutIds.tradingBrowser);

      findViewById(StringIds.closeButton).setOnClickListener(view -> onCloseClicked(view));

      final WebView webView = (WebView) findViewById(StringIds.webView);
      // Enable Javascript
      webView.getSettings().setJavaScriptEnabled(true);

      // Use WideViewport and Zoom out if there is no viewport defined
      webView.getSettings().setUseWideViewPort(true);
      webView.getSettings().setLoadWithOverviewMode(true);

      // Enable DOM storage
      webView.getSettings().setDomStorageEnabled(true);

      // Every link the page tries to open passes through this client; only the two custom schemes
      // handled below lead to any action.
      webView.setWebViewClient(new WebViewClient()
      {
         @Override
         public boolean shouldOverrideUrlLoading(final WebView view, String url)
         {
            Logger2.verbose(getLogTag(),
                            "[shouldOverrideUrlLoading] " + url);

            final Uri uri = Uri.parse(url);

            // For the aatg scheme the real target sits, URL-encoded, in the url query parameter.
            // It is parsed a second time, and only its symbol is kept.
            if ("aatg".equals(uri.getScheme()))
            {
               url = uri.getQueryParameter("url");
               if (url != null && Uri.parse(url).getQueryParameter("symbol") != null)
               {
                  // mwinner://action?target=quote&symbol=1234
                  final Uri lv1Uri = Uri.parse(url);
                  final String symbol = lv1Uri.getQueryParameter("symbol");

                  final Intent intent = new Intent(Intent.ACTION_VIEW,
                     Uri.parse("mwinner://action?target=quote&symbol=" + symbol));
                  // CLEAR_TOP brings an existing instance of the handling activity forward by
                  // clearing the activities above it; the browser then finishes, so it is removed
                  // from the back stack.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                  finish();
               }
            }
            else if ("mwinner".equals(uri.getScheme()))
            {
               // Convert mwinner://action?target=redirect&symbol=xxxx
               // to mwinner://action?target=quote&symbol=xxxx
               if ("redirect".equalsIgnoreCase(uri.getQueryParameter("target")) &&
                  uri.getQueryParameter("symbol") != null)
               {
                  // Only the symbol is carried over into the quote URI; any other query parameters
                  // on the redirect link are dropped.
                  final String symbol = uri.getQueryParameter("symbol");
                  final Intent intent = new Intent(Intent.ACTION_VIEW,
                     Uri.parse("mwinner://action?target=quote&symbol=" + symbol));
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                  finish();
               }
            }

            // Returning true for every URL means the WebView never navigates by itself, so plain
            // http links and unmatched custom links are ignored.
            return true;
         }
      });

      // Set webview chrome client
      webView.setWebChromeClient(new WebChromeClient());

      // Load the initial URL
      Logger2.debug(TAG,
                    "Loading url: " + url);
      // Only the first page is loaded here; every later navigation goes through the client above.
      webView.loadUrl(url);
   }

   // /////////////// Static Methods ///////////////

   static String getLogTag()
   {
      return TAG;
   }

   /**
    * Packs the language index and the URL under the same keys that onCreate reads, then starts the
    * activity with no extra options.
    */
   public static void launch(final Context context,
                             final int lang,
                             final String url)
   {
      final Bundle bundle = new Bundle();
      bundle.putInt("extra_key_lang",
                    lang);
      bundle.putString("extra_key_url",
                       url);

      final Intent intent = new Intent(context,
                                       TradingBrowserActivity.class);
      intent.putExtras(bundle);

      ContextCompat.startActivity(context,
                                      intent,
                                      null);
   }

   // /////////////// Private Methods ///////////////

   private void onCloseClicked(final View view)
   {
      finish();
   }
}
