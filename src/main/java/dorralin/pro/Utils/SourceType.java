/*
 * Classifies a string as one of four constants by checking for four decoded substrings, and falls
 * back to an empty string when none is found.
 */
package dorralin.pro.Utils;

import dorralin.pro.Strings;

public class SourceType {
    public final static String typeOne=Strings.decode("");
    public final static String typeTwo=Strings.decode("");
    public final static String typeThree=Strings.decode("");
    public final static String typeFour=Strings.decode("");
    public static String typeOf(String transmission_type)
    {
        // The checks run in a fixed order and the first match wins, so an input containing several
        // substrings maps to the earliest one.
        if (transmission_type.contains(Strings.decode("")))
            return typeOne;
        else if (transmission_type.contains(Strings.decode("")))
            return typeTwo;
        else if (transmission_type.contains(Strings.decode("")))
            return typeThree;
        else if (transmission_type.contains(Strings.decode("")))
            return typeFour;
        return  "";
    }
}
