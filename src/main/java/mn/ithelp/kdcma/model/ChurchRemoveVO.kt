/*
 * Carries only the uid of a church, with an empty default.
 */
package mn.ithelp.kdcma.model

import java.io.Serializable

class ChurchRemoveVO : Serializable {

    var uid = ""

    constructor() {}
    constructor(uid: String ) {
        this.uid = uid


    }


}
