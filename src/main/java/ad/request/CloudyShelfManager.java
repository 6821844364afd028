/*
 * Wraps cloud bookshelf calls around the ApiClient taken from RequestManager: querying a page,
 * pulling the whole shelf, loading one book's progress, and posting updates and deletions. Read
 * calls build a URL with AdUrlHelper and parse the response data into QueryCloudyShelfBean,
 * returning null on any exception. Write calls post a parameter map under an ApiAction with the
 * caller's listener. syncCloudyShelf runs pullCloudyShelf on a worker thread, then refreshes the
 * main activity's shelf fragment on the UI thread. Progress loading and updates are gated by
 * UserHelper.canSync.
 */
package ad.request;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import ad.user.UserHelper;

import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.Response;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.fragment.BookShelfFragment;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.HttpHelper;
import com.evveza.adreader.util.ReaderUtils;

import java.util.HashMap;

public class CloudyShelfManager {

    private ApiClient client;
    private static volatile CloudyShelfManager instance;

    private CloudyShelfManager() {
        try {
            client = RequestManager.getInstance().getClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CloudyShelfManager getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully built instance, and the second check stops two threads that both saw null from
        // creating two.
        if (instance == null) {
            synchronized (CloudyShelfManager.class) {
                if (instance == null) {
                    instance = new CloudyShelfManager();
                }
            }
        }
        return instance;
    }

    public static void syncCloudyShelf(Activity activity) {
        new Thread(() -> {
            // Prepares a Looper so code on this worker thread that needs one, such as creating a
            // Handler, does not fail.
            Looper.prepare();
            QueryCloudyShelfBean pullResp = CloudyShelfManager.getInstance().pullCloudyShelf(activity);
            // Nothing is refreshed when the pull fails or returns a missing or empty list, so the
            // current shelf is left as it is.
            if (pullResp != null && pullResp.getList() != null && pullResp.getList().size() > 0) {
                EvveZaApplication app = (EvveZaApplication) activity.getApplicationContext();
                MainActivity mainActivity = app.getMainActivity();
                if (mainActivity != null) {
                    BookShelfFragment bookshelf = mainActivity.bookShelfView();
                    if (bookshelf != null) {
                        // Fragment changes are posted to the UI thread, and clearing runs first in
                        // the same runnable, so the shelf is emptied before the pulled list is
                        // applied.
                        activity.runOnUiThread(() -> {
                            bookshelf.clearBookShelf();
                            bookshelf.pullCloudyBookShelf(pullResp);
                        });
                    }
                }
            }
        }).start();
    }

    public QueryCloudyShelfBean queryCloudyShelf(Context context, int page, int pageSize) {
        try {
            String url = AdUrlHelper.buildUrl(context, "https://goway.reader.example/goway/uland/app/cloudyShelf/query");

            // Page 2 with pageSize 20 fills the pattern as &page=2&psize=20, which is appended
            // directly after the URL from buildUrl.
            url += ReaderUtils.format2("&page=%s&psize=%s",
                    page, pageSize);

            DebugLog.logDebugDefault("cloudyShelf:" + url);
            Response response = client.fetchResponse(context, url, false);
            // A null response throws at getData and, like any parse failure, ends in the catch and
            // a null return.
            return (QueryCloudyShelfBean) CommonUtils.parseJson(response.getData(), QueryCloudyShelfBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public QueryCloudyShelfBean pullCloudyShelf(Context context) {
        try {
            String url = AdUrlHelper.buildUrl(context, "https://goway.reader.example/goway/uland/app/cloudyShelf/pull");

            DebugLog.logDebugDefault("getPullCloudyShelf:" + url);
            Response response = client.fetchResponse(context, url, false);
            return (QueryCloudyShelfBean) CommonUtils.parseJson(response.getData(), QueryCloudyShelfBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void loadBookProgress(Context context, int bookId, HttpHelper.ResponseCallback callback) {
        // When syncing is not allowed the method returns without passing the callback on, so the
        // caller receives no result at all.
        if (!UserHelper.canSync(context)){
            return;
        }
        try {
            String url = AdUrlHelper.buildUrl(context, "https://goway.reader.example/goway/uland/app/cloudyShelf/get");

            url += ReaderUtils.format2("&bookId=%s",
                    bookId);

            DebugLog.logDebugDefault("getCloudyBookProgress:" + url);
            client.loadWithCallback(context, url, callback, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateCloudyShelf(Context context, CloudyBookReportBean bookBean, int tbookId, int tchapterId, int offset, String updateTime, String secondaryUserId, VideoCompletionListener listener) {
        if(!UserHelper.canSync(context)){
            return;
        }
        // The book is saved locally before the request is posted, so the local copy is written
        // even if the post later fails.
        UserHelper.saveCloudyBook(context, bookBean);

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("userId", UserHelper.getUserId(context));
                put("bookId", "" + tbookId);
                put("chapterId", "" + tchapterId);
                // Concatenating with an empty string turns a null secondaryUserId or updateTime
                // into the text "null".
                put("source", "" + secondaryUserId);
                put("offset", "" + offset);
                put("updateTime", "" + updateTime);
            }
        };

        DebugLog.logDebugDefault("updateCloudyShelf bookId:" + tbookId + " chapterId:" + tchapterId + " offset:" + offset);
        client.post(context, params, ApiAction.updateCloudyBook, listener, false);
    }

    public void deleteCloudyBooks(Context context, String bookIds, VideoCompletionListener listener) {

        // Unlike updateCloudyShelf, this method has no canSync check, and bookIds is sent exactly
        // as the caller formatted it.
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("userId", UserHelper.getUserId(context));
                put("bookIds", "" + bookIds);
            }
        };

        client.post(context, params, ApiAction.deleteCloudyBook, listener, false);
    }

}
