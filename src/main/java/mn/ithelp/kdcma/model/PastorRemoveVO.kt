/*
 * Carries only the uid of a pastor, with an empty default.
 */
package mn.ithelp.kdcma.model

import java.io.Serializable

class PastorRemoveVO : Serializable {

    var uid = ""

    constructor() {}
    constructor(uid: String ) {
        this.uid = uid


    }


}
