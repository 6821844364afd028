/*
 * Shows one book vault channel as a vertical tab strip of radio buttons, where each tab swaps a
 * child fragment into fl_container: an optional classify page first, then one page per rank. The
 * data comes either from setRadioGroupData before the view is built or from the request in
 * getBookVaultData, which runs on lazy load; the matching channel's items go into itemsBean, and
 * then the tabs and the fragment list are rebuilt. getRadioGroupList and setFragmentListInfo both
 * read itemsBean in the same order, so a tab's index equals its fragment's page index. A red
 * indicator line follows the selected tab, with its top margin derived from the page index and the
 * scroll offset. Click and show events are recorded through BiEventRecorder with the trace built
 * in setChannelId.
 */
package com.evveza.adreader.fragment.bookVault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.NetworkUtils;
import com.umeng.umzid.pro.JsonTypeToken;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.service.api.BookSelectedApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.BaseLazyFragment;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.util.ArrayList;
import java.util.List;

public class BookVaultPageIFragment extends BaseLazyFragment implements NestedScrollView.OnScrollChangeListener{
    private final String TAG = BookVaultPageIFragment.class.getSimpleName();
    private FrameLayout frameLayout;
    private BaseActivity mActivity;
    private View mRootView;
    private BookVaultBean.ItemsBean itemsBean;
    /**
     * -1 means no channel is set yet, and onLazyLoad skips its show event in that case; the value
     * is also sent as the request parameter and matched against the ids of the returned beans.
     */
    private int channelId = -1;
    RadioGroup radiogroup;
    private RelativeLayout mNoContentLayout;
    private TextView viewNoContentError;
    private TextView viewActionIntro;
    private View mRedLine;
    /**
     * Built by setChannelId, handed to every child fragment and sent with each recorded event.
     */
    private String mTrace;
    private ProgressDlg progressDlg = null;
    /**
     * Keeps showProgressDialog from opening a second dialog; only closeProgressDlg clears it.
     */
    private boolean isShowProgressDlg = false;
    private NestedScrollView scrollView;
    /**
     * Set only after a successful response; until then setFragmentListInfo never reveals the empty
     * layout, so a first render with no data stays blank instead of showing an error.
     */
    private boolean isFirstLoad = false;
    /**
     * Written on each tab click: true unless the tab text contains "分类".
     */
    private boolean isBookListPage = false;

    //当前界面包含的Fragment集合
    private List<BaseLazyFragment> mFragmentList =  new ArrayList<>();
    private List<RadioButton> radioButtonList = new ArrayList<>();

    //当前RadioButton按钮选中状态下对应的Fragment的页码
    private int selectedFragmentIndex = 0;
    /**
     * Last vertical scroll offset in pixels, subtracted from the red line's top margin.
     */
    private int scrollViewYPosition = 0;

    /**
     * 切换到指定页码的Fragment，并返回其榜单或分类id
     * @param btnIndex Fragment的页码
     */
    private int changeSelectedFragment(int btnIndex) {
        int channelId = -1;
        // Throws IndexOutOfBoundsException when btnIndex is outside mFragmentList; callers pass
        // indexes derived from the same itemsBean.
        BaseLazyFragment fragment = mFragmentList.get(btnIndex);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fl_container, fragment, "TAG" + btnIndex);
        // The commit is scheduled rather than run at once, and it does not throw if the host has
        // already saved its state.
        ft.commitAllowingStateLoss();

        selectedFragmentIndex = btnIndex;
        // Any page that is not a rank page is cast as the classify page, which supplies its
        // classify id.
        if (fragment instanceof BookVaultPageRankListFragment) {
            channelId = ((BookVaultPageRankListFragment)fragment).getRankId();
        }else {
            channelId = ((BookVaultPageClassifyFragment)fragment).getClassifyId();
        }

        return channelId;

    }

    public static BookVaultPageIFragment newInstance() {
        // The arguments bundle stays empty; the channel and the data arrive later through
        // setChannelId and setRadioGroupData.
        BookVaultPageIFragment fragment = new BookVaultPageIFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a BaseActivity; mActivity
        // is cleared again in onDetach.
        if (context instanceof Activity) {
            mActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused: on recreation it is detached from its old parent
        // and returned without rebinding, so the tabs and listeners from the first build stay.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
            return mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.fragment_book_vault_item, null);
        }

        scrollView = mRootView.findViewById(R.id.scroll_left);
        scrollView.setOnScrollChangeListener(this);

        radiogroup =  mRootView.findViewById(R.id.rg_left);
        // Uses whatever itemsBean setRadioGroupData supplied; with none, the group stays empty
        // until a response arrives.
        addRadioButton(radiogroup);

        mNoContentLayout = mRootView.findViewById(R.id.view_no_net_layout);
        viewNoContentError = mRootView.findViewById(R.id.view_no_net_error);
        viewActionIntro = mRootView.findViewById(R.id.tv_action_intro);

        mRedLine = mRootView.findViewById(R.id.red_line);

        // Retry: hides the empty layout, shows a progress dialog and fetches again; requestFinish
        // dismisses the dialog.
        mNoContentLayout.setOnClickListener(v -> {
            mNoContentLayout.setVisibility(View.GONE);
            progressDlg  = new ProgressDlg(mActivity, 0);
            progressDlg.show();
            getChannelInfo();
        });

        setFragmentListInfo();// 初始化该界面的Fragment集合和第一个默认显示的Fragment
        return mRootView;
    }

    /**
     * This rebuilds mFragmentList on each call, with a classify fragment only when classify data
     * exists, followed by one fragment per rank.
     */
    private void setFragmentListInfo() {
        if(itemsBean != null) {
            scrollView.setVisibility(View.VISIBLE);
            // Cleared because this runs again after every response, and it would otherwise append
            // duplicate pages.
            mFragmentList.clear();

            // Built even when it is not added, so it can still fill the container when the list
            // ends up empty.
            BookVaultPageClassifyFragment classifyFragment = BookVaultPageClassifyFragment.newInstance(mTrace);
            classifyFragment.setChannelId(channelId);
            classifyFragment.setClassifyData(itemsBean);
            if (itemsBean.getClassifyList() != null && itemsBean.getClassifyList().size() > 0) {
                mFragmentList.add(classifyFragment);
            }
            // 1 when page 0 is the classify page, otherwise 0; rank i lives at page i +
            // rankOffset.
            int rankOffset = mFragmentList.size();

            //添加该界面应该显示的榜单Fragment
            List<BookVaultBean.ItemsBean.RankListBean> rankList = itemsBean.getRankList();
            if(rankList != null && rankList.size()>0) {
                mRedLine.setVisibility(View.VISIBLE);
                for (int i=0;i<rankList.size();i++) {
                    BookVaultPageRankListFragment rankListFragment = BookVaultPageRankListFragment.newInstance(mTrace);
                    rankListFragment.setRankId(rankList.get(i).getId());
                    mFragmentList.add(rankListFragment);
                }
            }else {
                try {
                    // The empty layout appears only after a successful load, and only when the
                    // classify list is empty too.
                    if (isFirstLoad) {
                        if (itemsBean.getClassifyList() == null || itemsBean.getClassifyList().size() <= 0) {
                            mNoContentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //设置默认显示的Fragment
            if(rankList != null && rankList.size()>0) {
                for (int i=0;i<rankList.size();i++) {
                    // The first rank with choice 1 becomes the default page. Example: a classify
                    // list and ranks A, B(choice 1) select page 2 and tab 2. The return skips the
                    // page-0 commit below.
                    boolean isSelected = rankList.get(i).getChoice() == 1;
                    if (isSelected) {
                        // Rank i sits at page i + rankOffset: 1 when page 0 is the classify
                        // fragment, 0 otherwise, matching getRadioGroupList.
                        changeSelectedFragment(i + rankOffset);//页码向后移动一位，0页面为本页面默认的ClassifyFragment
                        setRadioButtonStyle(i + rankOffset);
                        try {
                            // Any failure is printed and ignored, for example when the tabs were
                            // not rebuilt from the same data.
                            radioButtonList.get(i + rankOffset).setChecked(true);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        return;
                    }
                }
            }

            frameLayout = mRootView.findViewById(R.id.fl_container);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Without a chosen rank, page 0 is shown; when the list is empty, the classify
            // fragment that was never added is shown instead.
            ft.replace(R.id.fl_container, mFragmentList.isEmpty() ? classifyFragment : mFragmentList.get(0), "TAG" + 0);
            ft.commitAllowingStateLoss();
        }else if (isFirstLoad) {
            // A load finished but itemsBean is still null, so the empty layout is shown.
            mNoContentLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * id is both the button's view id and its page index; the first tab starts bold.
     * setTextAppearance(int) needs API 23, so on older devices the weight stays unchanged.
     */
    private void setRadioBtnAttribute(RadioButton codeBtn, String codeItem, int id) {
        if (codeBtn == null) {
            return;
        }

        if(id == 0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                codeBtn.setTextAppearance(R.style.txt_bold);
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                codeBtn.setTextAppearance(R.style.txt_normal);
            }
        }

        codeBtn.setBackgroundResource(R.drawable.radio_group_selector);//选中和未选中的文字和背景样式
        codeBtn.setTextColor(mActivity.getResources().getColorStateList(R.color.color_radiobutton));
        codeBtn.setButtonDrawable(new ColorDrawable(0));//设置无RadioButton小圆
        codeBtn.setId(id);//对应的Fragment页码通过id获取
        codeBtn.setText(codeItem);
        codeBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is found by matching the button text against a fresh getRadioGroupList.
                // Two rank names that share their first five characters resolve to the first
                // match.
                isBookListPage = !codeBtn.getText().toString().contains("分类");
                int channelId = id;
                String str = codeBtn.getText().toString();

                List<String> radioGroupList = getRadioGroupList();
                if (radioGroupList != null && radioGroupList.size() > 0) {
                    for (int i = 0; i < radioGroupList.size(); i++) {
                        if (radioGroupList.get(i).equals(str)) {
                            channelId = changeSelectedFragment(i);
                            setRadioButtonStyle(i);
                            break;
                        }
                    }
                }

                // A -1 id, from no match or from the page's own id, is recorded as 0.
                if(channelId == -1) {
                    channelId = 0;
                }

                // Each click records a click event followed by a show event for the same id and
                // trace.
                BiEventRecorder.getInstance().record("10-1-"+2, "click", BiEventRecorder.getInstance().itemParams(channelId,mTrace, ""));

                BiEventRecorder.getInstance().record("10-1-"+3, "show", BiEventRecorder.getInstance().itemParams(channelId,mTrace, ""));

            }
        });
        // Each tab is 80×59 dp; the 59 dp height is the step used when placing the red line.
        codeBtn.setLayoutParams(new LinearLayout.LayoutParams(ReaderUtils.dp2px(mActivity, 80), ReaderUtils.dp2px(mActivity, 59)));
    }


    private void setRadioButtonStyle(int pageIndex) {
        // An index at or past the number of tabs changes nothing.
        if(radioButtonList != null && radioButtonList.size() > pageIndex) {
            for(int i = 0;i<radioButtonList.size();i++) {
                if(i == pageIndex) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        radioButtonList.get(i).setTextAppearance(R.style.txt_bold);
                    }
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        radioButtonList.get(i).setTextAppearance(R.style.txt_normal);
                    }
                }

            }

            RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(ReaderUtils.dp2px(mActivity, 2),ReaderUtils.dp2px(mActivity, 24));
            // Tab top plus offset, minus scroll. Example: page 2 gives dp2px(20+9+118) =
            // dp2px(147), minus scrollViewYPosition pixels.
            int marginTop = ReaderUtils.dp2px(mActivity, (20+9+pageIndex*59)) - scrollViewYPosition;
            viewLayoutParams.setMargins(0,marginTop,0,0);
            mRedLine.setLayoutParams(viewLayoutParams);

        }

    }

    /**
     * Appends one button per name and never removes existing views, which is why getBookVaultData
     * calls removeAllViews first. It does nothing before attach, while mActivity is null.
     */
    public void addRadioButton(RadioGroup parentGroup) {
        List<String> radioGroupList = getRadioGroupList();

        if (mActivity != null && radioGroupList != null) {
            parentGroup.clearCheck();
            radioButtonList.clear();
            int btnID = 0;
            for (String codeItem : radioGroupList) {
                RadioButton codeBtn = new RadioButton(mActivity);
                setRadioBtnAttribute(codeBtn, codeItem, btnID);
                parentGroup.addView(codeBtn);
                // Layout params are set again after addView, because the group may replace them
                // when the view is added.
                codeBtn.setLayoutParams(new LinearLayout.LayoutParams(ReaderUtils.dp2px(mActivity, 80), ReaderUtils.dp2px(mActivity, 59)));

                if (btnID == 0) {
                    // Only the first tab is checked here; setFragmentListInfo may check another
                    // tab afterwards.
                    codeBtn.setChecked(true);
                }

                btnID++;

                radioButtonList.add(codeBtn);

            }
        }
    }

    /**
     * Order: the classify label comes first when classify data exists, then each rank name cut to
     * five characters ("ABCDEFG" becomes "ABCDE"). A null itemsBean gives an empty list, and a
     * null rank name throws.
     */
    public List<String> getRadioGroupList() {
        List<String> list = new ArrayList<>();
        if (itemsBean != null) {
            List<BookVaultBean.ItemsBean.ClassifyListBean> classifyList = itemsBean.getClassifyList();
            if(classifyList != null && classifyList.size()>0) {
                list.add("全部分类");
            }

            List<BookVaultBean.ItemsBean.RankListBean> rankList = itemsBean.getRankList();
            if(rankList != null && rankList.size()>0) {
                for (int i=0;i<rankList.size();i++){
                    String rankName =  rankList.get(i).getDisplayName();
                    if(rankName.length()>5){
                        rankName = rankName.substring(0,5);
                    }
                    list.add(rankName);
                }
            }

        }

        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late network callbacks return early rather than touch a detached view.
        mActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void onLazyLoad() {
        // The show event is skipped while no channel is set; the data is fetched in every case.
        if(channelId != -1) {
            BiEventRecorder.getInstance().record("10-1-" + 1, "show", BiEventRecorder.getInstance().itemParams(channelId, "10", ""));
        }
        selectedPageFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only channelId survives recreation; onViewStateRestored reads it back with a default of
        // 0.
        outState.putInt("channelId", channelId);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Repeats the margin formula of setRadioButtonStyle for the current page, so the red line
        // scrolls with its tab.
        scrollViewYPosition = scrollY;
        RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(ReaderUtils.dp2px(mActivity, 2),ReaderUtils.dp2px(mActivity, 24));
        int marginTop = ReaderUtils.dp2px(mActivity, (20+9+selectedFragmentIndex*59)) - scrollViewYPosition;
        viewLayoutParams.setMargins(0,marginTop,0,0);
        mRedLine.setLayoutParams(viewLayoutParams);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channelId", 0);
        }
    }

    public int getChannelId() {
        return channelId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Fragment刷新当前的界面
     */
    public void refreshPageItemFragment() {
        // Skipped when the selected index is outside the current page list.
        if (mFragmentList != null && mFragmentList.size() > selectedFragmentIndex) {
            mFragmentList.get(selectedFragmentIndex).refreshPage();
        }
    }

    public void selectedPageFragment() {
        getChannelInfo();
    }

    public void setChannelId(String trace, int channelId) {
        // The trace always carries this channel's extended segment; a non-empty incoming trace is
        // prefixed to it, joined by "_".
        this.channelId = channelId;
        if(TextUtils.isEmpty(trace)) {
            mTrace = BiEventRecorder.getInstance().extendTrace("10", "10-1-" + 1, "" + channelId);
        }else {
            mTrace = trace + "_"+BiEventRecorder.getInstance().extendTrace("10", "10-1-" + 1, "" + channelId);
        }
    }

    public void setRadioGroupData(BookVaultBean.ItemsBean itemsBean) {
        // Only stores the data; it shapes the first tabs only when called before onCreateView, and
        // later changes appear only after a response rebuilds them.
        this.itemsBean = itemsBean;
    }

    public void showProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        try {
            // The dialog opens only while there is no data and no dialog is already showing;
            // exceptions are printed.
            if (itemsBean == null) {
                if (!isShowProgressDlg) {
                    isShowProgressDlg = true;
                    progressDlg = new ProgressDlg(getActivity(),
                            0);
                    progressDlg.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void closeProgressDlg() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }

        try {
            // Offline with both lists empty shows the no-network message. A null itemsBean or list
            // throws here, and the catch prints it.
            if (!NetworkUtils.isConnected()
                    && itemsBean.getRankList().size() == 0
                    && itemsBean.getClassifyList().size() == 0) {
                viewNoContentError.setText(R.string.error_no_network);
                mNoContentLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reset on every call, so the next showProgressDialog may open a dialog again.
        isShowProgressDlg = false;
    }

    public void getChannelInfo() {
        getBookVaultData();
    }

    public void getBookVaultData() {
        // Cached classify data skips the request and only dismisses the dialog; data with ranks
        // alone still causes a request.
        if(itemsBean != null && itemsBean.getClassifyList() != null && itemsBean.getClassifyList().size()>0) {
            requestFinish();
            return;
        }

        if (!NetworkUtils.isConnected()) {
            // Offline: after 200 ms the empty layout shows and the dialog is dismissed, yet the
            // request below is still sent. The Handler posts to the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNoContentLayout.setVisibility(View.VISIBLE);
                    requestFinish();
                }
            }, 200);

        }
        BookSelectedApi.instance().getBookVaultData(mActivity, channelId+"", new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if(mActivity == null) return;
                if(response.getCode() == 0){
                    // The data is parsed as a list of channel beans; results are applied to views
                    // only through runOnUiThread.
                    List<BookVaultBean> bookVaultBeans = (List<BookVaultBean>) CommonUtils.parseJson(response.getData(), new JsonTypeToken<List<BookVaultBean>>() {}.getType());
                    mActivity.runOnUiThread(() -> {
                        requestFinish();
                        if (mActivity == null) return;
                        mNoContentLayout.setVisibility(View.GONE);
                        isFirstLoad = true;
                        for (BookVaultBean bean : bookVaultBeans){
                            // Only the bean whose id equals channelId is applied; if none matches,
                            // the tabs and pages stay as they were.
                            if(channelId == bean.getId()) {
                                itemsBean = bean.getItems();
                                if(radiogroup == null){
                                    radiogroup = mRootView.findViewById(R.id.rg_left);
                                }

                                // && binds tighter than ||, so this reads: null items, or both
                                // lists null or empty.
                                if (itemsBean == null ||
                                        (itemsBean.getClassifyList() == null ||
                                        itemsBean.getClassifyList().size() == 0) &&
                                        (itemsBean.getRankList() == null || itemsBean.getRankList().size() == 0)) {
                                    mNoContentLayout.setVisibility(View.VISIBLE);
                                    viewNoContentError.setText("暂无内容");
                                }

                                // Old buttons are removed first, because addRadioButton only
                                // appends.
                                radiogroup.removeAllViews();
                                addRadioButton(radiogroup);// 更新最新的分类和榜单列表数据
                                setFragmentListInfo();
                            }
                        }
                        requestFinish();
                    });
                }else {
                    mActivity.runOnUiThread(() -> {
                        requestFinish();
                        // Existing content stays on error; the empty layout appears only when
                        // nothing has loaded.
                        if (itemsBean == null) {
                            mNoContentLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if(mActivity == null) return;
                mActivity.runOnUiThread(() -> {
                    requestFinish();
                    if (itemsBean == null) {
                        mNoContentLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    private void requestFinish() {
        // Only dismisses the dialog; isShowProgressDlg is left as it was.
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }

}
