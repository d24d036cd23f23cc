/*
 * Shows the entries of the kdcma_permission node in the realtime database as rows. Each row lets
 * its profile be saved or its entry removed. onViewCreated wires the two close buttons and
 * attaches a value listener. Each time the node changes, that listener rebuilds all rows through
 * rowView. rowView binds one PermissionVO and writes back under that entry's uid. The rows share
 * one root reference, and a save or delete also fires the listener, so the rows redraw without any
 * extra call.
 */
package mn.ithelp.kdcma.dialog

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.model.PermissionVO
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper

/**
 * Bottom sheet listing the entries of "kdcma_permission": each row's profile (Admin, Director,
 * Staff) can be changed and saved, or the entry removed.
 */
class PermissionEditDialog : BottomSheetDialogFragment() {

    /**
     * Taken once per dialog; the listener and every row button build their paths from this root.
     */
    private var rootRef: DatabaseReference = FirebaseHelper.getRootDatabaseRef()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so layout params on the layout's root view are not applied
        // from the container.
        return layoutInflater.inflate(R.layout.dialog_permission_edit, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.ivCancelPermissionEdit).setOnClickListener {
            dismiss()
        }

        view.findViewById<ImageView>(R.id.ivBackPermissionEdit).setOnClickListener {
            dismiss()
        }

        val layoutPermissionEdit = view.findViewById<LinearLayout>(R.id.layoutPermissionEdit)

        // A persistent listener: every change under kdcma_permission refills the rows.
        rootRef.child("kdcma_permission").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each snapshot holds the whole node, so the old rows are cleared first; without
                // this every change would append another full copy of the list.
                layoutPermissionEdit.removeAllViews()
                for (snapshot in dataSnapshot.children) {
                    // A child whose value maps to null is skipped instead of drawn as an empty
                    // row.
                    val vo = snapshot.getValue(PermissionVO::class.java)
                    if (vo != null) {
                        layoutPermissionEdit.addView(rowView(layoutPermissionEdit, vo))
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    private fun rowView(parent: LinearLayout, vo: PermissionVO): View {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.cell_permission, parent, false)

        // Name and e-mail share one TextView, split over two lines.
        row.findViewById<TextView>(R.id.tvNamePermissionEdit).text = "${vo.name}\n${vo.email}"

        // The radio button whose text equals the stored profile is checked.
        val radioProfilePermissionEdit = row.findViewById<RadioGroup>(R.id.radioProfilePermissionEdit)
        for (i in 0 until radioProfilePermissionEdit.childCount) {
            val rb = radioProfilePermissionEdit.getChildAt(i) as RadioButton
            if (rb.text.toString() == vo.profile) {
                radioProfilePermissionEdit.check(rb.id)
            }
        }

        row.findViewById<ImageView>(R.id.ivSavePermissionEdit).setOnClickListener {
            // With no button checked, for example when the stored profile matched none of the
            // texts, checkedRadioButtonId is -1, findViewById gives null and the click returns
            // without writing.
            val rb = row.findViewById<RadioButton>(radioProfilePermissionEdit.checkedRadioButtonId) ?: return@setOnClickListener
            // Only the profile comes from the row; uid, name and e-mail are copied from the loaded
            // entry, so a save cannot rename it.
            val permission = PermissionVO(vo.uid, vo.name, vo.email, rb.text.toString())
            // setValue replaces the whole child at this uid, and the persistent listener then
            // redraws every row, this one included.
            rootRef.child("kdcma_permission").child(vo.uid).setValue(permission)
                    .addOnSuccessListener {
                        Helper.toast(parent.context, "Success")
                    }
                    .addOnFailureListener {
                        Helper.toast(parent.context, it.toString())
                    }
        }

        row.findViewById<ImageView>(R.id.ivDeletePermissionEdit).setOnClickListener {
            // No confirmation is asked; the removal fires the listener, which rebuilds the list
            // without this row.
            rootRef.child("kdcma_permission").child(vo.uid).removeValue()
        }

        return row
    }

    companion object {
        /**
         * The arguments Bundle is empty, and nothing in this class reads it.
         */
        fun newInstance(): PermissionEditDialog {
            val fragment = PermissionEditDialog()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
