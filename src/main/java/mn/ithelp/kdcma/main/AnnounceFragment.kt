/*
 * Shows the announcements stored under one database table, named by the fragment's argument, and
 * lets users with a matching role add new ones through a bottom-sheet dialog. onCreate reads the
 * table name and builds the add and edit dialogs. onCreateView decides from the table and the
 * user's role whether the activity's shared floating button shows, and passes the edit dialog and
 * its image view to the AnnounceCell adapter. onActivityResult routes a gallery or camera picture
 * into the add or edit image by request code. Helper.pictureClick is shared state that the add
 * flow clears and reads to choose between a plain database write and an image upload.
 */
package mn.ithelp.kdcma.main

import android.app.Activity
import android.content.DialogInterface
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

import com.google.firebase.database.DatabaseReference

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.listener.OnProgressListener
import mn.ithelp.kdcma.model.AnnounceVO
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.ImageConvert
import mn.ithelp.kdcma.service.IntentCamera
import mn.ithelp.kdcma.service.IntentImage

/**
 * Passes itself to AnnounceCell as the OnProgressListener, so the adapter can show or hide this
 * fragment's spinner.
 */
class AnnounceFragment : Fragment(), OnProgressListener {

    /**
     * Stays null when no arguments were given; then no role case matches and the list gets no
     * adapter.
     */
    private var childRef: String? = null //FB reference for Table
    private lateinit var progressBar: ProgressBar
    /**
     * Set only in the floating button's click handler. That is also the only path here that shows
     * the add dialog, so the save handler finds it set.
     */
    private var rootRef: DatabaseReference? = null

    override fun showProcess() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProcess() {
        progressBar.visibility = View.GONE
    }

    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments come from newInstance, which stores the table name under ChildRef.
        if (arguments != null) {
            childRef = arguments!!.getString(ChildRef)
        }
        // Both dialogs must exist before onCreateView, which hands dialogEdit, bottomSheetView and
        // ivMainAnnounceEdit to the adapter and sets the edit dialog's key listener.
        initEditBottomSheet()    //initial edit dialog
        initAddBottomSheet()    //initial add dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_annouce, container, false)
        progressBar = view.findViewById(R.id.progressAnnounce)
        // Keeps the spinner drawn above the list, which is declared in the same layout.
        progressBar.bringToFront()
        activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.setImageResource(R.drawable.ic_create_white_24px)
        // The button belongs to the activity and may still be visible from another screen, so it
        // is hidden first and shown again only for the role cases below.
        activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = View.GONE
        // The first matching case wins, and every case shows the button. A user who passes
        // checkAccount sees it on "kdcma_announce_church" but not on "kdcma_announce_hq". Any
        // other table name leaves it hidden.
        when {
            (childRef == "kdcma_announce_hq" && FirebaseHelper.checkAdmin(context!!)) -> {
                activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = View.VISIBLE
            }
            (childRef == "kdcma_announce_hq" && FirebaseHelper.checkDirector(context!!)) -> {
                activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = View.VISIBLE
            }
            (childRef == "kdcma_announce_hq" && FirebaseHelper.checkStaff(context!!)) -> {
                activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = View.VISIBLE
            }
            (childRef == "kdcma_announce_church" && FirebaseHelper.checkAdmin(context!!)) -> {
                activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = View.VISIBLE
            }
            (childRef == "kdcma_announce_church" && FirebaseHelper.checkAccount(context!!)) -> {
                activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = View.VISIBLE

            }
        }
        // Each new view replaces the button's listener, so a click always opens the add dialog of
        // the fragment now shown.
        activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.setOnClickListener {
            rootRef = FirebaseHelper.getRootDatabaseRef()
            // The add dialog is rebuilt on every click, so its fields and picture start empty each
            // time.
            Helper.pictureClick = ""
            initAddBottomSheet()
            dialogAdd.show()
        }

        recyclerView = view.findViewById(R.id.recyclerViewAnnounce)
        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = linearLayoutManager
        // With a null childRef the adapter is null and the list stays empty.
        recyclerView.adapter = childRef?.let {
            AnnounceCell(
                context!!, it, this,
                dialogEdit, bottomSheetView, ivMainAnnounceEdit, recyclerView
            )
        }

        //Dismiss edit dialog on back key
        dialogEdit.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogEdit.dismiss()
                }
                // Only back is consumed, so the dialog's fields still receive the other keys.
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })
        return view
    }

    // The list's adapter stops following the database once this view is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView.adapter = null
    }

    //picture picked from gallery or camera
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Codes 200 and 202 are gallery picks that carry the image in the intent. 201 and 203 come
        // from the camera and need no intent. Even codes fill the edit image and odd codes the add
        // image. Any result other than cancelled is accepted.
        if (requestCode == 200 && resultCode != Activity.RESULT_CANCELED) {
            if (intent != null) {
                IntentImage.onActivityResult(context!!, intent, ivMainAnnounceEdit)
            }
        } else if (requestCode == 202 && resultCode != Activity.RESULT_CANCELED) {  //picture upload
            if (intent != null) {
                IntentImage.onActivityResult(context!!, intent, ivMainAnnounceAdd)
            }
        } else if (requestCode == 201 && resultCode != Activity.RESULT_CANCELED) {
            IntentCamera.onActivityResult(context!!, ivMainAnnounceEdit)
        } else if (requestCode == 203 && resultCode != Activity.RESULT_CANCELED) { //picture upload
            IntentCamera.onActivityResult(context!!, ivMainAnnounceAdd)
        }
    }

    /**
     * Filled by the picture results and read by AnnounceCell, which received it in onCreateView.
     */
    private lateinit var ivMainAnnounceEdit: ImageView //upload picture url
    private lateinit var bottomSheetView: View
    private lateinit var dialogEdit: BottomSheetDialog


    /**
     * Runs once per onCreate, so the adapter keeps using the same dialog and views for the
     * fragment's whole life.
     */
    private fun initEditBottomSheet() {
        bottomSheetView = layoutInflater.inflate(R.layout.dialog_announce_edit, null)
        dialogEdit = BottomSheetDialog(context!!)
        dialogEdit.setContentView(bottomSheetView)
        dialogEdit.setCanceledOnTouchOutside(false)
        // Outside touches and the default cancel cannot close the dialog; the back key listener
        // set in onCreateView dismisses it instead.
        dialogEdit.setCancelable(false)

        ivMainAnnounceEdit = bottomSheetView.findViewById(R.id.ivMainAnnounceEdit) //upload picture url
    }

    private lateinit var ivMainAnnounceAdd: ImageView //upload picture url

    private lateinit var dialogAdd: BottomSheetDialog
    /**
     * Called from onCreate and again on every button click. Each call replaces dialogAdd and
     * ivMainAnnounceAdd, so picture results land in the dialog built last. The local
     * bottomSheetView hides the edit dialog's field of the same name.
     */
    private fun initAddBottomSheet() {
        val bottomSheetView = layoutInflater.inflate(R.layout.dialog_announce_add, null)
        dialogAdd = BottomSheetDialog(context!!)
        dialogAdd.setContentView(bottomSheetView)
        dialogAdd.setCanceledOnTouchOutside(false)
        dialogAdd.setCancelable(false)

        ivMainAnnounceAdd = bottomSheetView.findViewById(R.id.ivMainAnnounceAdd) //upload picture url
        //Dismiss add dialog on back key
        dialogAdd.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogAdd.dismiss()
                }
                // Only back is consumed, so the dialog's fields still receive the other keys.
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })
        val etWebAnnounceAdd = bottomSheetView.findViewById<EditText>(R.id.etWebAnnounceAdd)
        val etNoteAnnounceAdd = bottomSheetView.findViewById<EditText>(R.id.etNoteAnnounceAdd)
        val etYoutubeAnnounceAdd = bottomSheetView.findViewById<EditText>(R.id.etYoutubeAnnounceAdd)
        val ivBackAnnounceAdd = bottomSheetView.findViewById<ImageView>(R.id.ivBackAnnounceAdd)
        val ivCancelAnnounceAdd = bottomSheetView.findViewById<ImageView>(R.id.ivCancelAnnounceAdd)
        val ivDeleteAnnounceAdd = bottomSheetView.findViewById<ImageView>(R.id.ivDeleteAnnounceAdd)
        val ivAddAnnounceAdd = bottomSheetView.findViewById<ImageView>(R.id.ivAddAnnounceAdd)

        // A new announcement has nothing to delete yet.
        ivDeleteAnnounceAdd.visibility = View.GONE

        //back
        ivBackAnnounceAdd.setOnClickListener {
            dialogAdd.dismiss()
        }

        //cancel
        ivCancelAnnounceAdd.setOnClickListener {
            dialogAdd.dismiss()
        }

        ivMainAnnounceAdd.setOnClickListener {
            // Opens the picture menu anchored on the tapped image.
            Helper.popupImageMenuSecondRequest(context!!, it)
        }

        ivAddAnnounceAdd.setOnClickListener {
            // Only the note is required. The web and video fields may be empty.
            if (etNoteAnnounceAdd.text.isEmpty()) {
                etNoteAnnounceAdd.error = "Required!!"
                return@setOnClickListener
            }
            var str: String =
                Helper.encodeKeyForFB(etNoteAnnounceAdd.text.toString())
            // Strings longer than 15 keep 14 characters, so 20 characters become 14, while a
            // string of exactly 15 stays at 15.
            if (str.length > 15) {
                // For example, a 20-character note gives its first 14 characters, then "-" and the
                // push id.
                str = str.substring(0, 14)
            }
            // shortened note plus a fresh push id
            val key: String = str + "-" + rootRef?.child(childRef.toString())?.push()?.key

            val emailUser = FirebaseHelper.authEmail()
            val announceVO = AnnounceVO(
                key, emailUser,
                etWebAnnounceAdd.text.toString(),
                etNoteAnnounceAdd.text.toString(),
                "", etYoutubeAnnounceAdd.text.toString()
            )

            when {
                // A picture was picked this time, so the record is handed to the upload helper
                // along with the table name and the dialog. The flag is cleared so the next add
                // starts with no picture.
                Helper.pictureClick == "galleryClicked" || Helper.pictureClick == "cameraClicked" -> { //upload picture url to DB
                    ImageConvert.uploadAnnounceToFBStorage(
                        context!!,
                        announceVO,
                        childRef!!,
                        dialogAdd
                    )
                    Helper.pictureClick = ""
                }
                else -> {
                    // The push id makes the key unique, so this write creates a new child rather
                    // than replacing another announcement.
                    rootRef?.child(childRef.toString())?.child(key)?.setValue(announceVO) //noURL to DB
                    dialogAdd.dismiss()
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key that newInstance writes and onCreate reads.
         */
        const val ChildRef = "Child Ref"

        fun newInstance(childRef: String): AnnounceFragment {
            val fragment = AnnounceFragment()
            val bundle = Bundle()
            bundle.putString(ChildRef, childRef)
            fragment.arguments = bundle
            return fragment
        }
    }
}
