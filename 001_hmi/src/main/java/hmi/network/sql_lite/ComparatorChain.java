package hmi.network.sql_lite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Compares rows by its comparators in the order they were added; the first one that tells the rows
 * apart decides.
 */
class ComparatorChain implements Comparator<NavigableResultSet.Entry> {

    private final List<Comparator<NavigableResultSet.Entry>> comparators = new ArrayList<>();

    /**
     * Appends after those already added, so comparators from earlier calls take precedence.
     */
    void addComparators(List<Comparator<NavigableResultSet.Entry>> comparatorList) {
        comparators.addAll(comparatorList);
    }

    @Override
    public int compare(NavigableResultSet.Entry e1, NavigableResultSet.Entry e2) {
        for (Comparator<NavigableResultSet.Entry> comparator : comparators) {
            int result = comparator.compare(e1, e2);
            // A later comparator only breaks ties left by the earlier ones.
            if (result != 0) {
                return result;
            }
        }
        // With no comparators every pair compares equal.
        return 0;
    }
}
