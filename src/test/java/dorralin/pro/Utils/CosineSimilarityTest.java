package dorralin.pro.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CosineSimilarityTest {

    @Test
    public void scoresSameLettersHighestAndDisjointZero() {
        assertEquals(1.0, new CosineSimilarity("abc", "cab").similarity(), 1e-9);
        assertEquals(0.0, new CosineSimilarity("abc", "xyz").similarity(), 1e-9);
        double close = new CosineSimilarity("abcd", "abce").similarity();
        assertTrue(close > 0.7 && close < 1.0);
    }
}
