/*
 * Shows announcement posts from one Firebase Realtime Database child as RecyclerView rows, and
 * lets permitted users edit or delete a post through one shared bottom sheet. Construction starts
 * a live query; each snapshot is sorted newest first and handed to reloadListView, which diffs it
 * against the current rows and swaps it in. Each ViewHolder binds text, an optional image and an
 * optional video thumbnail, and decides from childRef and the user's role whether the date label
 * opens the editor. setEditBottomSheet refills the passed-in dialog for the chosen post and writes
 * updates or removals back under childRef/uid.
 */
package mn.ithelp.kdcma.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeStandalonePlayer
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.listener.OnProgressListener
import mn.ithelp.kdcma.model.AnnounceVO
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.ImageConvert
import mn.ithelp.kdcma.service.ListDiffCallbackAnnounce

class AnnounceCell : RecyclerView.Adapter<AnnounceCell.ViewHolder> {

    private var context: Context
    /**
     * Rows in display order, newest first after each reload; reloadListView replaces the whole
     * list rather than editing it in place.
     */
    private var dataList = ArrayList<AnnounceVO>()
    /**
     * Set once the scroll listener sees the end and never cleared in this class, so the end
     * message shows at most once per adapter.
     */
    private var loading: Boolean = false
    /**
     * How many rows from the end count as reached: with 20 rows the end fires once the last
     * visible position is 19 or more (20 <= 19 + 1).
     */
    private val visibleThreshold = 1
    private var lastVisibleItem:Int = 0
    private var totalItemCount:Int = 0

    /**
     * Most children one query page asks for, used by both branches of getFirebaseData.
     */
    private var limitPage = 200

    init {
        loading = false
        lastVisibleItem = 0
        totalItemCount = 0
    }

    private var bottomSheetView: View? = null

    /**
     * Name of the database child this adapter reads and writes; it also picks the permission rules
     * in setData, where only the hq and church announcement children allow editing.
     */
    private var childRef: String

    private val rootRef = FirebaseHelper.getRootDatabaseRef()


    /**
     * One dialog shared by all rows; setEditBottomSheet refills it for whichever post was tapped
     * before it is shown.
     */
    private var dialogEdit : BottomSheetDialog
    private var ivMainAnnounceEdit: ImageView
    private var recyclerView: RecyclerView
    private val progressListener: OnProgressListener?
    private var items: Query? = null
    /**
     * Kept with the query so onDetachedFromRecyclerView can remove the listener from the query it
     * was added to.
     */
    private var itemsListener: ValueEventListener? = null

    /**
     * The fetch starts here, so the progress indicator is shown before any data arrives and is
     * hidden on the first answer or on cancel.
     */
    constructor(context: Context, childRef: String, progressListener: OnProgressListener?, dialogEdit: BottomSheetDialog, bottomSheetView: View, ivMainAnnounceEdit: ImageView, recyclerView: RecyclerView) {

        this.context = context
        this.progressListener = progressListener
        this.childRef = childRef

        this.dialogEdit = dialogEdit
        this.ivMainAnnounceEdit = ivMainAnnounceEdit
        this.bottomSheetView = bottomSheetView
        this.recyclerView = recyclerView


        if (progressListener != null) {
            progressListener.showProcess()
        }
        // Null asks for the newest page.
        getFirebaseData(null)

        setRecyclerViewScrollListener()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnounceCell.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_announce, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: AnnounceCell.ViewHolder, position: Int) {
        holder.setData(dataList.get(position))
    }

    override fun getItemCount(): Int {

        return dataList.size
    }

    /**
     * Builds one query page and subscribes to it; results arrive asynchronously on the listener,
     * not as a return value.
     */
    private fun getFirebaseData(nodeLastKey: String?) {

        val itemFB = FirebaseHelper.getRootDatabaseRef().child(this.childRef)

        if (nodeLastKey == null) {
            // The page is the newest 200 children by timestamp; keys start with the note, so they
            // don't follow the posting order.
            items = itemFB.orderByChild("timestamp")?.limitToLast(limitPage)
        } else {
            // With a key, the page starts at that key in key order, the key itself included, and
            // takes up to limitPage children.
            items = itemFB.orderByKey()?.startAt(nodeLastKey)?.limitToFirst(limitPage)
        }

        // This is a persistent listener, not a one-shot read. Every later change under childRef
        // reruns onDataChange and replaces the whole list, until the list lets go of this adapter.
        itemsListener = items?.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // A fresh local list, separate from the field, so the diff can compare it with the
                // rows now shown.
                val dataList = ArrayList<AnnounceVO>()
                for (dataInfo in dataSnapshot.children) {
                    // A child whose value maps to null is skipped.
                    dataInfo.getValue(AnnounceVO::class.java)?.run {
                        dataList.add(this)
                    }
                }

                /** Need to sort by timestamp **/
                if (dataList.size > 1) {
                    // Ascending by timestamp, then reversed below: timestamps 5, 1, 3 become 1, 3,
                    // 5 and then 5, 3, 1, so the newest post is row 0.
                    dataList.sortBy { it.timestamp }
                }

                /** Need to reverse the arraylist **/
                dataList.reverse()

                reloadListView(dataList)

                // This runs on every later update as well as the first.
                progressListener?.hideProcess()

            }

            override fun onCancelled(databaseError: DatabaseError) {

                progressListener?.hideProcess()

            }
        })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Stops further snapshots from reaching this adapter once it leaves the list.
        itemsListener?.let { items?.removeEventListener(it) }
    }

    private fun setRecyclerViewScrollListener() {

        // Other layout managers get no end detection.
        if (recyclerView.layoutManager is LinearLayoutManager) {

            /** Linearlayout manager **/
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager

            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    totalItemCount = linearLayoutManager.itemCount
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                    // An empty list also counts as the end: itemCount 0 and a last visible
                    // position of -1 give 0 <= 0.
                    if (loading.not() && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        /** End has been reached **/
                        loading = true

                        recyclerView?.run {
                            Helper.snackbar(rootView, "End has been reached.")
                        }
                    }
                }
            })
        }
    }

    /**
     * Appends newDataList after the current rows and then reverses the whole combined list; the
     * insert notice covers newDataList.size rows starting at the old size.
     */
    fun addNewDataList(newDataList: ArrayList<AnnounceVO>) {

        val startIndex = this.dataList.size
        this.dataList.addAll(newDataList)

        /** Need to reverse the arraylist **/
        this.dataList.reverse()

        notifyItemRangeInserted(startIndex, newDataList.size)
    }

    fun getLastUid(): String {

        // Takes the uid of the last row, which is the oldest post after a reload; the list must
        // not be empty, or get throws IndexOutOfBoundsException.
        val cellData = this.dataList.get(this.dataList.size - 1)
        return cellData.uid
    }

    fun reloadListView(newDataList: ArrayList<AnnounceVO>) {

        /** calculate the difference **/
        val diffResult = DiffUtil.calculateDiff(ListDiffCallbackAnnounce(newDataList, this.dataList), false)

        /** dispatch the difference **/
        diffResult.dispatchUpdatesTo(this)

        // The field is swapped after dispatch, so later binds read the new rows.
        this.dataList = newDataList
    }

    inner class ViewHolder(val cell: View) : RecyclerView.ViewHolder(cell)  {

        private var data: AnnounceVO? = null

        /**
         * Every view is set on each bind, since holders are reused for other posts.
         */
        fun setData(data: AnnounceVO) {

            this.data = data

            cell.findViewById<TextView>(R.id.tvAuthorAnnounce).setText(Helper.fromHtml("<b><small>" + data.email + "</small></b>"))
            cell.findViewById<TextView>(R.id.tvDateAnnounce).setText(Helper.fromHtml("<b><small>" + data.date + "</small></b>"))
            cell.findViewById<TextView>(R.id.tvContentsAnnounce).setText(data.note)

            // Empty web text hides the link row.
            if (data.web.length > 0) {
                cell.findViewById<TextView>(R.id.tvWebAnnounce).visibility = View.VISIBLE
                cell.findViewById<TextView>(R.id.tvWebAnnounce).setText(Helper.fromHtml("<i><small>" + data.web + "</small></i>"))
            } else {
                cell.findViewById<TextView>(R.id.tvWebAnnounce).visibility = View.GONE
            }

            //Set EDIT btn => Only OWN Article & KDCMA_HQ
            if(childRef == "kdcma_announce_hq" && FirebaseHelper.checkAdmin(context)
                || childRef == "kdcma_announce_hq" && FirebaseHelper.checkDirector(context)
                || childRef == "kdcma_announce_hq" && FirebaseHelper.checkStaff(context)) {

                // The date text set above is replaced with the edit label, and the label becomes
                // the edit button.
                cell.findViewById<TextView>(R.id.tvDateAnnounce).setText(Helper.fromHtml("<b><small>수정하기</small></b>"))
                cell.findViewById<TextView>(R.id.tvDateAnnounce).setOnClickListener {
                    //Post info
                    setEditBottomSheet(data)
                    dialogEdit.show()
                }

            } else if (childRef == "kdcma_announce_church" && FirebaseHelper.checkAdmin(context)
                || (childRef == "kdcma_announce_church" && FirebaseHelper.checkMyArticle(context, data.email.toLowerCase())) ) {

                cell.findViewById<TextView>(R.id.tvDateAnnounce).setText(Helper.fromHtml("<b><small>수정하기</small></b>"))
                cell.findViewById<TextView>(R.id.tvDateAnnounce).setOnClickListener {
                    //Post info
                    setEditBottomSheet(data)
                    dialogEdit.show()
                }
            } else {
                // A recycled row may hold the edit action of a post this user may edit.
                cell.findViewById<TextView>(R.id.tvDateAnnounce).setOnClickListener(null)
            }


            //Anouncement IMAGE
            if (data.imageUrl.length > 0) {
                cell.findViewById<ImageView>(R.id.ivAnnounce).visibility = View.VISIBLE
                // Shows a tenth-size version first while the full image loads.
                Glide.with(context)
                        .load(data.imageUrl)
                        .thumbnail(0.1f)
                        .into(cell.findViewById<ImageView>(R.id.ivAnnounce))
            } else {

                //Image not exist
                cell.findViewById<ImageView>(R.id.ivAnnounce).visibility = View.GONE

            }


            //Anouncement YOUTUBE
            var videoId = ""
            if (data.youtubeUrl.length > 0) {

                // Takes the text after "v=" up to the first "&": "watch?v=abc&t=5" splits into
                // "watch?" and "abc&t=5", then into "abc" and "t=5", giving abc; a link without
                // "v=" gives an empty id and hides the video row.
                val parseArray = data.youtubeUrl.split("v=")
                if (parseArray.size > 1) {

                    var videoUrl = parseArray[1]
                    val parseArray2 = videoUrl.split("&")
                    if (parseArray2.size > 1) {
                        videoId = parseArray2[0]
                    } else {
                        videoId = videoUrl
                    }

                } else {
                    videoId = ""
                }

            }

            if (videoId.length > 0) {
                cell.findViewById<RelativeLayout>(R.id.layoutYoutubeAnnounce).visibility = View.VISIBLE
                cell.findViewById<TextView>(R.id.tvYouTubeAnnounce).setText(Helper.fromHtml("<i><small>" + data.youtubeUrl + "</small></i>"))

                val API_KEY = "YOUR_YOUTUBE_API_KEY"

                val onInitListener = object : YouTubeThumbnailView.OnInitializedListener {
                    override fun onInitializationSuccess(view: YouTubeThumbnailView?, thumbnailLoader: YouTubeThumbnailLoader?) {

                        // The loader is let go once its one thumbnail has loaded.
                        thumbnailLoader!!.setOnThumbnailLoadedListener(ThumbnailReleaseListener(thumbnailLoader))
                        // videoId is captured by this listener, so each bind loads its own post's
                        // video.
                        thumbnailLoader.setVideo(videoId)

                        //Click youtube view
                        cell.findViewById<YouTubeThumbnailView>(R.id.youTubeThumbnailAnnounce).setOnClickListener {
                            // The cast fails unless context is an Activity; the standalone player
                            // starts at 0 ms with autoplay off and lightbox mode on.
                            ContextCompat.startActivity(context, YouTubeStandalonePlayer.createVideoIntent(context as Activity,
                                API_KEY,
                                videoId, 0, false, true), null)
                        }
                    }

                    override fun onInitializationFailure(view: YouTubeThumbnailView?, result: YouTubeInitializationResult?) {

                    }

                }
                // Each bind starts a new thumbnail initialization on this view.
                cell.findViewById<YouTubeThumbnailView>(R.id.youTubeThumbnailAnnounce).initialize(API_KEY,onInitListener)


            } else {

                //Youtube url not exist
                cell.findViewById<RelativeLayout>(R.id.layoutYoutubeAnnounce).visibility = View.GONE

            }


        }

    }

    /**
     * Refills the shared sheet with this post's fields and replaces the click handlers on its
     * buttons, so each opening acts only on the post chosen last.
     */
    private fun setEditBottomSheet(data: AnnounceVO) {

        //Post info
        val ivBackAnnounceEdit = bottomSheetView!!.findViewById<ImageView>(R.id.ivBackAnnounceEdit)
        val ivCancelAnnounceEdit = bottomSheetView!!.findViewById<ImageView>(R.id.ivCancelAnnounceEdit)
        val ivDeleteAnnounceEdit = bottomSheetView!!.findViewById<ImageView>(R.id.ivDeleteAnnounceEdit)
        val ivUpdateAnnounceEdit = bottomSheetView!!.findViewById<ImageView>(R.id.ivUpdateAnnounceEdit)
        val etWebAnnounceEdit = bottomSheetView!!.findViewById<EditText>(R.id.etWebAnnounceEdit)
        val etNoteAnnounceEdit = bottomSheetView!!.findViewById<EditText>(R.id.etNoteAnnounceEdit)
        val etYoutubeAnnounceEdit = bottomSheetView!!.findViewById<EditText>(R.id.etYoutubeAnnounceEdit)

        etWebAnnounceEdit.setText(data.web)
        etNoteAnnounceEdit.setText(data.note)
        etYoutubeAnnounceEdit.setText(data.youtubeUrl)

        // With no image the placeholder drawable is shown.
        if (data.imageUrl.length > 0) {

            Glide.with(context)
                .load(data.imageUrl)
                .thumbnail(0.1f)
                .into(ivMainAnnounceEdit)

        } else {

            ivMainAnnounceEdit.setImageResource(R.drawable.ic_image_attachment)
        }


        ivBackAnnounceEdit.setOnClickListener {

            dialogEdit.dismiss()

        }

        ivCancelAnnounceEdit.setOnClickListener {

            dialogEdit.dismiss()

        }

        //Open Image
        ivMainAnnounceEdit.setOnClickListener {

            Helper.popupImageMenu(context, it)

        }

        ivUpdateAnnounceEdit.setOnClickListener {

            // An empty note blocks the save and flags the field; the web and video links may be
            // empty.
            if(etNoteAnnounceEdit.text.length == 0) {
                etNoteAnnounceEdit.error = "Required!!"
                return@setOnClickListener
            }


            val uid = data.uid
            // The post keeps its author, whoever edits it.
            val email = data.email
            val web = etWebAnnounceEdit.text.toString()
            val note = etNoteAnnounceEdit.text.toString()
            val imageUrl = data.imageUrl
            val youtubeUrl = etYoutubeAnnounceEdit.text.toString()

            val announceVO = AnnounceVO(uid, email, web, note, imageUrl, youtubeUrl)

            // Helper.pictureClick tells whether a new picture was picked from the gallery or
            // camera; without one, the post is written back with its old imageUrl.
            if(Helper.pictureClick != "galleryClicked" && Helper.pictureClick != "cameraClicked" ) {

                // setValue replaces the whole node at childRef/uid with announceVO.
                rootRef.child(childRef)?.child(uid)?.setValue(announceVO)
                dialogEdit.dismiss()

            }else {

                //Upload the image, then post
                ImageConvert.uploadAnnounceToFBStorage(context, announceVO, childRef, dialogEdit)
                // Cleared so the next save without a new picture takes the direct path.
                Helper.pictureClick = ""

            }

        }

        //Delete
        ivDeleteAnnounceEdit.setOnClickListener {

            // Asks before deleting; nothing is removed if this dialog is dismissed.
            AlertDialog.Builder(context)
                    .setTitle("Delete Data")
                    .setMessage("내용을 삭제하시겠습니까")

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->

                        //Delete Data in Firebase DB
                        rootRef?.run {

                            // Removes the post node at childRef/uid; the success and failure
                            // callbacks take no action.
                            this.child(childRef).child(data.uid)?.removeValue()?.addOnSuccessListener {
                                // Write was successful!

                            }?.addOnFailureListener {
                                // Write failed

                            }
                        }

                        //Delete Data in Firebase Storage and dismiss
                        if (data.imageUrl.length > 0) {
                            // The stored image is deleted only when the post has one, and the
                            // outcome is shown as a toast.
                            FirebaseStorage.getInstance().getReferenceFromUrl(data.imageUrl).delete().addOnSuccessListener { taskSnapshot ->
                                Helper.toast(context, "Success")
                            }.addOnFailureListener { exception ->
                                Helper.toast(context, exception.toString())
                            }
                        }

                        // The sheet closes at once, without waiting for either removal to finish.
                        dialogEdit.dismiss()


                    })
                    .create()
                    .show()

        }
    }

}
