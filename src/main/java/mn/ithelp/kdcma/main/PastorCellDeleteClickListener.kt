/*
 * Handles the delete button of a pastor cell in the same two ways as the church version. An admin
 * who confirms removes the account from the pastor branches in Firebase, from the local directory
 * and bookmarks and, when imageUrl is set, from Storage. The cell then reloads its list from the
 * local database and closes its edit and info dialogs. A non-admin who confirms only gets a mail
 * composer carrying the cell's email contents.
 */
package mn.ithelp.kdcma.main

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

import com.google.firebase.storage.FirebaseStorage

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.model.RemoveAccountVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.SortSessionPastorList

/**
 * The cell gives the context, the dialogs and the list. The PastorVO gives the uid that keys every
 * removal, plus the email recorded with it.
 */
class PastorCellDeleteClickListener(private val cell: PastorCell, private val data: PastorVO): View.OnClickListener {
    override fun onClick(v: View?) {
        if (FirebaseHelper.checkAdmin(cell.context)) {
            AlertDialog.Builder(cell.context)
                    .setTitle("Delete Data")
                    .setMessage("계정을 삭제하시겠습니까") //확인메시지
                    .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // Unlike the church removal record, RemoveAccountVO also stores the
                            // pastor's email. The two removeValue calls and setValue are not
                            // awaited, so the steps below run even if they fail.
                            val rootDatabaseRef = FirebaseHelper.getRootDatabaseRef()
                            val vo = RemoveAccountVO(data.uid, data.email)
                            rootDatabaseRef.child("kdcma_pastor_add").child(data.uid).removeValue()
                            rootDatabaseRef.child("kdcma_pastor_update").child(data.uid).removeValue()
                            rootDatabaseRef.child("kdcma_pastor_remove").child(data.uid).setValue(vo)

                            // These local deletes use the "pastor" type and happen before the
                            // lists are read again, so the rebuilt list comes after them.
                            DataBaseQuery(cell.context).deleteDirectory("pastor", data.uid)
                            DataBaseQuery(cell.context).deleteBookmark("pastor", data.uid)

                            // With no image URL there is nothing in Storage to delete. Otherwise
                            // the outcome arrives asynchronously as a toast.
                            if (data.imageUrl.isNotEmpty()) {
                                val imageRef = FirebaseStorage.getInstance().getReferenceFromUrl(data.imageUrl)
                                imageRef.delete()
                                        .addOnSuccessListener { Helper.toast(cell.context, "Success") }
                                        .addOnFailureListener { e -> Helper.toast(cell.context, e.toString()) }

                            }

                            val list = DataBaseQuery(cell.context).readPastorList()
                            val bookmarkList = DataBaseQuery(cell.context).readPastorBookmarkList()

                            // SortSessionPastorList.sortList merges the bookmarked pastors with
                            // the full list before the cell reloads its view.
                            cell.reloadListView(SortSessionPastorList.sortList(bookmarkList, list))

                            // Closing both dialogs leaves no open view of the deleted pastor.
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
                            // The deletion is only requested by mail here; the pastor's data stays
                            // unchanged.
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
