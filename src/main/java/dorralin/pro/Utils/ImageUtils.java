/*
 * Builds Universal Image Loader settings. createConfiguration installs the vertical, zero-radius
 * options as the loader's defaults, so images loaded without explicit options are still cached in
 * memory and on disk. displayOptions makes per-call options that always cache in both places and
 * choose a displayer from the alignment and radius.
 */
package dorralin.pro.Utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import dorralin.pro.Utils.layout.RoundedBitmapTransformation;

/**
 * The image loader's configuration and display options (Universal Image Loader).
 */
public class ImageUtils {

    // posters (vertical), stills (horizontal) or round logos and avatars
    public enum ImageAlignment {
        VERTICAL, HORIZONTAL, CIRCLE
    }

    public static ImageLoaderConfiguration createConfiguration(Context context) {
        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(displayOptions(ImageAlignment.VERTICAL, 0))
                .build();
    }

    // cached in memory and on disk; a circle, or corners rounded by radius px (0: square)
    public static DisplayImageOptions displayOptions(ImageAlignment alignment, int radius) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        // CIRCLE ignores radius. For VERTICAL and HORIZONTAL the alignment itself changes nothing:
        // radius 12 gives rounded corners, while 0 or a negative radius sets no displayer and
        // leaves the library's default.
        if (alignment == ImageAlignment.CIRCLE) {
            builder.displayer(new CircleBitmapDisplayer());
        } else if (radius > 0) {
            builder.displayer(new RoundedBitmapTransformation(radius));
        }
        return builder.build();
    }
}
