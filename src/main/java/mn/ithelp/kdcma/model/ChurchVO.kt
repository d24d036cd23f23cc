/*
 * Holds one church record, every field, coordinates and timestamp included, kept as a String
 * defaulting to empty; the empty constructor keeps those defaults and the full one sets every
 * field.
 */
package mn.ithelp.kdcma.model

import java.io.Serializable

class ChurchVO : Serializable {

    var uid = ""
    var churchEn = ""
    var churchKr = ""
    var area = ""
    var address = ""
    var phone = ""
    var pastorEn = ""
    var pastorKr = ""
    var email = ""
    /**
     * Latitude and longitude stay text here, so any numeric use needs parsing first.
     */
    var lat = ""
    var lng = ""
    var web = ""
    var imageUrl = ""
    var youtubeUrl = ""
    var note = ""
    var timestamp = ""

    constructor() {}
    /**
     * Parameter order differs from field order: note, imageUrl, timestamp and then youtubeUrl come
     * last.
     */
    constructor(
        uid: String,
        churchEn: String,
        churchKr: String,
        area: String,
        address: String,
        phone: String,
        pastorEn: String,
        pastorKr: String,
        email: String,
        lat: String,
        lng: String,
        web: String,
        note: String,
        imageUrl: String,
        timestamp: String,
        youtubeUrl: String
    ) {
        this.uid = uid
        this.churchEn = churchEn
        this.churchKr = churchKr
        this.area = area
        this.address = address
        this.phone = phone
        this.pastorEn = pastorEn
        this.pastorKr = pastorKr
        this.email = email
        this.lat = lat
        this.lng = lng
        this.web = web
        this.note = note
        this.imageUrl = imageUrl
        this.timestamp = timestamp
        this.youtubeUrl = youtubeUrl
    }


}
