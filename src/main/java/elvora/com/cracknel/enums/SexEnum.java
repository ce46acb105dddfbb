/*
 * Sex options, each with a code and a display name.
 */
package elvora.com.cracknel.enums;

import elvora.com.cracknel.models.Sex;

public enum SexEnum {
    MAN(new Sex("m","Mann")),
    FEMALE(new Sex("w","Frau")),
    BOTH(new Sex("b","Beide"));

    public final Sex sex;

    SexEnum(Sex sex) {
        this.sex = sex;
    }

    /**
     * values() returns a fresh copy, so the swap reorders only this result: for "m" the order is
     * FEMALE, MAN, BOTH. chosenSex must not be null.
     */
    public static SexEnum[] getSexList(String chosenSex){
        SexEnum[] list = SexEnum.values();
        if (chosenSex.equals("m")){
            SexEnum first = list[0];
            list[0] = list[1];
            list[1] = first;

        }

        return list;
    }
}
