/*
 * Holds one announcement: uid, email, links and a note, plus a display date and millisecond
 * timestamp, both read from the clock at creation; neither constructor sets those two.
 */
package mn.ithelp.kdcma.model

import android.text.format.DateFormat

import java.io.Serializable
import java.util.Date

class AnnounceVO : Serializable {
    var uid = ""
    var email = ""
    var note = ""
    var web = ""
    var imageUrl = ""
    var youtubeUrl = ""
    var date = DateFormat.format("yyyy MM-dd kk:mm", Date().time).toString()

    var timestamp = Date().time

    constructor() {}
    /**
     * Arguments are assigned by name, so callers pass web third and note fourth.
     */
    constructor(
        uid: String,
        email: String,
        web: String,
        note: String,
        imageUrl:String,
        youtubeUrl:String
    ) {
        this.uid = uid
        this.email = email
        this.note = note
        this.web = web
        this.imageUrl = imageUrl
        this.youtubeUrl = youtubeUrl

    }


}
