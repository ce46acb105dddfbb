package elvora.com.cracknel.utils;

import java.util.Random;

/**
 * Small number helpers. The name shadows java.lang.Math in files that import it.
 */
public class Math {
    private static final Random RANDOM = new Random();

    /**
     * Random int from min to max, both included.
     */
    public static int random(int min, int max) {
        // max must be at least min, else nextInt gets a bound of 0 or less and throws. random(1,
        // 3) gives 1, 2 or 3.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
