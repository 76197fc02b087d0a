// Replacement for the BeAmazingToday list library (not served): a small working version with only what the app calls.
package com.yalantis.beamazingtoday.ui.adapter;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.beamazingtoday.interfaces.BatModel;
import com.yalantis.beamazingtoday.listeners.BatListener;
import com.yalantis.beamazingtoday.listeners.OnItemClickListener;
import com.yalantis.beamazingtoday.listeners.OnOutsideClickedListener;
import com.yalantis.beamazingtoday.ui.animator.BatItemAnimator;

import java.util.List;

/** Shows each BatModel as a row with a tick box and its text. */
public class BatAdapter extends RecyclerView.Adapter<BatAdapter.ViewHolder> {
    private final List<BatModel> items;
    private OnItemClickListener itemClickListener;
    private OnOutsideClickedListener outsideClickListener;

    public BatAdapter(List<BatModel> items, BatListener listener, BatItemAnimator animator) {
        // Only the list is kept; the listener and animator are ignored in this stub, whereas the
        // library uses them for row animations and the add, swipe and drag callbacks.
        this.items = items;
    }

    public BatAdapter setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public BatAdapter setOnOutsideClickListener(OnOutsideClickedListener listener) {
        outsideClickListener = listener;
        return this;
    }

    /** type 0: an item inserted at positions[0]; 1: removed from positions[0]; 2: moved from positions[0] to positions[1]. */
    public void notify(int type, int... positions) {
        if (type == 0) {
            notifyItemInserted(positions[0]);
        } else if (type == 1) {
            notifyItemRemoved(positions[0]);
        } else if (type == 2) {
            notifyItemMoved(positions[0], positions[1]);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BatModel item = items.get(position);
        holder.text.setText(item.getText());
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isChecked());
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> items.get(holder.getAdapterPosition()).setChecked(checked));
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        });
    }

    /** A tap that ends on no row is a tap outside the rows. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP && outsideClickListener != null
                        && rv.findChildViewUnder(e.getX(), e.getY()) == null) {
                    outsideClickListener.onOutsideClicked();
                }
                return false;
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView text;

        ViewHolder(LinearLayout row) {
            super(row);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setBackgroundColor(0xCCFFFFFF);
            checkBox = new CheckBox(row.getContext());
            text = new TextView(row.getContext());
            text.setTextColor(Color.BLACK);
            text.setTextSize(18);
            row.addView(checkBox);
            row.addView(text);
        }
    }
}
