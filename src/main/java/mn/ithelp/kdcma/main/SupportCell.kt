/*
 * Shows the support contacts stored under one database child as a list, and lets an admin edit a
 * contact in a bottom sheet. The constructor starts one listener on that child, and each change
 * rebuilds the whole list, sorts it and hands it to reloadListView, which swaps the rows and
 * redraws them. Binding a row fills its texts and picture and, for an admin only, sets a click
 * that fills the shared bottom sheet through setEditBottomSheet and shows it. Saving writes the
 * edited contact back to the same child under its uid, either directly or through ImageConvert
 * when a new picture was picked, and the listener then redraws the list.
 */
package mn.ithelp.kdcma.main

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.listener.OnProgressListener
import mn.ithelp.kdcma.model.SupportVO
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.ImageConvert

class SupportCell : RecyclerView.Adapter<SupportCell.ViewHolder> {

    // context, rootRef, childRef and dialogEdit are read by DeleteButtonClickListener and
    // DeleteConfirmListener.
    val context: Context
    val rootRef: DatabaseReference = FirebaseHelper.getRootDatabaseRef()
    val childRef: String
    val dialogEdit: BottomSheetDialog

    private var dataList = ArrayList<SupportVO>()
    private val progressListener: OnProgressListener?
    private val bottomSheetView: View
    private val ivMainSupportEdit: ImageView

    /**
     * Loading starts here, so the progress indicator is shown before any data arrives and is
     * hidden on the first result or on cancellation.
     */
    constructor(context: Context, childRef: String, progressListener: OnProgressListener?, dialogEdit: BottomSheetDialog, bottomSheetView: View, ivMainSupportEdit: ImageView) {

        this.context = context
        this.childRef = childRef
        this.progressListener = progressListener
        this.dialogEdit = dialogEdit
        this.bottomSheetView = bottomSheetView
        this.ivMainSupportEdit = ivMainSupportEdit

        progressListener?.showProcess()
        getFirebaseData()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportCell.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_support, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: SupportCell.ViewHolder, position: Int) {
        holder.setData(dataList.get(position))
    }

    override fun getItemCount(): Int {

        return dataList.size
    }

    private fun getFirebaseData() {

        // A persistent listener: every change under childRef rebuilds the whole list.
        rootRef.child(childRef).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // Built as a new local list and swapped in only when complete, so the adapter
                // never shows a half-filled list while the children are read.
                val dataList = ArrayList<SupportVO>()
                for (dataInfo in dataSnapshot.children) {
                    // Children that don't map to SupportVO come back null and are skipped, so the
                    // row count can be lower than the number of children.
                    dataInfo.getValue(SupportVO::class.java)?.run {
                        dataList.add(this)
                    }
                }

                // Class A first, then B, C and D; oldest first within a class.
                dataList.sortWith(SupportPriorityComparator().then(SupportTimestampComparator()))

                reloadListView(dataList)

                progressListener?.hideProcess()
            }

            override fun onCancelled(databaseError: DatabaseError) {

                progressListener?.hideProcess()
            }
        })
    }

    fun reloadListView(newDataList: ArrayList<SupportVO>) {

        this.dataList = newDataList
        // Redraws every row with no diffing, which is enough because the list is replaced as a
        // whole each time.
        notifyDataSetChanged()
    }

    inner class ViewHolder(val cell: View) : RecyclerView.ViewHolder(cell) {

        fun setData(data: SupportVO) {

            cell.findViewById<TextView>(R.id.tvPositionSupport).setText(data.position)
            cell.findViewById<TextView>(R.id.tvNameSupport).setText(data.name)
            cell.findViewById<TextView>(R.id.tvPhoneSupport).setText(data.phone)
            cell.findViewById<TextView>(R.id.tvEmailSupport).setText(data.email)

            // An empty url hides the picture; setting GONE here also hides a picture left in a
            // recycled row by an earlier binding.
            if (data.imageUrl.length > 0) {
                cell.findViewById<ImageView>(R.id.ivSupport).visibility = View.VISIBLE
                Glide.with(context)
                        .load(data.imageUrl)
                        .thumbnail(0.1f)
                        .into(cell.findViewById<ImageView>(R.id.ivSupport))
            } else {
                cell.findViewById<ImageView>(R.id.ivSupport).visibility = View.GONE
            }

            // Only an admin can open the edit sheet; others just see the list.
            if (FirebaseHelper.checkAdmin(context)) {
                // The listener captures this row's data, so the sheet opens filled with the row
                // that was tapped.
                cell.setOnClickListener {
                    setEditBottomSheet(data)
                    dialogEdit.show()
                }
            }
        }
    }

    /**
     * All click listeners are reassigned on every open, so each one captures the row being edited.
     */
    private fun setEditBottomSheet(data: SupportVO) {

        val etPositionSupportEdit = bottomSheetView.findViewById<EditText>(R.id.etPositionSupportEdit)
        val etNameSupportEdit = bottomSheetView.findViewById<EditText>(R.id.etNameSupportEdit)
        val etPhoneSupportEdit = bottomSheetView.findViewById<EditText>(R.id.etPhoneSupportEdit)
        val etEmailSupportEdit = bottomSheetView.findViewById<EditText>(R.id.etEmailSupportEdit)

        val ivBackSupportEdit = bottomSheetView.findViewById<ImageView>(R.id.ivBackSupportEdit)
        val ivCancelSupportEdit = bottomSheetView.findViewById<ImageView>(R.id.ivCancelSupportEdit)
        val ivDeleteSupportEdit = bottomSheetView.findViewById<ImageView>(R.id.ivDeleteSupportEdit)
        val ivUpdateSupportEdit = bottomSheetView.findViewById<ImageView>(R.id.ivUpdateSupportEdit)

        etPositionSupportEdit.setText(data.position)
        etNameSupportEdit.setText(data.name)
        etPhoneSupportEdit.setText(data.phone)
        etEmailSupportEdit.setText(data.email)

        // Without a url the placeholder is set, so the sheet does not keep the picture from the
        // row opened before.
        if (data.imageUrl.length > 0) {
            Glide.with(context)
                    .load(data.imageUrl)
                    .thumbnail(0.1f)
                    .into(ivMainSupportEdit)
        } else {
            ivMainSupportEdit.setImageResource(R.drawable.ic_image_attachment)
        }

        ivBackSupportEdit.setOnClickListener {
            dialogEdit.dismiss()
        }

        ivCancelSupportEdit.setOnClickListener {
            dialogEdit.dismiss()
        }

        ivMainSupportEdit.setOnClickListener {
            // Hands the tapped view to Helper, which shows the picture menu for it.
            Helper.popupImageMenu(context, it)
        }

        ivUpdateSupportEdit.setOnClickListener {
            // Same checks as the add sheet: position, name, email; phone may be empty.
            if (etPositionSupportEdit.text.isEmpty()) {
                etPositionSupportEdit.error = "Required!!"
                return@setOnClickListener
            }
            if (etNameSupportEdit.text.isEmpty()) {
                etNameSupportEdit.error = "Required!!"
                return@setOnClickListener
            }
            if (etEmailSupportEdit.text.isEmpty()) {
                etEmailSupportEdit.error = "Required!!"
                return@setOnClickListener
            }

            // uid, imageUrl and priority are kept from the row.
            val supportVO = SupportVO(
                    data.uid,
                    etPositionSupportEdit.text.toString(),
                    etNameSupportEdit.text.toString(),
                    etEmailSupportEdit.text.toString(),
                    etPhoneSupportEdit.text.toString(),
                    data.imageUrl,
                    data.priority
            )

            // Either flag value sends the save through ImageConvert, which is also given the
            // dialog. The flag is then cleared, so a later save without a new pick takes the plain
            // write path.
            if (Helper.pictureClick == "galleryClicked" || Helper.pictureClick == "cameraClicked") {
                ImageConvert.uploadSupportToFBStorage(context, supportVO, childRef, dialogEdit)
                Helper.pictureClick = ""
            } else {
                // Replaces the whole record at childRef/uid; the value listener above then
                // rebuilds and re-sorts the list.
                rootRef.child(childRef).child(supportVO.uid).setValue(supportVO)
                dialogEdit.dismiss()
            }
        }

        // Gets the adapter and the row being edited, the state the delete flow reads.
        ivDeleteSupportEdit.setOnClickListener(DeleteButtonClickListener(this, data))
    }
}
