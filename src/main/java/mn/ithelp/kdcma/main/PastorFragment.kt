/*
 * Shows the pastor directory as a searchable list and owns two bottom sheet dialogs, one to view a
 * pastor and one to edit a pastor. onCreate reads the full list and the bookmark list through
 * DataBaseQuery and builds both dialogs. This means the dialog views exposed through the listener
 * properties exist before onCreateView hands this fragment to the PastorCell adapter. The list is
 * then reloaded in place from three triggers: the main floating button (alphabetical), a submitted
 * search, and the search box losing focus (full list with bookmarks merged again). Picked images
 * and camera photos come back through onActivityResult and land in the edit sheet's profile image.
 */
package mn.ithelp.kdcma.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.listener.OnPastorDialogListener
import mn.ithelp.kdcma.listener.OnProgressListener
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.IntentCamera
import mn.ithelp.kdcma.service.IntentImage
import mn.ithelp.kdcma.service.SortSessionPastorList

class PastorFragment: Fragment(),
    OnPastorDialogListener,
    OnProgressListener {
    /**
     * Holds the rows from the most recent database read; each reload derives the adapter's list
     * from it through SortSessionPastorList.
     */
    private var dataList = arrayListOf<PastorVO>()
    /**
     * Read once in onCreate and never re-read in this class, so full-list reloads merge bookmarks
     * as they stood then.
     */
    private var bookmarkList = arrayListOf<PastorVO>()
    private lateinit var searchToolbar: Toolbar
    private lateinit var toolbarTitle: TextView
    private lateinit var menuItem: MenuItem
    private lateinit var searchView: SearchView
    private lateinit var recyclerView: RecyclerView
    // PastorInfo
    override lateinit var bottomSheetInfo: View
    /**
     * These info-sheet properties and the edit-sheet ones below are all assigned in
     * initBottomSheet from onCreate, so they are set before onCreateView gives this fragment to
     * the adapter.
     */
    override lateinit var dialogInfo: BottomSheetDialog
    override lateinit var ivBackInfo: ImageView
    override lateinit var ivFavoriteInfo: ImageView
    override lateinit var ivShareInfo: ImageView
    override lateinit var ivAdminInfo: ImageView
    override lateinit var ivProfileInfo: ImageView
    override lateinit var tvPastorInfo: TextView
    override lateinit var tvPhoneInfo: TextView
    override lateinit var tvEmailInfo: TextView
    override lateinit var tvAddressInfo: TextView
    override lateinit var tvMinistryInfo: TextView
    override lateinit var tvWebInfo: TextView
    override lateinit var tvNoteInfo: TextView
    // BottomSheetEdit
    override lateinit var bottomSheetEdit: View
    override lateinit var dialogEdit: BottomSheetDialog
    override lateinit var ivBackEdit: ImageView
    override lateinit var ivCancelEdit: ImageView
    override lateinit var ivDeleteEdit: ImageView
    override lateinit var ivProfileEdit: ImageView
    override lateinit var ivUpdateEdit: ImageView
    override lateinit var etPastorKrEdit: EditText
    override lateinit var etPastorEnEdit: EditText
    override lateinit var etPhoneEdit: EditText
    override lateinit var etEmailEdit: EditText
    override lateinit var etAddressEdit: EditText
    override lateinit var etWebEdit: EditText
    override lateinit var etMinistryEdit: EditText
    override lateinit var etPositionEdit: EditText
    override lateinit var etNoteEdit: EditText

    override fun showProcess() {
       // The bar is looked up on each call; view!! throws if this runs while the fragment has no
       // view, including after onCreateView returned null.
       val progressBar = view!!.findViewById<ProgressBar>(R.id.progressDirectory)
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProcess() {
        val progressBar = view!!.findViewById<ProgressBar>(R.id.progressDirectory)
        progressBar.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataList = DataBaseQuery(context!!).readPastorList()
        bookmarkList = DataBaseQuery(context!!).readPastorBookmarkList()

        // The dialogs are built here rather than in onCreateView, so they are created once per
        // fragment instance instead of once per view.
        initBottomSheet()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_directory, container, false)
        // listView settings
        recyclerView = view.findViewById(R.id.recyclerViewDirectory)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter receives this fragment twice plus the initial list, in which
        // SortSessionPastorList.sortList combines bookmarkList with dataList.
        recyclerView.adapter = PastorCell(this, this, context!!, fragmentManager!!, SortSessionPastorList.sortList(bookmarkList, dataList) , recyclerView)
        activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.setImageResource(R.drawable.ic_sort_by_alpha_black_24dp)
        activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = View.VISIBLE
        // The shared activity button is restyled and rebound each time this view is created; a
        // click re-reads the list alphabetically and shows it through sortOnlyList, which takes no
        // bookmarks, then jumps to the top.
        activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.setOnClickListener() {
            dataList = DataBaseQuery(context!!).readPastorListByABC()
            (recyclerView.adapter as PastorCell).reloadListView(SortSessionPastorList.sortOnlyList(dataList))
            recyclerView.scrollToPosition(0)
        }
        // Check each user login id
        if (!FirebaseHelper.checkAccountDialog(context!!)) return null

        // Everything from here down runs only when checkAccountDialog returned true; otherwise
        // onCreateView returns null with the FAB already bound, and searchToolbar, menuItem and
        // searchView stay uninitialized, so touching them throws
        // UninitializedPropertyAccessException.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}
        })
        // toolbar search
        searchToolbar = view.findViewById<Toolbar>(R.id.search_toolbar)
        toolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        toolbarTitle.text = getString(R.string.search_pastor)
        // Must run after the toolbar lookup, because it inflates the menu into searchToolbar and
        // sets the menuItem that the click listener below expands.
        setSearchToolbar()
        searchToolbar.setOnClickListener {
            menuItem.expandActionView()
        }

        // This replaces the identical listener set in initBottomSheet. The dialog is
        // non-cancelable, so this listener is what lets back close it, and returning true consumes
        // every other key as well.
        dialogInfo.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInfo.dismiss()
            }
            true
        }

        // Dialog key listeners run before the dialog's views, so only back is consumed here and
        // other keys reach the edit fields.
        dialogEdit.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogEdit.dismiss()
            }
            keyCode == KeyEvent.KEYCODE_BACK
        }


        return view
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Handles requests made with codes 200 (image pick, which needs the returned data) and 201
     * (camera, which is passed no data). Only RESULT_CANCELED (0) is rejected, so RESULT_OK (-1)
     * or any custom code goes through; other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Picked image / camera photo for the edit profile view
            200 -> {
                if (resultCode != Activity.RESULT_CANCELED && data != null) IntentImage.onActivityResult(context!!, data, ivProfileEdit)
            }
            201 -> {
                if (resultCode != Activity.RESULT_CANCELED) IntentCamera.onActivityResult(context!!, ivProfileEdit)
                }
            }
    }


    private fun setSearchToolbar() {
        // Inflate menu to toolbar
        searchToolbar.inflateMenu(R.menu.search)
        menuItem = searchToolbar.menu.findItem(R.id.action_search)
        // The cast throws if the action_search item's action view is not a SearchView.
        searchView = menuItem.actionView as SearchView
        // Search function
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Search runs only on submit, because onQueryTextChange does nothing, so typing alone
            // never filters. Results go through sortOnlyList, so bookmarks are not merged in, and
            // returning false leaves SearchView's default submit handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                dataList = DataBaseQuery(context!!).searchPastorList(query)
                (recyclerView.adapter as PastorCell).reloadListView(SortSessionPastorList.sortOnlyList(dataList))
                return false
            }
            override fun onQueryTextChange(s: String): Boolean {
                return false
            }
        })
        // reload the full list when search loses focus
        searchView.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
            // Losing focus collapses the box and restores the launch view: the full list is
            // re-read, merged with bookmarkList as read in onCreate, and scrolled to the top,
            // which also undoes an alphabetical view from the FAB.
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    searchView.isIconified = true
                    dataList = DataBaseQuery(context!!).readPastorList()
                    (recyclerView.adapter as PastorCell).reloadListView(SortSessionPastorList.sortList(bookmarkList, dataList))
                    recyclerView.scrollToPosition(0)
                }

            }
        })
    }

    private fun initBottomSheet() {
        //pastor info
        bottomSheetInfo = layoutInflater.inflate(R.layout.dialog_directory_info, null)
        // Both sheets are inflated without a parent and are neither cancelable nor closed by an
        // outside touch, so they close only through dismiss calls such as the back-key listeners.
        dialogInfo = BottomSheetDialog(context!!)
        dialogInfo.setContentView(bottomSheetInfo)
        dialogInfo.setCanceledOnTouchOutside(false)
        dialogInfo.setCancelable(false)
        ivBackInfo = bottomSheetInfo.findViewById<ImageView>(R.id.ivBackInfo)
        ivFavoriteInfo = bottomSheetInfo.findViewById<ImageView>(R.id.ivFavoriteInfo)
        ivShareInfo = bottomSheetInfo.findViewById<ImageView>(R.id.ivShareInfo)
        ivAdminInfo = bottomSheetInfo.findViewById<ImageView>(R.id.ivAdminInfo)
        ivProfileInfo = bottomSheetInfo.findViewById<ImageView>(R.id.ivProfileInfo)
        tvPastorInfo = bottomSheetInfo.findViewById<TextView>(R.id.tvPastorInfo)
        tvPhoneInfo = bottomSheetInfo.findViewById<TextView>(R.id.tvPhoneInfo)
        tvEmailInfo = bottomSheetInfo.findViewById<TextView>(R.id.tvEmailInfo)
        tvAddressInfo = bottomSheetInfo.findViewById<TextView>(R.id.tvAddressInfo)
        tvMinistryInfo = bottomSheetInfo.findViewById<TextView>(R.id.tvMinistryInfo)
        tvWebInfo = bottomSheetInfo.findViewById<TextView>(R.id.tvWebInfo)
        tvNoteInfo = bottomSheetInfo.findViewById<TextView>(R.id.tvNoteInfo)

        // pastor edit
        bottomSheetEdit = layoutInflater.inflate(R.layout.dialog_directory_edit, null)
        dialogEdit = BottomSheetDialog(context!!)
        dialogEdit.setContentView(bottomSheetEdit)
        dialogEdit.setCanceledOnTouchOutside(false)
        dialogEdit.setCancelable(false)
        ivBackEdit = bottomSheetEdit.findViewById<ImageView>(R.id.ivBackEdit)
        ivCancelEdit = bottomSheetEdit.findViewById<ImageView>(R.id.ivCancelEdit)
        ivDeleteEdit = bottomSheetEdit.findViewById<ImageView>(R.id.ivDeleteEdit)
        ivProfileEdit = bottomSheetEdit.findViewById<ImageView>(R.id.ivProfileEdit)
        ivUpdateEdit = bottomSheetEdit.findViewById<ImageView>(R.id.ivUpdateEdit)
        etPastorKrEdit = bottomSheetEdit.findViewById<EditText>(R.id.etPastorKrEdit)
        etPastorEnEdit = bottomSheetEdit.findViewById<EditText>(R.id.etPastorEnEdit)
        etPhoneEdit = bottomSheetEdit.findViewById<EditText>(R.id.etPhoneEdit)
        etEmailEdit = bottomSheetEdit.findViewById<EditText>(R.id.etEmailEdit)
        etAddressEdit = bottomSheetEdit.findViewById<EditText>(R.id.etAddressEdit)
        etWebEdit = bottomSheetEdit.findViewById<EditText>(R.id.etWebEdit)
        etMinistryEdit = bottomSheetEdit.findViewById<EditText>(R.id.etMinistryEdit)
        etPositionEdit = bottomSheetEdit.findViewById<EditText>(R.id.etPositionEdit)
        etNoteEdit = bottomSheetEdit.findViewById<EditText>(R.id.etNoteEdit)

        // The back listener for dialogEdit is set only in onCreateView, so back cannot close the
        // edit sheet until a view has been created and the account check has passed.
        dialogInfo.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInfo.dismiss()
            }
            true
        }
    }

    companion object {
        fun newInstance() =
            PastorFragment().apply {
                // The arguments are an empty Bundle, and nothing in this class reads them.
                arguments = Bundle().apply {
                }
            }
    }
}
