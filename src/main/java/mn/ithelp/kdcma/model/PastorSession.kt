/*
 * Pairs a SessionType with an optional pastor and an optional header string.
 */
package mn.ithelp.kdcma.model

data class PastorSession(
    var type: SessionType,
    var pastor : PastorVO?,
    var header: String?
)
