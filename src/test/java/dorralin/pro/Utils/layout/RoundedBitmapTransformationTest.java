/*
 * Checks that RoundedBitmapTransformation still puts its RoundedDrawable on an ImageView that has
 * never been measured or laid out, rather than leaving the view empty or showing the plain bitmap.
 */
package dorralin.pro.Utils.layout;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// ImageUtils' rounded covers
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoundedBitmapTransformationTest {

    // a cover that loads before its view is measured is still shown
    @Test
    public void coverForUnmeasuredViewIsShown() {
        // Built from the Robolectric application and never measured or laid out, so its width and
        // height are still 0 when the cover arrives.
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap cover = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        new RoundedBitmapTransformation(5).display(cover, new ImageViewAware(view), LoadedFrom.NETWORK);
        assertTrue(view.getDrawable() instanceof RoundedBitmapTransformation.RoundedDrawable);
    }
}
