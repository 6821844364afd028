/*
 * Shows a section of text recommendations as a horizontally scrolling grid of two rows. The outer
 * holder creates a RecyclerView and its inner adapter once in instantiateUI. Each renderView
 * copies the section's list into the adapter, refreshes it, and stores the listener so the
 * adapter's click handlers can reach it. Each text item gets a color and a gradient background
 * chosen by its position and, when tapped, reports its bean with a trace built from the book trace
 * and the bean's id.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreSpecial;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：书城 - 多媒体编辑推荐 - 文字推荐<p>
 * 颜色和背景按位置循环使用6种<br>
 */
public class SpecialLiteralViewHolder extends BaseViewHolder {

    /**
     * Created once per holder in instantiateUI and reused across every render.
     */
    private SelectableAdapter adapter;
    /**
     * Set on every renderView; the item click lambdas read this field when the tap fires, so they
     * use the listener from the most recent render.
     */
    private ViewHolderListener mViewHolderListener;

    public SpecialLiteralViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        RecyclerView recyclerView = itemView.findViewById(R.id.special_literal_recyclerview);
        // Two spans with horizontal orientation: items fill two rows and the list scrolls
        // sideways.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL));
        adapter = new SelectableAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void renderView(Object renderObject, ViewHolderListener l) {
        super.renderView(renderObject, l);
        mViewHolderListener = l;
        BookStoreRenderObject viewRenderObject = (BookStoreRenderObject) renderObject;
        List<Object> objectList = viewRenderObject.map.get(viewRenderObject.mapKey);
        if(objectList == null) return;
        // Replaces the adapter's contents, then notifyDataSetChanged rebinds all items, since no
        // finer change information is tracked.
        adapter.setAdapterData(objectList);
        adapter.notifyDataSetChanged();
    }
    class SelectableViewHolder extends RecyclerView.ViewHolder{
        TextView textView;

        public SelectableViewHolder(View view) {
            super(view);
            textView =  view.findViewById(R.id.special_literal_view_holder_text);
        }

    }
    /**
     * Adapter holding its own copy of the section items; each item is a BookStoreSpecial.ListBean
     * rendered as one colored text cell.
     */
    class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        List<Object> objectList = new ArrayList<>();
        /**
         * Entry i pairs with backgroundResources[i]; both arrays need six entries because
         * onBindViewHolder indexes them with position % 6.
         */
        int[] textColors = {
                0xff8d0000,
                0xff8d4900,
                0xff002e8d,
                0xff88008d,
                0xff608d00,
                0xff006b8d
        };

        int[] backgroundResources = new int[]{
                R.drawable.special_literal_gradient_background_0,
                R.drawable.special_literal_gradient_background_1,
                R.drawable.special_literal_gradient_background_2,
                R.drawable.special_literal_gradient_background_3,
                R.drawable.special_literal_gradient_background_4,
                R.drawable.special_literal_gradient_background_5
        };

        @Override
        public int getItemCount() {
            return objectList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SelectableViewHolder selectableViewHolder = (SelectableViewHolder)holder;
            if(position < objectList.size()){
                BookStoreSpecial.ListBean bean = (BookStoreSpecial.ListBean)objectList.get(position);
                selectableViewHolder.textView.setText(bean.getDisplayName());
                // For example, position 7 gives 7 % 6 = 1, the second text color and
                // special_literal_gradient_background_1.
                int type = position % 6;
                selectableViewHolder.textView.setTextColor(textColors[type]);
                selectableViewHolder.textView.setBackgroundResource(backgroundResources[type]);
                selectableViewHolder.textView.setOnClickListener(view -> {
                    // viewRenderObject is read when the tap happens, not captured at bind time,
                    // and is cast to BookStoreRenderObject.
                    String bookTrace = ((BookStoreRenderObject) viewRenderObject).getBookTrace();
                    String traceId = BiEventRecorder.getInstance()
                            .extendTrace(bookTrace,
                                    "33-5-2",
                                    bean.getId()+"");
                    mViewHolderListener.onClickListener(bean, traceId );
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because the RecyclerView attaches the item view
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_literal_viewholder_text, parent, false);
            return new SelectableViewHolder(view);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        /**
         * Clears before the null-or-empty check, so passing null or an empty list leaves the
         * adapter empty. Otherwise the elements are copied into this adapter's own list, so later
         * adds to or removals from the caller's list do not change what is shown until the next
         * call.
         */
        public void setAdapterData(List<Object> objectList) {
            this.objectList.clear();
            if (null == objectList || objectList.isEmpty()){
                return;
            }
            this.objectList.addAll(objectList);
        }
    }
}
