package mn.ithelp.kdcma.service

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the "directory" or the "bookmark" database. Both hold a church and a pastor table with
 * the columns DataBaseQuery reads and writes. Every text column defaults to "", because
 * DataBaseQuery cannot read NULL.
 */
class DatabaseHelper(context: Context, dbName: String) : SQLiteOpenHelper(context, dbName, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createTable(DataBaseQuery.TABLE_CHURCH, listOf("uid", "churchKr", "churchEn", "area", "address",
                "phone", "pastorKr", "pastorEn", "email", "lat", "lng", "web", "note", "imageUrl", "timestamp", "youtubeUrl")))
        db.execSQL(createTable(DataBaseQuery.TABLE_PASTOR, listOf("uid", "pastorKr", "pastorEn", "address", "phone",
                "email", "ministry", "position", "imageUrl", "web", "note", "timestamp")))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun createTable(table: String, columns: List<String>): String {
        return "CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                columns.joinToString(", ") { "$it TEXT NOT NULL DEFAULT ''" } + ")"
    }
}
