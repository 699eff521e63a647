/*
 * Voice-prompt fragments in two index-matched arrays: 0 ends continue-type instructions, 1
 * precedes a street, 2 follows a distance, 3 and 4 give the destination side.
 */
package navigation.strings;

public final class NavigationStrings {
    public static final String[] viTexts = new String[]{
            "t\u1ee5c",
            " tr\u00ean ",
            " m\u00e9t n\u1eefa th\u00ec ",
            " \u0110\u00edch \u0111\u1ebfn \u1edf ph\u00eda b\u00ean tr\u00e1i",
            " \u0110\u00edch \u0111\u1ebfn \u1edf ph\u00eda b\u00ean ph\u1ea3i"
    };

    public static final String[] enTexts = new String[]{
            "continue",
            " on ",
            " meter then ",
            " on the left",
            " on the right"
    };
}
