/*
 * Declares as mutable properties the views for two bottom-sheet dialogs about a church: an info
 * sheet and an edit sheet. An implementing class keeps every widget for both sheets together
 * behind one type. Every property is non-null, so an implementer must provide a value for each.
 */
package mn.ithelp.kdcma.listener

import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.youtube.player.YouTubeThumbnailView

interface OnChurchDialogListener {
    /**
     * Each sheet has a root view and a dialog: bottomSheetInfo goes with dialogInfo, and
     * bottomSheetEdit goes with dialogEdit.
     */
    var bottomSheetInfo: View
    var bottomSheetEdit: View
    var dialogInfo: BottomSheetDialog
    var dialogEdit: BottomSheetDialog
    /**
     * The "et" properties are the editable text inputs of the edit sheet.
     */
    var etChurchKrChurchEdit: EditText
    var etChurchEnChurchEdit: EditText
    var etPastorKrChurchEdit: EditText
    var etPastorEnChurchEdit: EditText
    var etAddressChurchEdit: EditText
    var etEmailChurchEdit: EditText
    var etWebChurchEdit: EditText
    var etPhoneChurchEdit: EditText
    var etYoutubeChurchEdit: EditText
    var etNoteChurchEdit: EditText
    var ivProfileChurchEdit: ImageView
    var ivBackChurchEdit: ImageView
    var ivCancelChurchEdit: ImageView
    var ivDeleteChurchEdit: ImageView
    var ivUpdateChurchEdit: ImageView
    var ivProfileChurchInfo: ImageView
    var ivBackChurchInfo: ImageView
    var ivShareChurchInfo: ImageView
    var ivFavoriteChurchInfo: ImageView
    var ivAdminChurchInfo: ImageView
    var tvTitleChurchInfo: TextView
    var tvAddressChurchInfo: TextView
    var tvPastorChurchInfo: TextView
    var tvPhoneChurchInfo: TextView
    var tvEmailChurchInfo: TextView
    var tvWebChurchInfo: TextView
    var tvNoteChurchInfo: TextView
    var tvAreaChurchEdit: TextView
    var tvAreaChurchInfo: TextView
    var tvYouTubeChurchInfo: TextView
    /**
     * The only property whose type comes from the YouTube player library rather than the Android
     * framework.
     */
    var youTubeThumbnailChurchInfo: YouTubeThumbnailView
}
