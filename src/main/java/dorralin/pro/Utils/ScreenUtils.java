/*
 * Reads the pixel width and height from the display metrics and turns them into a physical
 * diagonal in inches using the x and y densities.
 */
package dorralin.pro.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {


    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static double getScreenDiagonal(Context context) {
        int height = getScreenHeight(context);
        int width = getScreenWidth(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Screen dimensions in inches
        double widthInches = width / displayMetrics.xdpi;
        double heightInches = height / displayMetrics.ydpi;

        // Diagonal in inches
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        return diagonalInches;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
