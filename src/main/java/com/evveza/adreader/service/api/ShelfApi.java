/*
 * Requests book and bookshelf data from the server and turns book responses into BookInfo entries
 * stored through BookShelfStore. Each public method builds a string form map, derives the request
 * URL from an ActionType plus that same map via ActionUrl.getUrl, and posts the map with
 * ApiEngine.postFormASync, so results arrive later on a callback. Several methods parse the
 * payload themselves, copy its fields into a fresh BookInfo and store it with a chapter id before
 * telling their listener. The others pass the caller's ApiListener straight to ApiEngine. One
 * shared instance is created lazily through instance().
 */
package com.evveza.adreader.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.Gson;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.JsonTypeToken;
import com.umeng.umzid.pro.BookShelfStore;
import com.umeng.umzid.pro.BuiltinBooksReporter;
import com.evveza.adreader.bean.book.BookDetail;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.book.GetBookResponse;
import com.evveza.adreader.bean.shelf.BuiltinBookInfo;
import com.evveza.adreader.bean.shelf.CheckBookStateBean;
import com.evveza.adreader.service.api.action.ActionListener;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShelfApi {
    private final static String TAG = "ShelfApi";
    /**
     * Lazily created shared instance; volatile so the double-checked read in instance() sees a
     * fully constructed object.
     */
    private volatile static ShelfApi mApi;

    /**
     * Private so every caller goes through instance().
     */
    private ShelfApi() {
    }

    public static ShelfApi instance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (mApi == null) {
            synchronized (ShelfApi.class) {
                if (mApi == null) {
                    mApi = new ShelfApi();
                }
            }
        }
        return mApi;
    }

    /**
     * 获取书籍详情
     */
    public void getBookDetail(Context context, final int bookId, final int chapterId, final ActionListener listener) {
        // Both ids are ints, so they are always sent as decimal text, e.g. 42 becomes "42".
        final Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", "" + bookId);
                put("chapterId", "" + chapterId);
            }
        };
        // The URL is derived from the action and the same map that is then posted as the form
        // body.
        String url = ActionUrl.getUrl(context, ActionType.getBookDetail, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Any non-zero code counts as failure. The listener gets 0 as its first argument
                // in every branch, so success shows only as a non-null BookInfo.
                if (response.getCode() != 0) {
                    listener.onResponse(0, null);
                    return;
                }
                try {
                    BookDetail bookDetail = CommonUtils.parseJson(response.getData(), BookDetail.class);
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setName(bookDetail.getBookName());
                    bookInfo.setSiteBookID(bookDetail.getBookId());
                    bookInfo.setImageUrl(bookDetail.getBookCover());
                    bookInfo.setCopyrightName(bookDetail.getCopyrightName());
                    bookInfo.setAuthor(bookDetail.getAuthor());
                    bookInfo.setSource(bookDetail.getSource());
                    bookInfo.setTips(bookDetail.getTips());
                    // The stored chapter is the server's current-read chapter, not the chapterId
                    // passed in. A non-numeric value throws NumberFormatException and lands in the
                    // catch, so nothing is stored.
                    int chapterId = Integer.parseInt(bookDetail.getCurReadChapterId());
                    // putBook runs before the listener, so the book is already on the shelf when
                    // the listener sees it.
                    BookShelfStore.getInstance().putBook(bookInfo, chapterId, true, true, true);
                    listener.onResponse(0, bookInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResponse(0, null);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // A transport failure is reported the same way as a non-zero code.
                listener.onResponse(0, null);
            }
        }, null, true);
    }

    /**
     * 获取书籍详情并加入书架
     */
    public void getBookDetailAddToBookShelf(Context context, final String bookId, final String chapterId, final ActionListener listener) {
        // Because "" + is applied to Strings here, a null bookId or chapterId is sent as the text
        // "null".
        final Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", "" + bookId);
                put("chapterId", "" + chapterId);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.getBookDetail, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // A non-zero code, a transport failure or a parse error never reaches the
                // listener. It is called only after the book is stored.
                if (response.getCode() != 0) {
                    return;
                }
                try {
                    BookDetail bookDetail = CommonUtils.parseJson(response.getData(), BookDetail.class);
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setName(bookDetail.getBookName());
                    bookInfo.setSiteBookID(bookDetail.getBookId());
                    bookInfo.setImageUrl(bookDetail.getBookCover());
                    bookInfo.setCopyrightName(bookDetail.getCopyrightName());
                    bookInfo.setAuthor(bookDetail.getAuthor());
                    bookInfo.setSource(bookDetail.getSource());
                    bookInfo.setTips(bookDetail.getTips());
                    int chapterId = Integer.parseInt(bookDetail.getCurReadChapterId());
                    BookShelfStore.getInstance().putBook(bookInfo, chapterId, true, true, true);
                    // Passes null rather than the BookInfo, so this call signals only completion.
                    listener.onResponse(0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        }, null, true);
    }


    /**
     * 获取书籍并加入书架
     */
    public void getBookIntoBookShelf(Context context, final String bookId, final String chapterId, final ActionListener listener) {
        // Values are put as given, so a null id stays null in the map rather than becoming "null".
        final Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", bookId);
                put("chapterId", chapterId);
            }
        };
        // Uses the getBook action and parses GetBookResponse, then copies the same fields and
        // stores them exactly as getBookDetail does.
        String url = ActionUrl.getUrl(context, ActionType.getBook, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    listener.onResponse(0, null);
                    return;
                }
                try {
                    GetBookResponse bookDetail = CommonUtils.parseJson(response.getData(), GetBookResponse.class);
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setName(bookDetail.getBookName());
                    bookInfo.setSiteBookID(bookDetail.getBookId());
                    bookInfo.setImageUrl(bookDetail.getBookCover());
                    bookInfo.setCopyrightName(bookDetail.getCopyrightName());
                    bookInfo.setAuthor(bookDetail.getAuthor());
                    bookInfo.setSource(bookDetail.getSource());
                    bookInfo.setTips(bookDetail.getTips());
                    int chapterId = Integer.parseInt(bookDetail.getCurReadChapterId());
                    BookShelfStore.getInstance().putBook(bookInfo, chapterId, true, true, true);
                    listener.onResponse(0, bookInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResponse(0, null);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onResponse(0, null);
            }
        }, null, true);
    }

    /**
     * 获取书架banner开关
     */
    public void getShelfBannerToggle(Context context, final int platId, final String appId, final String channelId, final String appVersion, ApiListener listener) {
        // String values go through "" +, so a null arrives as "null". The response goes to the
        // caller's listener unparsed.
        final Map<String, String> params = new HashMap<String, String>() {
            {
                put("platId", "" + platId);
                put("appId", "" + appId);
                put("channelId", "" + channelId);
                put("appVersion", "" + appVersion);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.bookShelfBanner, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 获取书架推荐
     */
    public void getBookShelfRecommend(Context context, String bookIds, final int platId, final String appId, final String channelId, final String appVersion, ApiListener listener) {
        // The stored recommend style decides whether the shelf's book ids are sent. Only the exact
        // string "1" adds bookId; any other value, null included, leaves it out.
        String isSend = AppPrefs.getShelfRecommendStyle(context);
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("platId", "" + platId);
                put("appId", "" + appId);
                put("channelId", "" + channelId);
                put("appVersion", "" + appVersion);
            }
        };
        if ("1".equals(isSend)) {
            params.put("bookId", bookIds);
        }
        // The URL is built after the optional put, so it reflects the final map.
        String url = ActionUrl.getUrl(context, ActionType.bookShelfRecommend, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 获取内置书籍并加入书架
     */
    public void getBuiltinBookNew(final Context context, final String bookName, final String bookId, final String chapterId, final int cover, final String sex, final BuiltinBookListener listener) {
        // cover is sent as isConPic in decimal text; the other values are put as given.
        final Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookName", bookName);
                put("bookId", bookId);
                put("chapterId", chapterId);
                put("isConPic", "" + cover);
                put("sex", sex);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.getBuiltinBookNew, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Failures are reported through BuiltinBooksReporter with the code as text, and
                // the listener is not called at all.
                if (response.getCode() != 0) {
                    BuiltinBooksReporter.reportFetched(context, false, response.getCode() + "");
                    return;
                }
                try {
                    // The anonymous subclass captures List<BuiltinBookInfo> as a Type so the
                    // parser can build a list of that element class.
                    Type type = new JsonTypeToken<List<BuiltinBookInfo>>() {
                    }.getType();
                    List<BuiltinBookInfo> builtinBooks = CommonUtils.parseJson(response.getData(), type);
                    // Collects the id of every stored book; the set drops duplicates if the server
                    // lists a book twice.
                    Set<String> bookIds = new HashSet<>();
                    for (BuiltinBookInfo builtinBook : builtinBooks) {
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.setName(builtinBook.getBookName());
                        bookInfo.setSiteBookID(builtinBook.getBookId());
                        bookInfo.setImageUrl(builtinBook.getBookCover());
                        bookInfo.setAuthor(builtinBook.getAuthor());
                        bookInfo.setCopyrightName(builtinBook.getCopyrightName());
                        bookInfo.setSource(builtinBook.getSource());
                        bookInfo.setChapterCount(builtinBook.getChapterCount());
                        bookInfo.setTips(builtinBook.getTips());
                        bookInfo.setFullFlag(builtinBook.getFullFlag());

                        // A book not marked to open by default gets a read timer ten less than the
                        // parsed current time value. The default-open book keeps the timer
                        // BookInfo starts with.
                        if (builtinBook.getDftOpen() != 1) {
                            bookInfo.setReadTimer(Integer.parseInt(CommonUtils.getCurrentTime()) - 10);
                        }
                        // Starts at the first chapter and switches to the current-read chapter
                        // only when that text is non-empty. For example, first "100" with current
                        // "" stores 100, while current "105" stores 105. A non-numeric id throws
                        // and stops the loop.
                        int selectedChapterId = Integer.parseInt(builtinBook.getFirstChapterId());
                        if (!TextUtils.isEmpty(builtinBook.getCurReadChapterId())) {
                            selectedChapterId = Integer.parseInt(builtinBook.getCurReadChapterId());
                        }
                        BookShelfStore.getInstance().putBook(bookInfo, selectedChapterId, true, false, false);

                        // Checked after putBook, so the book is on the shelf when onOpenFirstBook
                        // fires. It fires once for each default-open book, and the listener is
                        // used without a null check.
                        if (builtinBook.getDftOpen() == 1) {
                            listener.onOpenFirstBook();
                        }
                        bookIds.add("" + builtinBook.getBookId());
                    }
                    // An empty list saves nothing, leaving previously saved ids untouched.
                    if (!bookIds.isEmpty()) {
                        AppPrefs.saveRecommendBookIds(context, bookIds);
                    }
                    // Reached only after every book is stored. An exception mid-loop leaves the
                    // earlier books stored, reports failure and skips onBuiltinBookFinish.
                    BuiltinBooksReporter.reportFetched(context, true, "");
                    listener.onBuiltinBookFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The raw payload is appended to the report only when present, as the message
                    // followed by " data:" and the data.
                    if (response.getData() == null) {
                        BuiltinBooksReporter.reportFetched(context, false, e.getMessage());
                    } else {
                        BuiltinBooksReporter.reportFetched(context, false, e.getMessage() + " data:" + response.getData());
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // A transport failure is reported with its code as text; the listener hears
                // nothing.
                BuiltinBooksReporter.reportFetched(context, false, code + "");
            }
        }, null, true);
    }

    /**
     * Callbacks from getBuiltinBookNew. onOpenFirstBook runs during the loop for each default-open
     * book, and onBuiltinBookFinish runs once after all books are stored.
     */
    public interface BuiltinBookListener {
        void onBuiltinBookFinish();

        void onOpenFirstBook();
    }

    /**
     * 上传书籍id
     */
    public void uploadBookIds(Context context, final String bookIds) {
        // bookIds is sent as a single book_ids value. The null listener means the server's reply
        // is ignored.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("book_ids", bookIds);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.uploadBookId, params);
        ApiEngine.postFormASync(context, url, params, null, null, true);
    }

    /**
     * 校验书架书籍状态
     */
    public void getUpdateBook(Context context, CheckBookStateBean bookBean, ApiListener listener) {
        // Gson turns the bean's book list into a JSON array string, sent as the single form field
        // data. Any exception before posting, such as from a null bean, is printed, and the
        // listener is never called.
        try {
            String data = new Gson().toJson(bookBean.getBookBeanList());
            HashMap<String, String> map = new HashMap<String, String>() {
                {
                    put("data", data);
                }
            };

            String url = ActionUrl.getUrl(context, ActionType.checkBookState, map);
            ApiEngine.postFormASync(context, url, map, listener, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取书籍并加入书架
     */
    public void getShelfBookPull(final Context context, List<Integer> bookIds, final BookPullListener listener) {
        // List.toString with the brackets removed gives comma-separated ids, e.g. [12, 34] becomes
        // "12, 34" with the space kept. An empty list gives an empty string.
        final String bookList = bookIds.toString().replace("[", "").replace("]", "");
        final Map<String, String> params = new HashMap<String, String>() {
            {
                put("book_ids", bookList);
                // Device identifiers are sent alongside the ids; the Android ID goes under both
                // aId and androidId.
                put("deviceId", CommonUtils.getDeviceId(context));
                put("imei", CommonUtils.getImei(context));
                put("oaid", CommonUtils.getOaid(context));
                put("aId", DeviceUtils.getAndroidID());
                put("androidId", DeviceUtils.getAndroidID());
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.ShelfBookPull, params);

        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Only code 0 with a non-null list does anything. Error codes, transport failures
                // and parse exceptions are silent, and the listener is not told.
                try {
                    if (response.getCode() == 0) {
                        Type type = new JsonTypeToken<List<BuiltinBookInfo>>() {
                        }.getType();
                        List<BuiltinBookInfo> builtinBooks = CommonUtils.parseJson(response.getData(), type);
                        if (builtinBooks != null) {
                            for (BuiltinBookInfo builtinBook : builtinBooks) {
                                BookInfo bookInfo = new BookInfo();
                                bookInfo.setName(builtinBook.getBookName());
                                bookInfo.setSiteBookID(builtinBook.getBookId());
                                bookInfo.setImageUrl(builtinBook.getBookCover());
                                bookInfo.setFullFlag(builtinBook.getFullFlag());
                                bookInfo.setAuthor(builtinBook.getAuthor());
                                bookInfo.setCopyrightName(builtinBook.getCopyrightName());
                                bookInfo.setSource(builtinBook.getSource());
                                bookInfo.setChapterCount(builtinBook.getChapterCount());
                                bookInfo.setTips(builtinBook.getTips());
                                // Unlike getBuiltinBookNew, the current-read chapter is ignored,
                                // and every pulled book starts at its first chapter.
                                int selectedChapterId = Integer.parseInt(builtinBook.getFirstChapterId());
                                BookShelfStore.getInstance().putBook(bookInfo, selectedChapterId, true, false, true);
                                // Labelling follows each store, so an exception on a later book
                                // leaves earlier books both stored and labelled.
                                AppPrefs.labelRecommendBook(context, builtinBook.getBookId() + "", "1", "");
                                // listener may be null here, and openPullBook can fire for more
                                // than one book.
                                if (builtinBook.getDftOpen() == 1 && listener != null) {
                                    listener.openPullBook(builtinBook.getBookId());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        }, null, true);
    }

    /**
     * Called from getShelfBookPull after a default-open book has been stored, with its numeric id.
     */
    public interface BookPullListener {
        /**
         * 打开拉取的书籍
         */
        void openPullBook(int bookId);
    }
}
