package mn.ithelp.kdcma.service

import mn.ithelp.kdcma.model.PastorSession
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.model.SessionType

/**
 * Turns pastor lists into the rows PastorCell shows: a header row before each part.
 */
object SortSessionPastorList {

    // Bookmarked pastors first, then all pastors.
    fun sortList(bookmarkList: ArrayList<PastorVO>, dataList: ArrayList<PastorVO>): ArrayList<PastorSession> {
        val list = ArrayList<PastorSession>()
        list.add(PastorSession(SessionType.HEADER, null, "Bookmarks"))
        for (vo in bookmarkList) list.add(PastorSession(SessionType.CONTENTS, vo, null))
        list.addAll(sortOnlyList(dataList))
        return list
    }

    // Search results and the ABC list have no bookmark part.
    fun sortOnlyList(dataList: ArrayList<PastorVO>): ArrayList<PastorSession> {
        val list = ArrayList<PastorSession>()
        list.add(PastorSession(SessionType.HEADER, null, "Pastors"))
        for (vo in dataList) list.add(PastorSession(SessionType.CONTENTS, vo, null))
        return list
    }
}
