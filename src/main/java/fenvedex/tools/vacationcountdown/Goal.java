/*
 * One packing-list item for the list library's BatModel interface: its text is fixed, and its
 * checked flag starts false and can be toggled.
 */
package fenvedex.tools.vacationcountdown;

import com.yalantis.beamazingtoday.interfaces.BatModel;

/**
 * One packing-list row on screen.
 */
public class Goal implements BatModel {
    private final String text;
    private boolean checked;

    public Goal(String text) {
        this.text = text;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getText() {
        return text;
    }
}
