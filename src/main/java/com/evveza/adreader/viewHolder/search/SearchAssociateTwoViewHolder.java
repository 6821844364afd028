/*
 * Binds an associate-word row with two texts, a title from bookInfo.b and a second text from
 * bookInfo.c, both parsed as HTML. It logs a show event on each bind and, on a row tap, logs a
 * click event with the same parameters before passing the bound data to the listener. Apart from
 * the extra text it follows the same steps as the single-text row.
 */
package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.umeng.umzid.pro.BiEventRecorder;
import com.umeng.umzid.pro.AssociateWord;
import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.HashMap;

public class SearchAssociateTwoViewHolder extends BaseViewHolder {
    private TextView bookName1,tagText;
    public SearchAssociateTwoViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View v, Activity activity) {
        super.instantiateUI(v, activity);
        bookName1 = rootView.findViewById(R.id.vh_search_associate_text1);
        tagText = rootView.findViewById(R.id.vh_search_associate_text2);
    }

    @Override
    public void renderView(Object data, ViewHolderListener listener) {
        super.renderView(data, listener);
        SearchRenderObject renderObject = (SearchRenderObject) viewRenderObject;
        AssociateWord bookInfo = renderObject.bookInfo;

        // Position comes from bookIndex, so index 17 is sent as pos "17". The click lambda reuses
        // this map, so both events carry identical parameters.
        HashMap<String,String> commonMap = new HashMap<>();
        commonMap.put("pos",renderObject.bookIndex+"");
        commonMap.put("type","bookVault");
        BiEventRecorder.getInstance().record("40-3-4",
                "show",
                BiEventRecorder.getInstance().itemParamsWith(bookInfo.a,"",commonMap));
        bookName1.setText(Html.fromHtml(bookInfo.b));
        // c also goes through Html.fromHtml, so tags in it become styling.
        tagText.setText(Html.fromHtml(bookInfo.c));
        rootView.setOnClickListener(view -> {
            //统计
            BiEventRecorder.getInstance().record("40-3-4",
                    "click",
                    BiEventRecorder.getInstance().itemParamsWith(bookInfo.a,"",commonMap));
            listener.onClickListener(data, "");
        });
    }
}
