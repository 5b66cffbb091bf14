/*
 * Decides where the app goes on launch, then may show a splash screen before moving on to
 * HomeActivity. onCreate reads preference flags and either forwards to TvModelActivity or
 * AboutActivity, or calls showSplash. showSplash requests a JSON config from WebCodeManager, and
 * loadAd runs only when a flag in that response is true. The adClicked, returnedFromAd and
 * adLoaded fields tie the splash callbacks to onPause, onResume, onDestroy and
 * onConfigurationChanged. finish() is overridden so every exit through it first records the
 * WebView user agent in APPAplication.userAgent.
 */
package dorralin.pro.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.kc.openset.h;
import com.kc.openset.m;

import org.json.JSONObject;

import dorralin.pro.APPAplication;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.ScreenUtils;
import dorralin.pro.Widget.config.ObjectCallback;
import dorralin.pro.Widget.config.WebCodeManager;
import dorralin.pro.colors.ColorTable;

public class FirstActivity extends FragmentActivity {

    private SharedPreferences prefs;
    private FrameLayout adContainer;
    /**
     * True only after showSplash has inflated the splash layout. onDestroy and
     * onConfigurationChanged check it because splash_layout and logo exist only in that layout.
     */
    private boolean adLoaded;
    /**
     * Set in onPause, and only after a click was seen. It lets onResume send the user home, and it
     * stops onClose from opening HomeActivity a second time.
     */
    private boolean returnedFromAd = false;
    private boolean adClicked = false;


    @Override
    protected void onDestroy() {
        // The cleanup call on m.u() runs only when showSplash got as far as setting the splash
        // layout.
        if (adLoaded) m.u().q();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause that follows a click inside the splash container is treated as leaving to the
        // clicked target.
        if (adClicked) {
            returnedFromAd = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back after such a click skips the rest of the splash and goes straight to
        // HomeActivity.
        if (returnedFromAd) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    public void loadAd() {
        // The container comes from R.layout.splash_container, so this must run after showSplash
        // has called setContentView.
        adContainer = findViewById(R.id.splash_container);
        // 打开开屏广告
        m.u().y(
                this,
                adContainer,
                Strings.decode(""),
                new h() {
                    @Override
                    public void onShow() {
                        Strings.decode("");
                        Strings.decode("");
                    }

                    @Override
                    public void onClick() {
                        adClicked = true;
                        Strings.decode("");
                        Strings.decode("");
                    }

                    @Override
                    public void onClose() {
                        Strings.decode("");
                        Strings.decode("");

                        adContainer.removeAllViews();
                        adContainer.destroyDrawingCache();

                        // If the user already came back from a click, onResume has navigated and
                        // finished, so this check avoids a duplicate HomeActivity start.
                        if (!returnedFromAd) {
                            startActivity(new Intent(FirstActivity.this, HomeActivity.class));
                            finish();
                        }

                    }

                    @Override
                    public void b(String s, String s1) {
                    }

                    @Override
                    public void onError(String code, String message) {
                        Strings.decode("");
                        String str = Strings.decode("") + code + Strings.decode("") + message;

                        // Any error still leads to HomeActivity, so the user is never left on an
                        // empty splash.
                        startActivity(new Intent(FirstActivity.this, HomeActivity.class));
                        finish();
                    }
                });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
        // When this flag is set, the activity forwards to TvModelActivity and skips every other
        // check.
        if (prefs.getBoolean(Strings.decode(""), false)) {

            startActivity(new Intent(this, TvModelActivity.class));
            finish();

        }
        else {
            boolean initialized = prefs.getBoolean(Strings.decode(""), false);

            // On the first launch on a TV device, a flag is stored and the TV screen opens. The
            // return keeps the activity from also running the About and splash steps.
            if (!initialized && AppInfoUtil.isAndroidTV(this)) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean(Strings.decode(""), true);
                ed.apply();
                startActivity(new Intent(this, TvModelActivity.class));
                finish();
                return;
            }

            SharedPreferences aboutPreferences = getSharedPreferences(Strings.decode(""), MODE_PRIVATE);

            // A missing key defaults to true, so a fresh install opens AboutActivity before any
            // splash.
            boolean firstTime = aboutPreferences.getBoolean(Strings.decode(""), true);

            if (firstTime) {
                startActivity(new Intent(this, AboutActivity.class));
                finish();
                return;
            }

            showSplash();
        }
    }

    public void showSplash() {
        // If the application flagged a load failure, the splash is skipped and the user goes
        // straight home.
        if (APPAplication.loadFailed) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }

        // The splash is on by default. It is skipped only when this preference holds an explicit
        // false.
        boolean splashEnabled = prefs.getBoolean(Strings.decode(""), true);

        if (!splashEnabled) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.splash_container);
        adLoaded = true;

        // Only the success callback with a true flag reaches loadAd. An error, or a missing flag
        // (optBoolean gives false), goes to HomeActivity.
        WebCodeManager.reset(getApplicationContext());
        WebCodeManager.getInstance(getApplicationContext()).requestCached(Strings.decode(""), true, new ObjectCallback() {
            @Override
            public void onError(String str) {
                startActivity(new Intent(FirstActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (json.optBoolean(Strings.decode(""))) loadAd();
                else {
                    startActivity(new Intent(FirstActivity.this, HomeActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * A throwaway AgentWeb is built only to read the default WebView user agent. It is then
     * destroyed before the normal finish, so each exit through finish() pays for creating a
     * WebView.
     */
    @Override
    public void finish() {
        // 借助临时 WebView 读取 User-Agent 并保存
        AgentWeb mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(new LinearLayout(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator((Integer) ColorTable.palettes[0][1])
                .setWebViewClient(new WebViewClient())
                .setWebChromeClient(new WebChromeClient())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .createAgentWeb()
                .ready()
                .get();
        APPAplication.userAgent = mAgentWeb.getAgentWebSettings().getWebSettings().getUserAgentString();
        mAgentWeb.destroy();
        super.finish();
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // 处理横竖屏改变
        super.onConfigurationChanged(newConfig);
        // Before showSplash the splash views do not exist, and findViewById would return null.
        if (!adLoaded) return;
        LinearLayout splashLayout = findViewById(R.id.splash_layout);
        ViewGroup.LayoutParams layoutParams = splashLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenHeight(this);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // In landscape the panel takes half the width, so a width of 1920 gives 960, and the logo
        // is hidden. In portrait the panel takes the full width and the logo shows.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = screenWidth / 2;
            findViewById(R.id.logo).setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = screenWidth;
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
        }
        splashLayout.setLayoutParams(layoutParams);
    }
}
