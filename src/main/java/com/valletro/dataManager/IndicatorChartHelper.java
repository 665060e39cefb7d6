/*
 * Static helpers that read per-indicator settings and fill chart models. Most indicator lookups
 * find a row in the "indicatorMaster" data master through getIndicatorMaster. They return fixed
 * defaults when that row is missing, and several also treat indicator 0 as a built-in case that
 * needs no row. Rows with structured settings are turned into results by passing a named key and a
 * Converter to DataField.accept. The chart half works from a code: initChartInfo fills a
 * ChartModel from MarketCodes alone, and populateChartInfo fills it from StockData fetched out of
 * a CacheEngine layer, calling resolveSecurityName and applyDisplayName. Both chart methods return
 * early once a model is selected.
 */
package com.valletro.dataManager;

import aggregate.AggregateFunction;
import aggregate.GroupedAggregate;
import app.AppRegistry;
import app.chart.ChartInfo;
import app.chart.ChartModel;
import app.chart.StockData;
import com.valletro.struc.Market;
import com.valletro.struc.ProductType;
import com.valletro.struc.idata2.ChartLayout;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.util.Strings;
import app.core.Locales;
import app.core.Transformer;
import app.function.Converter;
import app.model2.DataField;
import app.model2.TypedAccessor;
import app.params.Criteria;
import app.chart.transform.PeriodCodes;
import app.request.ChartRequest;
import chart.StringResolver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class IndicatorChartHelper
{
    /**
     * Fallback layout for indicators with no master row: one column named "unknown" paired with
     * the value 1, and the byte 2.
     */
    private static final TimedChartInfo.ChartDescriptor     defaultDescriptor = new ChartLayout( new String[] { "unknown" }, new int[] { 1 }, (byte) 2 );
    /**
     * One shared aggregator instance is returned to every caller whose indicator has no master row
     * or whose period is outside both recognised ranges.
     */
    private static final GroupedAggregate                   defaultAggregator = new GroupedAggregate();

    /**
     * Enum value arrays are cached once and handed out whole wherever an indicator places no
     * restriction, so every such caller shares the same array.
     */
    private static final Market[]                           markerTypeValues = Market.values();
    private static final ProductType[]                      securityTypeValues = ProductType.values();

    static Date[] toDateArray( Object value )
    {
        // Accepts a single Date, a List or a Date[]. List items that are not Dates are dropped, so
        // a list holding two Dates and a String gives a length-2 array. Any other value, including
        // null, gives an empty array.
        if ( value instanceof Date )
        {
            return new Date[] { (Date) value };
        }

        if ( value instanceof List )
        {
            List<Date>  dates = new ArrayList<>();
            for ( Object item : ( (List<?>) value ) )
            {
                if ( item instanceof Date )
                {
                    dates.add( (Date) item );
                }
            }
            return dates.toArray( new Date[ 0 ] );
        }

        return value instanceof Date[] ? (Date[]) value : new Date[ 0 ];
    }

    //---------------
    // Aggregation
    //---------------

    static GroupedAggregate createAggregator( final int indicatorId, final int period )
    {
        // Picks the master field that holds function names from the period: the intraday range
        // uses field 210002 and the interday range uses field 210003. A missing master row, or a
        // period in neither range, yields defaultAggregator.
        final DataField master = getIndicatorMaster( indicatorId );
        
        if ( master == null )
        {
            return defaultAggregator;
        }

        final int fieldKey;
        final String queryKey;
        
        if ( PeriodCodes.isInRange0to35( period ) )
        {
            queryKey = "intradayAggregator";
            fieldKey = 210002;
        }
        else if ( PeriodCodes.isInRange50to95( period ) )
        {
            queryKey = "interdayAggregator";
            fieldKey = 210003;
        }
        else
        {
            fieldKey = -1;
            queryKey = "";
        }

        // Periods in neither range arrive here with the -1 sentinel and an empty key, and they get
        // the shared default.
        if ( fieldKey == -1 || Strings.isNullOrEmpty( queryKey ) )
        {
            return defaultAggregator;
        }

        final GroupedAggregate agg = master.accept(
            queryKey,
            new Converter<DataField, GroupedAggregate>()
            {
                @Override
                public GroupedAggregate convert( final DataField source )
                {
                    final GroupedAggregate grAgg = new GroupedAggregate();
                    // The field holds one function name per column, and blank entries are skipped.
                    final String[] funcNames = (String[]) source.getObject( fieldKey );

                    for ( int index = 0, length = funcNames.length; index < length; index++ )
                    {
                        if ( Strings.isNullOrEmptyString( funcNames[ index ] ) )
                        {
                            continue;
                        }

                        final AggregateFunction<Double> func;
                        final String strFunc = funcNames[ index ].trim();

                        // Names are trimmed and matched without regard to case, and NONE maps to
                        // ZERO. An unrecognised name is skipped rather than rejected, which leaves
                        // its column without an aggregate.
                        if ( strFunc.equalsIgnoreCase( "LAST" ) )
                        {
                            func = AggregateFunction.LAST;
                        }
                        else if ( strFunc.equalsIgnoreCase( "SUM" ) )
                        {
                            func = AggregateFunction.SUM;
                        }
                        else if ( strFunc.equalsIgnoreCase( "AVG" ) )
                        {
                            func = AggregateFunction.AVERAGE;
                        }
                        else if ( strFunc.equalsIgnoreCase( "MAX" ) )
                        {
                            func = AggregateFunction.MAX;
                        }
                        else if ( strFunc.equalsIgnoreCase( "MIN" ) )
                        {
                            func = AggregateFunction.MIN;
                        }
                        else if ( strFunc.equalsIgnoreCase( "FIRST" ) )
                        {
                            func = AggregateFunction.FIRST;
                        }
                        else if ( strFunc.equalsIgnoreCase( "NONE" ) )
                        {
                            func = AggregateFunction.ZERO;
                        }
                        else
                        {
                            continue;
                        }

                        // Columns are numbered from 1. For example, names {"LAST", "", " sum "}
                        // set column 1 to LAST and column 3 to SUM, and leave column 2 unset.
                        grAgg.setAggregate( index + 1, func );
                    }

                    return grAgg;
                }
            },
            null,
            true
        );

        return agg;
    }

    //---------------
    // getFieldSpec
    //---------------

    static TimedChartInfo.ChartDescriptor getFieldSpec( final int indicatorId )
    {
        // Builds the layout from master fields 210000 (String[]) and 210001 (int[]), plus field
        // 30001 read as an int and narrowed to a byte. A missing row gives defaultDescriptor.
        final DataField master = getIndicatorMaster( indicatorId );

        if ( master == null )
        {
            return defaultDescriptor;
        }

        return master.accept(
            "fieldSpec",
            new Converter<DataField, TimedChartInfo.ChartDescriptor>()
            {
                @Override
                public TimedChartInfo.ChartDescriptor convert( final DataField source )
                {
                    return new ChartLayout(
                                (String[]) source.getObject( 210000 ),
                                (int[]) source.getObject( 210001 ),
                                (byte) source.getInt( 30001 )
                    );
                }
            },
            null,
            true
        );
    }

    //--------------
    // getMinPeriod
    //--------------

    static int getMinPeriod( final int indicatorId )
    {
        // Returns 0 for an indicator with no master row, otherwise the int in field 30006.
        // Indicator 0 is not special-cased here; it goes through the lookup like any other id.
        final TypedAccessor master = getIndicatorMaster( indicatorId );

        if ( master == null )
        {
            return 0;
        }

        return master.getInt( 30006 );
    }

    //--------------
    // getMaxPeriod
    //--------------

    static int getMaxPeriod( final int indicatorId )
    {
        // Same lookup as getMinPeriod, reading field 30005.
        final TypedAccessor master = getIndicatorMaster( indicatorId );

        if ( master == null )
        {
            return 0;
        }

        return master.getInt( 30005 );
    }

    //---------------------
    // getSupportedPeriods
    //---------------------

    static int[][] getSupportedPeriods( final int indicatorId )
    {
        // Indicator 0 needs no master row and supports the single pair {0, 69}.
        if ( indicatorId == 0 )
        {
            return new int[][] { { 0, 69 } };
        }

        final DataField master = getIndicatorMaster( indicatorId );

        if ( master == null )
        {
            // An unknown indicator yields an empty array, not null.
            return new int[ 0 ][];
        }

        return master.accept(
            "supportedPeriods",
            new Converter<DataField, int[][]>()
            {
                @Override
                public int[][] convert( final DataField source )
                {
                    // Each entry is a "from:to" string split on the colon, so "5:30" becomes {5,
                    // 30}. If any entry throws while being read, for example one with no colon and
                    // therefore no second part, the whole result becomes an empty array instead of
                    // a partial one.
                    final String[] periodStrs = (String[]) source.getObject( 210006 );
                    final int[][] dates = new int[ periodStrs.length ][ 2 ];

                    for ( int index = 0, length = dates.length; index < length; index++ )
                    {
                        final String[] dateStrs = periodStrs[ index ].split( ":" );

                        try
                        {
                            dates[ index ][ 0 ] = Strings.toInt( dateStrs[ 0 ] );
                            dates[ index ][ 1 ] = Strings.toInt( dateStrs[ 1 ] );
                        }
                        catch ( final Exception ex )
                        {
                            return new int[ 0 ][];
                        }
                    }
                    return dates;
                }
            },
            null,
            true
        );
    }

    //----------------------
    // getSupportedNames
    //----------------------

    static String[] getSupportedNames( final int param )
    {
        // Unlike the other lookups, indicator 0 gets an empty array here. A missing row or a null
        // field 210007 also gives an empty array, so this method never returns null.
        if ( param == 0 )
        {
            return new String[ 0 ];
        }

        final TypedAccessor master = getIndicatorMaster( param );

        if ( master == null )
        {
            return new String[ 0 ];
        }

        final String[] names;
        return ( names = (String[]) master.getObject( 210007 )) == null ? new String[ 0 ] : names;
    }

    //------------------
    // getSecurityTypes
    //------------------

    static ProductType[] getSecurityTypes( final int indicatorId )
    {
        // Indicator 0, or an indicator with no master row, allows every ProductType.
        if ( indicatorId == 0 )
        {
            return securityTypeValues;
        }

        final DataField master = getIndicatorMaster( indicatorId );

        if ( master == null )
        {
            return securityTypeValues;
        }

        return master.accept(
            "securityTypes",
            new Converter<DataField, ProductType[]>()
            {
                @Override
                public ProductType[] convert( final DataField source )
                {
                    final String[] types = (String[]) source.getObject( 210005 );
                    final ProductType values[] = new ProductType[ types.length ];

                    for ( int index = 0, length = values.length; index < length; index++ )
                    {
                        try
                        {
                            // Each stored name is trimmed and matched exactly against the
                            // constants. A name that does not match becomes STOCK instead of being
                            // dropped, so the result always has one entry per stored string.
                            values[ index ] = ProductType.valueOf( types[ index ].trim() );
                        }
                        catch ( final IllegalArgumentException ex )
                        {
                            values[ index ] = null;
                        }

                        if ( values[ index ] == null )
                        {
                            values[ index ] = ProductType.STOCK;
                        }
                    }

                    return values;
                }
            },
            null,
            true
        );
    }

    //--------------------
    // getMarkerTypes
    //--------------------

    static Market[] getMarkerTypes( final int indicatorId )
    {
        // Mirrors getSecurityTypes for markets. Indicator 0 or a missing row allows every Market,
        // and names read from field 210004 that do not match become Market.UNDEFINED.
        if ( indicatorId == 0 )
        {
            return markerTypeValues;
        }

        final DataField master = getIndicatorMaster( indicatorId );

        if ( master == null )
        {
            return markerTypeValues;
        }

        return master.accept(
            "markertTypes",
            new Converter<DataField, Market[]>()
            {
                @Override
                public Market[] convert( final DataField source )
                {
                    final String[] types = (String[]) source.getObject( 210004 );
                    final Market[] values = new Market[ types.length ];
                    
                    for ( int i = 0, length = values.length; i < length; i++ )
                    {
                        try
                        {
                            values[ i ] = Market.valueOf( types[ i ].trim() );
                        }
                        catch ( final IllegalArgumentException ex )
                        {
                            values[ i ] = null;
                        }

                        if ( values[ i ] == null )
                        {
                            values[ i ] = Market.UNDEFINED;
                        }
                    }

                    return values;
                }
            },
            null,
            true
        );
    }

    //----------------
    // Id and code
    //----------------

    static DataField getIndicatorMaster( final int indicatorId )
    {
        // Searches the indicatorMaster table registered for Market.HK for the row whose field
        // 30007 equals the id. Every indicator lookup in this class goes through here and treats a
        // null result as an unknown indicator.
        return (DataField) AppRegistry.getCurrent().<DataField>getDataMaster2(
                                "indicatorMaster",
                                Market.HK )
                                .findFirst( new Transformer<DataField, Boolean>()
        {
            @Override
            public Boolean apply( final DataField master )
            {
                return master.getInt( 30007 ) == indicatorId;
            }
        } );
    }

    static final boolean isTypeOneCode( final short code )
    {
        // Membership test over a fixed set of six codes; any other value is false.
        switch ( code )
        {
        case 17201:
        case 17205:
        case 17220:
        case 20529:
        case 20533:
        case 20548:
            return true;

        default:
            return false;
        }
    }

    static final boolean isTypeTwoCode( final short code )
    {
        // Membership test over a fixed set of eight codes. It shares no value with isTypeOneCode,
        // so no code passes both tests.
        switch ( code )
        {
        case 18737:
        case 21553:
        case 21557:
        case 21572:
        case 26929:
        case 29745:
        case 29749:
        case 29764:
            return true;

        default:
            return false;
        }
    }

    static final boolean isTypeTen( final int code )
    {
        // True only when MarketCodes maps the code to category 10.
        return MarketCodes.toCategory( code ) == 10;
    }

    static boolean isIntradayEnabled( final int indicatorId )
    {
        // Indicator 0 is always enabled. Otherwise the short flag 10000 must be exactly 1, so a
        // value of 0 or 2, or a missing row, all mean disabled.
        if ( indicatorId == 0 )
        {
            return true;
        }

        final TypedAccessor master = getIndicatorMaster( indicatorId );

        if ( master == null )
        {
            return false;
        }

        return master.getShort( 10000 ) == 1;
    }

    static boolean isInterdayEnabled( final int indicatorId )
    {
        if ( indicatorId == 0 )
        {
            // Same rule as isIntradayEnabled, applied to flag 10001.
            return true;
        }

        final TypedAccessor master = getIndicatorMaster( indicatorId );

        if ( master == null )
        {
            return false;
        }

        return master.getShort( 10001 ) == 1;
    }

    static boolean isDailyEnabled( final int indicatorId )
    {
        if ( indicatorId == 0 )
        {
            // Same rule as isIntradayEnabled, applied to flag 10002.
            return true;
        }

        final TypedAccessor master = getIndicatorMaster( indicatorId );

        if ( master == null )
        {
            return false;
        }

        return master.getShort( 10002 ) == 1;
    }

    // -------------------------
    // Helper
    // -------------------------

    static boolean isIndicatorAvailable( final int indicatorId )
    {
        if ( indicatorId == 0 )
        {
            // Indicator 0 counts as available without a master row, which matches the special case
            // in the enabled checks above.
            return true;
        }

        return getIndicatorMaster( indicatorId ) != null;
    }

    // ----------------------
    // Send a notification
    // to throbber listener
    // ----------------------

    static void notifyProgress( final ChartRequest request )
    {
        // Acts only when the request carries a tracker under "cb.progress" whose count() is 0. It
        // then begins and immediately succeeds a throwaway token, so the listener sees exactly one
        // finished unit.
        final Criteria.Tracker listener = (Criteria.Tracker) request.get( "cb.progress" );
        
        if ( listener != null && listener.count() == 0 )
        {
            final Object o = new Object();
            listener.begin( o );
            listener.onSuccess( o );
        }
    }

    // ----------------------
    // Initialize the name
    // services of the data
    // object
    // ----------------------

    static boolean resolveSecurityName( final int code, final ChartInfo info, final StockData data )
    {
        // Reads labels 1, 2 and 3. When all three are non-blank after suffix stripping they are
        // passed on in that order; otherwise a single name chosen by locale fills all three slots.
        final int[] nameLength = new int[] { 1, 2, 3 };
        boolean allNamesFound = true;
        final String[] nameArray = new String[ nameLength.length ];

        for ( int index = 0; index < nameLength.length; index++ )
        {
            nameArray[ index ] = data.getLabel( nameLength[ index ] );

            if ( !Strings.isNullOrEmptyString( nameArray[ index ] ) )
            {
                // strip a trailing ".XX" suffix
                if ( nameArray[ index ].length() - 3 >= 0
                        && nameArray[ index ].charAt( nameArray[ index ].length() - 3 ) == '.' )
                {
                    // A name whose third-to-last character is a dot loses its last three
                    // characters, so "ABC.HK" becomes "ABC" and ".AB" becomes empty.
                    nameArray[ index ] = nameArray[ index ].subSequence( 0, nameArray[ index ].length() - 3 )
                            .toString();
                }
            }
            else
            {
                allNamesFound = false;
            }
            // The check runs again after stripping, so a name reduced to an empty string counts as
            // missing and sends the method into the fallback branch.
            allNamesFound &= !Strings.isNullOrEmptyString( nameArray[ index ] );
        }

        if ( allNamesFound )
        {
            info.propagateText( nameArray[ 0 ], nameArray[ 1 ], nameArray[ 2 ] );
        }
        else
        {
            // Get a fixed name depends on locale.
            String fixedName = nameArray[ 2 ];

            // Locales are compared by identity. Any locale other than the three listed keeps label
            // 3 as the preferred name.
            final Locale locale = AppRegistry.getCurrent().getLocale();
            
            if ( locale == Locales.US_ENGLISH )
            {
                fixedName = nameArray[ 0 ];
            }
            else if ( locale == Locales.HONG_KONG )
            {
                fixedName = nameArray[ 1 ];
            }
            else if ( locale == Locales.SIMPLIFIED_CHINA )
            {
                fixedName = nameArray[ 2 ];
            }

            // fall back to the first non-empty name
            if ( Strings.isNullOrEmptyString( fixedName ) )
            {
                // If the preferred label is blank, the first non-blank label is used, checking in
                // the order 1, 2, 3.
                for ( int j = 0; j < nameArray.length; j++ )
                {
                    if ( !Strings.isNullOrEmptyString( nameArray[ j ] ) )
                    {
                        fixedName = nameArray[ j ];
                        break;
                    }
                }
            }
            
            // The method returns false only when all three labels are blank, and it first fills
            // every slot with "NONAME". populateChartInfo folds that false into the model's
            // selected flag.
            if ( Strings.isNullOrEmptyString( fixedName ) )
            {
                MarketCodes.logDebug( "MDFChartUtilities", "Error", "Unable to find name for security: <"
                        + code + ">" );
                fixedName = "NONAME";
                info.propagateText( fixedName, fixedName, fixedName );
                return false;
            }
            else
            {
                info.propagateText( fixedName, fixedName, fixedName );
            }
        }

        return true;
    }

    // ----------------------
    // Initialize the data
    // object for a stock
    // ----------------------

    static <T extends TimedChartInfo> ChartModel<T> initChartInfo( final int code,
                                                                        final ChartModel<T> model )
    {
        // A model that is already selected is returned untouched. Otherwise category 0 or 1 sets
        // Shanghai, 2 sets HK, 6 sets US and 9 sets futures. Every flag is assigned on each call,
        // so any other category leaves all four false.
        if ( model.isSelected() )
        {
            return model;
        }
        
        model.setLabel( MarketCodes.formatCode( code ) );

        final byte category = MarketCodes.toCategory( code );
        model.setHk( category == 2 );
        model.setShanghai( category == 1 || category == 0 );
        
        // US Data
        model.setUs( category == 6 );
        // Futures Data
        model.setFutures( category == 9 );
        
        model.setSelected( true );

        return model;
    }

    // ----------------------
    // Get data and initial
    // of the data object
    // ----------------------

    static <T extends TimedChartInfo> ChartModel<T> populateChartInfo( final int code,
                                                                            final ChartModel<T> model,
                                                                            final CacheEngine.CacheLayer layer )
    {
        // Selected models are skipped here as well. When the layer holds no StockData for the
        // code, the model is returned unselected so that a later call can try again.
        if ( model.isSelected() )
        {
            return model;
        }

        final CharSequence codeText;
        codeText = MarketCodes.formatCode( code );

        final T chartInfo = model.getInfo();

        final StockData stockData = (StockData) layer.fetch( code, null );

        if ( stockData == null )
        {
            return model;
        }

        // Any exception is printed and the partly filled model is returned without being marked
        // selected, so it stays eligible for another attempt.
        try
        {
            // Initialize some basic information
            
            model.setLabel( stockData.getStockName() );

            MarketCodes.copyFields( stockData, model );

            // Fill in the data checking there
            // is some difference between a
            // ChartInfo and chart common data
            // set

            boolean isSelected = true;
            // Stock-specific fields are filled only when the model is a ChartInfo and its info is
            // a StockChartInfo. Any other model becomes selected once the common fields are
            // copied.
            if ( model instanceof ChartInfo && chartInfo instanceof StockChartInfo )
            {
                final ChartInfo stockInfo = (ChartInfo) model;
                final StockChartInfo chartInfoRef = (StockChartInfo) chartInfo;

                // Both name steps must return true for the model to end up selected; a false from
                // either leaves it to be populated again.
                isSelected &= IndicatorChartHelper.resolveSecurityName( code, stockInfo, stockData );

                isSelected &= IndicatorChartHelper.applyDisplayName( code, stockInfo, stockData );

                chartInfoRef.setSourceLabel( stockData.getLabel( 7 ) );
                chartInfoRef.setFirstValue( stockData.getDouble( 100005 ) );

                chartInfoRef.updateStartTime( MarketCodes.getMarket( code ).getStartTime() );
                chartInfoRef.setCursor( stockData.getInt( 30000 ) );
                chartInfoRef.setPointSize( stockData.getDouble( 150001 ) );
                chartInfoRef.setGroupCode( stockData.getLabel( 301 ) );
                chartInfoRef.setRemarkText( stockData.getLabel( 11 ) );

                // Look up the entry of the mapped symbol
                final StringResolver stockSymbolResolver =
                        (StringResolver) AppRegistry.getCurrent().getLegacyDataMaster( 13, Market.UNDEFINED);

                if ( stockSymbolResolver != null )
                {
                    // The formatted code is normalised by the resolver from legacy data master 13
                    // and parsed back into a code. The stock at that code supplies the source key
                    // and, when its localized name is non-empty, the format code.
                    final StockData stockData2 = (StockData) layer.fetch(
                                                            MarketCodes.parseCode( stockSymbolResolver.normalizeKey( codeText.toString() )  ), null );

                    if ( stockData2 != null )
                    {
                        chartInfoRef.setSourceKey( stockData2.getStockName().toString() );

                        if ( !Strings.isNullOrEmpty( stockData2.getLocalizedName() ) )
                        {
                            chartInfoRef.setFormatCode( stockData2.getLocalizedName().toString() );
                        }
                    }
                }
            }

            model.setSelected( isSelected );
            model.applyProductType();

            return model;
        }
        catch ( final Exception ex )
        {
            ex.printStackTrace();
            return model;
        }
    }

    //-------------------------------------
    // Resolve the name and set status info
    //-------------------------------------

    static boolean applyDisplayName( final int code, final ChartInfo info, final StockData data )
    {
        String formatText;

        // The status text comes from label 6, or from the formatted code when that label is blank.
        // Every path returns true, so this step never clears the selected flag.
        formatText = data.getLabel( 6 );

        boolean isSelected=true;
        if ( !Strings.isNullOrEmptyString( formatText ) )
        {
            info.getInfo().setStatusText( formatText );
        }
        else
        {
            formatText = MarketCodes.formatCode( code ).toString();
            info.getInfo().setStatusText( formatText );
        }

        return isSelected;
    }

}
