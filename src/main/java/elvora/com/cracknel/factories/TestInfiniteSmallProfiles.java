package elvora.com.cracknel.factories;

import elvora.com.cracknel.models.SmallProfile;

public class TestInfiniteSmallProfiles {
    /**
     * Always returns an array of length take, filled by createSmallProfile; a negative take throws
     * NegativeArraySizeException.
     */
    public static SmallProfile[] getSmallProfiles(int startId, int take) {
        SmallProfile[] res = new SmallProfile[take];
        for (int i=0; i<take; i++) {
            res[i] = createSmallProfile(startId+i);
        }
        return res;
    }

    // Placeholder: no test profile is built, every slot stays null.
    private static SmallProfile createSmallProfile(int id) {
        return null;
    }
}
