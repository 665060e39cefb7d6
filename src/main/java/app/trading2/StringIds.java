/*
 * Collects int constants: a block of fixed literals named ID_ plus a suffix, followed by aliases
 * that copy fields of R.id and R.string, sometimes under a different name. Some aliases repeat
 * another alias's source field, so two names can hold the same value.
 */
package app.trading2;

import com.valletro.dzh.R;

public final class StringIds {
  /**
   * These literals are not read from R, so they keep exactly these values whatever R holds.
   */
  public static final int ID_7F0B05AF = 2131428783;

  public static final int ID_7F0B05CB = 2131428811;

  public static final int ID_7F0B0601 = 2131428865;

  public static final int ID_7F0B0608 = 2131428872;

  public static final int ID_7F0B0642 = 2131428930;

  public static final int ID_7F0B06A2 = 2131429026;

  public static final int ID_7F0B06DE = 2131429086;

  public static final int ID_7F0B06EF = 2131429103;

  public static final int ID_7F0B06FA = 2131429114;

  public static final int ID_7F0B0709 = 2131429129;

  public static final int ID_7F0B070A = 2131429130;

  public static final int ID_7F0B075C = 2131429212;

  public static final int ID_7F0B075F = 2131429215;

  public static final int ID_7F0B07AC = 2131429292;

  public static final int ID_7F0B07DC = 2131429340;

  public static final int ID_7F0B093A = 2131429690;

  public static final int ID_7F0B097D = 2131429757;

  public static final int ID_7F0B0A13 = 2131429907;

  public static final int ID_7F0B0A4A = 2131429962;

  public static final int ID_7F0B0A4B = 2131429963;

  public static final int ID_7F0B0A4C = 2131429964;

  public static final int ID_7F0B0A4D = 2131429965;

  public static final int ID_7F0B0A4E = 2131429966;

  public static final int ID_7F0B0A8E = 2131430030;

  public static final int ID_7F0B0AAE = 2131430062;

  public static final int ID_7F0B0B00 = 2131430144;

  /**
   * The values drop here and climb again up to ID_7F0B05A8 before the list resumes at ID_7F0B0B01.
   * The block is therefore not sorted as a whole, and a search by value must cover all of it.
   */
  public static final int ID_7F0B00CF = 2131427535;

  public static final int ID_7F0B00D2 = 2131427538;

  public static final int ID_7F0B0115 = 2131427605;

  public static final int ID_7F0B0116 = 2131427606;

  public static final int ID_7F0B0118 = 2131427608;

  public static final int ID_7F0B0119 = 2131427609;

  public static final int ID_7F0B011A = 2131427610;

  public static final int ID_7F0B011B = 2131427611;

  public static final int ID_7F0B011C = 2131427612;

  public static final int ID_7F0B011D = 2131427613;

  public static final int ID_7F0B011E = 2131427614;

  public static final int ID_7F0B011F = 2131427615;

  public static final int ID_7F0B0120 = 2131427616;

  public static final int ID_7F0B0124 = 2131427620;

  public static final int ID_7F0B0128 = 2131427624;

  public static final int ID_7F0B0130 = 2131427632;

  public static final int ID_7F0B0164 = 2131427684;

  public static final int ID_7F0B018D = 2131427725;

  public static final int ID_7F0B01E0 = 2131427808;

  public static final int ID_7F0B021D = 2131427869;

  public static final int ID_7F0B021F = 2131427871;

  public static final int ID_7F0B0238 = 2131427896;

  public static final int ID_7F0B045B = 2131428443;

  public static final int ID_7F0B04B8 = 2131428536;

  public static final int ID_7F0B0599 = 2131428761;

  public static final int ID_7F0B05A8 = 2131428776;

  public static final int ID_7F0B0B01 = 2131430145;

  public static final int ID_7F0B0B08 = 2131430152;

  public static final int ID_7F0B0B24 = 2131430180;

  public static final int ID_7F0B0B30 = 2131430192;

  public static final int ID_7F0B0B70 = 2131430256;

  public static final int ID_7F0B0B73 = 2131430259;

  public static final int ID_7F0B0B74 = 2131430260;

  public static final int ID_7F0B0B7C = 2131430268;

  public static final int ID_7F0B0B83 = 2131430275;

  public static final int ID_7F0B0B86 = 2131430278;

  public static final int ID_7F0B0B91 = 2131430289;

  public static final int ID_7F0B0B9B = 2131430299;

  public static final int ID_7F0B0B9C = 2131430300;

  public static final int ID_7F0B0B9F = 2131430303;

  public static final int ID_7F0B0BA0 = 2131430304;

  public static final int ID_7F0B0BA1 = 2131430305;

  public static final int ID_7F0B0BA2 = 2131430306;

  public static final int ID_7F0B0BA3 = 2131430307;

  public static final int ID_7F0B0BA4 = 2131430308;

  public static final int ID_7F0B0BAB = 2131430315;

  public static final int ID_7F0B0BAF = 2131430319;

  public static final int ID_7F0B0BD2 = 2131430354;

  public static final int ID_7F0B0BD4 = 2131430356;

  public static final int ID_7F0B0BD6 = 2131430358;

  public static final int ID_7F0B0BFB = 2131430395;

  public static final int ID_7F0B0CA3 = 2131430563;

  public static final int ID_7F0B0CB2 = 2131430578;

  public static final int ID_7F0B0CBD = 2131430589;

  public static final int ID_7F0B0CC6 = 2131430598;

  public static final int ID_7F0B0CD4 = 2131430612;

  public static final int ID_7F0B0CD7 = 2131430615;

  public static final int ID_7F0B0CF3 = 2131430643;

  public static final int ID_7F0B0CF8 = 2131430648;

  public static final int ID_7F0B0D17 = 2131430679;

  public static final int ID_7F0B0D48 = 2131430728;

  public static final int ID_7F0B0D49 = 2131430729;

  public static final int ID_7F0B0D4B = 2131430731;

  public static final int ID_7F0B0D6A = 2131430762;

  public static final int ID_7F0B0D6B = 2131430763;

  public static final int ID_7F0B0D6C = 2131430764;

  public static final int ID_7F0B0D80 = 2131430784;

  public static final int ID_7F0B0D8E = 2131430798;

  public static final int ID_7F0B0D8F = 2131430799;

  public static final int ID_7F0B0D91 = 2131430801;

  public static final int ID_7F0B0DCF = 2131430863;

  public static final int ID_7F0B0DEA = 2131430890;

  public static final int ID_7F0B0DFE = 2131430910;

  public static final int ID_7F0B0E16 = 2131430934;

  public static final int ID_7F0B0E17 = 2131430935;

  public static final int ID_7F0B0E18 = 2131430936;

  public static final int ID_7F0B0E20 = 2131430944;

  public static final int ID_7F0B0E22 = 2131430946;

  public static final int ID_7F0B0E28 = 2131430952;

  public static final int ID_7F0B0E2E = 2131430958;

  public static final int ID_7F0B0E56 = 2131430998;

  public static final int ID_7F0B0E5C = 2131431004;

  public static final int ID_7F0B0E6C = 2131431020;

  public static final int ID_7F0B0E6D = 2131431021;

  public static final int ID_7F0B0E7D = 2131431037;

  public static final int ID_7F0B0E8A = 2131431050;

  public static final int ID_7F0B0E98 = 2131431064;

  public static final int ID_7F0B0F36 = 2131431222;

  public static final int ID_7F0B0F4F = 2131431247;

  public static final int ID_7F0B0F53 = 2131431251;

  public static final int ID_7F0B0F56 = 2131431254;

  public static final int ID_7F0B0F5D = 2131431261;

  public static final int ID_7F0B0F87 = 2131431303;

  public static final int ID_7F0B0F8D = 2131431309;

  public static final int ID_7F0B0FA6 = 2131431334;

  public static final int ID_7F0B0FA7 = 2131431335;

  public static final int ID_7F0B0FA8 = 2131431336;

  public static final int ID_7F0B0FAD = 2131431341;

  public static final int ID_7F0B0FAF = 2131431343;

  public static final int ID_7F0B0FB9 = 2131431353;

  public static final int ID_7F0B0FE9 = 2131431401;

  /**
   * From here each constant copies an R field. R.id and R.string are mixed: atAuctionPrice and the
   * weekday names read R.string, while account reads R.id.
   */
  public static final int account = R.id.account;

  public static final int actionContainer = R.id.actionContainer;

  public static final int askContainer = R.id.askContainer;

  public static final int atAuctionPrice = R.string.atAuctionPrice;

  public static final int bidContainer = R.id.bidContainer;

  public static final int button_decrease = R.id.button_decrease;

  public static final int button_increase = R.id.button_increase;

  public static final int button_quantity = R.id.button_quantity;

  public static final int buyStampDuty = R.id.buyStampDuty;

  /**
   * Alias: cancelButtonId and withdrawButton both copy R.id.withdrawButton, so they always hold
   * the same value.
   */
  public static final int cancelButtonId = R.id.withdrawButton;

  public static final int cancelledQty = R.id.cancelledQty;

  public static final int changeStatus = R.id.changeStatus;

  public static final int changeText = R.id.changeText;

  public static final int changeViewId = R.id.changeViewId;

  public static final int checkBox = R.id.checkBox;

  public static final int chooseSidePrompt = R.string.chooseSidePrompt;

  public static final int closeButton = R.id.closeButton;

  /**
   * closeButton and closeButtonId copy two separate R fields, unlike the alias pairs, so they need
   * not be equal.
   */
  public static final int closeButtonId = R.id.closeButtonId;

  public static final int codeView = R.id.codeView;

  public static final int codeViewId = R.id.codeViewId;

  public static final int commission = R.id.commission;

  public static final int contentViewId = R.id.contentViewId;

  public static final int currencyText = R.id.currencyText;

  public static final int dateTitle = R.string.dateTitle;

  public static final int details = R.id.details;

  public static final int divider = R.id.divider;

  /**
   * Alias: editButtonId and modifyButton both copy R.id.modifyButton.
   */
  public static final int editButtonId = R.id.modifyButton;

  public static final int errorWithCode = R.string.errorWithCode;

  public static final int estimatedAmountFormat = R.string.estimatedAmountFormat;

  public static final int expFee = R.id.expFee;

  public static final int extra = R.id.extra;

  public static final int filledQty = R.id.filledQty;

  public static final int fragmentContainer = R.id.fragmentContainer;

  public static final int fragmentContainerId = R.id.fragmentContainerId;

  public static final int friday = R.string.friday;

  public static final int goodTillDate = R.id.goodTillDate;

  public static final int goodTillDateType = R.id.goodTillDateType;

  public static final int headerViewId = R.id.headerViewId;

  public static final int highText = R.id.highText;

  public static final int info = R.id.info;

  /**
   * The key constants cover the digits 0 to 9, 00, dot, and the cancel, delete, done and ok
   * entries; each copies the R.id field of the same name.
   */
  public static final int key0 = R.id.key0;

  public static final int key00 = R.id.key00;

  public static final int key1 = R.id.key1;

  public static final int key2 = R.id.key2;

  public static final int key3 = R.id.key3;

  public static final int key4 = R.id.key4;

  public static final int key5 = R.id.key5;

  public static final int key6 = R.id.key6;

  public static final int key7 = R.id.key7;

  public static final int key8 = R.id.key8;

  public static final int key9 = R.id.key9;

  public static final int keyCancel = R.id.keyCancel;

  public static final int keyDelete = R.id.keyDelete;

  public static final int keyDone = R.id.keyDone;

  public static final int keyDot = R.id.keyDot;

  public static final int keyOk = R.id.keyOk;

  public static final int label = R.id.label;

  public static final int lastPriceText = R.id.lastPriceText;

  public static final int lastTradeText = R.id.lastTradeText;

  public static final int layout_confirm = R.id.layout_confirm;

  public static final int layout_details = R.id.layout_details;

  public static final int leftButton = R.id.leftButton;

  public static final int leftButtonId = R.id.leftButtonId;

  public static final int limitPrice = R.id.limitPrice;

  public static final int limitPriceRow = R.id.limitPriceRow;

  public static final int limitRow = R.id.limitRow;

  public static final int lotSizeFormat = R.string.lotSizeFormat;

  public static final int lowText = R.id.lowText;

  public static final int mainText = R.id.mainText;

  public static final int marketPrice = R.string.marketPrice;

  public static final int marketRow = R.id.marketRow;

  public static final int modifyButton = R.id.modifyButton;

  public static final int monday = R.string.monday;

  public static final int nameText = R.id.nameText;

  public static final int nameViewId = R.id.nameViewId;

  public static final int networkError = R.string.networkError;

  public static final int optionAction = R.id.optionAction;

  public static final int optionDescription = R.id.optionDescription;

  public static final int optionName = R.id.optionName;

  public static final int orderDate = R.id.orderDate;

  public static final int orderList = R.id.orderList;

  public static final int orderSide = R.id.orderSide;

  public static final int orderStatus = R.id.orderStatus;

  public static final int orderType = R.id.orderType;

  public static final int orderTypeTitle = R.string.orderTypeTitle;

  public static final int panel = R.id.panel;

  public static final int panelAction = R.id.panelAction;

  public static final int panelClose = R.id.panelClose;

  public static final int panelConfirm = R.id.panelConfirm;

  public static final int panelMessage = R.id.panelMessage;

  public static final int pendingQty = R.id.pendingQty;

  public static final int pickerClose = R.id.pickerClose;

  public static final int pickerDone = R.id.pickerDone;

  public static final int pickerList = R.id.pickerList;

  public static final int pickerTitle = R.id.pickerTitle;

  public static final int placeholder = R.string.placeholder;

  public static final int price = R.id.price;

  public static final int priceLabel = R.string.priceLabel;

  public static final int priceRow = R.id.priceRow;

  public static final int priceViewId = R.id.priceViewId;

  public static final int progressBar = R.id.progressBar;

  public static final int quantity = R.id.quantity;

  public static final int recyclerViewId = R.id.recyclerViewId;

  public static final int refreshIconId = R.id.refreshIconId;

  public static final int refreshLayoutId = R.id.refreshLayoutId;

  public static final int resultBackButton = R.id.resultBackButton;

  public static final int resultCloseButton = R.id.resultCloseButton;

  public static final int resultIcon = R.id.resultIcon;

  public static final int resultMessage = R.id.resultMessage;

  public static final int resultView = R.id.resultView;

  public static final int rightButton = R.id.rightButton;

  public static final int rightButtonId = R.id.rightButtonId;

  public static final int scrim = R.id.scrim;

  public static final int scroll_content = R.id.scroll_content;

  public static final int sellStampDuty = R.id.sellStampDuty;

  public static final int settleDate = R.id.settleDate;

  public static final int sfcLevy = R.id.sfcLevy;

  public static final int side = R.id.side;

  public static final int stockCode = R.id.stockCode;

  public static final int stockName = R.id.stockName;

  public static final int stopLimitTooHigh = R.string.stopLimitTooHigh;

  public static final int stopLossRow = R.id.stopLossRow;

  public static final int stopMarketPrice = R.string.stopMarketPrice;

  public static final int stopPrice = R.id.stopPrice;

  public static final int stopPriceLabel = R.string.stopPriceLabel;

  public static final int subText = R.id.subText;

  public static final int text_amended_price = R.id.text_amended_price;

  public static final int text_amended_quantity = R.id.text_amended_quantity;

  public static final int text_name = R.id.text_name;

  public static final int text_original_price = R.id.text_original_price;

  public static final int text_original_quantity = R.id.text_original_quantity;

  public static final int text_price = R.id.text_price;

  public static final int text_quantity = R.id.text_quantity;

  public static final int text_symbol = R.id.text_symbol;

  public static final int text_title = R.id.text_title;

  public static final int text_value = R.id.text_value;

  public static final int thursday = R.string.thursday;

  public static final int timeViewId = R.id.timeViewId;

  public static final int titleText = R.id.titleText;

  public static final int titleViewId = R.id.titleViewId;

  public static final int today = R.string.today;

  public static final int total = R.id.total;

  public static final int tradingLevy = R.id.tradingLevy;

  public static final int triggerPrice = R.id.triggerPrice;

  public static final int triggerPriceRow = R.id.triggerPriceRow;

  public static final int tuesday = R.string.tuesday;

  public static final int turnover = R.id.turnover;

  public static final int updateTimeFormat = R.string.updateTimeFormat;

  public static final int value = R.id.value;

  public static final int valueText = R.id.valueText;

  public static final int webView = R.id.webView;

  public static final int wednesday = R.string.wednesday;

  public static final int withdrawButton = R.id.withdrawButton;
}
