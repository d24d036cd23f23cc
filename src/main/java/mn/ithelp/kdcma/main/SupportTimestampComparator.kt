/*
 * Orders SupportVO values ascending by timestamp, so smaller timestamps come before larger ones.
 */
package mn.ithelp.kdcma.main

import mn.ithelp.kdcma.model.SupportVO

class SupportTimestampComparator(): Comparator<SupportVO> {
    override fun compare(o: SupportVO, o1: SupportVO): Int {
        return compareValues(o.timestamp, o1.timestamp)
    }

}
