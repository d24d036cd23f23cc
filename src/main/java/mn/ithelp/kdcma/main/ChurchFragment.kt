/*
 * Shows a searchable list of churches read from the local database, with an area filter on the
 * host activity's floating button and two reusable bottom-sheet dialogs, one to view a church and
 * one to edit it. onCreate loads the full list and the bookmark list and builds both dialogs. That
 * way they already exist when onCreateView sets up the RecyclerView's ChurchCell adapter, the
 * search toolbar and the dialogs' Back-key handling. Each later query (search submit, area pick,
 * search losing focus) replaces datalist and passes the sorted result to the same adapter through
 * reloadListView. The fragment is also handed to ChurchCell as a listener: it exposes the dialog
 * views through overridden properties, toggles the progress bar, and routes picked or captured
 * images into the edit sheet.
 */
package mn.ithelp.kdcma.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.youtube.player.YouTubeThumbnailView

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.listener.OnChurchDialogListener
import mn.ithelp.kdcma.listener.OnProgressListener
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.IntentCamera
import mn.ithelp.kdcma.service.IntentImage
import mn.ithelp.kdcma.service.SortSessionChurchList

/**
 * The fragment implements both listener interfaces, so the properties declared with override below
 * are the views those interfaces ask for, and showProcess and hideProcess are its progress
 * callbacks.
 */
class ChurchFragment : Fragment(),
    OnChurchDialogListener, OnProgressListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var searchToolbar: Toolbar
    private lateinit var searchView: SearchView
    private lateinit var toolbarTitle: TextView
    /**
     * Assigned in setSearchToolbar and used by the toolbar click listener, so setSearchToolbar
     * must run before any toolbar tap.
     */
    private lateinit var menuItem: MenuItem

    /**
     * Holds whatever list was loaded last: the full list, a search result or an area result. Each
     * query replaces it outright instead of adding to it.
     */
    private var datalist: ArrayList<ChurchVO> = ArrayList()
    /**
     * Read once in onCreate and reused when search loses focus; bookmark changes made later are
     * not re-read here.
     */
    private var bookmarkList: ArrayList<ChurchVO> = ArrayList()

    /**
     * Every edit-sheet property from here down is assigned in initBottomSheet from the inflated
     * dialog_church_edit layout.
     */
    override lateinit var etChurchKrChurchEdit: EditText
    override lateinit var etChurchEnChurchEdit: EditText
    override lateinit var etPastorKrChurchEdit: EditText

    override lateinit var etPastorEnChurchEdit: EditText
    override lateinit var etPhoneChurchEdit: EditText

    override lateinit var etEmailChurchEdit: EditText
    override lateinit var etAddressChurchEdit: EditText
    override lateinit var etWebChurchEdit: EditText

    override lateinit var etNoteChurchEdit: EditText
    override lateinit var etYoutubeChurchEdit: EditText

    override lateinit var tvAreaChurchEdit: TextView
    override lateinit var ivBackChurchEdit: ImageView
    override lateinit var ivCancelChurchEdit: ImageView

    override lateinit var ivDeleteChurchEdit: ImageView
    override lateinit var ivProfileChurchEdit: ImageView
    override lateinit var ivUpdateChurchEdit: ImageView

    /**
     * Every info-sheet property from here down is assigned in initBottomSheet from the
     * dialog_church_info layout.
     */
    override lateinit var ivBackChurchInfo: ImageView
    override lateinit var ivFavoriteChurchInfo: ImageView

    override lateinit var ivShareChurchInfo: ImageView
    override lateinit var ivAdminChurchInfo: ImageView

    override lateinit var ivProfileChurchInfo: ImageView

    override lateinit var tvTitleChurchInfo: TextView
    override lateinit var tvAreaChurchInfo: TextView

    override lateinit var tvPastorChurchInfo: TextView

    override lateinit var tvPhoneChurchInfo: TextView
    override lateinit var tvEmailChurchInfo: TextView

    override lateinit var tvAddressChurchInfo: TextView
    override lateinit var tvWebChurchInfo: TextView

    override lateinit var tvNoteChurchInfo: TextView
    override lateinit var youTubeThumbnailChurchInfo: YouTubeThumbnailView

    override lateinit var tvYouTubeChurchInfo: TextView
    override lateinit var bottomSheetEdit: View

    override lateinit var dialogEdit: BottomSheetDialog
    override lateinit var bottomSheetInfo: View

    override lateinit var dialogInfo: BottomSheetDialog

    companion object {
        /**
         * Arguments are an empty Bundle; nothing in this class reads them.
         */
        fun newInstance() = ChurchFragment().apply {
            arguments = Bundle()
        }
    }

    override fun showProcess() {
        // view!! throws if this is called before onCreateView returns or after the view is
        // destroyed, so callers must only use it while the list is on screen.
        view!!.findViewById<ProgressBar>(R.id.progressDirectory).visibility = VISIBLE
    }

    override fun hideProcess() {
        view!!.findViewById<ProgressBar>(R.id.progressDirectory).visibility = GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate, where context is attached, so context!! holds here. Loading both lists
        // before onCreateView lets the adapter be built with data straight away.
        datalist = DataBaseQuery(context!!).readChurchList()
        bookmarkList = DataBaseQuery(context!!).readChurchBookmarkList()

        // Builds both dialogs before onCreateView, which installs key listeners on them and would
        // fail on the uninitialized lateinit dialogs otherwise.
        initBottomSheet()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_directory, container, false)

        // The floating button belongs to the host activity, so each lookup is null-safe. If the
        // activity has no fabMain, the icon, visibility and click setup are all skipped.
        activity?.findViewById<FloatingActionButton>(R.id.fabMain)
            ?.setImageResource(R.drawable.ic_location_city_white_48dp)
        activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.visibility = VISIBLE
        // `it` is the button itself, so the area popup opens anchored to the floating button.
        activity?.findViewById<FloatingActionButton>(R.id.fabMain)?.setOnClickListener {
            popupAreaMenu(context!!, it)
        }

        recyclerView = view.findViewById(R.id.recyclerViewDirectory)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The first load goes through sortList with the bookmark list, the same call used when
        // search loses focus. Search and area results go through sortOnlyList without bookmarks.
        recyclerView.adapter =
            ChurchCell(
                this@ChurchFragment,
                this@ChurchFragment,
                context!!,
                fragmentManager!!,
                SortSessionChurchList.sortList(bookmarkList, datalist),
                recyclerView
            )

        searchToolbar = view.findViewById(R.id.search_toolbar)
        toolbarTitle = view.findViewById(R.id.tvToolbarTitle)
        toolbarTitle.text = getString(R.string.search_church)
        // Must come before the click listener below, because that listener uses menuItem, which
        // setSearchToolbar assigns.
        setSearchToolbar()

        // A tap anywhere on the toolbar, not only on the search icon, expands the search field.
        searchToolbar.setOnClickListener {
            menuItem.expandActionView()
        }

        // Because setCancelable(false) is set in initBottomSheet, Back would not close the sheet
        // on its own, so this listener dismisses it. Returning true for every key consumes all key
        // events while the sheet is shown. A dialog keeps one key listener, so this replaces the
        // identical one set in initBottomSheet.
        dialogInfo.setOnKeyListener { di, keyCode, event ->
            when(keyCode) {
                KeyEvent.KEYCODE_BACK ->
                    dialogInfo.dismiss()
            }
            true }

        // The edit dialog is also non-cancelable, so Back needs this listener to dismiss it. Only
        // Back is handled here; typed and delete keys go on to the edit fields.
        dialogEdit.setOnKeyListener { di, keyCode, event ->
            when(keyCode) {
                KeyEvent.KEYCODE_BACK ->
                    dialogEdit.dismiss()
            }
            keyCode == KeyEvent.KEYCODE_BACK }

        return view
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Any result other than RESULT_CANCELED counts as success, so RESULT_OK and custom result
        // codes both go on. Both branches write into ivProfileChurchEdit on the edit sheet.
        if (requestCode == 200 && resultCode != Activity.RESULT_CANCELED) {
            // image
            if (intent != null) IntentImage.onActivityResult(context!!, intent, ivProfileChurchEdit)
        } else if (requestCode == 201 && resultCode != Activity.RESULT_CANCELED) {
            // camera
            IntentCamera.onActivityResult(context!!, ivProfileChurchEdit)
        }
    }

    /**
     * The action_search item's action view is cast to SearchView; if the search menu declares
     * another view there, this cast throws.
     */
    private fun setSearchToolbar() {
        searchToolbar.inflateMenu(R.menu.search)
        menuItem = searchToolbar.menu.findItem(R.id.action_search)
        searchView = menuItem.actionView as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Each submit runs a fresh database search, not a filter of the rows on screen. For
            // example, 3 matches set the activity title to "검색결과: 3 교회". Returning false lets
            // SearchView also carry out its default submit handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                datalist = DataBaseQuery(context!!).searchChurchList(query)
                (recyclerView.adapter as ChurchCell).reloadListView(
                    SortSessionChurchList.sortOnlyList(
                        datalist))
                activity?.title = "검색결과: " + datalist.size + " 교회"
                return false
            }

            // Typing alone changes nothing; the list only updates when a query is submitted.
            override fun onQueryTextChange(s: String): Boolean {
                return false
            }
        })

        // Leaving the search field restores the full list with bookmarks first
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Collapses the search field back to its icon before the full list is reloaded.
                searchView.isIconified = true
                datalist = DataBaseQuery(context!!).readChurchList()
                (recyclerView.adapter as ChurchCell).reloadListView(SortSessionChurchList.sortList(bookmarkList, datalist))
                // The new list may be shorter or in a different order than the old one, so the
                // view jumps back to the first row.
                recyclerView.scrollToPosition(0)
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private fun popupAreaMenu(context: Context, view: View) {
        // Called with the floating button as anchor. The context parameter shadows the fragment's
        // nullable context, so the lambdas below use this non-null value.
        val menu = PopupMenu(context, view, Gravity.NO_GRAVITY)
        menu.menuInflater.inflate(R.menu.area, menu.menu)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Unlike the other entries, this one loads every church through
                // readChurchListByABC and sets a fixed title with no count.
                R.id.menu_p0 -> {
                    datalist = DataBaseQuery(context).readChurchListByABC()
                    (recyclerView.adapter as ChurchCell).reloadListView(
                        SortSessionChurchList.sortOnlyList(
                            datalist))
                    activity?.title = "C&MA 한인총회"
                }
                R.id.menu_p1 -> {
                    // Each area entry passes its area label to searchByArea and uses the same
                    // label in the title. For example, 5 churches in the second area give the
                    // title "동북부: 5교회".
                    datalist = DataBaseQuery(context).searchByArea("동부")
                    (recyclerView.adapter as ChurchCell).reloadListView(
                        SortSessionChurchList.sortOnlyList(
                            datalist))
                    activity?.title = "동부: " + datalist.size + " 교회"
                }
                R.id.menu_p2 -> {
                    datalist = DataBaseQuery(context).searchByArea("동북부")
                    (recyclerView.adapter as ChurchCell).reloadListView(
                        SortSessionChurchList.sortOnlyList(
                            datalist))
                    activity?.title = "동북부: " + datalist.size + "교회"
                }
                R.id.menu_p3 -> {
                    datalist = DataBaseQuery(context).searchByArea("동남부")
                    (recyclerView.adapter as ChurchCell).reloadListView(
                        SortSessionChurchList.sortOnlyList(
                            datalist))
                    activity?.title = "동남부: " + datalist.size + "교회"
                }
                R.id.menu_p4 -> {
                    datalist = DataBaseQuery(context).searchByArea("중부")
                    (recyclerView.adapter as ChurchCell).reloadListView(
                        SortSessionChurchList.sortOnlyList(
                            datalist))
                    activity?.title = "중부: " + datalist.size + "교회"
                }
                R.id.menu_p5 -> {
                    datalist = DataBaseQuery(context).searchByArea("서부")
                    (recyclerView.adapter as ChurchCell).reloadListView(
                        SortSessionChurchList.sortOnlyList(
                            datalist))
                    activity?.title = "서부: " + datalist.size + "교회"
                }
                R.id.menu_p6 -> {
                    datalist = DataBaseQuery(context).searchByArea("서중부")
                    (recyclerView.adapter as ChurchCell).reloadListView(
                        SortSessionChurchList.sortOnlyList(
                            datalist))
                    activity?.title = "서중부: " + datalist.size + "교회"
                }
                R.id.menu_p7 -> {
                    datalist = DataBaseQuery(context).searchByArea("서북부")
                    (recyclerView.adapter as ChurchCell).reloadListView(
                        SortSessionChurchList.sortOnlyList(
                            datalist))
                    activity?.title = "서북부: " + datalist.size + "교회"
                }
                R.id.menu_p8 -> {
                    datalist = DataBaseQuery(context).searchByArea("한국 C&MA")
                    (recyclerView.adapter as ChurchCell).reloadListView(
                        SortSessionChurchList.sortOnlyList(
                            datalist))
                    activity?.title = "한국 C&MA: " + datalist.size + "교회"
                }
            }
            // Every click is reported as handled, including an item id that none of the branches
            // matches, which then changes nothing.
            true
        }
        menu.show()
    }

    private fun initBottomSheet() {
        // Inflated with a null parent because the sheet has no container yet. This runs from
        // onCreate, before the fragment's own view exists.
        bottomSheetInfo = layoutInflater.inflate(R.layout.dialog_church_info, null)
        dialogInfo = BottomSheetDialog(context!!)
        dialogInfo.setContentView(bottomSheetInfo)
        // Neither a touch outside nor Back can close this sheet by default, so it stays open until
        // something calls dismiss, such as the key listener set for it.
        dialogInfo.setCanceledOnTouchOutside(false)
        dialogInfo.setCancelable(false)

        // Each view is looked up once here. Code holding this fragment as OnChurchDialogListener
        // then reaches it through the overridden property instead of searching the sheet again.
        ivBackChurchInfo = bottomSheetInfo.findViewById(R.id.ivBackChurchInfo)
        ivFavoriteChurchInfo = bottomSheetInfo.findViewById(R.id.ivFavoriteChurchInfo)
        ivShareChurchInfo = bottomSheetInfo.findViewById(R.id.ivShareChurchInfo)
        ivAdminChurchInfo = bottomSheetInfo.findViewById(R.id.ivAdminChurchInfo)
        ivProfileChurchInfo = bottomSheetInfo.findViewById(R.id.ivProfileChurchInfo)

        youTubeThumbnailChurchInfo = bottomSheetInfo.findViewById(R.id.youTubeThumbnailChurchInfo)

        tvTitleChurchInfo = bottomSheetInfo.findViewById(R.id.tvTitleChurchInfo)
        tvAreaChurchInfo = bottomSheetInfo.findViewById(R.id.tvAreaChurchInfo)
        tvPastorChurchInfo = bottomSheetInfo.findViewById(R.id.tvPastorChurchInfo)
        tvPhoneChurchInfo = bottomSheetInfo.findViewById(R.id.tvPhoneChurchInfo)
        tvEmailChurchInfo = bottomSheetInfo.findViewById(R.id.tvEmailChurchInfo)
        tvAddressChurchInfo = bottomSheetInfo.findViewById(R.id.tvAddressChurchInfo)
        tvWebChurchInfo = bottomSheetInfo.findViewById(R.id.tvWebChurchInfo)
        tvNoteChurchInfo = bottomSheetInfo.findViewById(R.id.tvNoteChurchInfo)
        tvYouTubeChurchInfo = bottomSheetInfo.findViewById(R.id.tvYouTubeChurchInfo)

        bottomSheetEdit = layoutInflater.inflate(R.layout.dialog_church_edit, null)
        dialogEdit = BottomSheetDialog(context!!)
        dialogEdit.setContentView(bottomSheetEdit)
        dialogEdit.setCanceledOnTouchOutside(false)
        // Same non-cancelable setup as the info sheet. Back is handled by the listener added in
        // onCreateView, which lets other keys reach the text fields.
        dialogEdit.setCancelable(false)

        ivBackChurchEdit = bottomSheetEdit.findViewById(R.id.ivBackChurchEdit)
        ivCancelChurchEdit = bottomSheetEdit.findViewById(R.id.ivCancelChurchEdit)
        ivDeleteChurchEdit = bottomSheetEdit.findViewById(R.id.ivDeleteChurchEdit)
        ivProfileChurchEdit = bottomSheetEdit.findViewById(R.id.ivProfileChurchEdit)
        ivUpdateChurchEdit = bottomSheetEdit.findViewById(R.id.ivUpdateChurchEdit)

        etChurchKrChurchEdit = bottomSheetEdit.findViewById(R.id.etChurchKrChurchEdit)
        etChurchEnChurchEdit = bottomSheetEdit.findViewById(R.id.etChurchEnChurchEdit)
        etPastorKrChurchEdit = bottomSheetEdit.findViewById(R.id.etPastorKrChurchEdit)
        etPastorEnChurchEdit = bottomSheetEdit.findViewById(R.id.etPastorEnChurchEdit)
        etPhoneChurchEdit = bottomSheetEdit.findViewById(R.id.etPhoneChurchEdit)
        etEmailChurchEdit = bottomSheetEdit.findViewById(R.id.etEmailChurchEdit)
        etAddressChurchEdit = bottomSheetEdit.findViewById(R.id.etAddressChurchEdit)
        etWebChurchEdit = bottomSheetEdit.findViewById(R.id.etWebChurchEdit)
        etNoteChurchEdit = bottomSheetEdit.findViewById(R.id.etNoteChurchEdit)
        etYoutubeChurchEdit = bottomSheetEdit.findViewById(R.id.etYoutubeChurchEdit)
        tvAreaChurchEdit = bottomSheetEdit.findViewById(R.id.tvAreaChurchEdit)

        // Installs the consume-all-keys Back handler for the info sheet. onCreateView sets an
        // identical one later, which takes its place.
        dialogInfo.setOnKeyListener { di, keyCode, event ->
            when(keyCode) {
                KeyEvent.KEYCODE_BACK ->
                    dialogInfo.dismiss()
            }
            true }
    }
}
