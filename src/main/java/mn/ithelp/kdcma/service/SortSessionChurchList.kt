package mn.ithelp.kdcma.service

import mn.ithelp.kdcma.model.ChurchSession
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.model.SessionType

/**
 * Turns church lists into the rows ChurchCell shows: a header row before each part.
 */
object SortSessionChurchList {

    // Bookmarked churches first, then all churches.
    fun sortList(bookmarkList: ArrayList<ChurchVO>, dataList: ArrayList<ChurchVO>): ArrayList<ChurchSession> {
        val list = ArrayList<ChurchSession>()
        list.add(ChurchSession(SessionType.HEADER, null, "Bookmarks"))
        for (vo in bookmarkList) list.add(ChurchSession(SessionType.CONTENTS, vo, null))
        list.addAll(sortOnlyList(dataList))
        return list
    }

    // Search results and area lists have no bookmark part.
    fun sortOnlyList(dataList: ArrayList<ChurchVO>): ArrayList<ChurchSession> {
        val list = ArrayList<ChurchSession>()
        list.add(ChurchSession(SessionType.HEADER, null, "Churches"))
        for (vo in dataList) list.add(ChurchSession(SessionType.CONTENTS, vo, null))
        return list
    }
}
