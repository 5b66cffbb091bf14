/*
 * Converts dp to pixels for the context's screen density; adding 0.5 before truncation rounds,
 * e.g. 10 dp at density 2.625 gives 26.25 + 0.5, which becomes 26.
 */
package dorralin.pro.Utils;

import android.content.Context;

public class DensityUtils {

    // dp to pixels of this screen, rounded
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
