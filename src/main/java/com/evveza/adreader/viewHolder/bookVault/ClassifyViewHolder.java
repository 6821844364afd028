/*
 * Binds one category entry of the book vault list to a row: the category name and recommendation
 * text, three book covers, and a click that opens a filtered category screen. instantiateUI looks
 * up the row's views once, and renderView fills them for each bound item, so instantiateUI has to
 * run before renderView. Clicks record an analytics event with the trace string set through
 * setTrace, then pass the extended trace on to BookVaultConditionActivity. Any exception thrown
 * while rendering is printed and swallowed.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookVaultConditionActivity;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * @Description: 分类列表
 */

public class ClassifyViewHolder extends BaseViewHolder {

    /**
     * Kept from instantiateUI so the click handler can launch the category screen.
     */
    private Activity mActivity;

    private RelativeLayout rootView;
    private View shadowLeft, shadowRight;
    private RoundImageView bookCoverOne, bookCoverTwo, bookCoverThree;
    private TextView classifyName, classifyIntro;
    /**
     * Supplied by setTrace and read only when the row is clicked, so a later setTrace call affects
     * the next click even without a new render.
     */
    private String mTrace;

    public ClassifyViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);

        mActivity = activity;
        rootView = view.findViewById(R.id.rl_root_view);
        bookCoverOne = view.findViewById(R.id.iv_cover_one);
        bookCoverTwo = view.findViewById(R.id.iv_cover_two);
        bookCoverThree = view.findViewById(R.id.iv_cover_three);
        classifyName = view.findViewById(R.id.tv_classify_name);
        classifyIntro = view.findViewById(R.id.tv_classify_intro);
        shadowLeft = view.findViewById(R.id.shadow_left);
        shadowRight = view.findViewById(R.id.shadow_right);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object data, ViewHolderListener listener) {
        super.renderView(data, listener);

        try {
            // Any other model type leaves the row unchanged: no text, covers or click listener are
            // set.
            if (data instanceof BookVaultBean.ItemsBean.ClassifyListBean) {

                BookVaultBean.ItemsBean.ClassifyListBean classifyListBean =
                        (BookVaultBean.ItemsBean.ClassifyListBean) data;
                List<BookVaultBean.ItemsBean.ClassifyListBean.BookListBean> bookList = classifyListBean.getBookList();

                classifyName.setText(classifyListBean.getName());
                classifyIntro.setText(classifyListBean.getRecommend());

                // Covers are loaded only when the list has at least three books. With fewer, the
                // three cover views show the default cover, and the side shadows switch to the
                // light backgrounds.
                if (bookList.size() >= 3) {
                    // Each cover loads the matching book's picture, first as a thumbnail at a 0.1
                    // size multiplier with the default cover as placeholder. Books after the third
                    // are ignored.
                    Glide.with(activity).load(bookList.get(0).getBookPic()).thumbnail(0.1f)
                            .placeholder(R.drawable.default_cover).into(bookCoverOne);
                    Glide.with(activity).load(bookList.get(1).getBookPic()).thumbnail(0.1f)
                            .placeholder(R.drawable.default_cover).into(bookCoverTwo);
                    Glide.with(activity).load(bookList.get(2).getBookPic()).thumbnail(0.1f)
                            .placeholder(R.drawable.default_cover).into(bookCoverThree);
                } else {
                    Glide.with(activity).load(R.drawable.default_cover).into(bookCoverOne);
                    Glide.with(activity).load(R.drawable.default_cover).into(bookCoverTwo);
                    Glide.with(activity).load(R.drawable.default_cover).into(bookCoverThree);
                    shadowLeft.setBackgroundResource(R.drawable.bg_rectangle_shadow_light_left);
                    shadowRight.setBackgroundResource(R.drawable.bg_rectangle_shadow_light_right);
                }

                // Setting a new listener on every render means a click acts on the category most
                // recently bound to this row, not on one from an earlier binding.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int id = classifyListBean.getId();

                        // The click event is recorded first, then the trace is extended, then the
                        // screen is opened. For id 12, the screen receives "12" as its id string.
                        BiEventRecorder.getInstance().record("10-1-4", "click",
                                BiEventRecorder.getInstance().itemParams(id, mTrace, ""));
                        String love = BiEventRecorder.getInstance().extendTrace(mTrace, "10-1-4", id + "");

                        BookVaultConditionActivity.startBookSelectedFiltration(
                                mActivity, id + "", classifyListBean.getName(),love);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTrace(String trace) {
        this.mTrace = trace;
    }
}
