/*
 * Feeds a list of ThemeModel entries to a grid. The list is kept by reference, not copied. Each
 * cell is inflated once, then reused, and its picture, name and lock are set again for every
 * position.
 */
package fenvedex.tools.vacationcountdown.bgtheme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import fenvedex.tools.vacationcountdown.R;

/**
 * The theme grid: each cell shows the theme's picture, its name, and a lock when locked.
 */
public class ThemeAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ThemeModel> themes;

    public ThemeAdapter(Context context, ArrayList<ThemeModel> themes) {
        this.context = context;
        this.themes = themes;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public ThemeModel getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids change whenever the list's order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // The parent supplies the layout parameters, and false leaves attaching the cell to
            // the grid.
            cell = LayoutInflater.from(context).inflate(R.layout.theme_item, parent, false);
        }
        ThemeModel theme = themes.get(position);
        ((ImageView) cell.findViewById(R.id.themeThumb)).setImageResource(theme.getDrawableId());
        ((TextView) cell.findViewById(R.id.themeName)).setText(theme.getName());
        // The lock is set in both directions, because a reused cell may still show the previous
        // theme's lock.
        cell.findViewById(R.id.lock).setVisibility(theme.isLocked() ? View.VISIBLE : View.GONE);
        return cell;
    }
}
