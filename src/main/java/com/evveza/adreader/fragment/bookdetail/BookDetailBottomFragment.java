/*
 * Shows the bottom action bar of a book detail screen and wires its buttons to the hosting
 * BookDetailActivity, which owns shelf state, reporting and downloads. update() picks one of two
 * layouts from the fee flags. When a book is paid and not VIP-free, it shows two wide buttons,
 * add-to-shelf and try-read. Otherwise it shows a centered free-read button with narrow icon
 * buttons for add-to-shelf and download on either side. Download status text reaches
 * updateDownloadStatus through a listener registered with the activity. Add-to-shelf and download
 * clicks also call uploadCloudyShelf, which reports the book to the cloud shelf at most once per
 * book, as recorded in AppPrefs.
 */
package com.evveza.adreader.fragment.bookdetail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.BookDownloadEvent;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookProgress;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.StringFormatUtil;
import com.evveza.adreader.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

public class BookDetailBottomFragment extends Fragment {

    /**
     * Prefix for the log lines written in uploadCloudyShelf.
     */
    private static final String TAG = "BookDetailBottomFragment";


    /**
     * Bound in onCreateView, so update and the other update methods must only run after the view
     * exists.
     */
    private TextView mBtnLeft, mBtnRight, mBtnCenter;

    /**
     * -1 means update has not stored the flags yet, and updateBookInBookshelfStatus does nothing
     * until both are set.
     */
    private int mIsFee = -1, mIsVipFree = -1;
    /**
     * False until updateUserVip is called. It is read only when the download button is clicked, so
     * a later change still takes effect.
     */
    private boolean mIsUserVip;
    /**
     * Notified after a successful add-to-shelf click in either layout.
     */
    private BookDetailActivity.OnBookAddedListener mAddBookListener;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_book_detail_bottom, container, false);
        mBtnLeft = v.findViewById(R.id.btn_left);
        mBtnRight = v.findViewById(R.id.btn_right);
        mBtnCenter = v.findViewById(R.id.btn_center);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds the bar for a book. The paid layout is used only when isFee is 1 and isVipFree is
     * not 1; otherwise the free layout is used. chapterIndex is passed unchanged to every
     * addBookToBookShelf call made by the buttons.
     */
    public void update(BookInfo info, int chapterIndex, int isFee, int isVipFree, BookDetailActivity.OnBookAddedListener addBookListener) {
        mAddBookListener = addBookListener;
        // The listener is stored before this check, but the fee flags are not, so a detached call
        // leaves mIsFee and mIsVipFree at -1.
        if (getActivity() == null)
            return;
        BookDetailActivity activity = (BookDetailActivity) getActivity();
        // Every call registers another listener with the activity. Status text changes are
        // forwarded to updateDownloadStatus, and chapter id changes are ignored.
        activity.addOnBookDownloadStatusChangedListener(new BookDetailActivity.OnBookDownloadStatusChangedListener() {
            @Override
            public void onStatusDescChanged(String statusDesc) {
                updateDownloadStatus(statusDesc);
            }

            @Override
            public void onChapterIdChanged(int chapterId) {

            }
        });
        // Kept so updateBookInBookshelfStatus can repeat the same layout choice later.
        mIsFee = isFee;
        mIsVipFree = isVipFree;
        // Examples: isFee 1 with isVipFree 0 gives the paid layout, while isFee 1 with isVipFree
        // 1, or isFee 0, gives the free layout.
        if (isFee == 1 && isVipFree != 1) {
            mBtnCenter.setVisibility(View.GONE);
            int margin = getResources().getDimensionPixelSize(R.dimen.margin_l);
            // Three margins are taken out (left edge, gap, right edge) and the rest is split in
            // two. With a width of 1080 and a margin of 30, each button is (1080 - 90) / 2 = 495.
            int btnWidth = (getResources().getDisplayMetrics().widthPixels - margin * 3) / 2;
            int btnHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_bottom_btn_height);

            // This edits the button's own layout params in place and assumes the layout gives the
            // button a RelativeLayout parent.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnLeft.getLayoutParams();
            params.width = btnWidth;
            params.height = btnHeight;
            params.leftMargin = margin;
            // A book counts as shelved only if the activity has it and it is not marked as a
            // temporary book.
            if (activity.isInBookShelf(info.getSiteBookID()) && !activity.ismIsTmpBook()) {
                mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
                mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                mBtnLeft.setBackgroundResource(R.drawable.bg_red_stroke_button_175_disable);
            } else {
                mBtnLeft.setTextColor(getResources().getColor(R.color.topTextColor));
                mBtnLeft.setText(R.string.book_detail_add_to_bookshelf);
                mBtnLeft.setBackgroundResource(R.drawable.bg_red_stroke_button_175);
                // The show event is reported only when the add button is actually offered.
                activity.bookDetailReport(BookDetailActivity.SITE_ADD_TO_BOOKSHELF, BookDetailActivity.BI_ACTION_SHOW);
                // On click, in order: check the network, report to the cloud shelf, clear the
                // temporary flag, add to the shelf, mark the book added, restyle the button as
                // added, report the click, then notify the listener.
                mBtnLeft.setOnClickListener(v -> {
                    if (!checkNetworkBeforeClick())
                        return;
                    uploadCloudyShelf(activity.getApplicationContext(), info);
                    activity.setIsTmpBook(false);
                    activity.addBookToBookShelf(info, chapterIndex, true, false, "");
                    activity.setAddedToBookshelf(true);
                    mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
                    mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                    mBtnLeft.setBackgroundResource(R.drawable.bg_red_stroke_button_175_disable);
                    activity.bookDetailReport(BookDetailActivity.SITE_ADD_TO_BOOKSHELF, BookDetailActivity.BI_ACTION_CLICK);

                    if (mAddBookListener != null) {
                        mAddBookListener.onAction();
                    }
                });
            }

            // The right button reuses the same size and mirrors the left margin on its right side.
            params = (RelativeLayout.LayoutParams) mBtnRight.getLayoutParams();
            params.width = btnWidth;
            params.height = btnHeight;
            params.rightMargin = margin;
            mBtnRight.setTextColor(Color.WHITE);
            mBtnRight.setText(R.string.book_detail_try_read);
            activity.bookDetailReport(BookDetailActivity.SITE_READ_TRY, BookDetailActivity.BI_ACTION_SHOW);
            mBtnRight.setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
            // Try-read adds the book with different flags and a code string, and unlike
            // add-to-shelf it does not report to the cloud shelf.
            mBtnRight.setOnClickListener(v -> {
                if (!checkNetworkBeforeClick())
                    return;
                activity.addBookToBookShelf(info, chapterIndex, false, true, "11-1-9");
                activity.bookDetailReport(BookDetailActivity.SITE_READ_TRY, BookDetailActivity.BI_ACTION_CLICK);
            });
        } else {
            // The center button takes half the screen width, for example 540 on a 1080-wide
            // screen.
            int btnWidth = getResources().getDisplayMetrics().widthPixels / 2;
            int btnHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_bottom_btn_height);

            mBtnCenter.setTextColor(Color.WHITE);
            mBtnCenter.setText(R.string.book_detail_free_read);
            mBtnCenter.setBackgroundResource(R.drawable.module_fragment_book_detail_read_button);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnCenter.getLayoutParams();
            params.width = btnWidth;
            params.height = btnHeight;
            activity.bookDetailReport(BookDetailActivity.SITE_READ_FREE, BookDetailActivity.BI_ACTION_SHOW);
            // Same flow as try-read, but with a different code string and report site.
            mBtnCenter.setOnClickListener(v -> {
                if (!checkNetworkBeforeClick())
                    return;
                activity.addBookToBookShelf(info, chapterIndex, false, true, "11-1-10");
                activity.bookDetailReport(BookDetailActivity.SITE_READ_FREE, BookDetailActivity.BI_ACTION_CLICK);
            });

            // In this layout the side buttons become small icon-above-text buttons.
            mBtnLeft.setTextSize(10);
            mBtnLeft.setCompoundDrawablePadding(4);
            // Same shelf check as the paid layout, but the added state is shown with an icon
            // instead of a background.
            if (activity.isInBookShelf(info.getSiteBookID()) && !activity.ismIsTmpBook()) {
                mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_added, 0, 0);
                mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
            } else {
                mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_add, 0, 0);
                mBtnLeft.setText(R.string.book_detail_add_to_bookshelf);
                mBtnLeft.setTextColor(getResources().getColor(R.color.black333));
                mBtnLeft.setOnClickListener(v -> {
                    if (!checkNetworkBeforeClick())
                        return;
                    uploadCloudyShelf(activity.getApplicationContext(), info);
                    activity.setIsTmpBook(false);
                    activity.addBookToBookShelf(info, chapterIndex, true, false, "");
                    activity.setAddedToBookshelf(true);
                    mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                    mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
                    mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_added, 0, 0);
                    activity.bookDetailReport(BookDetailActivity.SITE_ADD_TO_BOOKSHELF, BookDetailActivity.BI_ACTION_CLICK);
                    if (mAddBookListener != null) {
                        mAddBookListener.onAction();
                    }
                });
            }
            // Each side button gets half of the center width, for example 540 / 2 = 270, so the
            // three buttons together fill the screen.
            params = (RelativeLayout.LayoutParams) mBtnLeft.getLayoutParams();
            params.width = btnWidth / 2;
            mBtnRight.setTextSize(10);
            mBtnRight.setCompoundDrawablePadding(4);
            mBtnRight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_book_downlaod, 0, 0);
            mBtnRight.setTextColor(getResources().getColor(R.color.black333));
            params = (RelativeLayout.LayoutParams) mBtnRight.getLayoutParams();
            params.width = btnWidth / 2;

            activity.bookDetailReport(BookDetailActivity.SITE_DOWNLOAD, BookDetailActivity.BI_ACTION_SHOW);
            // The cloud report and click report run before the VIP check, so they also happen for
            // non-VIP users, who are then sent to the VIP page. For VIP users, the book is added
            // with both flags false, the left button is marked as added, the download task is
            // toggled, and an event carrying the book id is posted.
            mBtnRight.setOnClickListener(v -> {
                if (!checkNetworkBeforeClick())
                    return;
                uploadCloudyShelf(activity.getApplicationContext(), info);
                activity.bookDetailReport(BookDetailActivity.SITE_DOWNLOAD, BookDetailActivity.BI_ACTION_CLICK);
                if (!mIsUserVip) {
                    activity.goToVip();
                    return;
                }
                activity.addBookToBookShelf(info, chapterIndex, false, false, "");
                mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
                mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
                mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_added, 0, 0);
                activity.switchDLBookTaskStatus(info);
                EventBus.getDefault().post(new BookDownloadEvent(info.getSiteBookID()));
            });

            // Registers the book with the activity's download tracking and shows the initial
            // status text right away.
            String statusDesc = activity.registerBookDownload(info.getSiteBookID(), info.getChapterCount());
            updateDownloadStatus(statusDesc);
        }
    }

    /**
     * Restyles the left button as already shelved to match whichever layout update chose, and
     * removes its click handler. It does nothing before update has stored both fee flags.
     */
    public void updateBookInBookshelfStatus() {
        if (mIsFee != -1 & mIsVipFree != -1) {
            if (mIsFee == 1 && mIsVipFree != 1) {
                mBtnLeft.setBackgroundResource(R.drawable.bg_red_stroke_button_175_disable);
            } else {
                mBtnLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_bookshelf_added, 0, 0);
            }
            mBtnLeft.setTextColor(getResources().getColor(R.color.black999));
            mBtnLeft.setText(R.string.book_detail_already_in_bookshelf);
            mBtnLeft.setOnClickListener(null);
        }
    }

    /**
     * Any status text becomes the right button's label. Only an exact match with the fixed string
     * here also switches to the finished icon, greys the text and removes the click handler, so
     * the download cannot be started again.
     */
    public void updateDownloadStatus(String statusDesc) {
        if ("已下载".equals(statusDesc)) {
            mBtnRight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_book_downlaoded, 0, 0);
            mBtnRight.setTextColor(getResources().getColor(R.color.black999));
            mBtnRight.setOnClickListener(null);
        }
        mBtnRight.setText(statusDesc);
    }

    /**
     * Only stored here; the download click reads it at click time.
     */
    public void updateUserVip(boolean isVip) {
        this.mIsUserVip = isVip;
    }

    /**
     * Shows a short toast and returns false when the device is offline. Every button handler
     * returns early in that case.
     */
    private boolean checkNetworkBeforeClick() {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(getContext(), R.string.app_no_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Reports the book to the cloud shelf when no cloud progress exists and it has not been reported yet.
    private void uploadCloudyShelf(Context context, BookInfo bookInfo) {
        StringFormatUtil.log(TAG, "-------------------updateCloudyShelf bookId:" + bookInfo.getSiteBookID());
        // The report is sent in three cases: the progress request fails, it returns code 0 but
        // parses to null, or it returns a non-zero code. A code-0 response that parses to a
        // progress object sends nothing.
        CloudyBookShelfApi.instance().getCloudyBookProgress(context, bookInfo.getSiteBookID(), new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                StringFormatUtil.log(TAG, "addToCloudyShelf onFailure code:" + code + " message:" + msg);
                // The AppPrefs flag is set only after a report returns code 0, so a failed report
                // is tried again on the next click.
                if (!AppPrefs.isCloudReported(context, bookInfo.getSiteBookID())) {
                    CloudyBookReportBean cloudyBean = new CloudyBookReportBean(bookInfo);
                    StringFormatUtil.log(TAG, "@3addToCloudyShelf");
                    // All three report calls pass the same arguments: the book id, the id plus
                    // one, zero, the current time formatted as a string, and the book source.
                    CloudyBookShelfApi.instance().updateCloudyShelf(context, cloudyBean, bookInfo.getSiteBookID(), bookInfo.getSiteBookID() + 1, 0, TimeUtils.millis2String(System.currentTimeMillis()), bookInfo.getSource(), new ApiListener() {
                        @Override
                        public void onFailure(int code, String msg) {
                            StringFormatUtil.log(TAG, "@3addToCloudyShelf onFailure code:" + code + " message:" + msg);
                        }

                        @Override
                        public void onResponse(ApiResponse response) {
                            StringFormatUtil.log(TAG, "@3addToCloudyShelf responseCode:" + response.getCode());
                            if (response.getCode() == 0) {
                                // The reported mark is keyed by the report bean's book id, and
                                // isCloudReported is checked with the site book id.
                                AppPrefs.markCloudReported(context, cloudyBean.getBookId());
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Any exception from parsing, casting or sending is caught and printed, and no
                // report is sent.
                try {
                    if (response.getCode() == 0) {
                        CloudyBookProgress progress = (CloudyBookProgress) CommonUtils.parseJson(response.getData(), CloudyBookProgress.class);
                        // A null parse result is treated the same as having no cloud record for
                        // the book.
                        if (progress == null) {
                            if (!AppPrefs.isCloudReported(context, bookInfo.getSiteBookID())) {
                                CloudyBookReportBean cloudyBean = new CloudyBookReportBean(bookInfo);
                                CloudyBookShelfApi.instance().updateCloudyShelf(context, cloudyBean, bookInfo.getSiteBookID(), bookInfo.getSiteBookID() + 1, 0, TimeUtils.millis2String(System.currentTimeMillis()), bookInfo.getSource(), new ApiListener() {
                                    @Override
                                    public void onFailure(int code, String msg) {
                                        StringFormatUtil.log(TAG, "@1addToCloudyShelf onFailure code:" + code + " message:" + msg);
                                    }

                                    @Override
                                    public void onResponse(ApiResponse response) {
                                        StringFormatUtil.log(TAG, "@1addToCloudyShelf responseCode:" + response.getCode());
                                        if (response.getCode() == 0) {
                                            AppPrefs.markCloudReported(context, cloudyBean.getBookId());
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // A non-zero response code is treated as having no cloud progress.
                        if (!AppPrefs.isCloudReported(context, bookInfo.getSiteBookID())) {
                            CloudyBookReportBean cloudyBean = new CloudyBookReportBean(bookInfo);
                            CloudyBookShelfApi.instance().updateCloudyShelf(context, cloudyBean, bookInfo.getSiteBookID(), bookInfo.getSiteBookID() + 1, 0, TimeUtils.millis2String(System.currentTimeMillis()), bookInfo.getSource(), new ApiListener() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    StringFormatUtil.log(TAG, "@2addToCloudyShelf onFailure code:" + code + " message:" + msg);
                                }

                                @Override
                                public void onResponse(ApiResponse response) {
                                    StringFormatUtil.log(TAG, "@2addToCloudyShelf responseCode:" + response.getCode());
                                    if (response.getCode() == 0) {
                                        AppPrefs.markCloudReported(context, cloudyBean.getBookId());
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // The stack trace is printed; nothing is sent to the cloud shelf and the
                    // AppPrefs flag is left unchanged.
                    e.printStackTrace();
                }
            }
        });
    }
}
