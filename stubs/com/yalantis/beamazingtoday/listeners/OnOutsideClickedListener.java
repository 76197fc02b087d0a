// Replacement for the BeAmazingToday list library (not served): a small working version with only what the app calls.
package com.yalantis.beamazingtoday.listeners;

public interface OnOutsideClickedListener {

    void onOutsideClicked();
}
