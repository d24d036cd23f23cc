/*
 * Maps ChurchSession items to two row types and drives the info and edit bottom sheets owned by
 * the dialog listener. A church row click runs setInfoBottomSheet, which fills the info sheet and
 * rebinds its buttons for that church. The admin button calls setEditBottomSheet. Its update
 * button either writes the edited ChurchVO to the realtime and local databases or hands it to the
 * image upload. Both sheets serve every row, so each open rebinds their listeners, and videoID and
 * emailContents hold the last church shown. Bookmark, edit and delete each end by rebuilding the
 * list from the local database through SortSessionChurchList.
 */
package mn.ithelp.kdcma.main

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide

import java.util.Date

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.listener.OnChurchDialogListener
import mn.ithelp.kdcma.listener.OnProgressListener
import mn.ithelp.kdcma.model.ChurchSession
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.model.SessionType
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.ImageConvert
import mn.ithelp.kdcma.service.SortSessionChurchList

/**
 * Church directory rows: header rows and church rows. Tapping a church fills the info sheet held by
 * the dialog listener and shows it; the edit sheet opens from the info sheet's admin button.
 */
class ChurchCell(
    private val dialogListener: OnChurchDialogListener,
    progressListener: OnProgressListener,
    val context: Context,
    fragmentManager: FragmentManager,
    private var list: ArrayList<ChurchSession>,
    recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to both thumbnail initialize calls in setInfoBottomSheet.
     */
    val API_KEY = "YOUR_YOUTUBE_API_KEY"

    // Set when a church is opened
    var videoID = ""
    /**
     * Plain-text summary used by the share button and by the non-admin delete request in
     * ChurchCellDeleteClickListener.
     */
    var emailContents = ""

    /**
     * Getters, not stored fields, so each access reads the listener's current dialog; the delete
     * listener closes both sheets through these.
     */
    val dialogInfo get() = dialogListener.dialogInfo
    val dialogEdit get() = dialogListener.dialogEdit
    val youTubeThumbnailChurchInfo get() = dialogListener.youTubeThumbnailChurchInfo

    override fun getItemViewType(position: Int): Int {
        // The view type is the SessionType ordinal; onCreateViewHolder gives HEADER the header
        // layout and any other type a church row.
        return list[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SessionType.HEADER.ordinal) {
            HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_directory_header, parent, false))
        } else {
            ChurchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_church, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val session = list[position]
        if (holder is HeaderViewHolder) {
            // A header session without text shows an empty label.
            holder.setData(session.header ?: "")
        } else if (holder is ChurchViewHolder) {
            // Any non-header session must carry a church.
            holder.setData(session.church!!)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun reloadListView(list: ArrayList<ChurchSession>) {
        // The given list is used as it is, and notifyDataSetChanged redraws every row because no
        // diff against the old list is made.
        this.list = list
        notifyDataSetChanged()
    }

    // The bookmark part and the full list, as both databases hold them now.
    private fun reloadFromDatabases() {
        // Both reads come from the local database, and sortList builds the sessions shown from the
        // bookmarks and the full list together.
        reloadListView(SortSessionChurchList.sortList(DataBaseQuery(context).readChurchBookmarkList(), DataBaseQuery(context).readChurchList()))
    }

    inner class HeaderViewHolder(val cell: View) : RecyclerView.ViewHolder(cell) {
        fun setData(header: String) {
            cell.findViewById<TextView>(R.id.tvHeaderCell).text = header
        }
    }

    inner class ChurchViewHolder(val cell: View) : RecyclerView.ViewHolder(cell) {
        fun setData(data: ChurchVO) {
            cell.findViewById<TextView>(R.id.tvChurchKrCell).text = data.churchKr
            cell.findViewById<TextView>(R.id.tvChurchEnCell).text = data.churchEn
            cell.findViewById<TextView>(R.id.tvPastorCell).text = data.pastorKr
            cell.findViewById<TextView>(R.id.tvAreaCell).text = data.area

            // The lambda captures this row's ChurchVO; a recycled holder gets a new listener on
            // each bind.
            cell.setOnClickListener {
                setInfoBottomSheet(data)
                dialogInfo.show()
            }
        }
    }

    /**
     * Fills the info sheet from the church and sets its buttons for that church. The update also
     * calls this to refresh the open sheet.
     */
    private fun setInfoBottomSheet(church: ChurchVO) {
        // Rebuilt on every open, so share and the e-mail delete request carry this church's
        // details; empty fields still keep their labels.
        emailContents = "교회: " + church.churchKr + " " + church.churchEn + "\n" +
                "목사: " + church.pastorKr + " " + church.pastorEn + "\n" +
                "전화: " + church.phone + "\n" +
                "이메일: " + church.email + "\n" +
                "주소: " + church.address + "\n" +
                "웹: " + church.web

        dialogListener.tvTitleChurchInfo.text = church.churchKr
        // With no English name the area is shown alone as plain text; otherwise the English name,
        // a blank line and the area are rendered as HTML.
        if (church.churchEn.length == 0) {
            dialogListener.tvAreaChurchInfo.text = church.area
        } else {
            dialogListener.tvAreaChurchInfo.text = Helper.fromHtml(church.churchEn + " <br><br>" + church.area)
        }
        // The English name is wrapped in small, so it renders smaller beside the Korean one.
        dialogListener.tvPastorChurchInfo.text = Helper.fromHtml(church.pastorKr + " <small>" + church.pastorEn + "</small>")
        dialogListener.tvPhoneChurchInfo.text = church.phone
        dialogListener.tvEmailChurchInfo.text = church.email
        dialogListener.tvAddressChurchInfo.text = church.address
        dialogListener.tvWebChurchInfo.text = church.web
        dialogListener.tvNoteChurchInfo.text = church.note

        if (church.imageUrl.length > 0) {
            // thumbnail(0.1f) first shows a tenth-size version while the full image loads.
            Glide.with(context).load(church.imageUrl).thumbnail(0.1f).into(dialogListener.ivProfileChurchInfo)
        } else {
            // The sheet is shared, so without this reset a church without an image would keep the
            // previous church's picture.
            dialogListener.ivProfileChurchInfo.setImageResource(R.drawable.my_image_attachment)
        }

        // YouTube
        videoID = parseVideoId(church.youtubeUrl)
        // A non-empty id, such as abc123 taken from a URL ending in watch?v=abc123&t=10, shows the
        // URL and initializes the thumbnail with a listener that is given this adapter.
        if (videoID.length > 0) {
            dialogListener.tvYouTubeChurchInfo.text = church.youtubeUrl
            youTubeThumbnailChurchInfo.initialize(API_KEY, ChurchCellInfoThumbnailListener(this))
        } else {
            dialogListener.tvYouTubeChurchInfo.text = ""
            // The default thumbnail plays nothing, so a click handler left from another church is
            // removed.
            youTubeThumbnailChurchInfo.setOnClickListener(null)
            youTubeThumbnailChurchInfo.initialize(API_KEY, ChurchCellDefaultThumbnailListener())
        }

        // Every button below is rebound on each open, so its lambda acts on the church now shown
        // and not on an earlier one.
        dialogListener.ivBackChurchInfo.setOnClickListener {
            dialogInfo.dismiss()
        }

        dialogListener.ivShareChurchInfo.setOnClickListener {
            Helper.shareIntent(context, "C&MA 한인총회", emailContents)
        }

        // Bookmark toggle
        dialogListener.ivFavoriteChurchInfo.setOnClickListener {
            // A fresh read decides the toggle by uid, so repeated taps alternate between delete
            // and insert.
            if (DataBaseQuery(context).readChurchBookmarkList().any { it.uid == church.uid }) {
                DataBaseQuery(context).deleteBookmark("church", church.uid)
                Helper.toast(context, "즐겨찾기에서 삭제되었습니다.")
            } else {
                DataBaseQuery(context).insertChurchBookmark(church)
                Helper.toast(context, "즐겨찾기에 추가되었습니다.")
            }
            // The list is rebuilt so the bookmark part reflects the toggle at once.
            reloadFromDatabases()
        }

        // Edit => admin or the church's own member
        dialogListener.ivAdminChurchInfo.setOnClickListener {
            // The church e-mail is lowercased for the ownership check; when both checks fail, the
            // no-permission toast appears only if checkAccountDialog returns true.
            if (FirebaseHelper.checkAdmin(context) || FirebaseHelper.checkMyArticle(context, church.email.toLowerCase())) {
                setEditBottomSheet(church)
                dialogEdit.show()
            } else if (FirebaseHelper.checkAccountDialog(context)) {
                Helper.toast(context, "수정 권한이 없습니다.")
            }
        }
    }

    /**
     * Copies every field of the church into the edit sheet and rebinds its buttons; the update
     * button builds a ChurchVO with the same uid from whatever the fields hold when it is tapped.
     */
    private fun setEditBottomSheet(church: ChurchVO) {
        dialogListener.etChurchKrChurchEdit.setText(church.churchKr)
        dialogListener.etChurchEnChurchEdit.setText(church.churchEn)
        dialogListener.etPastorKrChurchEdit.setText(church.pastorKr)
        dialogListener.etPastorEnChurchEdit.setText(church.pastorEn)
        dialogListener.etPhoneChurchEdit.setText(church.phone)
        dialogListener.etEmailChurchEdit.setText(church.email)
        dialogListener.etAddressChurchEdit.setText(church.address)
        dialogListener.etWebChurchEdit.setText(church.web)
        dialogListener.etNoteChurchEdit.setText(church.note)
        dialogListener.etYoutubeChurchEdit.setText(church.youtubeUrl)
        dialogListener.tvAreaChurchEdit.text = church.area

        dialogListener.tvAreaChurchEdit.setOnClickListener {
            popupAreaMenu(it)
        }

        if (church.imageUrl.length > 0) {
            Glide.with(context).load(church.imageUrl).thumbnail(0.1f).into(dialogListener.ivProfileChurchEdit)
        } else {
            dialogListener.ivProfileChurchEdit.setImageResource(R.drawable.my_image_attachment)
        }

        //Open Image
        dialogListener.ivProfileChurchEdit.setOnClickListener {
            Helper.popupImageMenu(context, it)
        }

        dialogListener.ivBackChurchEdit.setOnClickListener {
            dialogEdit.dismiss()
        }

        dialogListener.ivCancelChurchEdit.setOnClickListener {
            dialogEdit.dismiss()
        }

        // A new delete listener carrying this church replaces the one bound for any church opened
        // before.
        dialogListener.ivDeleteChurchEdit.setOnClickListener(ChurchCellDeleteClickListener(this, church))

        dialogListener.ivUpdateChurchEdit.setOnClickListener {
            // The Korean name is the only required field; when it is empty the error shows on the
            // field and nothing is written.
            if (dialogListener.etChurchKrChurchEdit.text.length == 0) {
                dialogListener.etChurchKrChurchEdit.error = "Required!!"
                return@setOnClickListener
            }

            val address = dialogListener.etAddressChurchEdit.text.toString()
            // The old position is kept when the address cannot be located.
            val latLng = Helper.convertGEO(context, address)
            // Both coordinates move together: an empty result keeps both stored values, and any
            // other result gives lat from index 0 and lng from index 1.
            val lat = if (latLng.isEmpty()) church.lat else latLng[0]
            val lng = if (latLng.isEmpty()) church.lng else latLng[1]

            // The constructor takes the English name before the Korean one; uid and imageUrl are
            // carried over from the stored entry, and the timestamp is formatted in yyyyMMddkkmmss
            // order.
            val vo = ChurchVO(church.uid,
                    dialogListener.etChurchEnChurchEdit.text.toString(),
                    dialogListener.etChurchKrChurchEdit.text.toString(),
                    dialogListener.tvAreaChurchEdit.text.toString(),
                    address,
                    dialogListener.etPhoneChurchEdit.text.toString(),
                    dialogListener.etPastorEnChurchEdit.text.toString(),
                    dialogListener.etPastorKrChurchEdit.text.toString(),
                    dialogListener.etEmailChurchEdit.text.toString(),
                    lat,
                    lng,
                    dialogListener.etWebChurchEdit.text.toString(),
                    dialogListener.etNoteChurchEdit.text.toString(),
                    church.imageUrl,
                    DateFormat.format("yyyyMMddkkmmss", Date().time).toString(),
                    dialogListener.etYoutubeChurchEdit.text.toString())

            // Only a gallery or camera pick recorded in Helper.pictureClick takes the upload path;
            // any other value writes directly.
            if (Helper.pictureClick == "galleryClicked" || Helper.pictureClick == "cameraClicked") {
                // The upload writes the databases and then dismisses this sheet; from that dismiss
                // on, the list and the info sheet's buttons hold the stored entry.
                dialogEdit.setOnDismissListener {
                    // Cleared first so the refresh runs once, and later dismisses of the shared
                    // sheet do not repeat it.
                    dialogEdit.setOnDismissListener(null)
                    // The stored entry is looked up by uid; if the local list lacks it, the info
                    // sheet keeps its previous content.
                    DataBaseQuery(context).readChurchList().find { it.uid == vo.uid }?.let { setInfoBottomSheet(it) }
                    reloadFromDatabases()
                }
                ImageConvert.uploadChurchToFBStorage(context, vo, dialogListener)
                // Reset right after starting the upload, so a later update without a new pick
                // takes the direct path.
                Helper.pictureClick = ""
            } else {
                // The cloud write is not awaited; the local church row and any bookmark copy are
                // updated at once.
                FirebaseHelper.getRootDatabaseRef().child("kdcma_church_update").child(vo.uid).setValue(vo)
                DataBaseQuery(context).updateChurch(vo)
                DataBaseQuery(context).updateChurchBookmark(vo)

                // The info sheet is refilled from the edited value before the edit sheet closes,
                // so its buttons act on the new data.
                setInfoBottomSheet(vo)
                dialogEdit.dismiss()
                reloadFromDatabases()
            }
        }
    }

    /**
     * The picked area's title becomes the area text. menu_p0 is the whole list, not an area, so it
     * leaves the text as it is.
     */
    private fun popupAreaMenu(view: View) {
        val menu = PopupMenu(context, view, Gravity.NO_GRAVITY)
        menu.menuInflater.inflate(R.menu.area, menu.menu)
        menu.setOnMenuItemClickListener { item ->
            if (item.itemId != R.id.menu_p0) {
                dialogListener.tvAreaChurchEdit.text = item.title
            }
            // Returning true marks the click as handled, whichever item was picked.
            true
        }
        menu.show()
    }

    /**
     * Takes the text after the first "v=" and cuts it at the first "&", as AnnounceCell does. A URL
     * without "v=" gives an empty id.
     */
    private fun parseVideoId(youtubeUrl: String): String {
        // Example: watch?v=abc123&t=10 splits on v= into abc123&t=10, then on & into abc123;
        // v=abc123 with no & gives abc123 whole, and an empty URL skips both splits.
        var videoId = ""
        if (youtubeUrl.length > 0) {
            val parseArray = youtubeUrl.split("v=")
            if (parseArray.size > 1) {
                val videoUrl = parseArray[1]
                val parseArray2 = videoUrl.split("&")
                if (parseArray2.size > 1) {
                    videoId = parseArray2[0]
                } else {
                    videoId = videoUrl
                }
            }
        }
        return videoId
    }
}
