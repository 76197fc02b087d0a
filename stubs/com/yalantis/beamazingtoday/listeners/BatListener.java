// Replacement for the BeAmazingToday list library (not served): a small working version with only what the app calls.
package com.yalantis.beamazingtoday.listeners;

/** Told of an item added from the text field, one swiped away and one dragged to a new place. */
public interface BatListener {

    void add(String text);

    void delete(int position);

    void move(int from, int to);
}
