/*
 * Reads and writes church and pastor records in two SQLite databases: a directory store and a
 * bookmark store. Each store holds a church table and a pastor table with the same column names.
 * Every public method opens its store through connectToDB and takes a readable or writable handle.
 * It then runs one query or write and, on the normal path, closes the cursor, the handle and the
 * helper before returning. Rows become ChurchVO or PastorVO objects through getChurchList and
 * getPastorList, and objects become rows through setChurchValue and setPastorValue, which fill one
 * shared ContentValues. The helper, handle, cursor, result lists and per-column scratch fields are
 * instance state that each call overwrites, so one instance serves one call at a time.
 */
package mn.ithelp.kdcma.service

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.model.PastorVO

/**
 * Keeps only the context for building helpers; no database is opened until a public method runs,
 * and every method closes what it opened on the normal path.
 */
class DataBaseQuery(private val context: Context) {

    /**
     * These three lateinit fields are assigned inside each public method, so reading them before
     * any call throws UninitializedPropertyAccessException.
     */
    private lateinit var myDbHelper: DatabaseHelper
    private lateinit var db: SQLiteDatabase
    /**
     * Only the read and search methods assign the cursor; inserts, updates and deletes never touch
     * it.
     */
    private lateinit var cursor: Cursor
    /**
     * One instance is shared by every insert and update, and setChurchValue or setPastorValue
     * refill it before each write.
     */
    private val contentValues = ContentValues()

    /**
     * getChurchList and getPastorList replace these lists rather than clearing them, so a list
     * already handed to a caller keeps its contents after later calls.
     */
    private var churchList = ArrayList<ChurchVO>()
    private var pastorList = ArrayList<PastorVO>()

    /**
     * Scratch holders for the column values of the row being parsed. Church and pastor parsing
     * share them, and they carry no meaning between calls.
     */
    private var churchKr = ""
    private var churchEn = ""
    private var area = ""
    private var address = ""
    private var phone = ""
    private var email = ""
    private var web = ""
    private var note = ""

    private var pastorKr = ""
    private var pastorEn = ""
    private var ministry = ""
    private var position = ""
    private var uid = ""
    private var lat = ""
    private var lng = ""
    private var imageUrl = ""
    private var youtubeUrl = ""
    private var timestamp = ""



    @Suppress("SpellCheckingInspection")
    companion object {
        /**
         * DB_BOOKMARK and DB_DIRECTORY are the database names handed to DatabaseHelper, while
         * TABLE_PASTOR and TABLE_CHURCH are table names used inside both databases.
         */
        val DB_BOOKMARK = "bookmark"
        val DB_DIRECTORY = "directory"
        val TABLE_PASTOR = "pastor"
        val TABLE_CHURCH = "church"
        /**
         * The uid column is the key that every update, delete and existence check matches on.
         */
        val COL_ID = "uid"
        val COL_CHURCH_KR = "churchKr"
        val COL_CHURCH_EN = "churchEn"
        val COL_AREA = "area"
        val COL_ADDRESS = "address"
        val COL_PHONE = "phone"
        val COL_EMAIL = "email"
        val COL_WEB = "web"
        val COL_NOTE = "note"

        val COL_PASTOR_KR = "pastorKr"
        val COL_PASTOR_EN = "pastorEn"
        val COL_MINISTRY = "ministry"
        val COL_POSITION = "position"

        val COL_LAT = "lat"
        val COL_LNG = "lng"
        val COL_IMAGE_URL = "imageUrl"
    }


    /**
     * Replaces myDbHelper with a new helper for the named database and closes it at once. Callers
     * take readableDatabase or writableDatabase from it afterwards, so the handle is obtained only
     * after this returns.
     */
    private fun connectToDB(dbName: String) {
        myDbHelper = DatabaseHelper(context, dbName)
        myDbHelper.close()
    }


    // ------------------------------------------------------------------------------------------
    // Load Churches and Pastors list by Cursor
    // ------------------------------------------------------------------------------------------
    private fun getChurchList(cursor: Cursor) {
        // Each read starts a new list, so a list returned earlier keeps its rows. Every row from
        // the first to the last is appended in cursor order.
        churchList = ArrayList()
        // An empty cursor makes moveToFirst false, so the freshly created list is returned empty.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {

                uid = cursor.getString(cursor.getColumnIndex(COL_ID))
                churchKr = cursor.getString(cursor.getColumnIndex(COL_CHURCH_KR))
                churchEn = cursor.getString(cursor.getColumnIndex(COL_CHURCH_EN))
                area = cursor.getString(cursor.getColumnIndex(COL_AREA))
                address = cursor.getString(cursor.getColumnIndex(COL_ADDRESS))
                phone = cursor.getString(cursor.getColumnIndex(COL_PHONE))
                pastorKr = cursor.getString(cursor.getColumnIndex(COL_PASTOR_KR))
                pastorEn = cursor.getString(cursor.getColumnIndex(COL_PASTOR_EN))
                email = cursor.getString(cursor.getColumnIndex(COL_EMAIL))
                lat = cursor.getString(cursor.getColumnIndex(COL_LAT))
                lng = cursor.getString(cursor.getColumnIndex(COL_LNG))
                web = cursor.getString(cursor.getColumnIndex(COL_WEB))
                note = cursor.getString(cursor.getColumnIndex(COL_NOTE))
                // No COL_ constant covers timestamp and youtubeUrl, so these literal names must match
                // the keys written in setChurchValue.
                imageUrl = cursor.getString(cursor.getColumnIndex(COL_IMAGE_URL))
                timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                youtubeUrl = cursor.getString(cursor.getColumnIndex("youtubeUrl"))

                // The English church name goes before the Korean one here, the reverse of the read
                // order above. The argument positions must follow ChurchVO's constructor, not the
                // column order.
                churchList.add(
                    ChurchVO(
                        uid, churchEn, churchKr, area, address, phone,
                        pastorEn, pastorKr, email, lat, lng, web,
                        note, imageUrl, timestamp, youtubeUrl
                    )
                )
                // Without this step isAfterLast would never become true and the same row would be
                // added forever.
                cursor.moveToNext()
            }
        }
    }

    /**
     * Works like getChurchList but reads the twelve pastor columns; pastor rows carry no area,
     * lat, lng or youtubeUrl.
     */
    private fun getPastorList(cursor: Cursor) {

        pastorList = ArrayList()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {

                uid = cursor.getString(cursor.getColumnIndex(COL_ID))
                pastorKr = cursor.getString(cursor.getColumnIndex(COL_PASTOR_KR))
                pastorEn = cursor.getString(cursor.getColumnIndex(COL_PASTOR_EN))
                address = cursor.getString(cursor.getColumnIndex(COL_ADDRESS))
                phone = cursor.getString(cursor.getColumnIndex(COL_PHONE))
                email = cursor.getString(cursor.getColumnIndex(COL_EMAIL))
                ministry = cursor.getString(cursor.getColumnIndex(COL_MINISTRY))
                position = cursor.getString(cursor.getColumnIndex(COL_POSITION))
                imageUrl = cursor.getString(cursor.getColumnIndex(COL_IMAGE_URL))
                web = cursor.getString(cursor.getColumnIndex(COL_WEB))
                note = cursor.getString(cursor.getColumnIndex(COL_NOTE))
                timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))

                // The English name again precedes the Korean one, matching PastorVO's constructor
                // positions.
                pastorList.add(
                    PastorVO(
                        uid, pastorEn, pastorKr, address, phone, email, ministry,
                        position, imageUrl, web, note, timestamp
                    )
                )
                cursor.moveToNext()
            }
        }
    }


    // ------------------------------------------------------------------------------------------
    // Set church and pastor values for insert and update
    // ------------------------------------------------------------------------------------------
    private fun setChurchValue(data: ChurchVO) {
        // contentValues is emptied first, so no key of a pastor written before is left over.
        contentValues.clear()
        contentValues.put(COL_ID, data.uid)
        contentValues.put(COL_CHURCH_KR, data.churchKr)
        contentValues.put(COL_CHURCH_EN, data.churchEn)
        contentValues.put(COL_AREA, data.area)
        contentValues.put(COL_ADDRESS, data.address)
        contentValues.put(COL_PHONE, data.phone)
        contentValues.put(COL_LAT, data.lat)
        contentValues.put(COL_LNG, data.lng)
        contentValues.put(COL_WEB, data.web)
        contentValues.put(COL_NOTE, data.note)
        contentValues.put(COL_IMAGE_URL, data.imageUrl)
        contentValues.put("youtubeUrl", data.youtubeUrl)
        contentValues.put(COL_PASTOR_KR, data.pastorKr)
        contentValues.put(COL_PASTOR_EN, data.pastorEn)
        contentValues.put(COL_EMAIL, data.email)
        contentValues.put("timestamp", data.timestamp)
    }


    /**
     * Clears the shared values and writes the same twelve keys that getPastorList reads back. A
     * key added here without a matching read in getPastorList would be stored but never loaded.
     */
    private fun setPastorValue(data: PastorVO) {
        contentValues.clear()
        contentValues.put(COL_ID, data.uid)
        contentValues.put(COL_PASTOR_KR, data.pastorKr)
        contentValues.put(COL_PASTOR_EN, data.pastorEn)
        contentValues.put(COL_ADDRESS, data.address)
        contentValues.put(COL_PHONE, data.phone)
        contentValues.put(COL_EMAIL, data.email)
        contentValues.put(COL_MINISTRY, data.ministry)
        contentValues.put(COL_POSITION, data.position)
        contentValues.put(COL_WEB, data.web)
        contentValues.put(COL_NOTE, data.note)
        contentValues.put(COL_IMAGE_URL, data.imageUrl)
        // This literal key must stay identical to the "timestamp" name read in getPastorList and
        // used in the ORDER BY clauses.
        contentValues.put("timestamp", data.timestamp)
    }


    // --------------------------------------------------------------------------------------------
    // Read whole churches list
    // --------------------------------------------------------------------------------------------
    fun readChurchList(): ArrayList<ChurchVO> {
        // Newest timestamp comes first, and rows with equal timestamps fall back to uid ascending.
        // For example, rows (uid b, ts 5), (uid a, ts 5) and (uid c, ts 9) come back as c, a, b.
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        val query = "SELECT * FROM $TABLE_CHURCH ORDER BY timestamp DESC, " +
                "$COL_ID ASC"

        // Parsing runs inside the try, so an SQLiteException from the query or from getChurchList
        // makes the method return a new empty list at once, skipping the closes below.
        try {
            cursor = db.rawQuery(query, null)
            getChurchList(cursor)

        } catch (e: SQLiteException) {
            return ArrayList()
        }

        // Closing happens only after getChurchList has copied every row into objects, so the
        // returned list does not depend on the cursor.
        cursor.close()
        db.close()
        myDbHelper.close()
        return churchList
    }

    // Sort churches by alphabet
    fun readChurchListByABC(): ArrayList<ChurchVO> {
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        // Sorts by Korean name, and rows with the same Korean name fall back to English name
        // ascending.
        val query = "SELECT * FROM $TABLE_CHURCH ORDER BY $COL_CHURCH_KR ASC, " +
                "$COL_CHURCH_EN ASC "

        try {
            cursor = db.rawQuery(query, null)
            getChurchList(cursor)

        } catch (e: SQLiteException) {
            return ArrayList()
        }

        cursor.close()
        db.close()
        myDbHelper.close()
        return churchList
    }

    // --------------------------------------------------------------------------------------------
    // Read whole pastors list
    // --------------------------------------------------------------------------------------------
    fun readPastorList(): ArrayList<PastorVO> {
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        // Uses the same ordering as readChurchList: newest timestamp first, then uid ascending.
        val query = "SELECT * FROM $TABLE_PASTOR ORDER BY timestamp DESC, $COL_ID ASC "

        try {
            cursor = db.rawQuery(query, null)
            getPastorList(cursor)
        } catch (e: SQLiteException) {
            return ArrayList()
        }
        cursor.close()
        db.close()
        myDbHelper.close()
        return pastorList
    }

    // Sort pastors by alphabet
    fun readPastorListByABC(): ArrayList<PastorVO> {
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        // Sorts by Korean pastor name, with the English name breaking ties.
        val query = "SELECT * FROM $TABLE_PASTOR ORDER BY $COL_PASTOR_KR ASC, " +
                "$COL_PASTOR_EN ASC "

        try {
            cursor = db.rawQuery(query, null)
            getPastorList(cursor)

        } catch (e: SQLiteException) {
            return ArrayList()
        }

        cursor.close()
        db.close()
        myDbHelper.close()
        return pastorList
    }

    // --------------------------------------------------------------------------------------------
    // Read bookmarked churches or pastors
    // --------------------------------------------------------------------------------------------
    fun readChurchBookmarkList(): ArrayList<ChurchVO> {
        connectToDB(DB_BOOKMARK)
        db = myDbHelper.readableDatabase

        // _id is never among the keys set by setChurchValue, so its value comes from the database.
        // Highest _id is listed first.
        val query = "SELECT * FROM $TABLE_CHURCH ORDER BY _id DESC"

        try {
            cursor = db.rawQuery(query, null)
            getChurchList(cursor)

        } catch (e: SQLiteException) {
            return ArrayList()
        }

        cursor.close()
        db.close()
        myDbHelper.close()
        return churchList
    }

    fun readPastorBookmarkList(): ArrayList<PastorVO> {
        connectToDB(DB_BOOKMARK)
        db = myDbHelper.readableDatabase

        // Uses the same highest-_id-first order as the church bookmarks.
        val query = "SELECT * FROM $TABLE_PASTOR ORDER BY _id DESC"

        try {
            cursor = db.rawQuery(query, null)
            getPastorList(cursor)

        } catch (e: SQLiteException) {
            return ArrayList()
        }

        cursor.close()
        db.close()
        myDbHelper.close()
        return pastorList
    }


    // --------------------------------------------------------------------------------------------
    // Read user account by e-mail
    // --------------------------------------------------------------------------------------------
    fun readMemberAccount(authEmail: String): PastorVO {
        // This default PastorVO is what the caller gets when no row matches.
        var vo = PastorVO()
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        // LOWER on the stored column plus the lowered argument makes an address that differs only
        // in letter case still match. SQLite's built-in LOWER folds ASCII letters only.
        val query = "SELECT * FROM $TABLE_PASTOR WHERE LOWER($COL_EMAIL) = " +
                "? "

        try {
            // On an SQLiteException a default PastorVO is returned, the same value a missing
            // account gives.
            cursor = db.rawQuery(query, arrayOf(authEmail.toLowerCase()))

        } catch (e: SQLiteException) {
            return PastorVO()
        }

        // Each matching row overwrites vo, so if several rows share an address, the last row the
        // cursor yields is returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {

                uid = cursor.getString(cursor.getColumnIndex(COL_ID))
                pastorKr = cursor.getString(cursor.getColumnIndex(COL_PASTOR_KR))
                pastorEn = cursor.getString(cursor.getColumnIndex(COL_PASTOR_EN))
                address = cursor.getString(cursor.getColumnIndex(COL_ADDRESS))
                phone = cursor.getString(cursor.getColumnIndex(COL_PHONE))
                email = cursor.getString(cursor.getColumnIndex(COL_EMAIL))
                ministry = cursor.getString(cursor.getColumnIndex(COL_MINISTRY))
                position = cursor.getString(cursor.getColumnIndex(COL_POSITION))
                imageUrl = cursor.getString(cursor.getColumnIndex(COL_IMAGE_URL))
                web = cursor.getString(cursor.getColumnIndex(COL_WEB))
                note = cursor.getString(cursor.getColumnIndex(COL_NOTE))
                timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))

                vo = PastorVO(
                    uid, pastorEn, pastorKr, address, phone, email, ministry,
                    position, imageUrl, web, note, timestamp
                )
                cursor.moveToNext()
            }
        }

        cursor.close()
        db.close()
        myDbHelper.close()

        return vo
    }


    // --------------------------------------------------------------------------------------------
    // Check whether a pastor or church with the given uid exists
    // --------------------------------------------------------------------------------------------
    fun checkNewPastor(uid: String): String {

        // Returns the stored uid when a pastor row with that uid exists, and "" otherwise or when
        // the query fails, so callers can tell new records from existing ones.
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        val searchQuery = "SELECT * FROM $TABLE_PASTOR WHERE $COL_ID = " +
                "? "

        try {
            cursor = db.rawQuery(searchQuery, arrayOf(uid))

        } catch (e: SQLiteException) {
            return ""
        }

        // uId stays "" unless the loop finds a row; with duplicate uids it ends holding the last
        // one.
        var uId = ""

        if (cursor.moveToFirst()) while (!cursor.isAfterLast) {
            uId = cursor.getString(cursor.getColumnIndex(COL_ID))
            cursor.moveToNext()
        }

        cursor.close()
        db.close()
        myDbHelper.close()

        return uId
    }


    /**
     * Same existence check as checkNewPastor, applied to the church table of the directory store.
     */
    fun checkNewChurch(uid: String): String {

        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        val searchQuery = "SELECT * FROM $TABLE_CHURCH WHERE $COL_ID = " +
                "? "
        try {
            cursor = db.rawQuery(searchQuery, arrayOf(uid))

        } catch (e: SQLiteException) {
            return ""
        }

        var uId = ""

        if (cursor.moveToFirst()) while (!cursor.isAfterLast) {
            uId = cursor.getString(cursor.getColumnIndex(COL_ID))
            cursor.moveToNext()
        }

        cursor.close()
        db.close()
        myDbHelper.close()

        return uId
    }


    // --------------------------------------------------------------------------------------------
    // Group by query for area list
    // --------------------------------------------------------------------------------------------
    fun readAreaGroup(): ArrayList<String> {
        // Builds the area filter list: "ALL" first, then each distinct area in ascending order,
        // with an empty area shown as "None". For stored areas "Seoul", "" and "Busan", the result
        // is ALL, None, Busan, Seoul, because the empty string sorts first.
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        val groupList = ArrayList<String>()
        val query =
            "SELECT $COL_AREA FROM $TABLE_CHURCH GROUP BY $COL_AREA ORDER BY $COL_AREA ASC"
        // "ALL" is added before the query runs, but a failed query returns a new empty list, so in
        // that case the caller gets no "ALL" entry either.
        groupList.add("ALL")

        try {
            cursor = db.rawQuery(query, null)

        } catch (e: SQLiteException) {
            return ArrayList()
        }

        if (cursor.moveToFirst()) while (!cursor.isAfterLast) {
            area = cursor.getString(cursor.getColumnIndex(COL_AREA))
            // Blank areas become the label "None", so that label stands in the list where the
            // empty group sorted.
            if (area.isEmpty()) groupList.add("None") else groupList.add(area)
            cursor.moveToNext()
        }
        cursor.close()
        db.close()
        myDbHelper.close()
        return groupList
    }

    // --------------------------------------------------------------------------------------------
    // Search churches by church or pastor name
    // --------------------------------------------------------------------------------------------
    fun searchChurchList(search: String): ArrayList<ChurchVO> {
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        // Wraps the input so it matches anywhere in a name; for example, "an" becomes "%an%". Any
        // % or _ typed by the user also act as wildcards.
        val pattern = "%$search%"
        // The same pattern is bound to all four placeholders, so a hit on either church name or
        // either pastor name selects the row. SQLite's LIKE ignores letter case for ASCII by
        // default.
        val query = "SELECT * FROM $TABLE_CHURCH WHERE $COL_CHURCH_KR LIKE ? " +
                "OR $COL_CHURCH_EN LIKE ?  OR $COL_PASTOR_KR LIKE ? " +
                " OR $COL_PASTOR_EN LIKE ? " +
                " ORDER BY $COL_CHURCH_KR ASC"
        try {
            cursor = db.rawQuery(query, arrayOf(pattern, pattern, pattern, pattern))
        } catch (e: SQLiteException) {
            return ArrayList()
        }

        // Here parsing sits outside the try, so an SQLiteException raised while reading rows
        // propagates to the caller instead of producing an empty list.
        getChurchList(cursor)
        cursor.close()
        db.close()
        myDbHelper.close()
        return churchList
    }

    // --------------------------------------------------------------------------------------------
    // Search pastors by pastor's name
    // --------------------------------------------------------------------------------------------
    fun searchPastorList(search: String): ArrayList<PastorVO> {
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        val pattern = "%$search%"
        // Matches the pattern against either the Korean or the English pastor name.
        val query = "SELECT * FROM $TABLE_PASTOR WHERE $COL_PASTOR_KR LIKE ? " +
                "OR $COL_PASTOR_EN LIKE ?  ORDER BY $COL_PASTOR_KR ASC"
        try {
            cursor = db.rawQuery(query, arrayOf(pattern, pattern))
        } catch (e: SQLiteException) {
            return ArrayList()
        }

        // As in searchChurchList, a parsing failure is not caught here and reaches the caller.
        getPastorList(cursor)
        cursor.close()
        db.close()
        myDbHelper.close()
        return pastorList
    }

    // --------------------------------------------------------------------------------------------
    // Search pastors by position
    // --------------------------------------------------------------------------------------------
    fun searchByPosition(search: String): ArrayList<PastorVO> {
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        // The search text is bound as given with no % added, so LIKE acts as an ASCII
        // case-insensitive equality test unless the caller puts wildcards in the text.
        val query = "SELECT * FROM $TABLE_PASTOR WHERE $COL_POSITION " +
                "LIKE ? ORDER BY $COL_PASTOR_KR ASC"
        try {
            cursor = db.rawQuery(query, arrayOf(search))
        } catch (e: SQLiteException) {
            return ArrayList()
        }

        getPastorList(cursor)
        cursor.close()
        db.close()
        myDbHelper.close()
        return pastorList
    }

    /**
     * Filters churches by area with the same as-given LIKE binding as searchByPosition, so passing
     * an area name from readAreaGroup selects exactly that area. The "ALL" and "None" labels would
     * only match areas stored under those very names.
     */
    fun searchByArea(search: String): ArrayList<ChurchVO> {
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.readableDatabase

        val query = "SELECT * FROM $TABLE_CHURCH WHERE $COL_AREA " +
                "LIKE ? ORDER BY $COL_CHURCH_KR ASC"

        try {
            cursor = db.rawQuery(query, arrayOf(search))
        } catch (e: SQLiteException) {
            return ArrayList()
        }

        getChurchList(cursor)
        cursor.close()
        db.close()
        myDbHelper.close()
        return churchList
    }


    // --------------------------------------------------------------------------------------------
    // Insert church or pastor into directory table
    // --------------------------------------------------------------------------------------------
    @Throws(SQLiteConstraintException::class)
    fun insertChurch(data: ChurchVO): Boolean {
        // Writes a church into the directory store with all sixteen columns from setChurchValue.
        // @Throws only declares the exception for Java callers and adds no check.
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.writableDatabase
        setChurchValue(data)

        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and that is
        // what false means here.
        val rowId = db.insert(TABLE_CHURCH, null, contentValues)
        db.close()
        myDbHelper.close()
        return rowId != -1L
    }

    @Throws(SQLiteConstraintException::class)
    fun insertPastor(pastor: PastorVO): Boolean {
        // Writes a pastor into the directory store; false means insert returned -1.
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.writableDatabase
        setPastorValue(pastor)

        val rowId = db.insert(TABLE_PASTOR, null, contentValues)
        db.close()
        myDbHelper.close()
        return rowId != -1L
    }

    // --------------------------------------------------------------------------------------------
    // Insert church or pastor into bookmark table
    // --------------------------------------------------------------------------------------------
    @Throws(SQLiteConstraintException::class)
    fun insertChurchBookmark(data: ChurchVO): Boolean {
        // Stores the same church columns in the bookmark store. The database assigns _id, which
        // fixes this row's place in readChurchBookmarkList.
        connectToDB(DB_BOOKMARK)
        db = myDbHelper.writableDatabase
        setChurchValue(data)

        val rowId = db.insert(TABLE_CHURCH, null, contentValues)
        db.close()
        myDbHelper.close()
        return rowId != -1L
    }

    @Throws(SQLiteConstraintException::class)
    fun insertPastorBookmark(data: PastorVO): Boolean {
        // Stores a pastor bookmark; its _id likewise decides its position in
        // readPastorBookmarkList.
        connectToDB(DB_BOOKMARK)
        db = myDbHelper.writableDatabase
        setPastorValue(data)

        val rowId = db.insert(TABLE_PASTOR, null, contentValues)
        db.close()
        myDbHelper.close()
        return rowId != -1L
    }


    // --------------------------------------------------------------------------------------------
    // Delete church or pastor from directory table
    // --------------------------------------------------------------------------------------------
    @Suppress("SameParameterValue")
    @Throws(SQLiteConstraintException::class)
    fun deleteDirectory(table: String, uid: String): Boolean {
        // table must be the literal "church" or "pastor"; any other value deletes nothing. The
        // result is true in every case, even when no row had that uid.
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.writableDatabase

        when (table) {
            "church" -> {
                val whereClause = "$COL_ID = ?"
                db.delete(TABLE_CHURCH, whereClause, arrayOf(uid))
            }
            "pastor" -> {
                val whereClause = "$COL_ID = ?"
                db.delete(TABLE_PASTOR, whereClause, arrayOf(uid))
            }
        }

        db.close()
        myDbHelper.close()
        return true
    }

    // --------------------------------------------------------------------------------------------
    // Delete church or pastor from bookmark table
    // --------------------------------------------------------------------------------------------
    @Suppress("SameParameterValue")
    @Throws(SQLiteConstraintException::class)
    fun deleteBookmark(table: String, uid: String): Boolean {
        // Follows the same table-name rule and always-true result as deleteDirectory, but acts on
        // the bookmark store.
        connectToDB(DB_BOOKMARK)
        db = myDbHelper.writableDatabase

        when (table) {
            "church" -> {
                val whereClause = "$COL_ID = ?"
                db.delete(TABLE_CHURCH, whereClause, arrayOf(uid))
            }
            "pastor" -> {
                val whereClause = "$COL_ID = ?"
                db.delete(TABLE_PASTOR, whereClause, arrayOf(uid))
            }
        }

        db.close()
        myDbHelper.close()
        return true
    }


    // --------------------------------------------------------------------------------------------
    // Update church or pastor from directory table
    // --------------------------------------------------------------------------------------------
    @Throws(SQLiteConstraintException::class)
    fun updateChurch(data: ChurchVO): Boolean {
        // Overwrites every column of the church row whose uid equals data.uid, including uid
        // itself with the same value. The result is true even when no row matched, so
        // checkNewChurch is the way to learn beforehand whether the row exists.
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.writableDatabase
        setChurchValue(data)

        val whereClause = "$COL_ID = ? "
        db.update(TABLE_CHURCH, contentValues, whereClause, arrayOf(data.uid))
        db.close()
        myDbHelper.close()
        return true
    }

    @Throws(SQLiteConstraintException::class)
    fun updatePastor(data: PastorVO): Boolean {
        // Overwrites all twelve pastor columns of the row matching data.uid and returns true
        // whether or not a row was found.
        connectToDB(DB_DIRECTORY)
        db = myDbHelper.writableDatabase
        setPastorValue(data)

        val whereClause = "$COL_ID = ? "
        db.update(TABLE_PASTOR, contentValues, whereClause, arrayOf(data.uid))
        db.close()
        myDbHelper.close()
        return true
    }


    // --------------------------------------------------------------------------------------------
    // Update church or pastor in bookmark table
    // --------------------------------------------------------------------------------------------
    @Throws(SQLiteConstraintException::class)
    fun updateChurchBookmark(data: ChurchVO): Boolean {
        // Overwrites the bookmarked church with the same uid. _id is not among the written keys,
        // so the bookmark keeps its place in the bookmark order.
        connectToDB(DB_BOOKMARK)
        db = myDbHelper.writableDatabase
        setChurchValue(data)

        val whereClause = "$COL_ID = ? "
        db.update(TABLE_CHURCH, contentValues, whereClause, arrayOf(data.uid))
        db.close()
        myDbHelper.close()
        return true
    }

    @Throws(SQLiteConstraintException::class)
    fun updatePastorBookmark(data: PastorVO): Boolean {
        // Overwrites the bookmarked pastor matching data.uid, leaving its _id and thus its
        // position unchanged, and returns true regardless of the match count.
        connectToDB(DB_BOOKMARK)
        db = myDbHelper.writableDatabase
        setPastorValue(data)

        val whereClause = "$COL_ID = ? "
        db.update(TABLE_PASTOR, contentValues, whereClause, arrayOf(data.uid))
        db.close()
        myDbHelper.close()
        return true
    }


}
