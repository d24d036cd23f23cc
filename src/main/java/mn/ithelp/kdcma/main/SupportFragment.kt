/*
 * Shows the support entries stored under one Firebase child path, which is passed in through the
 * fragment arguments, and lets admins add new entries. onCreate builds both bottom-sheet dialogs
 * (edit and add) before onCreateView runs, because onCreateView wires their key listeners and
 * hands the edit dialog, its root view and its image view to the SupportCell adapter. Picked or
 * captured photos come back through onActivityResult, where the request code chooses whether the
 * edit or the add image view is filled. The add form checks its fields and then writes a SupportVO
 * either through the storage upload helper or straight into the database.
 */
package mn.ithelp.kdcma.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup

import com.google.firebase.database.DatabaseReference

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.listener.OnProgressListener
import mn.ithelp.kdcma.model.SupportVO
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.ImageConvert
import mn.ithelp.kdcma.service.IntentCamera
import mn.ithelp.kdcma.service.IntentImage

class SupportFragment : Fragment(), OnProgressListener {
    // DB Reference
    private var rootRef: DatabaseReference? = null

    // View, Adapter, Variable - Main
    private var childRef: String? = null
    private var progressBar: ProgressBar? = null
    /**
     * Assigned in onCreateView; only created when childRef was found in the arguments.
     */
    private lateinit var recyclerView: RecyclerView

    // View, Adapter, Variable - BottomSheetDialog
    private lateinit var dialogAdd: BottomSheetDialog
    private lateinit var dialogEdit: BottomSheetDialog
    /**
     * Root of the edit sheet; the adapter gets it so it can reach the edit form's fields.
     */
    private lateinit var bottomSheetView: View
    private lateinit var ivMainSupportAdd : ImageView
    private lateinit var ivMainSupportEdit : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // childRef stays null when the fragment was built without newInstance, which leaves the
        // list without an adapter.
        arguments?.let {
            childRef = it.getString(ChildRef)
        }

        // Must run here rather than in onCreateView, since the lateinit dialogs and image views
        // are read there.
        initEditBottomSheet()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_support, container, false)

        // Only admins see the floating button, which is switched to the create icon and opens the
        // add sheet; for everyone else the shared activity button is hidden.
        if(FirebaseHelper.checkAdmin(context!!)) {
            activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.setImageResource(R.drawable.ic_create_white_24px)
            activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = View.VISIBLE
            activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.setOnClickListener {
                // rootRef is fetched just before the add sheet opens, so the save handler's push
                // key and write have a reference to use.
                rootRef = FirebaseHelper.getRootDatabaseRef()
                dialogAdd.show()
            }
        } else {
            activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = View.GONE
        }

        recyclerView = view.findViewById(R.id.recyclerViewSupport)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Without a childRef the list gets no adapter and stays empty.
        recyclerView.adapter = if(childRef != null) SupportCell(context!!, childRef!!, this, dialogEdit, bottomSheetView, ivMainSupportEdit) else null

        // check back key Add
        dialogAdd.setOnKeyListener { dialog, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_BACK)
                // Both sheets are non-cancelable, so the back key would otherwise not close them.
                dialogAdd.dismiss()
            // Other keys go on to the fields.
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK
        }

        // check back key Edit
        dialogEdit.setOnKeyListener { dialog, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_BACK)
                dialogEdit.dismiss()
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK
        }

        return view
    }


    // IntentImage
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Request codes 200 and 201 fill the edit image, and 202 and 203 fill the add image. Even
        // codes return a gallery Intent, odd codes a camera result that needs no Intent. A
        // cancelled result leaves the image unchanged.
        if(requestCode == 200 && resultCode != Activity.RESULT_CANCELED) {
            intent?.let {
                IntentImage.onActivityResult(context!!, it, ivMainSupportEdit)
            }
        } else if(requestCode == 202 && resultCode != Activity.RESULT_CANCELED) {
            intent?.let {
                IntentImage.onActivityResult(context!!, it, ivMainSupportAdd)
            }
        } else if(requestCode == 201 && resultCode != Activity.RESULT_CANCELED) {
            IntentCamera.onActivityResult(context!!, ivMainSupportEdit)
        } else if(requestCode == 203 && resultCode != Activity.RESULT_CANCELED) {
            IntentCamera.onActivityResult(context!!, ivMainSupportAdd)
        }
    }


    // Init BottomSheet Edit
    @SuppressLint("InflateParams")
    private fun initEditBottomSheet() {
        // Inflated with no parent because the view is placed inside a dialog, not the fragment
        // layout.
        bottomSheetView = layoutInflater.inflate(R.layout.dialog_support_edit, null)
        dialogEdit = BottomSheetDialog(context!!)
        dialogEdit.setContentView(bottomSheetView)
        // With outside taps and cancel turned off, the sheet closes only through its own buttons,
        // a save, or the back-key listener.
        dialogEdit.setCanceledOnTouchOutside(false)
        dialogEdit.setCancelable(false)

        ivMainSupportEdit = bottomSheetView.findViewById(R.id.ivMainSupportEdit)

        // The add sheet is built here too, so one onCreate call sets up both dialogs.
        setAddBottomSheet()
    }

    // Init Bottom Sheet Add
    @SuppressLint("InflateParams")
    private fun setAddBottomSheet() {
        val bottomSheetViewOther = layoutInflater.inflate(R.layout.dialog_support_add, null)
        dialogAdd = BottomSheetDialog(context!!)
        dialogAdd.setContentView(bottomSheetViewOther)
        dialogAdd.setCanceledOnTouchOutside(false)
        dialogAdd.setCancelable(false)

        ivMainSupportAdd = bottomSheetViewOther.findViewById(R.id.ivMainSupportAdd)

        val etPositionSupportAdd : EditText = bottomSheetViewOther.findViewById(R.id.etPositionSupportAdd)
        val etNameSupportAdd : EditText = bottomSheetViewOther.findViewById(R.id.etNameSupportAdd)
        val etPhoneSupportAdd : EditText = bottomSheetViewOther.findViewById(R.id.etPhoneSupportAdd)
        val etEmailSupportAdd : EditText = bottomSheetViewOther.findViewById(R.id.etEmailSupportAdd)

        val ivBackSupportAdd : ImageView = bottomSheetViewOther.findViewById(R.id.ivBackSupportAdd)
        val ivCancelAnnounceAdd : ImageView = bottomSheetViewOther.findViewById(R.id.ivCancelAnnounceAdd)
        val ivDeleteSupportAdd : ImageView = bottomSheetViewOther.findViewById(R.id.ivDeleteSupportAdd)
        val ivAddSupportAdd : ImageView = bottomSheetViewOther.findViewById(R.id.ivAddSupportAdd)

        val radioPermissionSupportAdd : RadioGroup = bottomSheetViewOther.findViewById(R.id.radioPermissionSupportAdd)

        // Holds the text of the chosen radio button and stays empty until one is picked. Because
        // the dialog is reused, the last choice carries over to the next time it opens.
        var checkedValue = ""
        radioPermissionSupportAdd.setOnCheckedChangeListener { _, checkedRadioButtonId ->
            val rb = bottomSheetViewOther.findViewById<RadioButton>(checkedRadioButtonId)
            checkedValue = rb.text.toString()
        }

        // The add sheet reuses a layout that has a delete icon, which has no use before an entry
        // exists.
        ivDeleteSupportAdd.visibility = View.GONE

        ivBackSupportAdd.setOnClickListener {
            dialogAdd.dismiss()
        }

        ivCancelAnnounceAdd.setOnClickListener {
            dialogAdd.dismiss()
        }

        ivMainSupportAdd.setOnClickListener {
            // Opens the image-source menu for the add sheet, whose results arrive with codes 202
            // and 203.
            Helper.popupImageMenuSecondRequest(context!!,it)
        }

        ivAddSupportAdd.setOnClickListener {
            // Fields are checked in order and the first empty one stops the save. Phone is not
            // checked, so it may be blank.
            if(etPositionSupportAdd.text.isEmpty()) {
                etPositionSupportAdd.error = "Required!!"
                return@setOnClickListener
            }
            if(etNameSupportAdd.text.isEmpty()) {
                etNameSupportAdd.error = "Required!!"
                return@setOnClickListener
            }
            if(etEmailSupportAdd.text.isEmpty()) {
                etEmailSupportAdd.error = "Required!!"
                return@setOnClickListener
            }
            if(checkedValue.isEmpty()) {
                Helper.dialog(context!!, "Class Selection", "레벨을 선택해야 합니다. A~D")
                return@setOnClickListener
            }

            // The uid is the encoded position cut to 14 characters when longer than 15, a dash,
            // then a new push key. A 20-character encoded position keeps its first 14 characters,
            // while a 15-character one is kept whole.
            val supportVO = SupportVO(
                "${Helper.encodeKeyForFB(etPositionSupportAdd.text.toString()).let {key -> 
                    if(key.length > 15) key.substring(0, 14) else key
                }}-${rootRef?.child(childRef.toString())?.push()?.key}",
                etPositionSupportAdd.text.toString(),
                etNameSupportAdd.text.toString(),
                etEmailSupportAdd.text.toString(),
                etPhoneSupportAdd.text.toString(),
                "",
                checkedValue
            )

            // The image field is left empty here. When Helper.pictureClick shows a gallery or
            // camera pick, the upload helper takes the entry and the dialog. The flag is then
            // cleared so the next save without a new picture takes the direct path.
            if(Helper.pictureClick == "galleryClicked" || Helper.pictureClick == "cameraClicked") {
                ImageConvert.uploadSupportToFBStorage(context!!, supportVO, childRef!!, dialogAdd)
                Helper.pictureClick = ""
            } else {
                // Writes under childRef/uid, so a repeated uid would overwrite the existing entry.
                rootRef?.child(childRef.toString())?.let { ref -> ref.child(supportVO.uid).setValue(supportVO) }
                dialogAdd.dismiss()
            }
        }
    }


    /**
     * Progress callbacks are accepted but change nothing on screen.
     */
    override fun showProcess() {
    }

    override fun hideProcess() {
    }

    companion object {
        const val ChildRef = "Child Ref"

        /**
         * Stores childRef under the ChildRef key, which onCreate reads back.
         */
        fun newInstance(childRef: String) =
            SupportFragment().apply {
                arguments = Bundle().apply {
                    putString(ChildRef, childRef)
                }
            }
    }
}
