/*
 * Shows a confirmation dialog whose button text colors come from a ColorTable palette row;
 * choosing the positive button passes control to showRewardAd. showRewardAd hands k.w().y the
 * activity, a decoded string and an anonymous p callback whose methods the library invokes later.
 * Of those callbacks, onLoad calls loadAd, c calls k.w().r(), and a records the current time in
 * private SharedPreferences, sets APPAplication.loadFailed, hides the given button and shows a
 * toast. The remaining callbacks only build local strings.
 */
package dorralin.pro.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.kc.openset.k;
import com.kc.openset.p;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dorralin.pro.APPAplication;
import dorralin.pro.Strings;
import dorralin.pro.colors.ColorTable;

public class AdDialogHelper {
    /**
     * whichColor selects a row of ColorTable.palettes; entries 1 and 2 of that row are cast to
     * Integer and become the OK and Cancel text colors, so the row needs at least three entries
     * holding Integer values.
     */
    public static void showConfirmDialog(Activity activity, int whichColor, View addButton) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(Strings.decode(""));
        alertDialog.setMessage(Strings.decode(""));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Strings.decode(""), (dialog, which) -> showRewardAd(activity, addButton));
        // The empty listener does nothing itself; the dialog still closes when this button is
        // pressed.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Strings.decode(""), (dialog, which) -> {
        });
        // show() runs before getButton because AlertDialog only returns its buttons once the
        // dialog has been created, and getButton would otherwise yield null.
        alertDialog.show();
        Button okButton =
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setTextColor
                (((Integer) (ColorTable.palettes[whichColor][1])));
        Button cancelButton =
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor
                (((Integer) (ColorTable.palettes[whichColor][2])));
    }
    private static void showRewardAd(Activity activity, View addButton) {
        // The activity and addButton are captured by the anonymous callback, so they stay
        // referenced until the callbacks fire.
        k.w().y(activity, Strings.decode(""), new p() {
            @Override
            public void onLoad() {
                // Loading is started from inside onLoad, so loadAd runs only after this callback
                // has been delivered.
                loadAd(activity);
            }

            @Override
            public void onShow() {
                String osetID = Strings.decode("");
                String logTag = Strings.decode("");
            }

            @Override
            public void onVideoStart() {
                String osetID = Strings.decode("");
                String logTag = Strings.decode("");
            }


            @Override
            public void onError(String osetID, String code) {
                String logTag = Strings.decode("");
                String astring = Strings.decode("") + osetID + Strings.decode("") + code;
            }
            @Override
            public void b(String osetID, String s1) {

            }
            @Override
            public void onClick() {
                String osetID = Strings.decode("");
                String logTag = Strings.decode("");
            }

            @Override
            public void c(String osetID) {
                String logTag = Strings.decode("");
                String astring = Strings.decode("") + osetID;
                // After building its strings, c calls k.w().r() on the same shared instance used
                // to register this callback.
                k.w().r();
            }
            @Override
            public void d(String osetID) {
                String logTag = Strings.decode("");
                String astring = Strings.decode("") + osetID;
            }
            @Override
            public void a(String osetID) {
                String logTag = Strings.decode("");
                String astring = Strings.decode("") + osetID;
                // The timestamp pattern is decoded at runtime and formatted in the device's
                // default locale, so the stored text can differ between locales.
                SimpleDateFormat sdf = new SimpleDateFormat(Strings.decode(""), Locale.getDefault());
                Date currentDate = new Date();
                SharedPreferences preferences = activity.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(Strings.decode(""), sdf.format(currentDate));
                // apply() saves the edit asynchronously, so the toast and button change below do
                // not wait for the disk write.
                editor.apply();
                APPAplication.loadFailed = true;
                // addButton may be null when the caller has no button to hide; the null check then
                // skips only this step.
                if (addButton!=null) {
                    addButton.setVisibility(View.GONE);
                }
                Toast.makeText(activity, Strings.decode(""), Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Called only from onLoad, passing the same activity on to k.w().A.
     */
    private static void loadAd(Activity activity) {
        k.w().A(activity);
    }
}
