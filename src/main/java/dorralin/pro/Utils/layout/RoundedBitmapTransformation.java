/*
 * Displays loaded images as center-cropped bitmaps with rounded corners inside an optional margin.
 * display picks the target aspect ratio from the view when it has a size, and from the bitmap
 * otherwise. RoundedDrawable crops once in its constructor. On each bounds change it maps the
 * inset crop onto the inset bounds through the shader matrix, and draw fills a rounded rectangle
 * with that shader.
 */
package dorralin.pro.Utils.layout;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import dorralin.pro.Strings;

public class RoundedBitmapTransformation implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

    private final int cornerRadius;
    private final int margin;

    public RoundedBitmapTransformation(int cornerRadius) {
        this(cornerRadius, 0);
    }

    public RoundedBitmapTransformation(int cornerRadius, int margin) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
    }

    @Override
    public void display(Bitmap loadedBitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedFrom) {
        // Any ImageAware other than an image view throws IllegalArgumentException.
        if (imageAware instanceof com.nostra13.universalimageloader.core.imageaware.ImageViewAware) {
            // a view not measured yet has no size: the bitmap keeps its own aspect ratio
            boolean measured = imageAware.getWidth() > 0 && imageAware.getHeight() > 0;
            RoundedDrawable roundedDrawable =
                    new RoundedDrawable(loadedBitmap, cornerRadius, margin, measured ? (float) imageAware.getWidth() / (float) imageAware.getHeight()
                            : (float) loadedBitmap.getWidth() / loadedBitmap.getHeight());
            imageAware.setImageDrawable(roundedDrawable);
        } else {
            throw new IllegalArgumentException(Strings.decode(""));
        }
    }

    public static class RoundedDrawable extends Drawable {

        private final float radius;
        private final BitmapShader shader;
        private final RectF sourceRect;
        /**
         * Stays empty until onBoundsChange sets it, so drawing before bounds are set paints
         * nothing.
         */
        private final RectF innerRect = new RectF();
        private final Paint paint;
        private final int margin;

        public RoundedDrawable(Bitmap bitmap, int radius, int margin, float aspectRatio) {
            this.radius = radius;
            this.margin = margin;
            Bitmap croppedBitmap;
            // crop the bitmap to the target aspect ratio, keeping the center
            if ((float) bitmap.getWidth() / bitmap.getHeight() > aspectRatio) {
                // For a bitmap wider than the target, the crop keeps the full height and centers
                // the width. Example: 400x200 at ratio 1 gives w=200 and x=100, a 200x200 crop
                // from (100,0).
                int h = bitmap.getHeight();
                int w = (int) (h * aspectRatio);
                int x = (bitmap.getWidth() - w) / 2;
                croppedBitmap = Bitmap.createBitmap(bitmap, x, 0, w, h);
            } else {
                // Example: 200x400 at ratio 1 gives h=200 and y=100. An equal ratio also lands
                // here and keeps the whole bitmap.
                int w = bitmap.getWidth();
                int h = (int) (w / aspectRatio);
                int y = (bitmap.getHeight() - h) / 2;
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, y, w, h);
            }
            shader = new BitmapShader(croppedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The margin is trimmed in bitmap pixels, so it must stay under half the crop's
            // shorter side or the source rectangle is empty.
            sourceRect = new RectF(margin, margin, croppedBitmap.getWidth() - margin, croppedBitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(innerRect, radius, radius, paint);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Built from width and height only, so the rectangle sits at the canvas origin and
            // ignores bounds.left and bounds.top.
            innerRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis separately, so any ratio difference between the two inset
            // rectangles stretches the image.
            shaderMatrix.setRectToRect(sourceRect, innerRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);

        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // The rounded corners and the margin leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
