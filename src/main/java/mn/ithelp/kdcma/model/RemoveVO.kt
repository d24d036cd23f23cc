/*
 * Serializable wrapper around a single uid string, empty by default.
 */
package mn.ithelp.kdcma.model

import java.io.Serializable

class RemoveVO(var uid: String = "") : Serializable
