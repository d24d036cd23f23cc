/*
 * Enumerates two session kinds, HEADER and CONTENTS, in that order.
 */
package mn.ithelp.kdcma.model

enum class SessionType {
    HEADER, CONTENTS
}
