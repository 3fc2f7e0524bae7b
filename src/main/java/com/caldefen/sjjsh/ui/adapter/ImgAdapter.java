/*
 * Keeps two parallel lists, the files and one checked flag per file, which setList rebuilds
 * together with every flag false, so a new list starts with nothing selected. A tap flips the flag
 * at the cell's current position, redraws just that cell so its mark appears or hides, then tells
 * the listener the new state. getList walks both lists and returns the checked files. Thumbnails
 * come from the file path through Glide, with a light gray placeholder while loading.
 */
package com.caldefen.sjjsh.ui.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldefen.sjjsh.R;
import com.caldefen.sjjsh.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo / video grid of PhotoActivity and VideoActivity: a tap checks or unchecks a cell,
 * getList() is what is checked, a long press hands the cell to the screen.
 */
public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ViewHolder> {

    /**
     * checked.get(i) belongs to items.get(i); setList clears and refills both together so their
     * sizes stay equal.
     */
    private final List<FileInfo> items = new ArrayList<>();
    private final List<Boolean> checked = new ArrayList<>();
    private boolean member;
    private boolean scanned;
    private OnItemClickListener onItemClickListener;
    private LongItemClickListener longItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int pos, FileInfo item, boolean data);
    }

    public interface LongItemClickListener {
        void onItemLongClick(int pos, FileInfo item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setLongItemClickListener(LongItemClickListener listener) {
        longItemClickListener = listener;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setBoolean(boolean scanned) {
        this.scanned = scanned;
    }

    public void setList(List<FileInfo> list) {
        items.clear();
        items.addAll(list);
        checked.clear();
        // One false per item: with three files, checked becomes [false, false, false].
        for (int i = 0; i < items.size(); i++) {
            checked.add(false);
        }
        notifyDataSetChanged();
    }

    /** The checked items, in grid order. */
    public List<FileInfo> getList() {
        // Example: items [a, b, c] with checked [true, false, true] gives [a, c]; with none
        // checked the result is an empty list.
        List<FileInfo> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checked.get(i)) {
                list.add(items.get(i));
            }
        }
        return list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FileInfo item = items.get(position);
        // into() cancels an earlier load into the same recycled view, so a reused cell does not
        // keep the previous file's picture.
        Glide.with(holder.thumb)
                .load(item.getFilePath())
                .placeholder(new ColorDrawable(ContextCompat.getColor(holder.thumb.getContext(), R.color.light_gray)))
                .centerCrop()
                .into(holder.thumb);
        holder.name.setText(item.getFileName());
        // Set on every bind because cells are recycled; GONE removes the mark from the layout
        // entirely.
        holder.check.setVisibility(checked.get(position) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from the bind, so it follows
            // rows that have moved since.
            int pos = holder.getBindingAdapterPosition();
            boolean now = !checked.get(pos);
            checked.set(pos, now);
            // Rebinds only this cell, which reruns onBindViewHolder and shows or hides the mark.
            notifyItemChanged(pos);
            if (onItemClickListener != null) {
                // now is the state after the flip: true when this tap selected the file.
                onItemClickListener.onItemClick(pos, items.get(pos), now);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (longItemClickListener != null) {
                longItemClickListener.onItemLongClick(pos, items.get(pos));
            }
            // Returning true consumes the press, so the tap handler does not also toggle the cell.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final View check;

        ViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.img_thumb);
            name = view.findViewById(R.id.img_name);
            check = view.findViewById(R.id.img_check);
        }
    }
}
