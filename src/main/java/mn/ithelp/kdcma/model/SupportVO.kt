/*
 * Serializable contact record with a priority string and a creation timestamp.
 */
package mn.ithelp.kdcma.model

import java.io.Serializable
import java.util.Date

class SupportVO(var uid: String = "",
                var position: String = "",
                var name: String = "",
                var email: String = "",
                var phone: String = "",
                var imageUrl: String = "",
                var priority: String = "") : Serializable {
    /**
     * Set to epoch milliseconds when the object is built and is not a constructor parameter, so
     * callers must assign it afterwards to change it.
     */
    var timestamp: Long = Date().time
}
