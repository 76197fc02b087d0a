/*
 * Exercises the packing-list screen PList, whose BatRecyclerView holds an input bar and the item
 * rows. Helpers type into that bar and read the rows back as text, adding " ticked" for a checked
 * box. Swipes and moves are driven through a BatCallback built on the activity. The first test
 * rebuilds the screen to check that items, ticks and order are kept.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.beamazingtoday.ui.callback.BatCallback;
import com.yalantis.beamazingtoday.ui.widget.BatRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PListTest {

    private static RecyclerView rows(PList list) {
        // Advancing 500 ms of main-looper time lets posted adapter updates and item animations
        // finish before any row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((BatRecyclerView) list.findViewById(R.id.bat_recycler_view)).getView();
    }

    /** Types into the list's field and presses its add button. */
    private static void add(PList list, String text) {
        // The BatRecyclerView's first child is the input bar; the bar's child 0 is the text field
        // and child 1 the add button.
        ViewGroup bar = (ViewGroup) ((BatRecyclerView) list.findViewById(R.id.bat_recycler_view)).getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
    }

    private static ViewGroup row(PList list, int position) {
        // findViewHolderForAdapterPosition returns only rows that are laid out, which holds for
        // the few rows these tests add.
        return (ViewGroup) rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> shown(PList list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(list).getAdapter().getItemCount(); i++) {
            CheckBox box = (CheckBox) row(list, i).getChildAt(0);
            // In each row, child 0 is the checkbox and child 1 the label.
            texts.add(((TextView) row(list, i).getChildAt(1)).getText() + (box.isChecked() ? " ticked" : ""));
        }
        return texts;
    }

    @Test
    public void listRoundTripsThroughSQLite() {
        PList list = Robolectric.buildActivity(PList.class).setup().get();
        add(list, "Passport");
        add(list, "Sunscreen");
        add(list, "Hat");
        // New items go to the top, so three adds show in reverse order.
        assertEquals(List.of("Hat", "Sunscreen", "Passport"), shown(list));

        // Ticks the checkbox of "Sunscreen", which sits at position 1.
        row(list, 1).getChildAt(0).performClick();
        BatCallback callback = new BatCallback(list);
        // Swiping "Hat" right deletes it, leaving Sunscreen then Passport; moving position 1 onto
        // 0 then swaps those two.
        callback.onSwiped(rows(list).findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        callback.onMove(rows(list), rows(list).findViewHolderForAdapterPosition(1), rows(list).findViewHolderForAdapterPosition(0));
        assertEquals(List.of("Passport", "Sunscreen ticked"), shown(list));
        // Back finishes the screen, and the list is then read from a new instance.
        list.onBackPressed();
        assertTrue(list.isFinishing());

        list = Robolectric.buildActivity(PList.class).setup().get();
        assertEquals(List.of("Passport", "Sunscreen ticked"), shown(list));
    }

    @Test
    public void emptyAddDoesNothingAndOnlyASwipeRightDeletes() {
        PList list = Robolectric.buildActivity(PList.class).setup().get();
        // Adding empty text creates no row.
        add(list, "");
        assertEquals(0, rows(list).getAdapter().getItemCount());
        add(list, "Hat");
        // Tapping a row only shows a hint toast.
        row(list, 0).performClick();
        assertEquals("Swipe right to delete.", ShadowToast.getTextOfLatestToast());

        RecyclerView.ViewHolder hat = rows(list).findViewHolderForAdapterPosition(0);
        int flags = new BatCallback(list).getMovementFlags(rows(list), hat);
        // getMovementFlags packs swipe directions into bits 8 to 15 and drag directions into bits
        // 16 to 23, so this checks that the swipe byte is exactly RIGHT and that dragging up is
        // allowed.
        assertEquals(ItemTouchHelper.RIGHT, flags >> 8 & 0xff);
        assertFalse((flags >> 16 & ItemTouchHelper.UP) == 0);
    }
}
