/*
 * Sends the app's HTTP requests through one HttpHelper and turns the replies into Response
 * objects. An ApiAction is mapped to an endpoint by resolveUrl and passed through
 * AdUrlHelper.resolve. It is then either posted synchronously by postResponse, which parses the
 * JSON and handles the code 6 reply carrying user credentials, or posted asynchronously through
 * HttpHelper with a caller's callback. The GET helpers return the body as a Response or as bytes.
 * init must run before any request, since it creates the HttpHelper and wires it to errorHandler,
 * which reports failures and forwards successes to the stored ResultCallback.
 */
package ad.request;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.qq.e.comm.util.StringUtil;
import com.evveza.adreader.bean.Response;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.HttpHelper;
import com.evveza.adreader.util.ReaderUtils;

import app.reader.core.base.report.AdErrorLogger;
import app.landevex.SpeechPrefs;

import java.util.List;
import java.util.Map;

public class ApiClient {

    /**
     * Created only in init, so it is null until init or setResultCallback has run.
     */
    private HttpHelper client;
    /**
     * errorHandler reads this field each time a result arrives, so the latest init decides who
     * receives successes, even for a helper created by an earlier init.
     */
    private ResultCallback listener;

    /**
     * Synchronous GET through the HttpHelper. For URLs that ReaderUtils.isAliyunUrl accepts, the
     * raw result is stored as data with code 0 instead of being parsed. A null result there leaves
     * a fresh Response whose code was never set. Every other result is cast to String and parsed
     * as JSON into a Response.
     */
    Response loadResponse(Context context, String url, boolean refreshUA) {
        Response response;

        Object result = client.get(context, url, refreshUA);

        if (ReaderUtils.isAliyunUrl(url)) {
            response = new Response();
            if (result != null) {
                response.setData(result);
                response.setCode(0);
            }
        } else {
            response = (Response) CommonUtils.parseJson((String) result, Response.class);
        }
        return response;
    }

    public Response fetchResponse(Context context, String url, boolean refreshUA) {
        return loadResponse(context, url, false);
    }

    /**
     * Must be called before any request method. It stores the listener and replaces any earlier
     * HttpHelper with a new one that reports through errorHandler.
     */
    public void init(ResultCallback listener) {
        this.listener = listener;
        this.client = new HttpHelper();
        // errorHandler is an instance field set during construction, so it is already non-null by
        // the time init hands it over.
        client.init(errorHandler);
    }

    /**
     * The same as init: a new HttpHelper whose successful async results reach listener.
     */
    public void setResultCallback(ResultCallback listener) {
        init(listener);
    }

    /**
     * Synchronous POST used by request and requestApi. A reply that parses to null becomes a new
     * default Response, so callers never receive null. Any exception from the post or the parsing
     * is logged through AdErrorLogger with the URL and also ends in a default Response.
     */
    private Response postResponse(Context context, Map<String, String> params, String url, List<String> uaList, boolean refreshUA) {
        try {
            Object resp = client.postSync(context, url, params,uaList, refreshUA);
            Response response = (Response) CommonUtils.parseJson((String) resp, Response.class);
            if (response == null) {
                response = new Response();
            } else if (response.getCode() == 6) {
                UserSaveInfo info = (UserSaveInfo) CommonUtils.parseJson(response.getData(), UserSaveInfo.class);
                if (info != null) {
                    SpeechPrefs.saveUser(context, info.getUserId(), info.getToken());
                    // A prefix match, so an autoLogin URL with extra path or query text after the
                    // endpoint still gets Response(0).
                    if (url.startsWith("https://main.bookapp.example/userCenter/autoLogin")) {
                        response = new Response(0);
                    } else {
                        response = new Response();
                    }
                }
            }

            return response;
        }catch (Exception e) {
            AdErrorLogger.logError(context,"url ->%s ,error ",url,e.getMessage());
            return new Response();
        }
    }

    /**
     * Returns null until init has run.
     */
    public HttpHelper getClient() {
        return client;
    }

    /**
     * Callback shared by every HttpHelper that init creates. A failure only produces a short
     * toast, and only when showToast is set and the context is an Activity. The toast is posted
     * with runOnUiThread because Android shows toasts from the UI thread. A success passes data
     * and extra on to listener.
     */
    private HttpHelper.ResponseCallback errorHandler = (context, success, data, extra, showToast) -> {
        if (!success) {
            if (showToast && context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show());
            }
        } else {
            listener.onSuccess(context, data, extra);
        }
    };

    /**
     * Receiver for the successful asynchronous results that errorHandler forwards.
     */
    public interface ResultCallback {
        void onSuccess(Context context, Object tag, Object data);
    }

    /**
     * Synchronous GET whose result is cast to byte[]. RecommendApi.saveBytes treats a null result
     * as a failed download.
     */
    byte[] loadBytes(Context context, String url, boolean showLoadingDialog) {
        return (byte[]) client.get(context, url, showLoadingDialog);
    }

    /**
     * Uses the static HttpHelper.getAsync rather than the instance made in init, and passes the
     * caller's responseCallback for the reply.
     */
    void loadWithCallback(Context context, String url, HttpHelper.ResponseCallback responseCallback, boolean showLoadingDialog) {
        HttpHelper.getAsync(context, url, responseCallback, showLoadingDialog);
    }

    /**
     * Synchronous POST to a caller's URL. A URL that StringUtil.isEmpty rejects returns a default
     * Response without any network call. Otherwise the URL goes through AdUrlHelper.resolve before
     * postResponse.
     */
    public Response request(Context context, Map<String, String> params, String url, List<String> uaList, boolean showLoadingDialog) {
        if (StringUtil.isEmpty(url)) {
            return new Response();
        }
        return postResponse(context, params, AdUrlHelper.resolve(context, url), uaList, showLoadingDialog);
    }

    /**
     * Synchronous request for an action. For reportGdtAdNotify, the bookId and chapterId in params
     * are parsed as integers and appended with AdUrlHelper.appendIds. If either is missing or not
     * numeric, parseInt throws, the trace is printed and the post goes to the bare notify endpoint
     * set just before. That URL is not passed through AdUrlHelper.resolve here, while every other
     * action gets it inside resolveUrl.
     */
    private Response requestApi(Context context, Map<String, String> params, ApiAction action, List<String> uaList, boolean showLoadingDialog) {
        String url = null;
        if (action.equals(ApiAction.reportGdtAdNotify)) {
            try {
                //腾讯广告
                url = "https://main.bookapp.example/api/act/signin/notifyFromGDT";
                url = AdUrlHelper.appendIds(context, "https://main.bookapp.example/api/act/signin/notifyFromGDT"
                        , Integer.parseInt(params.get("bookId")), Integer.parseInt(params.get("chapterId")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            url = resolveUrl(context, action);
        }
        return postResponse(context, params, url, uaList, showLoadingDialog);
    }

    /**
     * Synchronous request with no UA list. The result is never null, since postResponse returns a
     * Response on every path.
     */
    public Response requestApiSimple(Context context, Map<String, String> params, ApiAction action, boolean showLoadingDialog) {
        return requestApi(context, params, action,null, showLoadingDialog);
    }

    /**
     * Asynchronous request: the reply reaches the callback through HttpHelper.post instead of
     * being returned. reportGdtAdNotify sent this way gets no ids appended.
     */
    public void post(Context context, Map<String, String> params, ApiAction action, ResponseCallback object, boolean showLoadingDialog) {
        String url = resolveUrl(context, action);
        client.post(context, url, params, object, showLoadingDialog);
    }

    /**
     * Asynchronous POST to a raw URL; unlike request, the URL is not passed through
     * AdUrlHelper.resolve.
     */
    public void postUrl(Context context, String url, Map<String, String> params, Object object, boolean showLoadingDialog) {
        client.post(context, url, params, object, showLoadingDialog);
    }

    /**
     * Maps each ApiAction to a fixed endpoint, then returns it passed through AdUrlHelper.resolve,
     * and logs that resolved form for debugging. An action with no case keeps the starting empty
     * string, which is still resolved and returned.
     */
    private String resolveUrl(Context context, ApiAction action) {
        String url = "";
        switch (action) {
            case downloadChapter:
                url = "https://files.bookapp.example/userCenter/v310/downloadChapter";
                break;
            case downloadBatchChapter:
                url = "https://files.bookapp.example/userCenter/batchDLChapter";
                break;
            case downloadChapterList:
                url = "https://files.bookapp.example/userCenter/downloadChapterList";
                break;
            case getChapterCount:
                url = "https://main.bookapp.example/userCenter/getChapterCount";
                break;
            case getBuiltinBook:
                url = "https://main.bookapp.example/userCenter/buildInBook";
                break;
            case getBuiltinBookNew:
                url = "https://main.bookapp.example/api/shelf/bookList";
                break;
            case ShelfBookPull:
                url = "https://main.bookapp.example/api/shelf/book/pull";
                break;
            case checkUpdateBook:
                url = "https://main.bookapp.example/userCenter/checkBookUpdate";
                break;
            case login:
                url = "https://main.bookapp.example/userCenter/autoLogin";
                break;
            case checkAppUpdate:
                url = "https://main.bookapp.example/userCenter/checkAppUpdate";
                break;
            case weChatBind:
                url = "https://main.bookapp.example/userCenter/bindWithWechat";
                break;
            case weChatLogin:
                url = "https://main.bookapp.example/userCenter/loginByWechat";
                break;
            case getPopupWindow:
                url = "https://main.bookapp.example/api/shelf/alert";
                break;
            case adContent:
                url = "https://main.bookapp.example/api/ad/conf/list";
                // Both ad-config actions swap the main host prefix for the promo host, so they are
                // sent to a different server from the other main-host actions.
                url = url.replace("https://main.bookapp.example", "https://promo.bookapp.example");
                break;
            case adContentList:
                url = "https://main.bookapp.example/api/ad/conf/new_list";
                url = url.replace("https://main.bookapp.example", "https://promo.bookapp.example");
                break;
            case getBook:
                url = "https://main.bookapp.example/api/shelf/book/info";
                break;
            case userCheckBind:
                url = "https://main.bookapp.example/api/uc/user/check_bind";
                break;
            case getVipInfo:
                url = "https://main.bookapp.example/api/uc/user/get_vip_info";
                break;
            case ctlContent:
                url = "https://main.bookapp.example/api/ad/button/toggle";
                break;
            case adLog:
                url = "https://main.bookapp.example/api/ad/logs/upload";
                break;
            case uploadBookId:
                url = "https://main.bookapp.example/api/shelf/book/ids_push";
                break;
            case redSpotState:
                url = "https://main.bookapp.example/api/act/signin/checkState";
                break;
            case bookShelfRecommend:
                url = "https://main.bookapp.example/api/retent/get_shelf";
                break;
            case recommendReport:
                url = "https://stats.bookapp.example/api/shelf/logTop";
                break;
            case recommendAddDelBookReport:
                url = "https://stats.bookapp.example/api/shelf/logBook";
                break;
            case chapterEndRecommend:
                url = "https://main.bookapp.example/api/retent/get_chapter_end";
                break;
            case bookShelfBanner:
                url = "https://main.bookapp.example/api/shelf/adbanner/toggle";
                break;
            case getBookDetail:
                url = "https://main.bookapp.example/api/shelf/book/detail";
                break;
            case getAuthCodeForOpen:
                url = "https://main.bookapp.example/api/open/getAuthCode";
                break;
            case goPushRegister:
                url = "https://push.bookapp.example/yygotui/app/user/register";
                break;
            case reportGdtAdNotify:
                url = "https://main.bookapp.example/api/act/signin/notifyFromGDT";
                break;
            case rechargeChecking:
                url = "https://main.bookapp.example/api/recharge/checking";
                break;
            case getBookDetailFull:
                url = "https://main.bookapp.example/api/book/detail";
                break;
            case getTtsConfig:
                url = "https://main.bookapp.example/api/act/tts/get_config";
                break;
            case getBookRecommendList:
                url = "https://main.bookapp.example/api/book/detailRecomList";
                break;
            case getReadTaskConf:
                url = "https://gateway.bookapp.example/goway/act/app/task/getReadTask";
                break;
            case addReadTaskTimer:
                url = "https://gateway.bookapp.example/goway/act/app/task/addTimerRcd";
                break;
            case updateSex:
                url = "https://gateway.bookapp.example/goway/uc/app/user/updateSex";
                break;
            case firstBook:
                url = "https://gateway.bookapp.example/goway/reader/goway/app/book/firstBook";
                break;
            case getAllCloudyBook:
                url = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/getAll";
                break;
            case queryCloudyBook:
                url = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/query";
                break;
            case pullCloudyBook:
                url = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/pull";
                break;
            case addCloudyBook:
                url = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/add";
                break;
            case updateCloudyBook:
                url = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/save";
                break;
            case deleteCloudyBook:
                url = "https://gateway.bookapp.example/goway/uland/app/cloudyShelf/delete";
                break;
        }
        DebugLog.logDebugDefault(AdUrlHelper.resolve(context, url));
        return AdUrlHelper.resolve(context, url);
    }



}
