/*
 * Carries out a confirmed delete: removes the record under the cell's child reference keyed by
 * uid, deletes its stored image when a URL is set, and removes the local file named by uid.
 */
package mn.ithelp.kdcma.main

import android.content.DialogInterface
import com.google.firebase.storage.FirebaseStorage
import mn.ithelp.kdcma.service.Helper
import java.io.File

class DeleteConfirmListener(private val owner: DeleteButtonClickListener): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        owner.cell.rootRef.child(owner.cell.childRef).child(owner.data.uid).removeValue()?.addOnSuccessListener {

        }?.addOnFailureListener {

        }

        // An empty imageUrl means no uploaded image, so Storage is never called.
        if(owner.data.imageUrl.length > 0) {
            val storage = FirebaseStorage.getInstance()
            val ref = storage.getReferenceFromUrl(owner.data.imageUrl)
            ref.delete().addOnSuccessListener {
                Helper.toast(owner.cell.context, "Success")
            }.addOnFailureListener {
                Helper.toast(owner.cell.context, it.toString())
            }
        }

        val imagePath = File(owner.cell.context.filesDir, "images")
        val file: File = File(imagePath, owner.data.uid)
        if(file.exists()) {
            file.delete()
        }

        // Runs at once, while the deletes above may still be pending.
        owner.cell.dialogEdit.dismiss()
    }
}
