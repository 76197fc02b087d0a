/*
 * Wraps another drawable and scales it to cover its own bounds. onBoundsChange places the wrapped
 * drawable in a centred rectangle that can be larger than the bounds, and draw clips to the bounds
 * so the overflow is hidden. Alpha, colour filter and opacity are passed to the wrapped drawable.
 */
package fenvedex.tools.vacationcountdown.userimage;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the given drawable scaled to cover its bounds and centred, cutting off what overflows.
 */
public class CenterCropDrawable extends Drawable {
    private final Drawable target;

    public CenterCropDrawable(Drawable target) {
        this.target = target;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int width = target.getIntrinsicWidth();
        int height = target.getIntrinsicHeight();
        // A drawable with no intrinsic size, such as a plain colour, just fills the bounds.
        if (width <= 0 || height <= 0) {
            target.setBounds(bounds);
            return;
        }
        // The larger ratio lets both sides cover the bounds: 100x50 into 200x200 scales by 4 to
        // 400x200, with left at -100 and top at 0.
        float scale = Math.max((float) bounds.width() / width, (float) bounds.height() / height);
        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        int left = bounds.left + (bounds.width() - scaledWidth) / 2;
        int top = bounds.top + (bounds.height() - scaledHeight) / 2;
        target.setBounds(left, top, left + scaledWidth, top + scaledHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the clip from affecting anything drawn on the canvas afterwards.
        canvas.save();
        canvas.clipRect(getBounds());
        target.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        target.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        target.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return target.getOpacity();
    }
}
