/*
 * Builds one signed quote request for a single stock code and turns the JSON reply into one Stock
 * carrying raw quote fields and many derived figures. buildUrls chooses field numbers by language
 * and adds market-dependent extra groups. parseResponse takes the first row of the first parsed
 * group as the main quote, fills the Stock's extras, and then computes ratios, cross-market
 * premiums and ETF premiums. For HK and US codes it also takes bid and ask from the second group.
 * The exchange rates come from the ExchangeRateProvider found through ServiceLocator. A successful
 * parse leaves status 0 and a one-element "body" list; any exception leaves status 3 and no body.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.IndexCodes;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.mwinner.util.StockExtensions;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;
import app.dto.TextTable;
import provider.ExchangeRateProvider;
import news.parse.StockParser;
import convert.CountParser;
import convert.DataConverter;
import di.ServiceLocator;
import org.joda.time.format.DateTimeFormat;
import app.schema.FieldSpecs;
import app.common.LogonConfig;
import app.common.Util;
import app.common.RequestHandler;
import com.google.common.collect.Lists;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

/**
 * A DataDownloadTask whose three overrides validate the request extras, build the quote URL and
 * parse the reply; the private toHkd helper serves only the ETF premium at the end of
 * parseResponse.
 */
public class StockQuoteTask3 extends DataDownloadTask
{
    /**
     * Passes the context, request and both handlers unchanged to DataDownloadTask.
     */
    public StockQuoteTask3(Context context, Request request, RequestHandler cbSuccess, RequestHandler cbFailure)
    {
        super(context, request, cbSuccess, cbFailure);
    }

    // converts an amount in the given currency to HKD
    private float toHkd(String currency, float raw, float hkdToCny, float hkdToUsd)
    {
        // An empty or null currency is treated as HKD, so the amount comes back unchanged.
        if (TextUtils.isEmpty(currency) || "HKD".equalsIgnoreCase(currency))
        {
            return raw;
        }
        else if ("RMB".equalsIgnoreCase(currency) || "CNY".equalsIgnoreCase(currency) || "CNH".equalsIgnoreCase(currency))
        {
            // The amount is divided by the HKD-to-CNY rate, so with a rate of 0.92 an amount of 92
            // becomes 100; RMB, CNY and CNH all use this one rate.
            return raw / hkdToCny;
        }
        else if ("USD".equalsIgnoreCase(currency))
        {
            // The same division with the HKD-to-USD rate: with 0.128, an amount of 12.8 becomes
            // 100.
            return raw / hkdToUsd;
        }
        else
        {
            // Any other currency is logged and its amount is returned unconverted.
            Util.logInfo(tag, "[toHKD] no related ex-rate found: " + currency);
            return raw;
        }
    }

    @Override
    protected boolean validateParams(Request request)
    {
        // Every check runs even after one fails, so each missing extra gets its own warning; the
        // result is false if any of the three is absent.
        boolean success = true;
        if (!request.hasExtra("code"))
        {
            Util.logWarning(tag, "MISSING PARAMETER: code");
            success = false;
        }
        if (!request.hasExtra("language"))
        {
            Util.logWarning(tag, "MISSING PARAMETER: language");
            success = false;
        }
        if (!request.hasExtra("quality"))
        {
            Util.logWarning(tag, "MISSING PARAMETER: quality");
            success = false;
        }
        return success;
    }

    /**
     * Produces one URL: the language extra picks the host letter and two field numbers, the market
     * detected from the code picks the extra groups, and signing parameters are appended last.
     */
    @Override
    protected String[] buildUrls(Request request)
    {
        String sLanguage;
        String sLastUpdateField;
        String sQuoteField;
        // A missing language extra counts as 0; every value other than 0 and 1 falls to the third
        // set of host letter and field numbers.
        switch (request.getIntExtra("language", 0))
        {
            case 0:
                sLanguage = "a";
                sLastUpdateField = "64";
                sQuoteField = "36";
                break;
            case 1:
                sLanguage = "s";
                sLastUpdateField = "63";
                sQuoteField = "35";
                break;
            default:
                sLanguage = "t";
                sLastUpdateField = "62";
                sQuoteField = "34";
                break;
        }
        // The market comes from the code alone and decides both the extra groups here and how the
        // code is formatted in args[0].
        StockCodes.Market market = StockCodes.detectMarket(request.getStringExtra("code"));
        String sQuoteField3 = "";

        // A full request (is_update absent or false) asks for the other markets' groups; an update
        // asks only for the HK "U" group and nothing extra for other markets.
        if (!request.getBooleanExtra("is_update", false))
        {
            switch (market)
            {
                case US:
                    sQuoteField3 = "|Ohk,131,6,2,7|Osh,131,6,2,7|Osz,131,6,2,7";
                    break;
                case HK:
                    sQuoteField3 = "|Osh,131,6,2,7|Osz,131,6,2,7|Ous,131,6,2,7|U131,6,-1";
                    break;
                case SZ:
                case SH:
                    sQuoteField3 = "|Ohk,131,6,2,7|Ous,131,6,2,7";
                    break;
                // Markets other than US, HK, SZ and SH get no extra groups, so sQuoteField3 stays
                // empty.
                default:
                    break;
            }
        }
        else
        {
            if (market == StockCodes.Market.HK)
            {
                sQuoteField3 = "|U131,6,-1";
            }
        }
        
        // The five entries match the five %s placeholders of the grp0 format in order: formatted
        // code, market filter, last-update field, quote field, extra groups.
        Object[] args = new Object[5];
        // Concatenating with "" gives formatCode a String even if the extra were null.
        args[0] = StockCodes.formatCode(request.getStringExtra("code") + "", market);
        args[1] = (IndexCodes.buildMarketFilter(request.getIntExtra("language", 0)));
        args[2] = (sLastUpdateField);
        args[3] = (sQuoteField);
        args[4] = (sQuoteField3);

        // The "[language]" placeholder in the host is replaced with the letter chosen above.
        Uri.Builder builder = Uri.parse("posthttp://fc[language]data.quotes.example/g2ce/Quote/getQuote".replace("[language]", sLanguage)).buildUpon();
        // For language 0 this gives "<code>|<filter>,64,36,7|F=Y" followed by the extra groups,
        // e.g. "|Osh,131,6,2,7|Osz,131,6,2,7|Ous,131,6,2,7|U131,6,-1" for a full HK request.
        builder.appendQueryParameter("grp0", String.format("%s|%s,%s,%s,7|F=Y%s", args));
        // The second group asks for the same formatted code with its own fixed field list.
        builder.appendQueryParameter("grp1", args[0] + "|-1,-1,0");
        builder.appendQueryParameter("format", "json");

        // Signing is added after every other query parameter, using the member_id extra.
        appendSignedParams(builder, request.getStringExtra("member_id"), "YOUR_QUOTE_KEY");
        return new String[] { builder.toString() };
    }

    /**
     * Reads only the first raw response, matching the single URL from buildUrls, and collects
     * every result in extras of one Stock; nothing inside is allowed to escape, since the outer
     * catch turns any exception into status 3.
     */
    @SuppressWarnings("null")
    @Override
    protected Response parseResponse(Request request, String... sRawResponse)
    {

        Response response = new Response();
        try
        {
            // Status starts at 0 and is overwritten with 3 by the outer catch.
            response.putExtra("status", 0);

            String sDividendHistory;
            List<TextTable> textTableQuote;
            List<TextTable> textTableQuoteSub = null;
            List<TextTable> textTableUnderlyingIndex;
            TextTable quote;
            String marketMark;

            boolean isUpdate = request.getBooleanExtra("is_update", false);
            int iLanguage = request.getIntExtra("language", 0);

            List<List<TextTable>> textTables = StockParser.parseGroups(sRawResponse[0], TextTable.class);
            // An empty parse result is reported as "no_data" through the outer catch, giving
            // status 3.
            if (textTables.isEmpty())
            {
                throw new Exception("no_data");
            }
            textTableQuote = textTables.get(0);
            // The second group is optional here, but HK and US quotes read bid and ask from it
            // near the end; without it that read throws and the response gets status 3.
            if (textTables.size() > 1)
            {
                textTableQuoteSub = textTables.get(1);
            }
            if (textTables.size() > 2)
            {
                textTableUnderlyingIndex = textTables.get(2);
            }
            // A first group that is missing or empty is also "no_data".
            if (textTableQuote == null || textTableQuote.isEmpty())
            {
                throw new Exception("no_data");
            }

            // Only the first row of the first group is used as the main quote.
            quote = textTableQuote.get(0);
            // fill id
            Stock stock = new Stock().markAsStockCode();
            stock.putExtra("id", quote.getId());
                        
            /*
             * Derived fields:
             * 1. Stock code and exchange mark
             * 2. AA's market ID
             * 3. time of stock
             * 4. Float shares outstanding
             */
            {
                // The text after the last "." is the exchange mark, so "700.HK" gives "HK"; a
                // symbol without a dot makes the substring at the code step throw, and the
                // response fails with status 3.
                String stockCode = quote.getSymbol();
                marketMark = stockCode.substring(stockCode.lastIndexOf(".") + 1);
                // SH and SZ quotes are accepted only with market type 21, 47, 51 or 67; a null or
                // any other type ends parsing as "no_data".
                if ("SH".equalsIgnoreCase(marketMark) || "SZ".equalsIgnoreCase(marketMark))
                {
                    String marketType = quote.getMarketType();
                    if (marketType == null)
                    {
                        throw new Exception("no_data");
                    }
                    switch (marketType)
                    {
                        case "21":
                        case "47":
                        case "51":
                        case "67":
                            break;
                        default:
                            throw new Exception("no_data");
                    }
                }
                // The code is the symbol without its exchange suffix, so "700.HK" gives "700".
                stock.putExtra("code", stockCode.substring(0, stockCode.lastIndexOf(".")));
                stock.putExtra("stock_code_type", 1);
                stock.putExtra("desp", Util.decodeUtf8(quote.getDescription(iLanguage)));
                stock.putExtra("currency", quote.getCurrency());
				// Lot size goes through parseQuantity, the same parser used below for bid and ask
				// volumes.
				stock.putExtra("lot_size", CountParser.INSTANCE.parseQuantity(quote.getLotSize()));
                // aa_market_id must be stored here first, because the US floating-shares choice
                // just below reads it back from the Stock.
                stock.putExtra("aa_market_id", CountParser.INSTANCE.parseInt(quote.getMarketId()));
                stock.putExtra("down_suspension_price", CountParser.INSTANCE.parseFloat(quote.getDownSuspensionPrice()));
                stock.putExtra("up_suspension_price", CountParser.INSTANCE.parseFloat(quote.getUpSuspensionPrice()));

                stock.putExtra("exchange", quote.getExchange());
                stock.putExtra("dividend", CountParser.INSTANCE.parseFloat(quote.getDividend()));
                // The unparsed dividend and EPS strings are kept beside the floats under "raw:"
                // keys.
                stock.putExtra("raw:dividend", quote.getDividend());
                stock.putExtra("eps", CountParser.INSTANCE.parseFloat(quote.getEps()));
                stock.putExtra("raw:eps", quote.getEps());

                stock.putExtra("nav", CountParser.INSTANCE.parseFloat(quote.getNav()));
                stock.putExtra("shares_issued", Util.parseFloatOrNaN(quote.getSharesIssued()));
				stock.putExtra("dividend_ttm", CountParser.INSTANCE.parseFloat(quote.getDividendTtm()));
				stock.putExtra("eps_ttm", CountParser.INSTANCE.parseFloat(quote.getEpsTtm()));
				// US floating shares come from one of two text fields, chosen by whether
				// aa_market_id is 4; other markets use the floating-shares field directly.
				if ("US".equalsIgnoreCase(marketMark))
				{
				    if (4 == stock.getIntExtra("aa_market_id", 0))
				    {
				        stock.putExtra("floating_shares_issued",
				                Util.parseVolume(quote.getTextS1234()));

				    }
				    else
				    {
				        stock.putExtra("floating_shares_issued",
				                Util.parseVolume(quote.getTextS1002()));
				    }
				}
				else
				{
				    stock.putExtra("floating_shares_issued", Util.parseFloatOrNaN(quote
				            .getFloatingSharesIssued()));
				}
				
				/** derived field: underlying index */
				{
				    // The constituent text is decoded twice, then split at ";" and the first item
				    // split at "|"; its second part becomes underlying_index_desp, so "X|Name;..."
				    // gives "Name". A first item without "|" makes get(1) throw and the response
				    // fails with status 3.
				    String strIndexConstitutent = Util.decodeUtf8(Util.decodeUtf8(quote.getIndexConstituent(iLanguage)));
                    if (!TextUtils.isEmpty(strIndexConstitutent))
                    {
                        List<String> itemConst = Splitter.on(";").splitToList(strIndexConstitutent);
                        List<String> tmpList = Splitter.on("|").splitToList(itemConst.get(0));

                        Util.logDebug(tag, "[indexConstituent] from: " + quote.getIndexConstituent(iLanguage));
                        Util.logDebug(tag, "[indexConstituent] to: " + strIndexConstitutent);
                        Util.logDebug(tag, "[indexConstituent] items: " + tmpList);
                        
                        stock.putExtra("underlying_index_desp", tmpList.get(1));
                    }
				}

				{
    				// underlying_symbol is set only when present, so readers must allow the extra
    				// to be missing.
    				String underlyingSymbol = quote.getLinkedSymbol();
                    if (!TextUtils.isEmpty(underlyingSymbol))
                    {
                        stock.putExtra("underlying_symbol", underlyingSymbol);
                    }
    
    				stock.putExtra("warrant_type", quote.getWarrantType());
    				stock.putExtra("cbbc_type", quote.getCbbcType());
    				stock.putExtra("call_price", CountParser.INSTANCE.parseFloat(quote.getCallPrice()));
                    stock.putExtra("strike", CountParser.INSTANCE.parseFloat(quote.getStrike()));
                    stock.putExtra("lower_strike", CountParser.INSTANCE.parseFloat(quote.getLowerStrike()));
                    stock.putExtra("upper_strike", CountParser.INSTANCE.parseFloat(quote.getUpperStrike()));
                    stock.putExtra("entitlement_ratio", CountParser.INSTANCE.parseFloat(quote.getEntitlementRatio()));
				}
				
				// A last trade date that fails to parse leaves last_trade_data unset instead of
				// failing the whole response.
				Date dLastTradeDate = null;
				try
				{
				    dLastTradeDate = LogonConfig.QUOTE_DATE_FORMAT.parse(quote.getLastTradeDate());
				    stock.putExtra("last_trade_data", dLastTradeDate.getTime());
				}
				catch (Exception e)
				{
				}
            }

            /*
             * ETF and other reference fields
             */
            {
                // Reference and ETF fields are stored as received or parsed; nav_currency and
                // etf_nav_currency both start as the same value and are replaced for US quotes
                // with market id "4" further down.
                stock.putExtra("net_expense_ratio", CountParser.INSTANCE.parseFloat(quote.getNetExpenseRatio()));
                stock.putExtra("five_day_average_volume", CountParser.INSTANCE.parseFloat(quote.getFiveDayAverageVolume()));
                stock.putExtra("52_week_high", CountParser.INSTANCE.parseFloat(quote.getFiftyTwoWeekHigh()));
                stock.putExtra("52_week_low", CountParser.INSTANCE.parseFloat(quote.getFiftyTwoWeekLow()));
                stock.putExtra("outbound_eligible", quote.getOutboundEligible());
                stock.putExtra("nav_currency", quote.getNavCurrency());
                stock.putExtra("etf_nav_currency", quote.getNavCurrency());
                stock.putExtra("issuer", quote.getIssuer(iLanguage));
            	stock.putExtra("is_cas_eligible", quote.getCasEligible());
                stock.putExtra("is_vcm_eligible", quote.getVcmEligible());
                stock.putExtra("warrants_exotic_type", quote.getWarrantsExoticType(iLanguage));

                stock.putExtra("hist_vol", Util.parseFloatOrNaN(quote.getHistVolatility()));
                stock.putExtra("outbound_eligible_szhk", quote.getOutboundEligibleSzhk());
                stock.putExtra("dual_counter_symbol", quote.getDualCounterSymbol());
                
                {
                    // The listing date is checked only for market id 0; both it and today are
                    // taken in UTC+8, and is_ipo is true only when the two calendar dates match.
                    String listingDate = quote.getListingDate();
                    if (!TextUtils.isEmpty(listingDate)
                            && CountParser.INSTANCE.parseInt(quote.getMarketId()) == 0)
                    {
                        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd")
                                .withZone(DateTimeZone.forOffsetHours(8));
                                
                        // This parse is outside any local try, so a listing date not in yyyy-MM-dd
                        // form fails the whole response with status 3.
                        DateTime listing = DateTime.parse(listingDate, format);
                        DateTime today = DateTime.now(DateTimeZone.forOffsetHours(8));
                        boolean isIPO = listing.toLocalDate().isEqual(today.toLocalDate());
                        stock.putExtra("is_ipo", isIPO);
                        // The IPO offer price is kept only on the listing day; on other days it is
                        // NaN.
                        stock.putExtra("ipo_offer_price", isIPO ? CountParser.INSTANCE.parseFloat(quote.getIpoOfferPrice()) : Float.NaN);
                    }
                }
                stock.putExtra("remaining_day", CountParser.INSTANCE.parseInt(quote.getRemainingDay()));
                stock.putExtra("is_pos_eligible", quote.getPosEligible());
                stock.putExtra("net_asset", CountParser.INSTANCE.parseFloat(quote.getNetAsset()));
                // A NaN delay compares false, so an unreadable delay counts as not delayed.
                stock.putExtra("is_delay", CountParser.INSTANCE.parseFloat(quote.getDelay()) > 0);
                // The three-month average volume is scaled by 1000, so 12.5 becomes 12500.
                stock.putExtra("average_volume_3m", CountParser.INSTANCE.parseFloat(quote.getAverageVolume3m()) * 1000);
                stock.putExtra("etfs_l_i_ratio", CountParser.INSTANCE.parseInt(quote.getEtfsLiRatio()));
                
                stock.putExtra("desp_2", Util.decodeUtf8(quote.getDescription2(iLanguage)));
            }

            /*
             * Quote fields
             */
            try
            {
            	long lLastUpdate;
               // US last-update times go through the New York parser; other markets use
               // QUOTE_DATE_FORMAT. Either failure stores 0 instead of leaving the key unset.
               if ("US".equalsIgnoreCase(marketMark))
               {
                   lLastUpdate = Util.parseNewYorkTime(quote.getLastUpdate());
               }
               else
               {
                   lLastUpdate = LogonConfig.QUOTE_DATE_FORMAT.parse(quote.getLastUpdate()).getTime();
               }
               stock.putExtra("last_update", lLastUpdate);
            }
            catch (Exception e)
            {
            	stock.putExtra("last_update", 0L);
            }
			stock.putExtra("prev_close", CountParser.INSTANCE.parseFloat(quote.getPrevClose()));

			stock.putExtra("last", CountParser.INSTANCE.parseFloat(quote.getLast()));
			stock.putExtra("open", CountParser.INSTANCE.parseFloat(quote.getOpen()));
			stock.putExtra("high", CountParser.INSTANCE.parseFloat(quote.getHigh()));
			stock.putExtra("low", CountParser.INSTANCE.parseFloat(quote.getLow()));
            // US quotes get NaN turnover, so the average price computed from it later is NaN for
            // US as well.
            stock.putExtra("turnover",
                    "US".equalsIgnoreCase(marketMark) ? Float.NaN : CountParser.INSTANCE.parseFloat(quote.getTurnover()));
			stock.putExtra("volume", CountParser.INSTANCE.parseFloat(quote.getVolume()));
			stock.putExtra("bid_spread", CountParser.INSTANCE.parseFloat(quote.getBidSpread()));
			stock.putExtra("ask_spread", CountParser.INSTANCE.parseFloat(quote.getAskSpread()));
			// Bid and ask are first taken from level 1 of the main quote and are replaced for HK
			// and US from the second group near the end.
			stock.putExtra("bid", CountParser.INSTANCE.parseFloat(quote.getBidPrice1()));
			stock.putExtra("ask", CountParser.INSTANCE.parseFloat(quote.getAskPrice1()));

			stock.putExtra("bid_vol_total", CountParser.INSTANCE.parseFloat(quote.getBidVolTotal()));
            stock.putExtra("ask_vol_total", CountParser.INSTANCE.parseFloat(quote.getAskVolTotal()));
            stock.putExtra("premium", 		 CountParser.INSTANCE.parseFloat(quote.getPremium()));
            stock.putExtra("gearing", 		 CountParser.INSTANCE.parseFloat(quote.getGearing()));
            stock.putExtra("imp_volatility",CountParser.INSTANCE.parseFloat(quote.getImpVolatility()));
            stock.putExtra("eff_gearing",   CountParser.INSTANCE.parseFloat(quote.getEffGearing()));
            stock.putExtra("delta", 		 CountParser.INSTANCE.parseFloat(quote.getDelta()));
            stock.putExtra("moneyness", 	 CountParser.INSTANCE.parseFloat(quote.getMoneyness()));
            stock.putExtra("short_sell_pct",CountParser.INSTANCE.parseFloat(quote.getShortSellPct()));
            stock.putExtra("short_sell",    CountParser.INSTANCE.parseFloat(quote.getShortSell()));
            
            stock.putExtra("iep",           CountParser.INSTANCE.parseFloat(quote.getIep()));
            stock.putExtra("iev",           CountParser.INSTANCE.parseFloat(quote.getIev()));
            stock.putExtra("outstanding_qty", CountParser.INSTANCE.parseFloat(quote.getOutstandingQty()));
            stock.putExtra("outstanding_pct", CountParser.INSTANCE.parseFloat(quote.getOutstandingPct()));
            // A short-sell time that fails to parse leaves short_sell_date_time unset.
            try
            {
                stock.putExtra("short_sell_date_time", LogonConfig.QUOTE_DATE_FORMAT.parse(quote.getShortSellDateTime()).getTime());
            }
            catch(Exception ignored){}

            stock.putExtra("etf_nav",       CountParser.INSTANCE.parseFloat(quote.getEtfNav()));
            try
            {
                // Same for etf_nav_last_update: failure leaves it unset, and US quotes with market
                // id "4" set it again below.
                stock.putExtra("etf_nav_last_update", LogonConfig.QUOTE_DATE_FORMAT.parse(quote.getEtfNavLastUpdate()).getTime());
            }
            catch(Exception ignored){}

            // All three news counters add the same six counts for the request's language, so they
            // always hold the same total.
            stock.putExtra("news_counter_en",  
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountMain(iLanguage)) + 
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountExtra(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountRelated(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountOther(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountMore(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountAdditional(iLanguage)));
            stock.putExtra("news_counter_tc",
                    		CountParser.INSTANCE.parseInt(quote.getNewsCountMain(iLanguage)) + 
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountExtra(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountRelated(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountOther(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountMore(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountAdditional(iLanguage)));
            stock.putExtra("news_counter_sc",
            				CountParser.INSTANCE.parseInt(quote.getNewsCountMain(iLanguage)) + 
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountExtra(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountRelated(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountOther(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountMore(iLanguage)) +
    			        	CountParser.INSTANCE.parseInt(quote.getNewsCountAdditional(iLanguage)));
            // The event countdown stored at the next step is replaced if the countdown text
            // contains a "#" section, parsed further down.
            stock.putExtra("suspense", quote.getSuspension());
            stock.putExtra("event_countdown", quote.getEventCountdown(iLanguage));
            
            // CAS fields
            stock.putExtra("cas_reference_price",        quote.getCasReferencePrice());
            // CAS and, below, POS prices and imbalance values are stored as the raw strings,
            // without parsing.
            stock.putExtra("cas_lower_price",      quote.getCasLowerPrice());
            stock.putExtra("cas_upper_price",      quote.getCasUpperPrice());
            stock.putExtra("cas_order_imbalance_direction", quote.getCasOrderImbalanceDirection());
            stock.putExtra("cas_order_imbalance_quantity",    quote.getCasOrderImbalanceQuantity());
            // VCM fields
            StockStreamingTask.updateVcmDataBlock(stock, quote.getVcmData());
            
            // is_ex_date is true only when the flag parses to exactly 1.
            stock.putExtra("high_low_indicator",   
            		CountParser.INSTANCE.parseInt(quote.getHighLowIndicator()));
            stock.putExtra("is_ex_date",   
            		CountParser.INSTANCE.parseInt(quote.getExDateFlag()) == 1);
			stock.putExtra("pos_reference_price", quote.getPosReferencePrice());
			stock.putExtra("pos_buy_lower_price", quote.getPosBuyLowerPrice());
			stock.putExtra("pos_buy_upper_price", quote.getPosBuyUpperPrice());
			stock.putExtra("pos_sell_lower_price", quote.getPosSellLowerPrice());
			stock.putExtra("pos_sell_upper_price", quote.getPosSellUpperPrice());
			stock.putExtra("pos_order_imbalance_direction", quote.getPosOrderImbalanceDirection());
			stock.putExtra("pos_order_imbalance_quantity", quote.getPosOrderImbalanceQuantity());
			
            // bid/ask 
            stock.putExtra("bid_price_best", CountParser.INSTANCE.parseFloat(quote.getBidPrice1()));
            stock.putExtra("bid_price_2nd", CountParser.INSTANCE.parseFloat(quote.getBidPrice2()));
            stock.putExtra("bid_price_3rd", CountParser.INSTANCE.parseFloat(quote.getBidPrice3()));
			stock.putExtra("bid_price_4th", CountParser.INSTANCE.parseFloat(quote.getBidPrice4()));
			stock.putExtra("bid_price_5th", CountParser.INSTANCE.parseFloat(quote.getBidPrice5()));

			stock.putExtra("bid_vol_best", CountParser.INSTANCE.parseQuantity(quote.getBidVolume1()));
			stock.putExtra("bid_vol_2nd", CountParser.INSTANCE.parseQuantity(quote.getBidVolume2()));
			stock.putExtra("bid_vol_3rd", CountParser.INSTANCE.parseQuantity(quote.getBidVolume3()));
			stock.putExtra("bid_vol_4th", CountParser.INSTANCE.parseQuantity(quote.getBidVolume4()));
			stock.putExtra("bid_vol_5th", CountParser.INSTANCE.parseQuantity(quote.getBidVolume5()));

        	stock.putExtra("ask_price_best",  CountParser.INSTANCE.parseFloat(quote.getAskPrice1()));
            stock.putExtra("ask_price_2nd",  CountParser.INSTANCE.parseFloat(quote.getAskPrice2()));
            stock.putExtra("ask_price_3rd",  CountParser.INSTANCE.parseFloat(quote.getAskPrice3()));
			stock.putExtra("ask_price_4th",  CountParser.INSTANCE.parseFloat(quote.getAskPrice4()));
            stock.putExtra("ask_price_5th",  CountParser.INSTANCE.parseFloat(quote.getAskPrice5()));

            stock.putExtra("ask_vol_best", CountParser.INSTANCE.parseQuantity(quote.getAskVolume1()));
            stock.putExtra("ask_vol_2nd", CountParser.INSTANCE.parseQuantity(quote.getAskVolume2()));
            stock.putExtra("ask_vol_3rd", CountParser.INSTANCE.parseQuantity(quote.getAskVolume3()));
			stock.putExtra("ask_vol_4th", CountParser.INSTANCE.parseQuantity(quote.getAskVolume4()));
            stock.putExtra("ask_vol_5th", CountParser.INSTANCE.parseQuantity(quote.getAskVolume5()));
            
            // The ADR conversion ratio is also read again for each linked quote when converting
            // its price.
            stock.putExtra("adr_conversion_ratio", CountParser.INSTANCE.parseFloat(quote.getAdrConversionRatio()));

            // US quotes with market id "4" replace the general ETF NAV, its currencies and its
            // date with the US fields; the NAV date is read as a yyyy-MM-dd date in New York time.
            if (marketMark.equalsIgnoreCase("US"))
            {
                if ("4".equals(quote.getMarketId()))
                {
                	stock.putExtra("etf_nav", CountParser.INSTANCE.parseFloat(quote.getUsEtfNav()));
        			stock.putExtra("raw:etf_nav", quote.getUsEtfNav());
        			stock.putExtra("etf_nav_currency", quote.getUsEtfNavCurrency());
					stock.putExtra("nav_currency", quote.getUsEtfNavCurrency());
        			stock.putExtra("etf_nav_last_update", 
        						DateTimeUtils.parseToMillis(quote.getUsEtfNavDate(), "yyyy-MM-dd", DateTimeUtils.newYorkZone()));
                }
            }

            // Five trade tickers are stored in order as a string list, whatever their contents.
            ArrayList<String> tickers = Lists.newArrayList(
            		quote.getTradeTicker1(),
            		quote.getTradeTicker2(),
            		quote.getTradeTicker3(),
            		quote.getTradeTicker4(),
            		quote.getTradeTicker5());
			stock.putStringArrayListExtra("trade_tickers", tickers);

			// US pre- and post-market timestamps are read as New York local time; a failed parse
			// leaves the key unset.
			try
            {
                DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                		.withZone(DateTimeZone.forID("America/New_York"));
                DateTime dateTime = format.parseDateTime(quote.getUsPreTimestamp());
                stock.putExtra("us_pre_timestamp", dateTime.getMillis());
			}
			catch(Exception ignored){}

			stock.putExtra("us_pre_last", CountParser.INSTANCE.parseFloat(quote.getUsPreLast()));

			try
            {
                DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                		.withZone(DateTimeZone.forID("America/New_York"));
                DateTime dateTime = format.parseDateTime(quote.getUsPostTimestamp());
                stock.putExtra("us_post_timestamp", dateTime.getMillis());
			}
			catch(Exception ignored){}

			stock.putExtra("us_post_last", CountParser.INSTANCE.parseFloat(quote.getUsPostLast()));
			
             // derivative fields
			ExchangeRateProvider exchangeRateProvider = ServiceLocator.get(ExchangeRateProvider.class);            
            // The three rates are fetched once and reused for every cross-market premium and for
            // the ETF premium below.
            float hkdToCnh = exchangeRateProvider.getRate("HKD", "CNY");
            float hkdToUsd = exchangeRateProvider.getRate("HKD", "USD");
            float usdToCnh = exchangeRateProvider.getRate("USD", "CNY");
            
            /** event countdown */
            sDividendHistory = Util.decodeUtf8(quote.getEventCountdown(iLanguage));
			// Only text containing "#" is parsed: sections are split at "#", the first is skipped,
			// the second holds "desp;countdown", and the third holds "|"-separated dividend
			// records.
			if (sDividendHistory != null && sDividendHistory.contains("#"))
			{
				Util.logDebug(tag, "sDividendHistory: " + sDividendHistory);
				TokenReader sections = TokenizerFactory.create(sDividendHistory, "#");
				// Skips the first "#" section, which holds nothing that is read.
				sections.nextToken();
				{
				    // event countdown
				    TokenReader sections1 = TokenizerFactory.create(sections.nextToken(), ";");
				    // Each countdown part is stored only if present; a countdown found here
				    // replaces the one stored earlier.
				    if (sections1.hasNext())
	                {
	                    stock.putExtra("event_countdown_desp", sections1.nextToken());
				    }
				    if (sections1.hasNext())
				    {
	                    stock.putExtra("event_countdown", sections1.nextToken());

	                }
				}
				{
    				// Each record has ";"-separated fields in this order: code, name, announced
    				// date, event, year end, type, particular, ex date, close period and pay date.
    				if (sections.hasNext())
    				{
    				    String to = sections.nextToken();
    				    Util.logDebug(tag, "eventDetails: " + to);
    					TokenReader tokens = TokenizerFactory.create(to, "|");
                        List<DividendHistory> dividends = new ArrayList<DividendHistory>();
                        while (tokens.hasNext())
                        {
                            String fields = tokens.nextToken();
                            final DividendHistory dh = new DividendHistory();
                            TokenReader tokens2 = TokenizerFactory.create(fields, ";");
                            
                            String code = tokens2.nextToken();
                            // "1234.HK" splits into code "1234" and exchange "HK"; a code without
                            // a dot gets its exchange from the detected market.
                            if (code.contains("."))
                            {
                                TokenReader tokens3 = TokenizerFactory.create(code, ".");
                                dh.putExtra("code", tokens3.nextToken());
                                dh.putExtra("exchange", tokens3.nextToken());
                            }
                            else
                            {
                                dh.putExtra("code", code);
                                dh.putExtra("exchange", (StockCodes.detectMarket(code).toString()));
                            }
                            dh.putExtra("name", tokens2.nextToken());

                            // Each of the three dates falls back to 0L when it fails to parse, so
                            // one bad date does not drop the record.
                            try
            				{
                                dh.putExtra("announced_date", 
                                		LogonConfig.DIVIDEND_DATE_FORMAT
                                			.parse(tokens2.nextToken()).getTime());
            				}
            				catch (Exception e)
            				{
            					dh.putExtra("announced_date", 0L);
            				}
                            dh.putExtra("event", tokens2.nextToken());
                            dh.putExtra("year_end", tokens2.nextToken());
                            dh.putExtra("type", tokens2.nextToken());
                            dh.putExtra("particular", tokens2.nextToken());
                            try
            				{
            					long ex_date = LogonConfig.DIVIDEND_DATE_FORMAT
            									.parse(tokens2.nextToken()).getTime();
                                dh.putExtra("ex_date", ex_date);
            				}
            				catch (Exception e)
            				{
            					dh.putExtra("ex_date", 0L);
            				}
                            dh.putExtra("close_period", tokens2.nextToken());
                            try
            				{
            					long pay_date = LogonConfig.DIVIDEND_DATE_FORMAT
            										.parse(tokens2.nextToken()).getTime();
            					dh.putExtra("pay_date", pay_date);
            				}
            				catch (Exception e)
            				{
            					dh.putExtra("pay_date", 0L);
            				}
                            dividends.add(dh);
                        }
                        // Stored under "dividend_hisory" exactly as spelled; readers must use the
                        // same key.
                        stock.putParcelableArrayListExtra("dividend_hisory", (ArrayList<DividendHistory>) dividends);
				    }
				}
			}
            
			// These are read back from the Stock, so a missing key gives 0 and a failed parse
			// gives whatever the parser returned.
			float previousClose = stock.getFloatExtra("prev_close", 0);
			float last = stock.getFloatExtra("last", 0);
            float officialClose = CountParser.INSTANCE.parseFloat(quote.getOfficialClose());
            float tunrover = stock.getFloatExtra("turnover", 0);
            float volume = stock.getFloatExtra("volume", 0);
            float usPreLast = stock.getFloatExtra("us_pre_last", 0);
            float usPostLast = stock.getFloatExtra("us_post_last", 0);
            
            // The post-market change is measured against last: with last 100 and post 102 this
            // gives 2 and 2%.
            if (usPostLast != 0 && !Float.isNaN(usPostLast))
            {
                stock.putExtra("us_post_change", usPostLast - last);
                stock.putExtra("us_post_pct_change", 
                        (usPostLast - last) / last * 100);
            }
            
            // The pre-market change is measured against the official close rather than last: with
            // close 50 and pre 51 this gives 1 and, below, 2%.
            if (usPreLast != 0 && !Float.isNaN(usPreLast))
            {
				stock.putExtra("us_pre_change", usPreLast - officialClose);
            }
            
			if (usPreLast != 0 && !Float.isNaN(usPreLast))
            {
				stock.putExtra("us_pre_pct_change", 
						(usPreLast - officialClose) / officialClose * 100);
            }
		    
			// has_adj_closing is true only for a "Y" flag, in any case.
			stock.putExtra("has_adj_closing", 
					"Y".equalsIgnoreCase(quote.getAdjClosingFlag()));
			// US quotes take their market status from a separate field.
			if (!marketMark.equalsIgnoreCase("US"))
			{
				stock.putExtra("market_status", quote.getMarketStatus());
			}
			else
			{
                stock.putExtra("market_status", quote.getUsMarketStatus());
			}

			// Turnover 1,000,000 over volume 20,000 gives 50; a result equal to 0 is stored as
			// NaN, while zero volume gives infinity or NaN from the division.
			float avgPrice = tunrover / volume;
			stock.putExtra("avg_price", 
					Float.compare(avgPrice, 0) == 0 ? Float.NaN : avgPrice);

			float change;
			
			// A NaN close compares false with both 0 tests and gets sign -1, so the explicit isNaN
			// check is still needed.
			int prevCloseSign = previousClose > 0 ? 1 : previousClose == 0 ? 0 : -1;
			if (prevCloseSign != 0 && !Float.isNaN(previousClose))
			{
				// With last 105 and previous close 100 this gives a change of 5 and 5%.
				change = last - previousClose;

				stock.putExtra("change", change);
				stock.putExtra("pct_change", change 
						/ previousClose * 100.0f);
			}
			else
			{
				// Without a usable previous close, only an IPO-day quote with an offer price gets
				// a change, measured from the offer price; a zero offer price gives NaN, and a
				// last of 0 or below leaves both keys unset.
				boolean ipo = stock.getBooleanExtra("is_ipo", false);
				if (ipo && !TextUtils.isEmpty(quote.getIpoOfferPrice()))
				{
				    float offerPrice = CountParser.INSTANCE.parseFloat(quote.getIpoOfferPrice());
				    if (offerPrice != 0)
				    {
				        if (last > 0)
				        {
				            stock.putExtra("change", last - offerPrice);
    				        stock.putExtra("pct_change",
    				                (last - offerPrice) / offerPrice * 100.0f);
				        }
				    }
				    else
                    {
                        stock.putExtra("change", Float.NaN);
                        stock.putExtra("pct_change", Float.NaN);
                    }
				}
			}

			// P/E uses the quote's last and EPS: 50 / 2.5 gives 20; zero EPS gives NaN.
			float pe = CountParser.INSTANCE.parseFloat(quote.getLast()) / CountParser.INSTANCE.parseFloat(quote.getEps());
			stock.putExtra("pe", 
					CountParser.INSTANCE.parseFloat(quote.getEps()) == 0 ? Float.NaN : pe);
			// P/E TTM and P/B divide the stored last by TTM EPS and by NAV, with the same
			// zero-to-NaN rule.
			float peTtm = last / CountParser.INSTANCE.parseFloat(quote.getEpsTtm());
			stock.putExtra("pe_ttm", 
					CountParser.INSTANCE.parseFloat(quote.getEpsTtm()) == 0 ? Float.NaN : peTtm);
			float pb = last / CountParser.INSTANCE.parseFloat(quote.getNav());
			stock.putExtra("pb", 
					CountParser.INSTANCE.parseFloat(quote.getNav()) == 0 ? Float.NaN : pb);
			// US quotes with market id 4 get no yield; others get dividend / last × 100, so 2 / 50
			// gives 4, and zero or negative results become NaN.
			if (marketMark.equalsIgnoreCase("US") && 4 == CountParser.INSTANCE.parseInt(quote.getMarketId()))
			{
                stock.putExtra("yield", Float.NaN);
			}
			else
			{
				float yield = ((CountParser.INSTANCE.parseFloat(quote.getDividend()) / last) * 100.0f);
				stock.putExtra("yield",
				        CountParser.INSTANCE.parseFloat(quote.getDividend()) == 0 || last == 0 || yield < 0 ? Float.NaN
						: yield);
			}
			// With high 110, low 100 and previous close 100 the amplitude is 10; it is NaN when
			// the previous close is 0 or either high or low is 0.
			float amplitude = ((stock.getFloatExtra("high", 0) - stock.getFloatExtra("low", 0)) / previousClose)* 100.0f;
			if (prevCloseSign == 0 || (stock.getFloatExtra("high", 0) == 0 || stock.getFloatExtra("low", 0) == 0))
			{
				amplitude = Float.NaN;
			}
			stock.putExtra("amplitude", amplitude);

			// A dividend of 1 on EPS of 4 gives a 25% payout; either value being 0 makes it NaN.
			float dividendPayout = (CountParser.INSTANCE.parseFloat(quote.getDividend()) / CountParser.INSTANCE.parseFloat(quote.getEps())) * 100.0f;
			if (CountParser.INSTANCE.parseFloat(quote.getDividend()) == 0
					|| CountParser.INSTANCE.parseFloat(quote.getEps()) == 0)
			{
				dividendPayout = Float.NaN;
			}
			stock.putExtra("dividend_payout",
					dividendPayout);
			// Stored under "tield_ttm" exactly as spelled; this is the trailing dividend over last
			// × 100, NaN for zero inputs or a negative result.
			stock.putExtra("tield_ttm",
					CountParser.INSTANCE.parseFloat(quote.getDividendTtm()) == 0 || last == 0
							|| ((CountParser.INSTANCE.parseFloat(quote.getDividendTtm()) / last) * 100.0f) < 0 ? Float.NaN
							: (CountParser.INSTANCE.parseFloat(quote.getDividendTtm()) / last) * 100.0f);
			// With a bid rate of 60 and an ask rate of 40 the ratio is (60 − 40) × 100 / 100 = 20;
			// a zero denominator or a zero result is stored as NaN.
			float ratioDenominator = CountParser.INSTANCE.parseFloat(quote.getBidRate()) + CountParser.INSTANCE.parseFloat(quote.getAskRate());
			float ratio = ratioDenominator == 0 ? 0
					: ((CountParser.INSTANCE.parseFloat(quote.getBidRate()) - CountParser.INSTANCE
							.parseFloat(quote.getAskRate())) * 100.0f) / ratioDenominator;
			stock.putExtra("rate_ratio",
					Float.compare(ratio, 0) == 0 ? Float.NaN : ratio);
            // US quotes use floating shares as the share count here and for market cap below;
            // other markets use shares issued.
            float sharesIssued = "US".equalsIgnoreCase(marketMark) ?
									stock.getFloatExtra("floating_shares_issued", 0) :
									stock.getFloatExtra("shares_issued", 0);
			
			// Volume 1,000,000 on 100,000,000 shares gives a turnover rate of 1%.
			float turnoverRatio = (volume == 0 || Float.compare(sharesIssued, 0) == 0) 
									? Float.NaN : (volume / sharesIssued) * 100.0f;
			stock.putExtra("turnover_rate", turnoverRatio);

            // The splitter does not accept null, so a missing sessions field also ends the parse
            // with status 3.
            List<String> marketSessionText = Splitter.on(";").splitToList(quote.getTradingSessions());
            long currentTime = AppUtils.getServerTime();
            long openTime = 0;
            // Each ";"-separated session is "start|end" in epoch millis and is compared with
            // AppUtils.getServerTime(). Finished sessions count in full and the running one up to now. With
            // 09:30-12:00 and 13:00-16:00 at 14:00, that gives 150 + 60 = 210 minutes. A session
            // with fewer than two parts makes next() throw, and the whole response fails with
            // status 3.
            for (int i = 0; i < marketSessionText.size(); i++)
            {
                Iterator<String> marketSession = Splitter.on("|").split(marketSessionText.get(i)).iterator();
            	long sessionStart = Util.parseLongOrMin(marketSession.next());
            	long sessionEnd = Util.parseLongOrMin(marketSession.next());
            	
            	// Sessions that start after the current time add nothing.
            	if (currentTime >= sessionStart)
            	{
            		if (sessionStart <= currentTime && currentTime < sessionEnd)
            		{
            			openTime += (currentTime - sessionStart) ;
            		}
            		else if (sessionEnd <= currentTime)
            		{
            			openTime += sessionEnd - sessionStart;
            		}
            	}
            }
            // minutes the market has been open so far
            float openMinutes = openTime / 1000F / 60F;
            
            // The five-day average volume is read again and stored under a second key; the volume
            // ratio below treats it as a per-minute average.
            float fiveMinAvgVol = CountParser.INSTANCE.parseFloat(quote.getFiveDayAverageVolume());
            stock.putExtra("5_day_avg_min_volume",
                    fiveMinAvgVol);
            
            
            // Volume 42,000 after 210 open minutes against an average of 100 gives 42,000 / 21,000
            // = 2; no open time or no average gives 0, which is then stored as NaN.
            float volRatio = (openMinutes > 0 && fiveMinAvgVol > 0)
                                        ? (volume / (openMinutes * fiveMinAvgVol)) : 0;
            volRatio = Float.compare(volRatio, 0) == 0 ? Float.NaN : volRatio;
            stock.putExtra("volume_ratio", volRatio);
                        
            // For HK and US the level-1 bid and ask are replaced by the first row of the second
            // group.
            if ("HK".equalsIgnoreCase(marketMark) || "US".equalsIgnoreCase(marketMark))
            {
                stock.putExtra("bid",
                        CountParser.INSTANCE.parseFloat(textTableQuoteSub.get(0).getBidPrice1()));
                stock.putExtra("ask",
                        CountParser.INSTANCE.parseFloat(textTableQuoteSub.get(0).getAskPrice1()));
            }

            Util.logDebug(tag, "LINKED_SYMBOL=" + quote.getLinkedSymbol());
            
            // For each underlying quote that has a symbol, spot_vs_call is |last − call| / last ×
            // 100, so last 100 and call 90 give 10; each one overwrites the last, and a last of 0
            // stores 0.
            ArrayList<TextTable> quotes = DataConverter.INSTANCE.parse(0, quote.getUnderlyingQuotes());
            if (null != quotes)
            {
                for (TextTable quoteFields : quotes)
                {
                	Util.logDebug(tag, "[underlying]" + quoteFields.getSymbol());
                    if (!TextUtils.isEmpty(quoteFields.getSymbol()))
                    {
                        float spotVsCall = 0;
                        float f =  CountParser.INSTANCE.parseFloat(quoteFields.getLast());
                        if (f != 0)
                        {
                            spotVsCall = ((f 
                                            - CountParser.INSTANCE.parseFloat(quote.getCallPrice())) 
                                        / f) * 100.0f;
                            if (spotVsCall < 0)
                            {
                                spotVsCall *= -1;
                            }
                        }
                        
                        stock.putExtra("spot_vs_call", spotVsCall);
                    }
                }
            }
            
            // Linked quotes from the four fields are combined in this order before conversion.
            ArrayList<Stock> underlyingStocks = Lists.newArrayList();
            {
    			ArrayList<TextTable> underlyingStock2 = DataConverter.INSTANCE.parse(0, quote.getLinkedQuotesFirst());
    			ArrayList<TextTable> underlyingStock3 = DataConverter.INSTANCE.parse(0, quote.getLinkedQuotesSecond());
    			ArrayList<TextTable> underlyingStock4 = DataConverter.INSTANCE.parse(0, quote.getLinkedQuotesThird());
    			ArrayList<TextTable> underlyingStock5 = DataConverter.INSTANCE.parse(0, quote.getLinkedQuotesFourth());
    
    			ArrayList<TextTable> underlyingStocksTextTable = Lists.newArrayList();
    			if (null != underlyingStock2)
    			{
    				underlyingStocksTextTable.addAll(underlyingStock2);
    			}
    			if (null != underlyingStock3)
    			{
    				underlyingStocksTextTable.addAll(underlyingStock3);
    			}
    			if (null != underlyingStock4)
    			{
    				underlyingStocksTextTable.addAll(underlyingStock4);
    			}
    			if (null != underlyingStock5)
    			{
    				underlyingStocksTextTable.addAll(underlyingStock5);
    			}
    			
    			for (TextTable quoteFields : underlyingStocksTextTable)
                {
                	Util.logDebug(tag, "[underlying]" + quoteFields.getSymbol());
    				if (!TextUtils.isEmpty(quoteFields.getSymbol()))
    				{
    					// Each linked quote that has a symbol becomes its own Stock in
    					// underlying_stocks, whether or not a price conversion below applies to
    					// it.
    					Stock underlyingStock = new Stock().markAsStockCode();
    					String underlyingStockCode = quoteFields.getSymbol();
    					String underlyingStockCurrency = quoteFields.getCurrency();
    					float adrConversionRatio = CountParser.INSTANCE.parseFloat(quote.getAdrConversionRatio());
    
    					underlyingStock.putExtra("is_delay",
    							CountParser.INSTANCE.parseInt(quoteFields.getDelay()) > 0);
    
    					underlyingStock.putExtra("last", CountParser.INSTANCE.parseFloat(quoteFields.getLast()));
    					underlyingStock.putExtra("last_update", 
						            quoteFields.getLastUpdate());
                        // As for the main quote, a linked symbol without a "." makes this
                        // substring throw and fails the whole response.
                        underlyingStock.putExtra("code",
                                underlyingStockCode.substring(0, underlyingStockCode.lastIndexOf(".")));
                        underlyingStock.putExtra("currency", underlyingStockCurrency);
                        
                        // The branch depends on the main quote's market and the linked symbol's
                        // suffix; last_2 is the linked price converted into the main quote's
                        // currency, and the premium is taken from it.
                        boolean isHongKongStock = "HK".equalsIgnoreCase(marketMark);
                        if (isHongKongStock)
                        {
                            underlyingStock.putExtra("market_status", quoteFields.getMarketStatus());
                            if (underlyingStockCode.endsWith("SH") || underlyingStockCode.endsWith("SZ"))
                            {
                                // An A-share at 46 with a rate of 0.92 gives last_2 = 50 HKD; an
                                // H-share last of 45 then gives a premium of (45 − 50) / 50 × 100
                                // = −10.
                                float lastPrice2 = underlyingStock.getFloatExtra("last", 0) / hkdToCnh;
                            	float premium = (last - lastPrice2) / lastPrice2 * 100.0f;
                                
                                underlyingStock.putExtra("last_2", lastPrice2);
                            	underlyingStock.putExtra("premium", premium);
                            }
                            else if (underlyingStockCode.endsWith("US"))
                            {
                                // A US price is converted to HKD and multiplied by the ADR ratio,
                                // with the premium taken the same way, relative to last_2.
                                float lastPrice2 = (underlyingStock.getFloatExtra("last", 0) / hkdToUsd) * 
                                        adrConversionRatio;
                                
                                Util.logDebug(tag, "[ADR] first time=" + lastPrice2 + ", hkd2usd=" + hkdToUsd);
                                underlyingStock.putExtra("last_2", lastPrice2);
                                
                                float premium = (last - lastPrice2) / lastPrice2 * 100.0f;
                                underlyingStock.putExtra("premium", premium);
                            }
                            
                        }
                        else if ("SH".equalsIgnoreCase(marketMark) || "SZ".equalsIgnoreCase(marketMark))
                        {
                            underlyingStock.putExtra("market_status", quoteFields.getMarketStatus());
                            if (underlyingStockCode.endsWith("HK"))
                            {
                                // Here the HK price is converted to CNY, and the premium is
                                // relative to the A-share last: 50 HKD × 0.92 = 46 against a last
                                // of 40 gives 15.
                                float lastPrice2 = underlyingStock.getFloatExtra("last", 0) * hkdToCnh;
                            	float premium = (lastPrice2 - last) / last * 100.0f;
                                
                            	underlyingStock.putExtra("last_2", lastPrice2);
                            	underlyingStock.putExtra("premium", premium);
                            }
                            else if (underlyingStockCode.endsWith("US"))
                            {
                                // A US price becomes CNY through the USD-to-CNY rate and the ADR
                                // ratio, with the premium again relative to the main last.
                                float lastPrice2 = underlyingStock.getFloatExtra("last", 0) * usdToCnh * adrConversionRatio;
                                float premium = (lastPrice2 - last) / last * 100.0f;
                            	
                                underlyingStock.putExtra("last_2", lastPrice2);
                            	underlyingStock.putExtra("premium", premium);
                            }
                        }
                        else if ("US".equalsIgnoreCase(marketMark))
                        {
                            // US main quotes use the linked quote's US market status.
                            underlyingStock.putExtra("market_status", quoteFields.getUsMarketStatus());
                            if (underlyingStockCode.endsWith("HK"))
                            {
                                // An HK price is converted to USD and divided by the ADR ratio,
                                // and the premium is relative to the US last.
                                float lastPrice2 = (underlyingStock.getFloatExtra("last", 0) * hkdToUsd) / adrConversionRatio;
                                float premium = (lastPrice2 - last) / last * 100.0f;
                                underlyingStock.putExtra("last_2", lastPrice2);
                                underlyingStock.putExtra("premium", premium);
                            }
                            else if (underlyingStockCode.endsWith("SH") || underlyingStockCode.endsWith("SZ"))
                            {
                                // An A-share price is converted to USD and divided by the ADR
                                // ratio; this premium is relative to last_2, like the HK-side
                                // branches.
                                float lastPrice2 = (underlyingStock.getFloatExtra("last", 0) / usdToCnh) / adrConversionRatio;
                                float premium = (last - lastPrice2) / lastPrice2 * 100.0f;
                                underlyingStock.putExtra("last_2", lastPrice2);
                                underlyingStock.putExtra("premium", premium);
                            }
                        }
                        underlyingStocks.add(underlyingStock);
    				}
    			}
    			stock.putParcelableArrayListExtra("underlying_stocks", (ArrayList<Stock>) underlyingStocks);
            }
			// An entitlement ratio of 10 gives a conversion ratio of 0.1; 0 gives 0.
			stock.putExtra("conv_ratio",
					CountParser.INSTANCE.parseFloat(quote.getEntitlementRatio()) == 0 ? 0 : 1 / CountParser.INSTANCE.parseFloat(quote.getEntitlementRatio()));

			// Last 50 on 1,000,000,000 shares gives a market cap of 50,000,000,000; a last or
			// share count of 0 or below gives NaN.
			float marketCap = last > 0 && sharesIssued > 0 ? last * sharesIssued : Float.NaN; 
            stock.putExtra("market_cap", marketCap);
            
            float floatingShareIssued = stock.getFloatExtra("floating_shares_issued", 0);
            // The circulating value is computed only outside US, from floating shares × last.
            float circulate = (last > 0 && floatingShareIssued > 0) && !"US".equalsIgnoreCase(marketMark)
                                ? (floatingShareIssued * last)
                                : Float.NaN; 
            stock.putExtra("circulate", circulate);

            
            
			// Market id 4 gives quote_type 12 and an ETF premium; ids 21 to 25 get quote types 3
			// or 10, with 21 to 23 also remapping aa_market_id to 23; any other id gets quote_type
			// 1.
			int marketId = CountParser.INSTANCE.parseInt(quote.getMarketId());
            if (marketId != 4)
            {
                switch (marketId)
                {
                    case 21:
                    case 22:
                    case 23:
                        stock.putExtra("aa_market_id", 23);
                        stock.putExtra("quote_type", 3);
                        break;
                    case 24:
                        stock.putExtra("quote_type", 10);
                        break;
                    case 25:
                        stock.putExtra("quote_type", 3);
                        break;
                    default:
                        stock.putExtra("quote_type", 1);
                        if (marketMark.equalsIgnoreCase("US"))
                        {
                            boolean isSpecialHandlingEPS = false;
                            boolean isSpecialHandlingDPS = false;
                            // For US quotes whose EPS parses to NaN, the US EPS, its raw text, the
                            // financial currency and the US P/E replace the values stored earlier.
                            if (Float.isNaN(CountParser.INSTANCE.parseFloat(quote.getEps())))
                            {
                                stock.putExtra("eps", CountParser.INSTANCE.parseFloat(quote.getUsEps()));
                                stock.putExtra("raw:eps", quote.getUsEps());
                                stock.putExtra("eps_currency", quote.getFinancialCurrency());
                                stock.putExtra("pe", CountParser.INSTANCE.parseFloat(quote.getUsPe()));
                                isSpecialHandlingEPS = true;
                            }
                            // The same applies to the dividend; the US yield is multiplied by 100,
                            // so 0.035 is stored as 3.5.
                            if (Float.isNaN(CountParser.INSTANCE.parseFloat(quote.getDividend())))
                            {
                                stock.putExtra("dividend", CountParser.INSTANCE.parseFloat(quote.getUsDividend()));
                                stock.putExtra("raw:dividend", quote.getUsDividend());
                                stock.putExtra("dps_currency", quote.getFinancialCurrency());
                                stock.putExtra("yield", (CountParser.INSTANCE.parseFloat(quote.getUsYield()) * 100));
                                isSpecialHandlingDPS = true;
                            }
                            if (isSpecialHandlingEPS || isSpecialHandlingDPS)
                            {
                                // The payout is recomputed from the stored values: a dividend of 1
                                // on EPS of 4 gives 25; NaN, infinite or negative results become
                                // NaN.
                                float usDividendPayout = stock.getFloatExtra("dividend", 0) /
                                                       stock.getFloatExtra("eps", 0) * 100.0f;
                                
                                if (Float.isNaN(usDividendPayout) || Float.isInfinite(usDividendPayout) || usDividendPayout < 0)
                                {
                                    usDividendPayout = Float.NaN;
                                }
                                stock.putExtra("dividend_payout", usDividendPayout);
                            }
                        }
                        break;
                }
            }
            else
            {
                stock.putExtra("quote_type", 12);
                if (marketMark.equalsIgnoreCase("US"))
                {
                    // A US ETF's premium uses the US NAV: last 102 on NAV 100 gives 2; a NaN or
                    // non-positive last or NAV gives NaN.
                    float nav = CountParser.INSTANCE.parseFloat(quote.getUsEtfNav());
                    if (Float.isNaN(last)
                    || Float.isNaN(nav)
                    || last <= 0
                    || nav <= 0)
                    {
                        stock.putExtra("premium_pct", Float.NaN);
                    }
                    else
                    {
                        stock.putExtra("premium_pct", (last - nav) / nav * 100.0f);
                    }
                }
                else
                {
                    float nav = CountParser.INSTANCE.parseFloat(quote.getEtfNav());
                    if (Float.isNaN(last)
                            || Float.isNaN(nav)
                            || last <= 0
                            || nav <= 0)
                    {
                        stock.putExtra("premium_pct", Float.NaN);
                    }
                    else
                    {
                        // When the NAV and trading currencies differ, both are first converted to
                        // HKD: a NAV of 92 CNY at 0.92 is 100 HKD, so a last of 101 HKD gives 1. A
                        // null NAV currency throws here and fails the whole response.
                        if (!quote.getNavCurrency().equalsIgnoreCase(quote.getCurrency()))
                        {
                            float navInHkd = toHkd(quote.getNavCurrency(), nav, hkdToCnh, hkdToUsd);
                            float lastInHkd = toHkd(quote.getCurrency(), last, hkdToCnh, hkdToUsd);  
                            stock.putExtra("premium_pct", (lastInHkd - navInHkd) / navInHkd * 100.0f);
                        }
                        else
                        {
                            stock.putExtra("premium_pct", (last - nav) / nav * 100.0f);
                        }
                    }
                }
            }

            {
            	// These helpers run last, after every extra above has been set on the Stock.
            	StockExtensions.applyPriceChange(stock, quote);
            	StockExtensions.applyFundMetrics(stock, quote, iLanguage);
				StockExtensions.applyHkEtfMetrics(stock, quote, iLanguage);
            }
            // The body is attached only after every step above has succeeded, so a failed parse
            // returns status 3 with no body.
            ArrayList<Stock> stocks = Lists.newArrayList();
            stocks.add(stock);
            response.putParcelableArrayListExtra("body", stocks);
        }
        catch (Exception e)
        {
            // Every exception not caught locally ends here, including the "no_data" cases and
            // failed parses, and is logged.
            response.putExtra("status", 3);
            Util.logError(tag, e);
        }
        return response;
    }
}
