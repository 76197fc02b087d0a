package fenvedex.tools.vacationcountdown;

import java.text.DateFormatSymbols;

import fenvedex.tools.vacationcountdown.bgtheme.ChooseTheme;

/**
 * Month names and the drawables of the background themes.
 */
public class Misc {
    private static int[] imgReferences;

    /**
     * Month 1 to 12 to its full name in the device's language.
     */
    public static String getMonthName(int month) {
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    /**
     * Must run before setUserTheme.
     */
    public static void setImgReferences() {
        imgReferences = getThumbImageIds();
    }

    /**
     * The background drawable of a theme position (0 to 47).
     */
    public static int setUserTheme(int theme) {
        return imgReferences[theme];
    }

    /**
     * One thumbnail per theme position; the backgrounds themselves serve.
     */
    public static int[] getThumbImageIds() {
        int[] ids = new int[48];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ChooseTheme.getDrawableIdForTheme(i);
        }
        return ids;
    }
}
