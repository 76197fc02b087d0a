// Replacement for the BeAmazingToday list library (not served): a small working version with only what the app calls.
package com.yalantis.beamazingtoday.listeners;

import com.yalantis.beamazingtoday.interfaces.BatModel;

public interface OnItemClickListener {

    void onClick(BatModel item, int position);
}
