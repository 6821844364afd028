/*
 * Hosts a stack of filter blocks with reset and confirm buttons, and gathers the user's picks from
 * all of them. addChoices creates one FiltrateChoiceView per block. resetChoices and getChoiceMap
 * walk those children in order, and the confirm button hides the panel and then notifies the
 * listener.
 */
package com.evveza.adreader.ui.search.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.umeng.umzid.pro.BiEventRecorder;
import com.umeng.umzid.pro.SearchCondition;
import com.evveza.adreader.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFiltrateGroup extends RelativeLayout {
    private ViewGroup choiceContainer;
    private FiltrateConfirmListener filtrateListener;

    public SearchFiltrateGroup(Context context) {
        super(context);
    }

    public SearchFiltrateGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_filtrate_view_group, this);
        // Consume clicks so they don't reach the views underneath
        setOnClickListener(v -> {

        });
        choiceContainer = findViewById(R.id.filtrate_view_group);
        // Reset logs its event and clears every block's picks, but leaves the panel open.
        findViewById(R.id.filtrate_view_group_reset).setOnClickListener(v -> {
            BiEventRecorder.getInstance().record("40-4-9", "click", new HashMap<>());
            resetChoices();
        });
        // Confirm hides the panel before calling onConfirm; with no listener set, it only hides.
        findViewById(R.id.filtrate_view_group_sure).setOnClickListener(v -> {
            BiEventRecorder.getInstance().record("40-4-10", "click", new HashMap<>());
            setVisibility(View.GONE);
            if (filtrateListener != null) {
                filtrateListener.onConfirm();
            }
        });
    }

    /**
     * Each call appends blocks after any added earlier; nothing is removed.
     */
    public void addChoices(List<SearchCondition.FilterBlock> choiceDatas) {
        for (SearchCondition.FilterBlock data : choiceDatas) {
            FiltrateChoiceView choiceView = new FiltrateChoiceView(getContext());
            choiceView.bindData(data);
            choiceContainer.addView(choiceView);
        }
    }

    public void resetChoices() {
        int count = choiceContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // The cast assumes choiceContainer holds only views added by addChoices.
            FiltrateChoiceView choiceView = (FiltrateChoiceView) choiceContainer.getChildAt(i);
            choiceView.reset();
        }
    }

    /**
     * Merges each block's single-entry map, so if two blocks share a filter key the later block's
     * value wins. Blocks without a pick add nothing, so a panel with no picks returns an empty
     * map.
     */
    public HashMap<String, String> getChoiceMap() {
        HashMap<String, String> choiceMap = new HashMap<>();
        int count = choiceContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            FiltrateChoiceView choiceView = (FiltrateChoiceView) choiceContainer.getChildAt(i);
            HashMap<String, String> itemMap = choiceView.getChoiceMap();
            for (Map.Entry<String, String> entry : itemMap.entrySet()) {
                choiceMap.put(entry.getKey(), entry.getValue());
            }
        }
        return choiceMap;
    }

    public void setFiltrateListener(FiltrateConfirmListener listener) {
        this.filtrateListener = listener;
    }

    public interface FiltrateConfirmListener {
        void onConfirm();
    }
}
