/*
 * Binds one book in the search results. Rendering logs a show event, loads the cover with Glide,
 * and fills the title, author, count, description and a single tag. It then sets a row click that
 * logs a click event and calls the three-argument listener with the book's a.
 */
package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.SearchResultPage;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.HashMap;

public class SearchResultViewHolder extends BaseViewHolder {
    private ImageView coverView;
    private TextView bookName, bookDes, authName, readerNum, bookTag;
    public SearchResultViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View v, Activity activity) {
        super.instantiateUI(v, activity);
        coverView = rootView.findViewById(R.id.vh_search_result_cover);
        bookName = rootView.findViewById(R.id.vh_search_result_title);
        bookDes = rootView.findViewById(R.id.vh_search_result_des);
        authName = rootView.findViewById(R.id.vh_search_result_auth_name);
        readerNum = rootView.findViewById(R.id.vh_search_result_num);
        bookTag = rootView.findViewById(R.id.vh_search_result_tag);
    }

    @Override
    public void renderView(Object data, ViewHolderListener listener) {
        super.renderView(data, listener);

        SearchRenderObject renderObject = (SearchRenderObject) viewRenderObject;
        // listBean must be set, and its g and h must be non-null for the equals and split calls
        // below.
        SearchResultPage.FoundBook bean = renderObject.listBean;

        HashMap<String, String> commonMap = new HashMap<>();
        commonMap.put("sortValue", renderObject.sortValue);
        commonMap.put("pos", renderObject.resultIndex + "");
        commonMap.put("type", "book");

        BiEventRecorder.getInstance().record("40-4-11",
                "show",
                BiEventRecorder.getInstance().itemParamsWith(bean.a, "", commonMap));

        Glide.with(activity)
                .load(bean.d)
                .placeholder(R.drawable.default_cover)
                .thumbnail(0.1f)
                .into(coverView);
        bookName.setText(Html.fromHtml(bean.b));
        authName.setText(Html.fromHtml(bean.c));
        readerNum.setText(bean.e);
        // An empty g falls back to f for the description, and whichever is chosen goes through
        // CommonUtils.formatContent before HTML parsing.
        if (bean.g.equals("")) {
            bookDes.setText(Html.fromHtml(CommonUtils.formatContent(bean.f)));
        } else {
            bookDes.setText(Html.fromHtml(CommonUtils.formatContent(bean.g)));
        }
        // Only the first comma-separated tag is shown: "a,b" gives "a", while an empty h or one
        // starting with a comma gives "" and hides the tag.
        String tag = bean.h.split(",")[0];
        if (TextUtils.isEmpty(tag)){
            // GONE removes the tag from layout so it leaves no gap, and the VISIBLE branch brings
            // it back on recycled rows.
            bookTag.setVisibility(View.GONE);
        }else {
            bookTag.setVisibility(View.VISIBLE);
            bookTag.setText(Html.fromHtml(tag));
            // A tag whose markup contains color=# gets the bg_fd454a outline background, and other
            // tags get the gray outline.
            if (tag.contains("color=#")) {
                bookTag.setBackgroundResource(R.drawable.bg_fd454a_line_button_15);
            }else {
                bookTag.setBackgroundResource(R.drawable.bg_gray_line_button_15);
            }
        }

        rootView.setOnClickListener(view -> {
            //统计
            BiEventRecorder.getInstance().record("40-4-11",
                    "click",
                    BiEventRecorder.getInstance().itemParamsWith(bean.a, "", commonMap));

            listener.onClickListener(data, "", bean.a);
        });
    }
}
