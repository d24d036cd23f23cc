/*
 * Two parameterless callbacks, showProcess and hideProcess, for the implementer to handle.
 */
package mn.ithelp.kdcma.listener

interface OnProgressListener {
    fun showProcess()
    fun hideProcess()
}
