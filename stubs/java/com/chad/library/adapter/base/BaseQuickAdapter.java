// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), written from the app's calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a caller-owned list: each item gets a row inflated from one layout
 * and is bound in convert(). Adds an optional empty view (shown while the list is empty), footer
 * views after the items, and item / child click listeners.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    static final int ITEM_VIEW = 0;
    static final int FOOTER_VIEW = 0x111;
    static final int EMPTY_VIEW = 0x222;

    protected Context mContext;

    private final int layoutResId;
    private final List<T> data;
    private LinearLayout footerLayout;
    private View emptyView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    /** Called when a row is tapped; position is the item's index in the data list. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Called when a child view registered with BaseViewHolder.addOnClickListener is tapped. */
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** The list is used as it is, so changes made by the caller show after a notify call. */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /** A view shown as the only row while the data list is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    /** Adds a view to the footer row that follows the items. */
    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return data.size() + (footerLayout != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        if (position < data.size()) {
            return itemViewType(position);
        }
        return FOOTER_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        K holder;
        if (viewType == FOOTER_VIEW || viewType == EMPTY_VIEW) {
            Slot slot = new Slot(mContext);
            slot.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = createHolder(slot);
        } else {
            View view = LayoutInflater.from(mContext).inflate(layoutFor(viewType), parent, false);
            final K itemHolder = createHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = itemHolder.getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
            holder = itemHolder;
        }
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == FOOTER_VIEW) {
            moveInto((Slot) holder.itemView, footerLayout);
        } else if (viewType == EMPTY_VIEW) {
            moveInto((Slot) holder.itemView, emptyView);
        } else {
            convertItem(holder, viewType, data.get(position));
        }
    }

    /** In a grid, footer, empty and header rows take the whole width. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            if (grid.getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup) {
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == ITEM_VIEW ? 1 : grid.getSpanCount();
                    }
                });
            }
        }
    }

    int itemViewType(int position) {
        return ITEM_VIEW;
    }

    int layoutFor(int viewType) {
        return layoutResId;
    }

    void convertItem(K holder, int viewType, T item) {
        convert(holder, item);
    }

    T itemAt(int position) {
        return data.get(position);
    }

    void dispatchChildClick(View view, int position) {
        if (onItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    private boolean isEmptyShown() {
        return emptyView != null && data.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    /**
     * Puts the footer or empty view into this row's slot, taking it out of an older slot. A view
     * already placed elsewhere by the caller stays where it is.
     */
    private static void moveInto(Slot slot, View content) {
        if (content == null || content.getParent() == slot) {
            return;
        }
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent instanceof Slot) {
            parent.removeView(content);
        } else if (parent != null) {
            return;
        }
        slot.removeAllViews();
        slot.addView(content);
    }

    /** Holder view for the footer / empty row. */
    private static final class Slot extends FrameLayout {
        Slot(Context context) {
            super(context);
        }
    }
}
