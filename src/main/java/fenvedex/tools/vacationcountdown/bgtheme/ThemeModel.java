package fenvedex.tools.vacationcountdown.bgtheme;

/**
 * One background theme: its name, product id, drawable and whether it is locked.
 */
public class ThemeModel {
    private final String name;
    private final String sku;
    private final int drawableId;
    private final boolean locked;

    public ThemeModel(String name, String sku, int drawableId, boolean locked) {
        this.name = name;
        this.sku = sku;
        this.drawableId = drawableId;
        this.locked = locked;
    }

    public String getName() {
        return name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public boolean isLocked() {
        return locked;
    }
}
