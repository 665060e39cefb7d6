/*
 * Displays a web page whose URL and title come from the fragment arguments, and loads it again on
 * every resume. Before the WebView follows a link, the URL is decoded, an oadest= token found
 * after a __ separator replaces it, and telprompt: becomes tel:. Mail, SMS, phone and Google Play
 * links, as well as .mp4 and .3gp files, are passed to the activity as full-screen fragment 52
 * instead of loading here. Other links use the default handling, and cookies are synced after each
 * page finishes.
 */
package com.valletro.mwinner.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "WebFragment";

	/**
	 * Empty when no arguments are given; a bundle without message leaves it null.
	 */
	private String mUrl = "";
	private String mTitle;
    private WebView mWebView;
    
    private WebViewClient mWebViewClient = new WebViewClient() {
    	
        @Override
        public void onPageFinished(WebView view, String url) {
            CookieSyncManager.getInstance().sync();
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	boolean result = false;
            
            MainActivity activity = (MainActivity) WebFragment.this.getActivity();
           
            // Stays empty if decoding throws, for instance on a malformed % escape. Then no scheme
            // or host matches, and only the extension check on the raw url can apply.
            String temp = "";
            try {
				temp = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// do nothing
			} catch (IllegalArgumentException e) {
				// do nothing
			}
            
			// Takes the first token that starts with oadest=, so a decoded x__oadest=tel:123
			// becomes tel:123. With no such token the whole decoded url is kept.
			IStringTokenizer tokenizer = UtilitiesFactory.createTokenizer(temp, "__");
			int numOfTokens = tokenizer.countTokens();
			for (int i = 0; i < numOfTokens; i++) {
				String token = tokenizer.nextToken();
				if (token.startsWith("oadest=")) {
					temp = token.replaceFirst("oadest=", "");
					break;
				}
			}
			if (temp.startsWith("telprompt:")) {
				temp = temp.replace("telprompt:", "tel:");
			}
		       
            Util.e(TAG, "url:" + url);
            Util.e(TAG, "decodedUrl:" + temp);
            
			Uri uri = Uri.parse(temp);
			// The scheme and host are tested on the decoded target, but the video extensions on
			// the raw url.
			if ((uri.getScheme() != null && uri.getScheme().equals("mailto"))
					|| (uri.getScheme() != null && uri.getScheme().equals("sms"))
					|| (uri.getScheme() != null && uri.getScheme().equals("tel"))
					|| (uri.getHost() != null && uri.getHost().equals("play.google.com"))
					|| (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".3gp"))) {
	        	Bundle bundle = new Bundle();
	        	bundle.putString("message", temp);
            	// The decoded target is passed as message, and returning true stops the WebView
            	// from loading it.
            	activity.onShowFullScreenFragment(
    			    		52,
    			    		bundle,
    			    		R.id.container_landing);
    			result = true;
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}

            return result;
        }
    };
    
    @Override
    protected Request onCreateRequest(int job) {
		// No data request; this screen only loads its page.
		return null;
    }
    
    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);
        
        Bundle bundle = getArguments();
        if (bundle != null) {
        	mUrl = bundle.getString("message");
        	mTitle = bundle.getString("main_title");
        	Util.e(TAG, mUrl);
        	// The arguments are kept so a re-created fragment reads them again.
        }
    }
    
    @Override
    protected View onFindView(
    		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web, container, false);
        root.setOnClickListener(this);
        
        mWebView = (WebView) root.findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // A software layer is set from API 11 on, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return root;
    }
    
    @Override
    protected void onInitView(View root) {
    }

	@Override
	protected void onSetView(View root) {
		MainActivity activity = (MainActivity) getActivity();
        
        mWebView.setWebViewClient(mWebViewClient);
        // The background is taken from Res.COLOR_WHITE at the current Util.THEME index.
        mWebView.setBackgroundColor(getResources().getColor(Res.COLOR_WHITE[Util.THEME]));
        activity.setMainTitle(mTitle);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
        // mUrl is reloaded on every resume, so returning to the fragment starts the page again.
        mWebView.loadUrl(mUrl);
	}
	
	@Override
	public void onClick(View v) {
	}
}
