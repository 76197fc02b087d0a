// Replacement for the BeAmazingToday list library (not served): a small working version with only what the app calls.
package com.yalantis.beamazingtoday.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.beamazingtoday.listeners.BatListener;

/** A text field with an add button, above the list itself (getView). */
public class BatRecyclerView extends LinearLayout {
    private final EditText input;
    private final Button addButton;
    private final RecyclerView recyclerView;
    private BatListener listener;

    public BatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xEEFFFFFF);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("New item");
        addButton = new Button(context);
        addButton.setText("Add");
        // An empty field adds nothing.
        addButton.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty() && listener != null) {
                listener.add(text);
                revertAnimation();
            }
        });
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(addButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public RecyclerView getView() {
        return recyclerView;
    }

    public void setAddButtonColor(int color) {
        addButton.setBackgroundColor(color);
        addButton.setTextColor(Color.WHITE);
    }

    public void setAddItemListener(BatListener listener) {
        this.listener = listener;
    }

    /** Empties the field and hides the keyboard. */
    public void revertAnimation() {
        input.setText("");
        input.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
