package fenvedex.tools.vacationcountdown;

/**
 * One stored packing-list row. checked is 1 for ticked, 0 for not.
 */
public class VCTask {
    private final int id;
    private final String name;
    private final int checked;

    public VCTask(int id, String name, int checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int isChecked() {
        return checked;
    }
}
