// Replacement for the BeAmazingToday list library (not served): a small working version with only what the app calls.
package com.yalantis.beamazingtoday.interfaces;

/** One row of the list: its text and whether it is ticked. */
public interface BatModel {

    boolean isChecked();

    void setChecked(boolean checked);

    String getText();
}
