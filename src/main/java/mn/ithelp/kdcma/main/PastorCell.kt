/*
 * Maps PastorSession items to header and pastor rows and drives the shared info and edit bottom
 * sheets held by the dialog listener. A pastor row click fills the info sheet through
 * setInfoBottomSheet and rebinds its buttons. The admin button opens setEditBottomSheet. Its
 * update button either writes the edited PastorVO to the realtime and local databases, or passes
 * it to the image upload and waits for the sheet to close. Both sheets serve every row, so each
 * open rebinds their listeners, and emailContents holds the last pastor shown. Bookmark, edit and
 * delete each end by rebuilding the list through SortSessionPastorList.
 */
package mn.ithelp.kdcma.main

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide

import java.util.Date

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.listener.OnPastorDialogListener
import mn.ithelp.kdcma.listener.OnProgressListener
import mn.ithelp.kdcma.model.PastorSession
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.model.SessionType
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.ImageConvert
import mn.ithelp.kdcma.service.SortSessionPastorList

/**
 * Pastor directory rows: header rows and pastor rows. Tapping a pastor fills the info sheet held by
 * the dialog listener and shows it; the edit sheet opens from the info sheet's admin button.
 */
class PastorCell(
    private val dialogListener: OnPastorDialogListener,
    progressListener: OnProgressListener,
    val context: Context,
    fragmentManager: FragmentManager,
    private var list: ArrayList<PastorSession>,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Set when a pastor is opened
    var emailContents = ""

    /**
     * Read through the listener on each access; PastorCellDeleteClickListener closes both sheets
     * through these getters.
     */
    val dialogInfo get() = dialogListener.dialogInfo
    val dialogEdit get() = dialogListener.dialogEdit

    override fun getItemViewType(position: Int): Int {
        // The SessionType ordinal chooses the layout: HEADER gets the header cell, and every other
        // type gets a pastor cell.
        return list[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SessionType.HEADER.ordinal) {
            HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_directory_header, parent, false))
        } else {
            PastorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_pastor, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val session = list[position]
        if (holder is HeaderViewHolder) {
            holder.setData(session.header ?: "")
        } else if (holder is PastorViewHolder) {
            // Any non-header session must carry a pastor.
            holder.setData(session.pastor!!)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun reloadListView(list: ArrayList<PastorSession>) {
        // notifyDataSetChanged redraws every row, since the new list is not diffed against the old
        // one.
        this.list = list
        notifyDataSetChanged()
    }

    // The bookmark part and the full list, as both databases hold them now.
    private fun reloadFromDatabases() {
        // Both reads come from the local database, so the list shows only what is already stored
        // there.
        reloadListView(SortSessionPastorList.sortList(DataBaseQuery(context).readPastorBookmarkList(), DataBaseQuery(context).readPastorList()))
    }

    inner class HeaderViewHolder(val cell: View) : RecyclerView.ViewHolder(cell) {
        fun setData(header: String) {
            cell.findViewById<TextView>(R.id.tvHeaderCell).text = header
        }
    }

    inner class PastorViewHolder(val cell: View) : RecyclerView.ViewHolder(cell) {
        fun setData(data: PastorVO) {
            cell.findViewById<TextView>(R.id.tvPastorKrCell).text = data.pastorKr
            cell.findViewById<TextView>(R.id.tvPastorEnCell).text = data.pastorEn
            cell.findViewById<TextView>(R.id.tvMinistryCell).text = data.ministry
            cell.findViewById<TextView>(R.id.tvPositionCell).text = data.position

            // Captures the bound PastorVO; a recycled holder gets a new listener on each bind.
            cell.setOnClickListener {
                setInfoBottomSheet(data)
                dialogInfo.show()
            }
        }
    }

    /**
     * Fills the info sheet from the pastor and sets its buttons for that pastor. The update also
     * calls this to refresh the open sheet.
     */
    private fun setInfoBottomSheet(pastor: PastorVO) {
        // Rebuilt on each open, so share and the non-admin delete request carry this pastor's
        // details.
        emailContents = "목회자: " + pastor.pastorKr + " " + pastor.pastorEn + "\n" +
                "사역: " + pastor.ministry + " " + pastor.position + "\n" +
                "전화: " + pastor.phone + "\n" +
                "이메일: " + pastor.email + "\n" +
                "주소: " + pastor.address + "\n" +
                "웹: " + pastor.web

        // Only the English name is wrapped in small, so it renders smaller beside the Korean name.
        dialogListener.tvPastorInfo.text = Helper.fromHtml(pastor.pastorKr + " <small>" + pastor.pastorEn + "</small>")
        dialogListener.tvPhoneInfo.text = pastor.phone
        dialogListener.tvEmailInfo.text = pastor.email
        dialogListener.tvAddressInfo.text = pastor.address
        // Ministry and position share one line, passed through fromHtml.
        dialogListener.tvMinistryInfo.text = Helper.fromHtml(pastor.ministry + " " + pastor.position)
        dialogListener.tvWebInfo.text = pastor.web
        dialogListener.tvNoteInfo.text = pastor.note

        if (pastor.imageUrl.length > 0) {
            Glide.with(context).load(pastor.imageUrl).thumbnail(0.1f).into(dialogListener.ivProfileInfo)
        } else {
            // Resets the shared image view, so a pastor without a photo does not show the previous
            // one.
            dialogListener.ivProfileInfo.setImageResource(R.drawable.my_image_attachment)
        }

        // These buttons are rebound on each open, so their lambdas act on the pastor now shown.
        dialogListener.ivBackInfo.setOnClickListener {
            dialogInfo.dismiss()
        }

        dialogListener.ivShareInfo.setOnClickListener {
            Helper.shareIntent(context, "C&MA 한인총회", emailContents)
        }

        // Bookmark toggle
        dialogListener.ivFavoriteInfo.setOnClickListener {
            // A fresh read decides the toggle: a bookmark with the same uid is removed, and
            // otherwise one is inserted.
            if (DataBaseQuery(context).readPastorBookmarkList().any { it.uid == pastor.uid }) {
                DataBaseQuery(context).deleteBookmark("pastor", pastor.uid)
                Helper.toast(context, "즐겨찾기에서 삭제되었습니다.")
            } else {
                DataBaseQuery(context).insertPastorBookmark(pastor)
                Helper.toast(context, "즐겨찾기에 추가되었습니다.")
            }
            reloadFromDatabases()
        }

        // Edit => admin or the pastor's own member
        dialogListener.ivAdminInfo.setOnClickListener {
            // The e-mail is lowercased for the ownership check; when both checks fail, the toast
            // appears only if checkAccountDialog returns true.
            if (FirebaseHelper.checkAdmin(context) || FirebaseHelper.checkMyArticle(context, pastor.email.toLowerCase())) {
                setEditBottomSheet(pastor)
                dialogEdit.show()
            } else if (FirebaseHelper.checkAccountDialog(context)) {
                Helper.toast(context, "수정 권한이 없습니다.")
            }
        }
    }

    /**
     * Loads the pastor into the edit fields and rebinds the edit sheet's buttons; unlike the
     * church edit, there is no geocoding step, so the address is stored as typed.
     */
    private fun setEditBottomSheet(pastor: PastorVO) {
        dialogListener.etPastorKrEdit.setText(pastor.pastorKr)
        dialogListener.etPastorEnEdit.setText(pastor.pastorEn)
        dialogListener.etPhoneEdit.setText(pastor.phone)
        dialogListener.etEmailEdit.setText(pastor.email)
        dialogListener.etAddressEdit.setText(pastor.address)
        dialogListener.etWebEdit.setText(pastor.web)
        dialogListener.etMinistryEdit.setText(pastor.ministry)
        dialogListener.etPositionEdit.setText(pastor.position)
        dialogListener.etNoteEdit.setText(pastor.note)

        if (pastor.imageUrl.length > 0) {
            Glide.with(context).load(pastor.imageUrl).thumbnail(0.1f).into(dialogListener.ivProfileEdit)
        } else {
            dialogListener.ivProfileEdit.setImageResource(R.drawable.my_image_attachment)
        }

        //Open Image
        dialogListener.ivProfileEdit.setOnClickListener {
            Helper.popupImageMenu(context, it)
        }

        dialogListener.ivBackEdit.setOnClickListener {
            dialogEdit.dismiss()
        }

        dialogListener.ivCancelEdit.setOnClickListener {
            dialogEdit.dismiss()
        }

        // Replaced on every open so that delete acts on this pastor.
        dialogListener.ivDeleteEdit.setOnClickListener(PastorCellDeleteClickListener(this, pastor))

        dialogListener.ivUpdateEdit.setOnClickListener {
            // An empty Korean name blocks the save and marks the field.
            if (dialogListener.etPastorKrEdit.text.length == 0) {
                dialogListener.etPastorKrEdit.error = "Required!!"
                return@setOnClickListener
            }

            // The constructor takes the English name before the Korean one; uid and imageUrl come
            // from the stored entry, and the timestamp is formatted in yyyyMMddkkmmss order.
            val vo = PastorVO(pastor.uid,
                    dialogListener.etPastorEnEdit.text.toString(),
                    dialogListener.etPastorKrEdit.text.toString(),
                    dialogListener.etAddressEdit.text.toString(),
                    dialogListener.etPhoneEdit.text.toString(),
                    dialogListener.etEmailEdit.text.toString(),
                    dialogListener.etMinistryEdit.text.toString(),
                    dialogListener.etPositionEdit.text.toString(),
                    pastor.imageUrl,
                    dialogListener.etWebEdit.text.toString(),
                    dialogListener.etNoteEdit.text.toString(),
                    DateFormat.format("yyyyMMddkkmmss", Date().time).toString())

            // The upload path runs only when the image menu recorded a gallery or camera pick.
            if (Helper.pictureClick == "galleryClicked" || Helper.pictureClick == "cameraClicked") {
                // The upload writes the databases and then dismisses this sheet; from that dismiss
                // on, the list and the info sheet's buttons hold the stored entry.
                dialogEdit.setOnDismissListener {
                    // Removed at once, so only the dismiss that follows the upload runs this
                    // refresh.
                    dialogEdit.setOnDismissListener(null)
                    // If the uid is not found locally, the info sheet keeps its old content.
                    DataBaseQuery(context).readPastorList().find { it.uid == vo.uid }?.let { setInfoBottomSheet(it) }
                    reloadFromDatabases()
                }
                ImageConvert.uploadPastorToFBStorage(context, vo, dialogListener)
                // Cleared so a later save without a new picture writes directly.
                Helper.pictureClick = ""
            } else {
                // The cloud write runs without waiting; the local pastor row and its bookmark copy
                // are updated immediately.
                FirebaseHelper.getRootDatabaseRef().child("kdcma_pastor_update").child(vo.uid).setValue(vo)
                DataBaseQuery(context).updatePastor(vo)
                DataBaseQuery(context).updatePastorBookmark(vo)

                // Refilling the info sheet before the edit sheet closes makes its buttons act on
                // the edited values.
                setInfoBottomSheet(vo)
                dialogEdit.dismiss()
                reloadFromDatabases()
            }
        }
    }
}
