/*
 * Handles the delete button of a church cell, branching on FirebaseHelper.checkAdmin. For an
 * admin, a confirmation dialog leads to removing the church from the Firebase database branches,
 * the local directory and bookmark tables and, if it has one, its Storage image. The cell's list
 * is then rebuilt from local data and both of its dialogs are closed. Any other user gets a
 * confirmation that opens a mail composer with the cell's email contents, and nothing is deleted.
 */
package mn.ithelp.kdcma.main

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

import com.google.firebase.storage.FirebaseStorage

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.model.RemoveVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.SortSessionChurchList

/**
 * The cell supplies the context, the dialogs and the list to refresh; the uid of the ChurchVO is
 * the key for every removal.
 */
class ChurchCellDeleteClickListener(private val cell: ChurchCell, private val data: ChurchVO): View.OnClickListener {
    override fun onClick(v: View?) {
        if (FirebaseHelper.checkAdmin(cell.context)) {
            AlertDialog.Builder(cell.context)
                    .setTitle("Delete Data")
                    .setMessage("교회를 삭제하시겠습니까") //확인메시지
                    .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {

                            // The two removeValue calls and the setValue call are started without
                            // waiting for their results, so the local steps below run whatever the
                            // server outcome. In all three branches the child key is the uid.
                            val rootDatabaseRef = FirebaseHelper.getRootDatabaseRef()
                            val vo = RemoveVO( data.uid)
                            rootDatabaseRef.child("kdcma_church_add").child(data.uid).removeValue()
                            rootDatabaseRef.child("kdcma_church_update").child(data.uid).removeValue()
                            rootDatabaseRef.child("kdcma_church_remove").child(data.uid).setValue(vo)

                            // The local deletes run before the lists are read back below, so the
                            // reloaded list is built after them.
                            DataBaseQuery(cell.context).deleteDirectory("church", data.uid)
                            DataBaseQuery(cell.context).deleteBookmark("church", data.uid)

                            // An empty imageUrl skips Storage. Otherwise the delete finishes later
                            // and shows a toast with "Success" or the exception text.
                            if (data.imageUrl.isNotEmpty()) {
                                val imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(data.imageUrl)
                                imageRef.delete()
                                        .addOnSuccessListener { Helper.toast(cell.context, "Success") }
                                        .addOnFailureListener { e -> Helper.toast(cell.context, e.toString()) }


                            }

                            val list = DataBaseQuery(cell.context).readChurchList()
                            val bookmarkList = DataBaseQuery(cell.context).readChurchBookmarkList()

                            // SortSessionChurchList.sortList combines the bookmark list with the
                            // full church list before the cell shows it.
                            cell.reloadListView(SortSessionChurchList.sortList(bookmarkList, list))

                            // Both the edit dialog and the info dialog are dismissed, so neither
                            // stays open on a church that was just removed.
                            cell.dialogEdit.dismiss()
                            cell.dialogInfo.dismiss()
                        }
                    })
                    .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog!!.cancel()
                        }
                    })
                    .create()
                    .show()
        } else {
            // Non-admins request the deletion by e-mail
            AlertDialog.Builder(cell.context)
                    .setTitle("Delete")
                    .setMessage("Are you sure you want to delete this information?") //확인메시지
                    .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // This path only opens a mail composer addressed to the kdcam_email
                            // resource; no data is changed here.
                            Helper.mailToIntent(cell.context, cell.context.resources.getString(R.string.kdcam_email), "C&MA 한인총회", cell.emailContents)
                        }
                    })
                    .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog!!.cancel()
                        }
                    })
                    .create()
                    .show()
        }
    }
}
