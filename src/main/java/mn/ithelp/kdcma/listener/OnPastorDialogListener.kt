/*
 * Declares as mutable, non-null properties the views for a pastor info bottom sheet and a pastor
 * edit bottom sheet. An implementer holds each root view, dialog and widget for both sheets under
 * one type.
 */
package mn.ithelp.kdcma.listener

import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

interface OnPastorDialogListener {
    var bottomSheetInfo: View
    var bottomSheetEdit: View
    var dialogInfo: BottomSheetDialog
    var dialogEdit: BottomSheetDialog
    /**
     * The "Edit" properties belong to the edit sheet, and the "Info" properties below belong to
     * the info sheet.
     */
    var etPastorKrEdit: EditText
    var etPastorEnEdit: EditText
    var etPositionEdit: EditText
    var etMinistryEdit: EditText
    var etAddressEdit: EditText
    var etEmailEdit: EditText
    var etWebEdit: EditText
    var etPhoneEdit: EditText
    var etNoteEdit: EditText
    var ivProfileEdit: ImageView
    var ivBackEdit: ImageView
    var ivCancelEdit: ImageView
    var ivDeleteEdit: ImageView
    var ivUpdateEdit: ImageView
    var ivProfileInfo: ImageView
    var ivBackInfo: ImageView
    var ivShareInfo: ImageView
    var ivFavoriteInfo: ImageView
    var ivAdminInfo: ImageView
    var tvPastorInfo: TextView
    var tvMinistryInfo: TextView
    var tvAddressInfo: TextView
    var tvPhoneInfo: TextView
    var tvEmailInfo: TextView
    var tvWebInfo: TextView
    var tvNoteInfo: TextView
}
