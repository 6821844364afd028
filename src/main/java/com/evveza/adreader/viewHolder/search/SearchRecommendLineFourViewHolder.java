/*
 * Binds a strip of four recommended books shown under a header quoting the associate word.
 * Rendering reads recommendList and associateWord from a SearchRenderObject, logs one show event
 * for the strip, then fills four fixed slots. Each slot loads a cover with Glide, sets the name,
 * and attaches a click handler to its container. A slot click logs a click event with that book's
 * a and calls the three-argument onClickListener with the bound data, an empty string and the same
 * a.
 */
package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.SearchResultPage;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

public class SearchRecommendLineFourViewHolder extends BaseViewHolder {
    /**
     * Slot fields come in index-matched sets: cover, name and container n all show recommendList
     * entry n.
     */
    private ImageView bookCover0, bookCover1, bookCover2, bookCover3;
    private TextView bookName0, bookName1, bookName2, bookName3, recommendText;
    private ViewGroup viewGroup0, viewGroup1, viewGroup2, viewGroup3;

    public SearchRecommendLineFourViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View v, Activity activity) {
        super.instantiateUI(v, activity);
        viewGroup0 = rootView.findViewById(R.id.vh_search_layout_0);
        bookCover0 = rootView.findViewById(R.id.rank_with_bg_cover_0);
        bookName0 = rootView.findViewById(R.id.rank_with_bg_auth_0);
        viewGroup1 = rootView.findViewById(R.id.vh_search_layout_1);
        bookCover1 = rootView.findViewById(R.id.rank_with_bg_cover_1);
        bookName1 = rootView.findViewById(R.id.rank_with_bg_auth_1);
        viewGroup2 = rootView.findViewById(R.id.vh_search_layout_2);
        bookCover2 = rootView.findViewById(R.id.rank_with_bg_cover_2);
        bookName2 = rootView.findViewById(R.id.rank_with_bg_auth_2);
        viewGroup3 = rootView.findViewById(R.id.vh_search_layout_3);
        bookCover3 = rootView.findViewById(R.id.rank_with_bg_cover_3);
        bookName3 = rootView.findViewById(R.id.rank_with_bg_auth_3);
        recommendText = rootView.findViewById(R.id.vh_search_header_tip);
    }

    @Override
    public void renderView(Object data, ViewHolderListener listener) {
        super.renderView(data, listener);
        SearchRenderObject renderObject = (SearchRenderObject) viewRenderObject;
        // The list must hold at least four entries, or get(0) to get(3) throw
        // IndexOutOfBoundsException; entries past the fourth are never shown.
        List<SearchResultPage.RecommendedBook> recommendList = renderObject.recommendList;

        // Tagged type recommend with pos from resultIndex, matching the sortValue and position
        // scheme of result rows; every slot's click reuses this map.
        HashMap<String, String> commonMap = new HashMap<>();
        commonMap.put("sortValue", renderObject.sortValue);
        commonMap.put("pos", renderObject.resultIndex + "");
        commonMap.put("type", "recommend");

        // Logged once for the whole strip, with 0 as the item argument rather than a book's a.
        BiEventRecorder.getInstance().record("40-4-11",
                "show",
                BiEventRecorder.getInstance().itemParamsWith(0, "", commonMap));

        // Only the quoted word is wrapped in a font tag, so after Html.fromHtml it alone takes
        // color #333333; a null associateWord would be printed as "null".
        String recommendStr = "搜索<font color=#333333>“" + renderObject.associateWord + "”</font>的用户也喜欢";
        recommendText.setText(Html.fromHtml(recommendStr));

        SearchResultPage.RecommendedBook bean0 = recommendList.get(0);
        // thumbnail(0.1f) first shows the same image at a tenth of the size while the full one
        // loads, and default_cover fills the slot until then.
        Glide.with(activity)
                .load(bean0.c)
                .placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(bookCover0);
        bookName0.setText(bean0.b);
        // The handler sits on the slot container, so a tap anywhere in the slot counts, and each
        // lambda captures its own bean.
        viewGroup0.setOnClickListener(view -> {
            //统计
            BiEventRecorder.getInstance().record("40-4-11",
                    "click",
                    BiEventRecorder.getInstance().itemParamsWith(bean0.a, "", commonMap));

            // The third argument identifies the tapped book, so one bound data object can yield
            // four different clicks.
            listener.onClickListener(data, "", bean0.a);
        });

        SearchResultPage.RecommendedBook bean1 = recommendList.get(1);
        Glide.with(activity)
                .load(bean1.c)
                .placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(bookCover1);
        bookName1.setText(bean1.b);
        viewGroup1.setOnClickListener(view -> {
            //统计
            BiEventRecorder.getInstance().record("40-4-11",
                    "click",
                    BiEventRecorder.getInstance().itemParamsWith(bean1.a, "", commonMap));

            listener.onClickListener(data, "", bean1.a);
        });

        SearchResultPage.RecommendedBook bean2 = recommendList.get(2);
        Glide.with(activity)
                .load(bean2.c)
                .placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(bookCover2);
        bookName2.setText(bean2.b);
        viewGroup2.setOnClickListener(view -> {
            //统计
            BiEventRecorder.getInstance().record("40-4-11",
                    "click",
                    BiEventRecorder.getInstance().itemParamsWith(bean2.a, "", commonMap));

            listener.onClickListener(data, "", bean2.a);
        });

        SearchResultPage.RecommendedBook bean3 = recommendList.get(3);
        Glide.with(activity)
                .load(bean3.c)
                .placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(bookCover3);
        bookName3.setText(bean3.b);
        viewGroup3.setOnClickListener(view -> {
            //统计
            BiEventRecorder.getInstance().record("40-4-11",
                    "click",
                    BiEventRecorder.getInstance().itemParamsWith(bean3.a, "", commonMap));

            listener.onClickListener(data, "", bean3.a);
        });
    }
}
