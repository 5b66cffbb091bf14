package dorralin.pro.Utils;

import java.util.HashMap;
import java.util.Map;

public class CosineSimilarity {
    /* Dictionary containing for each character two counters,
     * the first one for the first sentence and the other
     * for the second sentence */
    Map<Character, int[]> counters = new HashMap<>();
    /* Pointers for the dictionary
     * each array has 2 elements (counter) */
    int[] ref1;

    public CosineSimilarity(String str1, String str2) {

        for (char c : str1.toCharArray()) {
            if (counters.containsKey(c))
                /* + 1 for counter corresponding to first sentence */
                counters.get(c)[0]++;
            else {
                ref1 = new int[2];
                ref1[0] = 1;
                ref1[1] = 0;
                counters.put(c, ref1);

            }
        }

        for (char c : str2.toCharArray()) {
            if (counters.containsKey(c)) {
                /* + 1 for counter corresponding to second sentence*/
                counters.get(c)[1]++;

            } else {
                ref1 = new int[2];

                ref1[0] = 0;
                ref1[1] = 1;
                counters.put(c, ref1);
            }
        }
    }

    /* Dot product between vectors */
    private double dotProduct(Map<Character, int[]> vector1) {

        /* Loop for on elements in the dictionary*/
        double product = 0;

        for (Character c : vector1.keySet()) {

            int[] ref2 = vector1.get(c);
            /* Do the addition (late multiplications)  */
            product += (ref2[0] * ref2[1]);

        }
        return product;
    }

    /* Norm of  vector */
    private double magnitude(Map<Character, int[]> vector1) {
        return Math.sqrt(squaredNormProduct(vector1));
    }


    /*  Squared norm product */
    private double squaredNormProduct(Map<Character, int[]> vector) {

        /* Loop for on elements in the dictionary*/
        double squa_add1 = 0, squa_add2 = 0;

        for (Character c : vector.keySet()) {

            int[] ref2 = vector.get(c);
            /* Do the addition (late multiplications)  */
            squa_add1 += (ref2[0] * ref2[0]);
            squa_add2 += (ref2[1] * ref2[1]);

        }

        return squa_add1 * squa_add2;
    }

    /* Compute cosine similarity between the two
     * sequence of elements. Convert these two
     * sequence in vectors*/
    public double similarity() {

        return dotProduct(counters) / magnitude(counters);
    }


} // end of class
