/*
 * A single callback that passes an integer vertical delta, dy, to the implementer.
 */
package mn.ithelp.kdcma.listener

interface OnScrolledListener {
    fun onListScrolled(dy: Int)
}
