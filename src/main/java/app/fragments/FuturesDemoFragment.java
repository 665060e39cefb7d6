/*
 * Loads a futures demo web page whose URL carries a style chosen from the market type, the
 * language code and, on tablets, a viewport flag. onRestoreState takes the settings that
 * buildDemoUrl reads, and onBindViews loads the URL.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

public class FuturesDemoFragment extends BaseDataFragment {
    private Setting settings;
    private WebView webView;

    @Override
    protected Request createRequest(int type) {
        return null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rt_future_demo, container, false);

        webView = (WebView) view.findViewById(R.id.web_view);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        if (getString(R.string.is_tablet).equals("true")) {
            webView.setInitialScale(AppConstants.tabletInitialScale);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        settings = ((MainActivity) getActivity()).getSetting();
    }

    @Override
    protected void onBindViews(View view) {
        webView.loadUrl(buildDemoUrl());
    }

    public String buildDemoUrl() {
        // Market types 0 to 3 give styles 3, 4, 6 and 5; any other type keeps the default 3.
        int style = 3;
        if (AppUtils.marketType == 0) {
            style = 3;
        } else if (AppUtils.marketType == 1) {
            style = 4;
        } else if (AppUtils.marketType == 2) {
            style = 6;
        } else if (AppUtils.marketType == 3) {
            style = 5;
        }

        // For example, market type 1 with language setting 2 gives style=4 and LANGUAGE_CODES[2];
        // an unset language also reads as 2.
        String url = "http://www.marketinfo.example/apps/data/iphone/member/product-futures-Demo.aspx?platform=android"
                + "&style=" + style;

        // add language param
        url += "&language=" + AppConstants.LANGUAGE_CODES[settings.getIntExtra("language", 2)];

        // Tablets get enableviewport=0 here, in addition to the initial scale set in
        // onViewCreated.
        if (getString(R.string.is_tablet).equalsIgnoreCase("true")) {
            url += "&enableviewport=0";
        }

        return url;
    }

}
