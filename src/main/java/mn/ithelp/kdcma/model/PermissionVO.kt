/*
 * Serializable holder of uid, name, email and profile strings, empty by default.
 */
package mn.ithelp.kdcma.model

import java.io.Serializable

class PermissionVO (var uid:String = "", var name:String = "", var email:String = "", var profile:String = "") : Serializable
