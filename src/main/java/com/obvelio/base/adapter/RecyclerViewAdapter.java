/*
 * Adapts a list to a RecyclerView. The framework calls onCreateViewHolder, which inflates the
 * subclass's layout for the view type, and then onBindViewHolder, which fetches the item at the
 * position and passes it to the subclass's three-argument bind. The list is kept by reference, so
 * changes made to it outside setData need their own notify call.
 */
package com.obvelio.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list: subclasses give the row layout and bind each item.
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    protected List<T> mData;

    public RecyclerViewAdapter(List<T> data) {
        mData = data;
    }

    public void setData(List<T> data) {
        mData = data;
        // Redraws every row, because the adapter cannot tell which items of the new list differ.
        notifyDataSetChanged();
    }

    public abstract void onBindViewHolder(ViewHolder holder, T info, int position);

    public abstract int getLayoutId(int viewType);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        onBindViewHolder(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) shows no rows and nothing is bound.
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }

        public void setTag(Object tag) {
            itemView.setTag(tag);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }
}
