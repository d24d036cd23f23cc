/*
 * Serializable wrapper holding one string in uid, empty by default.
 */
package mn.ithelp.kdcma.model

import java.io.Serializable

class TokenVO(var uid: String = "") : Serializable
