/*
 * Lists the selectable theme palettes as a fixed array of rows, built once when the class loads.
 */
package dorralin.pro.colors;

import dorralin.pro.Strings;

/**
 * The theme palettes the user picks from (ThemeActivity); the chosen row index is kept in the preferences.
 * Each row: {name, primary colour, secondary colour, description}. Names and descriptions are the app's own
 * (hidden) strings.
 */
public class ColorTable {

    /**
     * Rows are Object arrays, so the colours are boxed Integers and callers must cast by position
     * (row[1], row[2]); every colour is opaque, with alpha 0xFF. A row's index is its identity, so
     * reordering rows changes which theme a stored index picks.
     */
    public static final Object[][] palettes = {
            {Strings.decode(""), 0xFF2196F3, 0xFF03A9F4, Strings.decode("")},
            {Strings.decode(""), 0xFFF44336, 0xFFFF7043, Strings.decode("")},
            {Strings.decode(""), 0xFFE91E63, 0xFFF06292, Strings.decode("")},
            {Strings.decode(""), 0xFF9C27B0, 0xFFBA68C8, Strings.decode("")},
            {Strings.decode(""), 0xFF3F51B5, 0xFF7986CB, Strings.decode("")},
            {Strings.decode(""), 0xFF009688, 0xFF4DB6AC, Strings.decode("")},
            {Strings.decode(""), 0xFF4CAF50, 0xFF8BC34A, Strings.decode("")},
            {Strings.decode(""), 0xFFFF9800, 0xFFFFC107, Strings.decode("")},
            {Strings.decode(""), 0xFF795548, 0xFFA1887F, Strings.decode("")},
            {Strings.decode(""), 0xFF212121, 0xFF757575, Strings.decode("")},
    };
}
