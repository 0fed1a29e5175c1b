/*
 * Draws a bitmap drawable stretched to the view's size and passed to Tools.BmptoRoundCorner with
 * half the shorter side, for example 40 for an 80 by 100 view; any other drawable, or a view not
 * yet laid out, falls back to ImageView's own drawing.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image as a circle.
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // A zero width or height would make createScaledBitmap throw, so views without a size draw
        // the normal way.
        if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
                getWidth(), getHeight(), true);
        canvas.drawBitmap(Tools.BmptoRoundCorner(bitmap, Math.min(getWidth(), getHeight()) / 2), 0, 0, null);
    }
}
