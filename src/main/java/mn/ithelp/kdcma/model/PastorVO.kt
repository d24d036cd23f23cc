/*
 * Holds one pastor record with every field a String defaulting to empty, timestamp included,
 * unlike the Long timestamp in AnnounceVO; the empty constructor keeps those defaults and the full
 * one sets all twelve fields.
 */
package mn.ithelp.kdcma.model

import java.io.Serializable

class PastorVO : Serializable {

    var uid = ""
    var pastorEn = ""
    var pastorKr = ""
    var address = ""
    var phone = ""
    var email = ""
    var ministry = ""
    var position = ""
    var imageUrl = ""
    var web = ""
    var note = ""
    var timestamp = ""


    constructor() {}
    /**
     * Parameters follow the field declaration order, so positional arguments line up with the
     * class body.
     */
    constructor(
        uid: String,
        pastorEn: String,
        pastorKr: String,
        address: String,
        phone: String,
        email: String,
        ministry: String,
        position : String,
        imageUrl: String,
        web: String,
        note: String,
        timestamp: String
    )  {
        this.uid = uid
        this.pastorEn = pastorEn
        this.pastorKr = pastorKr
        this.address = address
        this.phone = phone
        this.email = email
        this.ministry = ministry
        this.position = position
        this.imageUrl = imageUrl
        this.web = web
        this.note = note
        this.timestamp = timestamp

    }


}
