/*
 * Shows a confirmation dialog before one support cell's record is deleted. Nothing is removed
 * until OK is pressed.
 */
package mn.ithelp.kdcma.main

import android.app.AlertDialog
import android.view.View
import mn.ithelp.kdcma.model.SupportVO

class DeleteButtonClickListener(val cell: SupportCell, val data: SupportVO): View.OnClickListener {
    override fun onClick(view: View) {
        val dialog = AlertDialog.Builder(cell.context)
                .setTitle("Delete Data")
                .setMessage("계정을 삭제하시겠습니까")
                .setPositiveButton("OK", DeleteConfirmListener(this))
                .create()
        dialog.show()
    }
}
