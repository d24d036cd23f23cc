/*
 * Serializable pair of uid and email strings, both empty by default.
 */
package mn.ithelp.kdcma.model

import java.io.Serializable

class RemoveAccountVO(var uid: String = "", var email: String = "") : Serializable
