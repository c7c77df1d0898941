package app.popinfo

import android.view.View
import android.widget.AdapterView
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import jp.quavalor.popinfo.sdk.PopinfoUtils

/**
 * A row of the notifications list: marks its message read, opens the message screen for it and
 * shows the list again with the row read and the unread count lowered.
 */
class OnItemClickListener(private val fragment: PopinfoListFragment) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val context = parent.context
        PopinfoUtils.updateReadFlag(context, id)
        PopinfoUiUtils.showMessageView(context, id)
        fragment.refreshPopinfoList()
    }
}
