/*
 * Downloads book covers, loads book details and recommendation lists, and syncs the user's sex
 * through the shared ApiClient held by a lazily created singleton. The cover download is
 * synchronous and writes to BookCoverCache. The other calls are asynchronous and deliver their
 * results to listeners.
 */
package ad.request;

import android.content.Context;

import com.evveza.adreader.bean.user.UserSex;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.Gender;

import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;

import java.util.HashMap;
import java.util.Map;

public class RecommendApi {
    private static volatile RecommendApi instance = null;

    private ApiClient api;

    private RecommendApi() {
        try {
            api = RequestManager.getInstance().getClient();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static RecommendApi getInstance() {
        if (instance == null) synchronized (RecommendApi.class) {
            if (instance == null) {
                instance = new RecommendApi();
            }
        }
        return instance;
    }




    /**
     * Synchronous GET of the cover bytes. A null result returns false without touching the cache;
     * otherwise the bytes are stored under bookId and true is returned.
     */
    public boolean saveBytes(Context context, String url, int bookId, boolean showLoadingDialog) {
        byte[] bytes = api.loadBytes(context, url, showLoadingDialog);

        if (bytes == null) {
            return false;
        }
        BookCoverCache.saveCover(context, bookId, bytes);
        return true;
    }


    /**
     * Asynchronous; the full detail reply goes to listener.
     */
    public void getBookDetailFull(Context context, Map<String, String> params, VideoCompletionListener listener, boolean showLoadingDialog) {
        api.post(context, params, ApiAction.getBookDetailFull,listener, false);
    }


    /**
     * 相似推荐
     */
    public void getBookRecommendList(Context context, String bookId, String templateId, String ignoredIdList, final VideoCompletionListener listener) {
        // Values are sent as given; ignoredIdList travels as a single string.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", bookId);
                put("templateId", templateId);
                put("ignoredIdList", ignoredIdList);
            }
        };
        api.post(context, params, ApiAction.getBookRecommendList,
                        listener, false);
    }

    /**
     * Asks the server only while the stored sex equals the name of Gender.UNKNOWN, so once a value
     * is saved the call sends nothing. On code 0, the firstBook reply is parsed into UserSex and
     * saved. A parse failure, a null result or any other code leaves the stored value as it was.
     */
    public void syncUserSex(Context context, String bookId) {
        final String sex = SpeechPrefs.getSex(context);
        if (sex.equals(Gender.UNKNOWN.getName())) {
            Map<String, String> params = new HashMap<String, String>() {
                {
                    put("bookId", bookId);
                }
            };
            api.post(context, params, ApiAction.firstBook,
                    (VideoCompletionListener) (code, data) -> {
                        if (code == 0) {
                            UserSex userSex = null;
                            try {
                                userSex = (UserSex) CommonUtils.parseJson(data, UserSex.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (userSex != null) {
                                SpeechPrefs.saveSex(context, userSex.getSex());
                            }
                        }
                    }, false);
        }
    }
}
