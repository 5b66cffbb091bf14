/*
 * Detects device and ROM traits once, when the class loads, and answers yes/no questions about
 * them. The static initializer reads a properties file under the system root directory, but only
 * below API 26. It then finds a static String-taking method by reflection and resolves two keys
 * through readProperty into romType and romVersion. The public predicates compare those lowercased
 * values, Build.BOARD and the lowercased Build.MODEL against decoded keywords. isOldRomVersion and
 * isKnownDevice combine the version, board and ROM-keyword checks, and nothing is refreshed after
 * class initialization.
 */
package dorralin.pro.Widget.d;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorralin.pro.Strings;

public class DeviceChecks {
    private static final String romKeyword = Strings.decode("");
    private static final String keywordA = Strings.decode("");
    private static final String keywordC = Strings.decode("");
    private static final String keywordB = Strings.decode("");
    private static final String modelKeywordOne = Strings.decode("");
    private static final String modelKeywordTwo = Strings.decode("");
    /**
     * Both are set once in the static initializer, already lowercased. They stay null when the
     * reflective lookup throws, and then every ROM predicate below returns false.
     */
    private static String romVersion;
    private static String romType;
    private static boolean boardFlag = false;
    private static boolean modelFlag = false;
    private static final String brand = Build.BRAND.toLowerCase();
    private static final String keywordN = Strings.decode("");
    private static final String keywordO = Strings.decode("");
    private static final String keywordP = Strings.decode("");
    private static final String keywordM = Strings.decode("");
    private static final String[] boardNames =
            {Strings.decode(""), Strings.decode(""), Strings.decode(""), Strings.decode("")};
    static {
        Properties p = new Properties();
        // From API 26 on the file is not read, so the Properties stay empty and readProperty
        // always falls back to the reflective method.
        if (Build.VERSION.SDK_INT < 26) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(Environment.getRootDirectory(), Strings.decode("")));
                p.load(fis);
            } catch (Exception e) {
                Strings.decode("");
                Strings.decode("");
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // The method is looked up once and invoked with a null receiver in readProperty, so it
            // must be static. Any failure here leaves both ROM fields null.
            Class<?> clz = Class.forName(Strings.decode(""));
            Method m = clz.getDeclaredMethod(Strings.decode(""), String.class);
            romType = readProperty(p, m, Strings.decode(""));
            romVersion = readProperty(p, m, Strings.decode(""));
        } catch (Exception e) {
            Strings.decode("");
            Strings.decode("");
        }
    }
    @Nullable
    private static String readProperty(Properties p, Method m, String key) {
        String val = p.getProperty(key);
        try {
            if (val == null) {
                val = (String) m.invoke(null, key);
            }
        } catch (Exception e) {
            // 忽略
        }
        if (val != null) {
            val = val.toLowerCase();
        }
        return val;
    }
    /**
     * 系统版本号也存在包含的关键字
     */
    public static boolean hasRomKeyword() {
        // contains is case-sensitive and romVersion is lowercase, so the keyword only matches in
        // its lowercase form.
        return !TextUtils.isEmpty(romVersion) && romVersion.contains(romKeyword);
    }
    /**
     * 已知设备且主版本号小于8
     */
    public static boolean isOldRomVersion() {
        if (romVersion != null && !romVersion.equals("")) {
            Pattern pattern = Pattern.compile(Strings.decode(""));
            Matcher matcher = pattern.matcher(romVersion);
            // Only the first regex match is used. Its first separator-split piece must parse as an
            // int, or parseInt throws out of this method. A piece such as 7 is below 8 and defers
            // to isKnownDevice, while 10 returns false.
            if (matcher.find()) {
                String version = matcher.group();
                if (version != null && !version.equals("")) {
                    String[] temp = version.split(Strings.decode(""));
                    if (temp.length >= 1) {
                        int majorVersion = Integer.parseInt(temp[0]);
                        if (majorVersion < 8) {
                            return isKnownDevice();
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * 判断Rom类型
     */
    public static boolean hasRomType() {
        return !TextUtils.isEmpty(romType);
    }
    public static boolean isRomTypeOne() {
        // Equality is exact and case-sensitive. Calling equals on the decoded constant makes a
        // null romType give false.
        return Strings.decode("").equals(romType);
    }
    public static boolean isRomTypeTwo() {
        return Strings.decode("").equals(romType);
    }
    public static boolean isRomTypeThree() {
        return Strings.decode("").equals(romType);
    }
    public static boolean isRomTypeFour() {
        return Strings.decode("").equals(romType);
    }
    public static boolean isRomTypeFive() {
        return Strings.decode("").equals(romType);
    }
    public static boolean isKnownDevice() {
        // True when the board is one of the listed names or the ROM version carries the keyword,
        // so it can be true even when the ROM fields are null.
        return boardMatches(boardNames) || hasRomKeyword();
    }
    private static boolean boardMatches(String[] boardNames) {
        String board = Build.BOARD;
        if (board == null) {
            return false;
        }
        for (String name : boardNames) {
            // Board names are compared exactly, without lowercasing, unlike the model checks.
            if (board.equals(name)) {
                return true;
            }
        }
        return false;
    }
    public static boolean isModelOne() {
        String model = Build.MODEL;
        if (model == null) {
            return false;
        } else {
            // The model is lowercased before the substring test, so the match ignores the case of
            // Build.MODEL.
            model = model.toLowerCase();
            return model.contains(modelKeywordOne);
        }
    }
    public static boolean isModelTwo() {
        String model = Build.MODEL;
        if (model == null) {
            return false;
        } else {
            model = model.toLowerCase();
            return model.contains(modelKeywordTwo);
        }
    }
}
