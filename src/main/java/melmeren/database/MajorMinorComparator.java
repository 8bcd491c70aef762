/*
 * Orders objects only by the text after the last dot of their toString() value, compared as plain
 * strings. The main method prints sample comparisons so the ordering can be checked by eye.
 */
package melmeren.database;

import java.util.Comparator;

/**
 * Sorts node IDs on the part after the last dot.
 */
public class MajorMinorComparator implements Comparator {
    /**
     * Prints each pair's compare result; for example "AN.010203" against "AN.1.2.4" compares
     * "010203" with "4" and is negative because '0' sorts before '4'.
     */
    public static void main(String[] args) {
        MajorMinorComparator mmc = new MajorMinorComparator();
        mmc.showResult("IC.CV.010202", "IC.CV.010203");
        mmc.showResult("IC.CV.010203", "IC.CV.010202");
        mmc.showResult("IC.CV.010203", "IC.CV.0101");
        mmc.showResult("AN.010203", "AN.010204");
        mmc.showResult("AN.010203", "AN.1.2.4");
        mmc.showResult("IC.CV.1.2.3", "IC.CV.1.2.5");
        mmc.showResult("IC.CV.1.2.3", "IC.CV.010203");
        mmc.showResult("IC.CV.1.2.3", "IC.CV.010202");
        System.out.println("All Done.");
    }

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object first, Object second) {
        // Lexicographic, not numeric: "010203" against "0101" is positive because the fourth
        // characters are '2' and '1'.
        return majorMinorKey(first).compareTo(majorMinorKey(second));
    }

    private String majorMinorKey(Object key) {
        String keyStr = key.toString();
        // With no dot, lastIndexOf gives -1 and substring(0) keeps the whole string as the key.
        int loc = keyStr.lastIndexOf(".");
        return keyStr.substring(loc + 1);
    }

    private void showResult(String left, String right) {
        System.out.println("Compare " + left + " to " + right + " = "
                + compare(left, right));
    }
}
