// Replacement for the BeAmazingToday list library (not served): a small working version with only what the app calls.
package com.yalantis.beamazingtoday.ui.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** The list's item animator; it keeps the position an item is being moved to. */
public class BatItemAnimator extends DefaultItemAnimator {
    private int position = -1;

    public void setPosition(int position) {
        this.position = position;
    }
}
