/*
 * Orders SupportVO values ascending by priority; equal priorities compare as zero.
 */
package mn.ithelp.kdcma.main

import mn.ithelp.kdcma.model.SupportVO

class SupportPriorityComparator(): Comparator<SupportVO> {
    override fun compare(o: SupportVO, o1: SupportVO): Int {
        return compareValues(o.priority, o1.priority)
    }

}
