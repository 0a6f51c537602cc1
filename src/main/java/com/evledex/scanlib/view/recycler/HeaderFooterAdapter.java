/*
 * Puts subclass-supplied data rows between fixed header and footer views in one RecyclerView
 * adapter. Positions run headers, then data, then footers, and getRealPosition subtracts the
 * header count to give a data index. Header and footer view types are offsets from two reserved
 * base values, which onCreateViewHolder decodes back into the stored view; any other type goes to
 * the subclass. Fixed views are never bound, and only data holders reach onBindDataViewHolder.
 */
package com.evledex.scanlib.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：带头部和尾部 View 的列表适配器。数据行的位置和类型由子类按数据下标给出；
 * 头尾的类型是很小的负数，不会与数据行的类型相同
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The i-th header's type is TYPE_HEADER + i and the i-th footer's is TYPE_FOOTER + i.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    public abstract int getDataCount();

    public abstract int getDataItemViewType(int position);

    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(VH holder, int position);

    public void addHeaderView(View view) {
        headerViews.add(view);
        // A new view shifts every later position, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyDataSetChanged();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getTotalCount() {
        return headerViews.size() + getDataCount() + footerViews.size();
    }

    /**
     * 列表位置转为数据下标
     */
    public int getRealPosition(int layoutPosition) {
        return layoutPosition - headerViews.size();
    }

    @Override
    public int getItemCount() {
        return getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER + position;
        }
        int dataIndex = getRealPosition(position);
        if (dataIndex < getDataCount()) {
            return getDataItemViewType(dataIndex);
        }
        // dataIndex - getDataCount() is the footer index: with 2 headers and 5 data rows, position
        // 8 gives dataIndex 6 and footer 1.
        return TYPE_FOOTER + dataIndex - getDataCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
            return new FixedViewHolder(footerViews.get(viewType - TYPE_FOOTER));
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FixedViewHolder)) {
            // The cast is unchecked, so onCreateDataViewHolder must return holders of type VH.
            onBindDataViewHolder((VH) holder, getRealPosition(position));
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
