/*
 * Loads and shows one news article while keeping most of its state in the shared Setting: the
 * article id, source, list category, page number and font level are read from its extras, and
 * stepping to another headline writes the new id back there. On resume the content request goes
 * out, joined by the headline request when a list category is stored. onResponse2 dispatches each
 * reply by its request's main flags. showNews fills the views, scans the text for codes and asks
 * for quotes only when one is found.
 */
package com.valletro.mwinner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.NewsContentPhotosActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;

import app.common.LogonConfig;
import app.fragments.TopNewsHeadlineFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page 33: one news article, as the lists open it (AppUtils.putNewsContentExtras puts its id,
 * source, category and market in the settings). It loads the content (80), shows the title, time,
 * text and photo thumbnails (a tap opens NewsContentPhotosActivity at that photo), quotes the
 * stocks the text names as "(00700.HK)" (136), sizes the text by the news font level (the title
 * bar's T+ and T-, events 6 and 7), shares the article (event 8) and steps to the previous or next
 * headline of the list page it was opened from (76, page news_content_page_no).
 */
public class NewsContentFragment extends BaseDataFragment implements View.OnClickListener {

    /**
     * Job ids handed to getRequest; createRequest turns each into a request with its own main
     * flags, and any other id yields null.
     */
    private static final int REQUEST_CONTENT = 0;
    private static final int REQUEST_HEADLINES = 1;
    private static final int REQUEST_QUOTE = 2;
    /** Text sizes (sp) of font levels 1 to 11, as the commentary page sizes its content. */
    private static final int[] CONTENT_SIZES = {14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34};

    /**
     * Shared with MainActivity, not copied: the ids the prev/next click writes here are what
     * requestContent and headlinePosition read next.
     */
    private Setting setting;
    /**
     * Null until the first content reply; the share event and photo taps read it, so both depend
     * on a loaded article.
     */
    private News news;
    /**
     * Null until the headline reply; headlinePosition treats null as no list and returns -1.
     */
    private List<News> headlines;
    /**
     * Distinct codes in order of first appearance in the text, refilled for each article and sent
     * whole as code_list.
     */
    private final ArrayList<Integer> stockCodes = new ArrayList<Integer>();

    private TextView titleText;
    private TextView timeText;
    private TextView contentText;
    private LinearLayout photoLayout;
    private LinearLayout stockLayout;
    private TextView prevText;
    private TextView nextText;

    /**
     * setting is read by createRequest, applyFontSize, headlinePosition and the click handlers,
     * and this is the only place it is assigned.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        setting = ((MainActivity) getActivity()).getSetting();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_content, container, false);
        titleText = view.findViewById(R.id.text_view_title);
        timeText = view.findViewById(R.id.text_view_time);
        contentText = view.findViewById(R.id.text_view_content);
        photoLayout = view.findViewById(R.id.layout_news_photos);
        stockLayout = view.findViewById(R.id.layout_related_stocks);
        prevText = view.findViewById(R.id.text_view_headline_prev);
        nextText = view.findViewById(R.id.text_view_headline_next);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
    }

    @Override
    protected void onBindViews(View view) {
        prevText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        // Needs contentText and titleText, which onCreateContentView finds; with the default level
        // 3 the content is 18 sp and the title 22 sp.
        applyFontSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Content is requested on every resume, so coming back to the page reloads the article
        // named in the settings.
        requestContent();
        if (setting.hasExtra("news_headline_category_id")) {
            Request request = getRequest(REQUEST_HEADLINES);
            // the list the article came from: news alerts (71) and breaking news list by another category id
            String categoryId = setting.getStringExtra("news_headline_category_id");
            String listCategoryId = TopNewsHeadlineFragment.listCategoryId(categoryId);
            request.putExtra("category_id", listCategoryId != null ? listCategoryId : categoryId);
            request.putExtra("source_id", setting.getStringExtra("news_headline_source_id"));
            request.putExtra("page_no", setting.getIntExtra("news_content_page_no", 1));
            ((MainActivity) getActivity()).sendRequest(request, this);
        }
    }

    /**
     * Reads id and source from the settings at call time, which is why onClick stores the next
     * article's ids before calling this.
     */
    private void requestContent() {
        Request request = getRequest(REQUEST_CONTENT);
        request.putExtra("news_id", setting.getStringExtra("news_content_news_id"));
        request.putExtra("source_id", setting.getStringExtra("news_content_source_id"));
        // Market and category go out only when the temporary market id is present; otherwise the
        // request carries id and source alone.
        if (setting.hasExtra("temp_news_content_market_id")) {
            request.putExtra("market_id", setting.getStringExtra("temp_news_content_market_id"));
            request.putExtra("category_id", setting.getStringExtra("news_content_category_id"));
        }
        ((MainActivity) getActivity()).sendRequest(request, this);
        ((MainActivity) getActivity()).showProgressDialog();
    }

    @Override
    protected Request createRequest(int requestId) {
        // Every job carries the fragment's log tag as action and the language setting (0 when
        // unset); the switch adds only what differs.
        Request request = new Request();
        request.setAction(logTag);
        request.putExtra("language", setting.getIntExtra("language", 0));
        switch (requestId) {
            case REQUEST_CONTENT:
                request.addMainFlags(80);
                break;
            case REQUEST_HEADLINES:
                request.addMainFlags(76);
                break;
            case REQUEST_QUOTE:
                MainActivity activity = (MainActivity) getActivity();
                request.addMainFlags(136);
                // A logged-out user sends the literal string "null" as member_id.
                request.putExtra("member_id", activity.isLoggedIn() ? activity.getCurrentUser().getStringExtra("member_id") : "null");
                request.putExtra("is_update", false);
                request.putExtra("type_id", 1);
                request.putExtra("quality", activity.hasFullAccess() ? 1 : 2);
                break;
            default:
                return null;
        }
        return request;
    }

    @Override
    public void onResponse2(Response response) {
        ((MainActivity) getActivity()).dismissLoadingDialog();
        // A reply without status counts as 5, so it goes to the base handler like every failure
        // and nothing here is redrawn.
        if (response.getIntExtra("status", 5) != 0) {
            super.onResponse2(response);
            return;
        }
        // The reply carries its request, so the main flags set in createRequest (80, 76, 136)
        // decide which branch draws it.
        Request request = response.getParcelableExtra("request");
        switch (request.getMainFlags()) {
            case 80: {
                List<News> body = response.getParcelableArrayListExtra("body");
                // An empty or missing body leaves the previous article on screen.
                if (body != null && !body.isEmpty()) {
                    showNews(body.get(0));
                }
                break;
            }
            case 76:
                // The buttons are refreshed here as well as in showNews, since the content and
                // headline replies can come back in either order.
                headlines = response.getParcelableArrayListExtra("body");
                updateHeadlineButtons();
                break;
            case 136: {
                List<Stock> quotes = response.getParcelableArrayListExtra("body");
                // Rows from the last quote reply are replaced, not added to; each row is tagged
                // with its code so onClick can open that stock's page.
                stockLayout.removeAllViews();
                for (Stock quote : quotes) {
                    TextView stock = new TextView(getActivity());
                    float change = quote.getFloatExtra("change", 0);
                    // Only a positive change gets an added "+", and the percentage uses the same
                    // sign, so a zero change shows no sign before either figure.
                    String sign = change > 0 ? "+" : "";
                    stock.setText(AppUtils.formatFixed(quote.getIntExtra("code", 0), 5, false) + " "
                            + AppUtils.formatDecimal(quote.getFloatExtra("last", 0), 3) + " " + sign
                            + AppUtils.formatDecimal(change, 3) + " (" + sign
                            + AppUtils.formatDecimal(quote.getFloatExtra("pct_change", 0), 3) + "%)");
                    stock.setTag(quote.getIntExtra("code", 0));
                    stock.setOnClickListener(this);
                    stockLayout.addView(stock);
                }
                break;
            }
            default:
                break;
        }
    }

    private void showNews(News item) {
        news = item;
        titleText.setText(item.getStringExtra("headline"));
        // date_time is read as milliseconds for Date; without it the time line is left blank
        // rather than showing the epoch.
        timeText.setText(item.hasExtra("date_time")
                ? LogonConfig.dateTimeFormat.format(new Date(item.getLongExtra("date_time", 0))) : "");
        // Null content becomes "" so the text view and the code scan below both get a string.
        String content = item.getStringExtra("content") == null ? "" : item.getStringExtra("content");
        contentText.setText(content);

        photoLayout.removeAllViews();
        String[] thumbnails = item.getStringArrayExtra("thumbnails");
        for (int i = 0; thumbnails != null && i < thumbnails.length; i++) {
            ImageView photo = new ImageView(getActivity());
            // The tag is the thumbnail's index, which onClick passes as photo_position into the
            // photos array, so index i of thumbnails and of photos must be the same picture.
            photo.setTag(i);
            photo.setOnClickListener(this);
            photoLayout.addView(photo, new LinearLayout.LayoutParams(AppUtils.dpToPx(96, getActivity()), AppUtils.dpToPx(54, getActivity())));
            ImageLoader.getInstance().displayImage(thumbnails[i], photo);
        }

        stockCodes.clear();
        // Matches a bracketed five-digit code with .HK, e.g. "(00700.HK)": stripping the
        // non-digits leaves "00700", which parses to 700; a code named twice is kept once.
        Matcher matcher = Pattern.compile("[(][0-9]{5}[.]HK[)]").matcher(content);
        while (matcher.find()) {
            int code = Integer.parseInt(matcher.group().replaceAll("[^0-9]", ""));
            if (!stockCodes.contains(code)) {
                stockCodes.add(code);
            }
        }
        // Old quote rows go before the new request, so the previous article's quotes never sit
        // under this one; with no codes no request is sent and the area stays empty.
        stockLayout.removeAllViews();
        if (!stockCodes.isEmpty()) {
            Request request = getRequest(REQUEST_QUOTE);
            request.putIntegerArrayListExtra("code_list", stockCodes);
            ((MainActivity) getActivity()).sendRequest(request, this);
        }
        updateHeadlineButtons();
    }

    /** The position of the shown article in the list page, or -1. */
    private int headlinePosition() {
        // The id comes from the settings, not from news, so after a prev/next click the position
        // moves at once, before the new content arrives; ids match case-insensitively.
        String id = setting.getStringExtra("news_content_news_id");
        for (int i = 0; headlines != null && i < headlines.size(); i++) {
            if (headlines.get(i).getStringExtra("news_id").equalsIgnoreCase(id)) {
                return i;
            }
        }
        return -1;
    }

    private void updateHeadlineButtons() {
        int position = headlinePosition();
        // With 5 headlines, position 0 hides prev and shows headline 1 as next, and position 4
        // hides next. Position -1 (article not on the page, or no list yet) hides both, and
        // because the >= 0 test comes first a null list is never sized.
        prevText.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        nextText.setVisibility(position >= 0 && position < headlines.size() - 1 ? View.VISIBLE : View.GONE);
        if (position > 0) {
            prevText.setText(headlines.get(position - 1).getStringExtra("headline"));
        }
        if (position >= 0 && position < headlines.size() - 1) {
            nextText.setText(headlines.get(position + 1).getStringExtra("headline"));
        }
    }

    private void applyFontSize() {
        // Levels run from 1 to CONTENT_SIZES.length and index the array at level - 1;
        // onReceiveEvent keeps any level it stores inside that range.
        int level = setting.getIntExtra("news_font_size", 3);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONTENT_SIZES[level - 1]);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONTENT_SIZES[level - 1] + 4);
    }

    @Override
    public void onReceiveEvent(int eventId) {
        // Event 6 raises the level by one and 7 lowers it; at level 11 a further 6 gives 12, which
        // fails the range test, so nothing is saved or redrawn.
        int level = setting.getIntExtra("news_font_size", 3) + (eventId == 6 ? 1 : eventId == 7 ? -1 : 0);
        // A 6 or 7 that would leave the range is dropped here and never reaches the base class;
        // every other event goes there.
        if ((eventId == 6 || eventId == 7) && level >= 1 && level <= CONTENT_SIZES.length) {
            setting.putExtra("news_font_size", level);
            PreferenceStore.saveNewsTextSize(getActivity(), setting);
            applyFontSize();
        } else if (eventId != 6 && eventId != 7) {
            super.onReceiveEvent(eventId);
        }
    }

    @Override
    public void onEventClick(int eventId, View v) {
        // Before the first content reply news is null, so event 8 falls through to onReceiveEvent
        // and then on to the base class.
        if (eventId == 8 && news != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, news.getStringExtra("headline"));
            send.putExtra(Intent.EXTRA_TEXT, news.getStringExtra("headline") + "\n\n" + news.getStringExtra("content"));
            startActivity(Intent.createChooser(send, getString(R.string.popup_window_share)));
        } else {
            onReceiveEvent(eventId);
        }
    }

    @Override
    public void onClick(View v) {
        // Prev and next are only visible when position ± 1 lies in the list, so the index below
        // stays in range. The headline page is not fetched again, so steps stay within the page
        // loaded on resume.
        if (v == prevText || v == nextText) {
            News next = headlines.get(headlinePosition() + (v == prevText ? -1 : 1));
            setting.putExtra("news_content_news_id", next.getStringExtra("news_id"));
            setting.putExtra("news_content_source_id", next.getStringExtra("source_id"));
            // The new content reply redraws the views and calls updateHeadlineButtons, which then
            // finds the new id's position.
            requestContent();
        } else if (v.getParent() == photoLayout) {
            // the photo page caches each photo it loads in the news photo directory
            new File(AppUtils.getNewsPhotoCacheDir(getActivity())).mkdirs();
            Intent photos = new Intent(getActivity(), NewsContentPhotosActivity.class);
            photos.putExtra("news_content_news_id", news.getStringExtra("news_id"));
            photos.putExtra("photo_url", news.getStringArrayExtra("photos"));
            photos.putExtra("photo_count", news.getStringArrayExtra("photos").length);
            photos.putExtra("photo_position", (Integer) v.getTag());
            startActivity(photos);
        } else if (v.getParent() == stockLayout) {
            ((MainActivity) getActivity()).showPage((Integer) v.getTag());
        }
    }
}
