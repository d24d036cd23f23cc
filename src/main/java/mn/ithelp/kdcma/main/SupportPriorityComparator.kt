package mn.ithelp.kdcma.main

import mn.ithelp.kdcma.model.SupportVO

/**
 * Elements are cast to SupportVO, so any other element type throws ClassCastException.
 */
class SupportPriorityComparator<T>(): Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Ascending by priority; compareValues puts a null before any value.
        return compareValues((o as SupportVO).priority, (o1 as SupportVO).priority)
    }

}
