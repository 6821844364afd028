/*
 * Binds a past-search row. It shows searchName as plain text, logs a show event with the row
 * index, and makes the row log a click and hand the bound data to the listener.
 */
package com.evveza.adreader.viewHolder.search;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.HashMap;

public class SearchHistoryViewHolder extends BaseViewHolder {
    private TextView historyName;
    public SearchHistoryViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View v, Activity activity) {
        super.instantiateUI(v, activity);
        historyName = v.findViewById(R.id.vh_search_history_text);
    }

    @Override
    public void renderView(Object data, ViewHolderListener listener) {
        super.renderView(data, listener);
        SearchRenderObject renderObject = (SearchRenderObject) viewRenderObject;
        // Set as plain text, unlike the associate rows, so any markup in the name appears
        // literally.
        historyName.setText(renderObject.searchName);

        HashMap<String, String> commonMap = new HashMap<>();
        commonMap.put("pos",renderObject.searchNameIndex+"");
        // The index fills both the item argument and pos, so index 2 gives item 2 and pos "2".
        BiEventRecorder.getInstance().record("40-2-4", "show", BiEventRecorder.getInstance().itemParamsWith(renderObject.searchNameIndex,"",commonMap));
        // setOnClickListener replaces the previous handler, so a recycled row reports the data
        // from its latest bind.
        rootView.setOnClickListener(view -> {
            //统计
            BiEventRecorder.getInstance().record("40-2-4","click",
                    BiEventRecorder.getInstance().itemParamsWith(renderObject.searchNameIndex,"",commonMap));
            listener.onClickListener(data, "");
        });
    }
}
