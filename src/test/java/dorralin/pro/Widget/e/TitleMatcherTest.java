/*
 * Runs TitleMatcher.pickBestMatches over results that were all searched for "Blue Sky" and checks
 * which ones survive, in what order, and the status and score written back onto each.
 */
package dorralin.pro.Widget.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import dorralin.pro.Widget.model.ParsedItem;

// The ranking the source search applies to a widget's results (ItemHandlerTask.handleItems, with the app's default
// switches on): each result's title against the searched title. These results give no type or artist to check.
public class TitleMatcherTest {

    private static ParsedItem result(String title, String excluded) {
        // The fixed "Blue Sky" is the title every result is matched against; only the found title
        // and the excluded title vary.
        return new ParsedItem(null, null, "", null, "Blue Sky", title, null, null, excluded, "", "", "");
    }

    @Test
    public void keepsTheSameTitleAndOnlyTheClosestOfTheNearOnes() {
        ParsedItem same = result("blue sky", null);
        ParsedItem near = result("Blue Sky 2", null);
        ParsedItem nearer = result("Blue Skyy", null);
        ParsedItem other = result("Red Moon", null);

        ArrayList<MatchCandidate> best = TitleMatcher.pickBestMatches(
                new ArrayList<>(Arrays.asList(same, near, other, nearer)), true, true);

        // Case is ignored, so "blue sky" is an exact match and comes first; "Blue Sky 2" and "Blue
        // Skyy" both score at least 0.85, but only the higher, "Blue Skyy", is kept, and "Red
        // Moon" scores below 0.85.
        assertEquals(2, best.size());
        assertSame(same, best.get(0));
        assertSame(nearer, best.get(1));
        assertEquals(MatchStatus.CORRECT, same.getStatus());
        assertTrue(near.getScore() < nearer.getScore() && near.getScore() >= 0.85);
        assertTrue(other.getScore() < 0.85);
    }

    @Test
    public void dropsAResultWhoseTitleIsTheExcludedOne() {
        ParsedItem excluded = result("Blue Sky", "BLUE SKY");
        // An excluded title that matches without regard to case removes even an exact match and
        // marks it INCORRECT.
        assertEquals(0, TitleMatcher.pickBestMatches(new ArrayList<>(Arrays.asList(excluded)), true, true).size());
        assertEquals(MatchStatus.INCORRECT, excluded.getStatus());
    }
}
