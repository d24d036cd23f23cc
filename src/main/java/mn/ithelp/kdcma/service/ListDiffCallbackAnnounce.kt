package mn.ithelp.kdcma.service

import android.support.v7.util.DiffUtil

import mn.ithelp.kdcma.model.AnnounceVO

/**
 * Rows are the same item when their uid is equal, and have the same contents when everything the
 * row shows is equal.
 */
class ListDiffCallbackAnnounce(private val newList: ArrayList<AnnounceVO>, private val oldList: ArrayList<AnnounceVO>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].uid == newList[newItemPosition].uid
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.email == new.email && old.date == new.date && old.note == new.note && old.web == new.web &&
                old.imageUrl == new.imageUrl && old.youtubeUrl == new.youtubeUrl
    }
}
