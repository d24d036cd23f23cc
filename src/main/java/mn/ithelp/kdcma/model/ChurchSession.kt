/*
 * Pairs a SessionType with an optional church and an optional header string.
 */
package mn.ithelp.kdcma.model

data class ChurchSession(
        var type: SessionType,
        var church : ChurchVO?,
        var header: String?
)
