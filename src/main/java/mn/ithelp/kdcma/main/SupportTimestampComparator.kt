package mn.ithelp.kdcma.main

import mn.ithelp.kdcma.model.SupportVO

/**
 * Elements are cast to SupportVO, so any other element type throws ClassCastException.
 */
class SupportTimestampComparator<T>(): Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Ascending by timestamp; compareValues puts a null before any value.
        return compareValues((o as SupportVO).timestamp, (o1 as SupportVO).timestamp)
    }

}
