/*
 * Plain constants with no fields; their declaration order fixes ordinal() and compareTo.
 */
package dorralin.pro.Widget.e;

// TitleMatcher's verdict on a candidate: the searched title, another title, or only as close as its score.
public enum MatchStatus {
    CORRECT, INCORRECT, UNKNOWN
}
