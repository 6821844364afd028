/*
 * Builds and signs request URLs for the app's HTTP endpoints. The endpoint constants are grouped
 * by host. getUrl maps an ActionType to one of them and then passes it to signUrl, which does the
 * signing. signUrl removes any earlier public parameters and appends fresh ones in clear text. It
 * then builds a private parameter string and signs path, query, private string and sorted POST
 * parameters with HMAC-SHA256 in getSignForUrl. The private string and that sign are DES-encrypted
 * into _p, after the clear query values are percent-encoded. One time value is read per call and
 * used in both the clear query and the uth token hash.
 */
package com.evveza.adreader.service.api.action;

import android.content.Context;
import android.net.Uri;

import com.blankj.utilcode.util.EncryptUtils;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.SessionHelper;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.DesUtils;
import com.evveza.adreader.util.SignKeyProvider;
import com.evveza.adreader.util.StringFormatUtil;
import com.evveza.adreader.wxapi.WechatApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ActionUrl {
    /**
     * Main host. getUrl replaces this prefix with URL_BASE_AD in the two ad-config cases, and
     * URL_RECHARGE_CHECKING is built on it.
     */
    public static final String URL_BASE = "https://main.bookapp.example";
    public static final String URL_HOME = "https://main.bookapp.example/bookStore/userCenter";
    public static final String URL_SEARCH = "https://main.bookapp.example/bookStore/search";
    public static final String URL_USER_AGREEMENT = "https://h5.bookapp.example/appProtocol.html?protocolType=2&YYFullScreen=1";
    public static final String URL_PRIVATE_AGREEMENT = "https://h5.bookapp.example/appProtocol.html?protocolType=1&YYFullScreen=1";
    public static final String URL_CASH_OUT = "https://h5.bookapp.example/cash?YYFullScreen=1";
    public static final String URL_RAFFLE_RECORD = "https://h5.bookapp.example/newRaffleRecord?YYFullScreen=1";
    public static final String URL_BENEFIT = "https://h5.bookapp.example/benefit";
    /**
     * Format template: the %d takes the book id, so an id of 42 ends the query with book_id=42.
     */
    public static final String URL_RECOMMEND_END_PAGE = "https://h5.bookapp.example/endpage?YYFullScreen=1&book_id=%d";
    public static final String URL_BASE_GOWAY = "https://gateway.bookapp.example";
    /**
     * Holds the same value as URL_BASE_GOWAY.
     */
    public static final String GOTUI_URL_BASE = "https://gateway.bookapp.example";
    public static final String URL_CHECK_APP_UPDATE = "https://gateway.bookapp.example/goway/goinfra/app/pkg/checkAppUpdate";
    public static final String URL_TTS_REPORT = "https://stats.bookapp.example/api/tts/button/creat";
    public static final String URL_GET_BUILDIN_NEW = "https://gateway.bookapp.example/goway/goread/app/shelf/getBookList";
    public static final String URL_GET_BOOK = "https://main.bookapp.example/api/shelf/book/info";
    public static final String URL_RECOMMEND_REPORT = "https://stats.bookapp.example/api/shelf/logTop";
    public static final String URL_LOGIN = "https://gateway.bookapp.example/assemble/app/auth/autoLogin";
    public static final String URL_CHECK_STATE = "https://gateway.bookapp.example/goway/goread/app/book/checkState";
    public static final String URL_UPLOAD_BOOKID = "https://main.bookapp.example/api/shelf/book/ids_push";
    public static final String URL_SHELF_BOOK_PULL = "https://gateway.bookapp.example/goway/goread/app/shelf/pullBook";
    public static final String URL_UPDATE_BI_INFO_DATA = "https://stats.bookapp.example/api/bus/create";
    public static final String URL_ADVERTISEMENT = "https://stats.bookapp.example/api/advertisement/createBatch";//广告展示接口
    public static final String URL_BOOK_STORE_MAIN = "https://gateway.bookapp.example/goway/goread/app/bookStore/getMain";//书城主页
    public static final String URL_BOOK_STORE_TOGGLE = "https://gateway.bookapp.example/goway/goread/app/bookStore/toggle";//书城开关
    public static final String URL_BOOK_CONS_RECORD_LIST = "https://gateway.bookapp.example/assemble/app/asset/getBookList";//书籍消费记录
    public static final String URL_BOOK_CHAPTER_CONS_RECORD_LIST = "https://gateway.bookapp.example/assemble/app/asset/getBookDetailList";//书籍章节消费记录
    public static final String URL_BOOK_STORE_FEED_MODULE = "https://gateway.bookapp.example/goway/goread/app/feed/getFeedModuleInfo";//书城 内容区  模块化书籍展示接口
    public static final String URL_BOOK_STORE_FEED_CLICK = "https://gateway.bookapp.example/goway/goread/app/feed/click";//模块化书籍 点击曝光接口(用于上报)
    public static final String URL_BOOK_STORE_RANK_LIST = "https://gateway.bookapp.example/goway/goread/app/section/book/list";// 排行榜获取
    public static final String URL_BOOK_STORE_RECOMMEND = "https://gateway.bookapp.example/goway/goread/app/section/recommend/list";// 推荐获取
    public static final String URL_BOOK_VAULT_RECOMMEND = "https://gateway.bookapp.example/goway/goread/app/classify/index";
    public static final String URL_BOOK_VAULT_RANK_LIST = "https://gateway.bookapp.example/goway/goread/app/rank/bookList";
    public static final String URL_BOOK_VAULT_CONDITION ="https://gateway.bookapp.example/goway/goread/app/classify/getCondition";
    public static final String URL_BOOK_VAULT_CONDITION_SEARCH = "https://gateway.bookapp.example/goway/goread/app/classify/search";
    public static final String URL_BOOK_STORE_TREE_BOOK_BY_RANKID = "https://gateway.bookapp.example/goway/goread/app/rank/getTreeWithBookByRankId";
    public static final String URL_UCENTER_LOGIN = "https://main.bookapp.example/h5/ucenter/login?YYFullScreen=1";
    public static final String URL_UCENTER_BIND = "https://main.bookapp.example/h5/ucenter/bind?YYFullScreen=1";
    public static final String URL_USER_CHECK_BIND = "https://gateway.bookapp.example/goway/uc/app/user/bind/checkBind";
    public static final String URL_USER_GET_VIP_INFO = "https://gateway.bookapp.example/assemble/app/read/getVipInfo";
    public static final String URL_RECOMMEND_ADD_DEL_BOOK_REPORT = "https://stats.bookapp.example/api/shelf/logBook";
    public static final String URL_GET_USER_IP = "https://gateway.bookapp.example/noway/app/ip";
    /**
     * Private, so it is used only by getUrl's bookStorePageSignle case.
     */
    private static final String URL_BOOK_STORE_PAGE_SINGLE = "https://gateway.bookapp.example/goway/goread/app/bookStore/getSingle";
    public static final String URL_GET_BOOK_DETAIL = "https://gateway.bookapp.example/goway/goread/app/shelf/getBookDetail";
    public static final String URL_BOOKSHELF_RECOMMEND = "https://gateway.bookapp.example/goway/retent/app/shelf/getShelfRecommend";//书架浮标广告获取
    public static final String URL_BOOKSHELF_ADBANNER_TOGGLE = "https://gateway.bookapp.example/goway/retent/app/shelf/toggleAdBanner";//书架浮标开关获取
    public static final String URL_CHAPTER_RECOMMEND = "https://gateway.bookapp.example/goway/retent/app/chapter/getEndRecommend";//章末推荐
    public static final String URL_GET_BOOK_DETAIL_FULL = "https://gateway.bookapp.example/goway/goread/app/book/detail";
    public static final String URL_GET_BOOK_DETAIL_RECOMMEND_LIST = "https://main.bookapp.example/api/book/detailRecomList";
    public static final String URL_EVVEZA_GET_AD = "https://ads.bookapp.example/api/ad/info/get";
    /**
     * getUrl puts this host in place of URL_BASE for URL_AD_CONTENT and URL_AD_CONTENT_NEW.
     */
    public static final String URL_BASE_AD = "https://ads.bookapp.example";
    public static final String URL_AD_CONTENT = "https://main.bookapp.example/api/ad/conf/list";
    public static final String URL_AD_CONTENT_NEW = "https://main.bookapp.example/api/ad/conf/new_list";

    public static final String URL_KUXUN_AD = "https://feed-partner.example/pipi/newList";
    public static final String URL_LIUJIANFANG = "https://m.6.cn/e/bdgo?src=sk3noaqsri";
    //推送注册
    public static final String URL_GO_TUI_REGISTER = "https://gateway.bookapp.example/goway/tui/app/user/register";
    //上报广告奖励开始
    public static final String URL_REWARD_AD_NOTIFY = "https://gateway.bookapp.example/assemble/app/video/notify ";

    //兑换会员
    public static final String URL_EXCHANGE_VIP = "https://gateway.bookapp.example/goway/act/app/coinVip/exchange";

    //微信登录与绑定
    public static final String URL_WECHAT_BIND = "https://gateway.bookapp.example/goway/uc/app/user/bind/bindWechatByCode";
    public static final String URL_WECHAT_LOGIN = "https://gateway.bookapp.example/goway/uc/app/user/login/loginByWechatCode";
    //uc用
    public static final String URL_PHONE_CODE = "https://gateway.bookapp.example/goway/uc/app/user/pcode/send";
    public static final String URL_PHONE_LOGIN = "https://gateway.bookapp.example/goway/uc/app/user/login/loginByPhone";
    public static final String URL_PHONE_BIND = "https://gateway.bookapp.example/goway/uc/app/user/bind/bindPhone";
    public static final String URL_QQ_LOGIN = "https://gateway.bookapp.example/goway/uc/app/user/login/loginByQQ";
    public static final String URL_QUERY_CLOUDY_SHELF = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/query";
    public static final String URL_UMENG_LOGIN = "https://gateway.bookapp.example/goway/uc/app/user/login/loginByYM";
    public static final String URL_PULL_CLOUDY_SHELF = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/pull";
    public static final String URL_CHECK_CLOUDY_BOOK_PROGRESS = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/get";
    //同步云书架阅读进度
    public static final String URL_UPDATE_CLOUDY_SHELF = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/save";
    //数据上报接口
    public static final String URL_CLOUDY_BOOKSHELF_REPORT = "https://stats.bookapp.example/api/uland/button/create";
    public static final String URL_READ_HISTORY_REPORT = "https://stats.bookapp.example/api/history/button/create";
    public static final String URL_DELETE_CLOUDY_SHELF = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/delete";//删除云书籍
    //lead接口
    public static final String URL_LEAD_SCHEME = "https://stats.bookapp.example/app/evt/deeplink/create";
    //内部错误日志上报
    public static final String URL_INNER_ERROR_LOG = "https://stats.bookapp.example/api/errLog/create.do";

    //新用户翻页
    public static final String NEW_USER_TURN_PAGE = "https://stats.bookapp.example/api/turnPage/create";

    /**
     * Shared path for the two VIP page URLs below, which differ only in their query string.
     */
    public static final String URL_AD_VIP_BASE = "https://main.bookapp.example/h5/ucenter/privilegeAd";
    //提高超级会员优惠url
    public static final String URL_AD_VIP = URL_AD_VIP_BASE + "?YYFullScreen=1";
    //提高超级会员优惠url带充值买书回调
    public static final String URL_AD_VIP_WITH_CALLBACK = URL_AD_VIP_BASE +
            "?recharge_and_buy=1&YYFullScreen=1";

    //应用基础信息
    public static final String URL_APP_BASIC_INFO = URL_BASE_GOWAY + "/assemble/app/basic/getAppInfo";
    //上传心跳包接口
    public static final String URL_ALIVE = "https://stats.bookapp.example/app/alive/alive2";
    //下载接口
    public static final String DL_URL_BASE = "https://dl.bookapp.example";
    public static final String BI_URL_BASE = "https://stats.bookapp.example";
    /**
     * These five endpoints on DL_URL_BASE, URL_UPDATE_AUTO_BUY included, are each mapped by a
     * getUrl case.
     */
    public static final String URL_DOWNLOAD_CHAPTER = DL_URL_BASE + "/userCenter/v310/downloadChapter";
    public static final String URL_DOWNLOAD_BATCH_CHAPTER = DL_URL_BASE + "/userCenter/batchDLChapter";
    public static final String URL_DOWNLOAD_BATCH_CHAPTER_GZIP = DL_URL_BASE + "/userCenter/v342/batchDLChapter";
    public static final String URL_DOWNLOAD_CHAPTER_LIST = DL_URL_BASE + "/userCenter/downloadChapterList";
    public static final String URL_UPDATE_AUTO_BUY = DL_URL_BASE + "/asset/updateAuto";

    //搜索相关
    public static final String URL_SEARCH_INDEX = URL_BASE_GOWAY + "/goway/goread/app/search/index";//搜索首页
    public static final String URL_SEARCH_CONDITION = URL_BASE_GOWAY + "/goway/goread/app/search/getCondition";//搜索条件筛选
    public static final String URL_SEARCH_BY_KEYWORD = URL_BASE_GOWAY + "/goway/goread/app/search/getBookByKeyword";//关键字搜索结果
    public static final String URL_SEARCH_ASSOCIATE = URL_BASE_GOWAY + "/goway/goread/app/search/getBookByAssociateWord";//搜索联想词结果

    public static final String URL_SIGN_IN_REWARD_VIDEO = URL_BASE_GOWAY + "/goway/act/app/signin/byVideo";//奖励视频签到
    //上报首本书事件
    public static final String URL_FIRST_BOOK = URL_BASE_GOWAY + "/goway/goread/app/shelf/reportFirstBookEvent";
    //设置性别
    public static final String URL_UPDATE_SEX = URL_BASE_GOWAY + "/goway/uc/app/user/updateSex";

    /**
     * 获取开放平台授权码的url
     */
    public static final String URL_OPEN_GET_AUTH_CODE = URL_BASE_GOWAY + "/goway/open/app/user/getAuthCode";

    public static final String URL_GET_READ_TASK_CONF = URL_BASE_GOWAY + "/goway/act/app/task/getReadTask";//获取阅读任务配置
    public static final String URL_ADD_READ_TIMER_RECORD = URL_BASE_GOWAY + "/goway/act/app/task/addTimerRcd";//添加定时阅读记录
    public static final String URL_FULL_SCREEN_ADD_COINS = URL_BASE_GOWAY + "/goway/act/app/task/updateFullScreenStatus" ;//任务中心全屏广告获取金币
    public static final String URL_WBL_AD_ADD_COINS = URL_BASE_GOWAY + "/goway/act/app/task/finishEasyGrowAd";//任务中心WBL获取金币

    public static final String URL_CASH_RAFFLE_CONF = URL_BASE_GOWAY + "/goway/act/app/cashRaffle/getConfInfo";//提现抽奖配置
    public static final String URL_CASH_RAFFLE_DRAW = URL_BASE_GOWAY + "/goway/act/app/cashRaffle/draw";//提现抽奖

    public static final String URL_ACCOUNT_LOGOUT = URL_BASE_GOWAY + "/goway/uc/app/user/login/logout";//退出账户
    public static final String URL_RECHARGE_RECORD_LIST = URL_BASE_GOWAY + "/goway/uc/app/account/getYBRechargeList";//充值记录
    public static final String URL_VIP_RECORD_LIST = URL_BASE_GOWAY + "/goway/ads/app/vip/getUserRcdList";//vip记录

    /**
     * Built on URL_BASE, the main host, unlike the gateway endpoints around it.
     */
    public static final String URL_RECHARGE_CHECKING = URL_BASE + "/api/recharge/checking";//充值结果校验

    public static final String URL_READ_NEW_USER_CONFIG = URL_BASE_GOWAY + "/goway/goread/app/config/newbPop/getCfgInfo";//新用户弹窗配置

    public static final String URL_GET_USER_READ_CONFIG = URL_BASE_GOWAY + "/assemble/app/read/getInitCfg";//用户阅读初始配置
    public static final String URL_PERSON  = URL_BASE_GOWAY + "/assemble/app/ucenter/home";//个人中心

    // 矩阵列表获取
    public static final String URL_MATRIX_LIST = URL_BASE_GOWAY + "/goway/retent/app/ads/item/getList";


    /**
     * Builds the canonical string of POST parameters for the signature. Keys are sorted in natural
     * String order, so the same map gives the same string whatever its iteration order. Pairs with
     * null or empty values are dropped, and nothing is percent-encoded. Example: {b=2, a=1, c=""}
     * gives a=1&b=2. A null or empty map, or one whose values are all empty, gives "", which
     * signUrl records as st=1.
     */
    private static String getSignStrOfPostParams(Map<String, String> data) {
        if (data == null || data.size() <= 0) {
            return "";
        }
        // Copying the keys lets them be sorted without changing the caller's map.
        List<String> keyList = new ArrayList<>(data.keySet());
        Collections.sort(keyList);
        StringBuilder paramsStr = new StringBuilder();

        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = data.get(key);
            if (value == null || "".equals(value)) {
                continue;
            }
            paramsStr.append(key)
                    .append("=")
                    .append(value)
                    .append("&");
        }
        // Drops the trailing '&' left after the last appended pair.
        if (paramsStr.length() > 0) {
            return paramsStr.substring(0, paramsStr.length() - 1);
        } else {
            return "";
        }
    }

    private static String getSignForUrl(String url, String paramsStr) {
        Uri uri = Uri.parse(url);
        String urlPathQuery = uri.getPath() + uri.getEncodedQuery();
        if (!"".equals(paramsStr)) {
            urlPathQuery += "&" + paramsStr;
        }
        // The lowercased hex digest holds only letters and digits, so the URL encoding that
        // follows leaves it unchanged.
        url = EncryptUtils.encryptHmacSHA256ToString(urlPathQuery, SignKeyProvider.getSignKey(EvveZaApplication.getContext())).toLowerCase();
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Resolves an ActionType to its endpoint and signs it. map only feeds the POST-parameter part
     * of the signature and is not added to the returned URL.
     */
    public static String getUrl(Context context, ActionType type, Map<String, String> map) {
        String url = "";
        switch (type) {
            case downloadChapter:
                url = URL_DOWNLOAD_CHAPTER;
                break;
            case downloadBatchChapter:

                url = URL_DOWNLOAD_BATCH_CHAPTER;
                break;
            case downloadBatchChapterGZIP:
                url = URL_DOWNLOAD_BATCH_CHAPTER_GZIP;
                break;
            case adContent:
                // The ad-config path is declared on the main host but is requested from the ad
                // host: replacing the URL_BASE prefix gives URL_BASE_AD + "/api/ad/conf/list".
                url = URL_AD_CONTENT.replace(URL_BASE, URL_BASE_AD);
                break;
            case adContentList:
                url = URL_AD_CONTENT_NEW.replace(URL_BASE, URL_BASE_AD);
                break;
            case downloadChapterList:
                url = URL_DOWNLOAD_CHAPTER_LIST;
                break;
            case getBuiltinBookNew:
                url = URL_GET_BUILDIN_NEW;
                break;
            case getBook:
                url = URL_GET_BOOK;
                break;
            case ShelfBookPull:
                url = URL_SHELF_BOOK_PULL;
                break;
            case checkBookState:
                url = URL_CHECK_STATE;
                break;
            case login:
                url = URL_LOGIN;
                break;
            case checkAppUpdate:
                url = URL_CHECK_APP_UPDATE;
                break;
            case weChatLogin:
                url = URL_WECHAT_LOGIN;
                break;
            case weChatBind:
                url = URL_WECHAT_BIND;
                break;
            case userCheckBind:
                url = URL_USER_CHECK_BIND;
                break;
            case getVipInfo:
                url = URL_USER_GET_VIP_INFO;
                break;
            case getUserReadConfig:
                url = URL_GET_USER_READ_CONFIG;
                break;
            case uploadBookId:
                url = URL_UPLOAD_BOOKID;
                break;
            case bookShelfRecommend:
                url = URL_BOOKSHELF_RECOMMEND;
                break;
            case bookShelfBanner:
                url = URL_BOOKSHELF_ADBANNER_TOGGLE;
                break;
            case chapterEndRecommend:
                url = URL_CHAPTER_RECOMMEND;
                break;
            case getBookDetail:
                url = URL_GET_BOOK_DETAIL;
                break;
            case getAuthCodeForOpen:
                url = URL_OPEN_GET_AUTH_CODE;
                break;
            case goPushRegister:
                url = URL_GO_TUI_REGISTER;
                break;
            case reportRewardAdNotify:
                url = URL_REWARD_AD_NOTIFY;
                break;
            case rechargeChecking:
                url = URL_RECHARGE_CHECKING;
                break;
            case getBookDetailFull:
                url = URL_GET_BOOK_DETAIL_FULL;
                break;
            case getBookRecommendList:
                url = URL_GET_BOOK_DETAIL_RECOMMEND_LIST;
                break;
            case getReadTaskConf:
                url = URL_GET_READ_TASK_CONF;
                break;
            case addReadTaskTimer:
                url = URL_ADD_READ_TIMER_RECORD;
                break;
            case addFullScreenCoins:
                url = URL_FULL_SCREEN_ADD_COINS;
                break;
            case addWblAdCoins:
                url = URL_WBL_AD_ADD_COINS;
                break;
            case updateSex:
                url = URL_UPDATE_SEX;
                break;
            case firstBook:
                url = URL_FIRST_BOOK;
                break;
            case getAppInfo:
                url = URL_APP_BASIC_INFO;
                break;
            case updateCloudyBook:
                url = URL_UPDATE_CLOUDY_SHELF;
                break;
            case deleteCloudyBook:
                url = URL_DELETE_CLOUDY_SHELF;
                break;
            case bookStoreMain:
                url = URL_BOOK_STORE_MAIN;
                break;
            case bookStoreToggle:
                url = URL_BOOK_STORE_TOGGLE;
                break;
            case bookStoreFeedModule:
                url = URL_BOOK_STORE_FEED_MODULE;
                break;
            case bookStoreFeedClick:
                url = URL_BOOK_STORE_FEED_CLICK;
                break;
            case bookStoreRankList:
                url = URL_BOOK_STORE_RANK_LIST;
                break;
            case bookStoreRecommend:
                url = URL_BOOK_STORE_RECOMMEND;
                break;
            case bookVaultCondition:
                url = URL_BOOK_VAULT_CONDITION;
                break;
            case bookVaultConditionSearch:
                url = URL_BOOK_VAULT_CONDITION_SEARCH;
                break;
            case bookStoreTreeBookByRankId:
                url = URL_BOOK_STORE_TREE_BOOK_BY_RANKID;
                break;
            case readNewUserConfig:
                url = URL_READ_NEW_USER_CONFIG;
                break;
            case getUserIp:
                url = URL_GET_USER_IP;
                break;
            case getCashRaffleConfig:
                url = URL_CASH_RAFFLE_CONF;
                break;
            case getCashRaffleResult:
                url = URL_CASH_RAFFLE_DRAW;
                break;
            case getSignInRewardVideo:
                url = URL_SIGN_IN_REWARD_VIDEO;
                break;
            case getVipRecordList:
                url = URL_VIP_RECORD_LIST;
                break;
            case getRechargeRecordList:
                url = URL_RECHARGE_RECORD_LIST;
                break;
            case getBookConsRecordList:
                url = URL_BOOK_CONS_RECORD_LIST;
                break;
            case getBookChapterConsRecordList:
                url = URL_BOOK_CHAPTER_CONS_RECORD_LIST;
                break;
            case accountLogout:
                url = URL_ACCOUNT_LOGOUT;
                break;
            case getUrlPerson:
                url = URL_PERSON;
                break;
            case getMatrixList:
                url = URL_MATRIX_LIST;
                break;
            case turnPageActive:
                url = NEW_USER_TURN_PAGE;
                break;
            case bookStorePageSignle:
                url = URL_BOOK_STORE_PAGE_SINGLE;
                break;
            case phoneCode:
                url = URL_PHONE_CODE;
                break;
            case phoneLogin:
                url = URL_PHONE_LOGIN;
                break;
            case phoneBind:
                url = URL_PHONE_BIND;
                break;
            case exchangeVip:
                url = URL_EXCHANGE_VIP;
                break;
            case qqLogin:
                url = URL_QQ_LOGIN;
                break;
            case searchAssociate:
                url = URL_SEARCH_ASSOCIATE;
                break;
            case searchCondition:
                url = URL_SEARCH_CONDITION;
                break;
            case searchByKeyword:
                url = URL_SEARCH_BY_KEYWORD;
                break;
            case umengPhoneLogin:
                url = URL_UMENG_LOGIN;
                break;
            case updateAutoBuy:
                url = URL_UPDATE_AUTO_BUY;
                break;
            case searchIndex:
                url = URL_SEARCH_INDEX;
                break;
            // Unlisted types sign an empty url. That comes back as a bare query string starting
            // with "?platId=2", followed by the other public parameters and _p.
            default:
                url = "";
                break;
        }
        return signUrl(context, url, map);
    }

    /**
     * Signs with no POST parameters, so the private block carries st=1 and the signature covers
     * only path, query and private string.
     */
    public static String signUrl(Context context, String url) {
        return signUrl(context, url, null);
    }

    /**
     * Percent-encodes each query value as UTF-8 and leaves the keys and the part up to '?' as they
     * are. Each pair is written with a leading '&', and the "?&" left at the start is collapsed at
     * the end. A pair with an empty value keeps just "k=". Example: a?x=a b&y= becomes a?x=a+b&y=.
     * It expects a '?', which signUrl always adds first.
     */
    private static String urlEncode(String url) {
        String args = url.substring(url.indexOf("?") + 1);
        String urlTemp = url.substring(0, url.indexOf("?") + 1);
        String[] keyValues = args.split("&");
        StringBuilder urlSB = new StringBuilder(urlTemp);
        for (String keyValue : keyValues) {
            String[] keys = keyValue.split("=");
            if (keys.length != 2) {
                urlSB.append("&");
                urlSB.append(keys[0]).append("=");
                continue;
            }
            try {
                urlSB.append("&");
                urlSB.append(keys[0]).append("=");
                urlSB.append(URLEncoder.encode(keys[1], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return urlSB.toString().replace("?&", "?");
    }

    /**
     * Does the signing for every public call in this class. A null url comes back as null, because
     * trim throws and the catch returns it unchanged.
     */
    public static String signUrl(Context context, String url, Map<String, String> postParams) {
        try {
            url = url.trim();
        } catch (Exception e) {
            return url;
        }
        int index;
        int stFlag;
        String signForUrl;
        String paramsStr;

        try {
            // Ensures a '?' so the public block can be appended as "&..." and then collapsed.
            // urlEncode relies on it too.
            if (!url.contains("?")) {
                url += "?";
            }

            // 去掉已有的公共参数，重新拼接
            index = url.indexOf("platId=");
            // Handles re-signing an already signed URL: everything from the character before
            // "platId=" onward is cut, _p included, so stale time and sign values are not carried
            // over. Example: p?a=1&platId=2&... becomes p?a=1, and p?platId=2&... becomes p, after
            // which the '?' is put back.
            if (index > 0) {
                url = url.substring(0, index - 1);
                if (!url.contains("?")) {
                    url += "?";
                }
            }
            // time is read once here and reused in uth, so the public time and the token hash
            // always match within one call.
            String appVersion = CommonUtils.getAppVersion(context);
            String appID = context.getPackageName();
            String time = CommonUtils.getCurrentTime();
            String channelID = CommonUtils.getChannelId(context);
            String srcChannelId = SessionHelper.getInstance().getSrcChannelId();

            String userId = AppPrefs.getUserId(context);
            String deviceId = CommonUtils.getDeviceId(context);
            // _s is the SHA-384 of deviceId followed directly by userId, with no separator.
            String tmpPnconf = deviceId + userId;
            String pnConf = EncryptUtils.encryptSHA384ToString(tmpPnconf);
            String sex = AppPrefs.getSex(context);
            String uthBase = AppPrefs.getToken(context);
            // The cast needs the application context to be an EvveZaApplication. If it isn't, it
            // throws, and the outer catch returns the url with only the '?' and platId handling
            // done.
            String tmpToken = ((EvveZaApplication)context.getApplicationContext()).getSessionToken();

            // uth is the lowercased HMAC-MD5 of the stored token, '&' and this call's time, keyed
            // with the same SignKeyProvider key as the signature.
            String s = uthBase + "&" + time;
            String uth = EncryptUtils.encryptHmacMD5ToString(s, SignKeyProvider.getSignKey(context)).toLowerCase();
            // wx is 1 when WechatApi reports the app installed and 0 otherwise.
            int wx = WechatApi.getInstance().isInstalled() ? 1 : 0;
            paramsStr = getSignStrOfPostParams(postParams);
            // st records whether POST parameters went into the signature: 1 when their canonical
            // string is empty, 2 otherwise.
            stFlag = "".equals(paramsStr) ? 1 : 2;
            url = url +
                    StringFormatUtil.format("&platId=2&appId=%s&channelId=%s&appVersion=%s&srcChannelId=%s&time=%s&_s=%s",
                            appID, channelID, appVersion, srcChannelId, time, pnConf);

            // Collapses the "?&" that appears when the url had no query before the public block,
            // e.g. p? plus &platId=... becomes p?platId=....
            url = url.replace("?&", "?");

            // Private parameters are sent only inside the encrypted _p value, yet they are part of
            // the signed text below, in this fixed order.
            String stringBuilder = StringFormatUtil.format(
                    "utId=%s&deviceId=%s&userId=%s&sex=%s&wx=%d&tmpToken=%s&st=%d&uth=%s",
                    SessionHelper.getInstance().getDeviceIds().installId, deviceId, userId, sex, wx, tmpToken, stFlag, uth);
            // The signature covers the url before urlEncode runs, so it is taken over raw,
            // unencoded values. Moving the encode step above this line would change the signed
            // text.
            signForUrl = getSignForUrl(url + "&" + stringBuilder, paramsStr);
            s = stringBuilder + "&sign=" + signForUrl;
            // The private block and its sign are encrypted with the same key as the signature,
            // then URL-encoded so the cipher text travels as a single query value.
            s = DesUtils.encrypt(s, SignKeyProvider.getSignKey(EvveZaApplication.getContext()));

            try {
                s = URLEncoder.encode(s, "utf-8");
            } catch (UnsupportedEncodingException e2) {

            }
            // Encoding runs after signing and before _p is appended, so the already-encoded _p
            // value is not encoded a second time.
            url = urlEncode(url);
            url = url + "&_p=" + s;
        } catch (Exception e) {
            return url;
        }

        return url;

    }
}
