/*
 * Shows the stored push messages in a list backed by a cursor from PopinfoUtils, and keeps the
 * app's unread flag and the host activity's notification icon in step with it. onCreateView checks
 * the layout, binds it, connects the list to a PopinfoListAdapter over the message cursor, and
 * observes app.pushReceived so that each push runs refreshPopinfoList. refreshPopinfoList queries
 * a fresh cursor, swaps it into the adapter and recomputes the unread state. binding, listView and
 * cursor belong to one view and are cleared in onDestroyView; callback comes from onAttach.
 */
package app.popinfo

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import app.back.FragmentCallback
import app.databinding.PopinfoLayoutBinding
import app.lifecycle.LifecycleDispatcher
import app.ui.RefreshListener
import app.ui.ActionCallback
import jp.velvoto.android.MainActivity
import jp.velvoto.android.MyApp
import jp.quavalor.popinfo.sdk.PopinfoListAdapter
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.velvoto.android.R

class PopinfoListFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var app: MyApp

    /**
     * Non-null only from a successful onCreateView until onDestroyView.
     */
    private var binding: PopinfoLayoutBinding? = null

    /**
     * Cache for findListView, which never writes it itself; the callers at onCreateView and
     * refreshPopinfoList store its result.
     */
    private var listView: ListView? = null

    /**
     * The cursor the adapter currently shows; replaced on each refresh and closed in
     * onDestroyView.
     */
    private var cursor: Cursor? = null

    var callback: FragmentCallback? = null

    override fun onViewCreated(view: View) {
        val owner = viewLifecycleOwner
        owner.initialize()
        owner.mLifecycleRegistry.addObserver(LifecycleDispatcher(4, this))
    }

    fun findListView(): ListView {
        // Returns the cached list when there is one, so the id lookups below run only when the
        // cache is empty.
        listView?.let { return it }

        // This requires binding to be set, so the first call must come after the layout is bound
        // in onCreateView.
        val bind = binding!!
        // Looks up the framework ids by name at runtime; the cast on the next line throws if the
        // root has no view with that id.
        val listId = resources.getIdentifier("list", "id", "android")
        val list = bind.root.findViewById<View>(listId) as ListView
        val emptyId = resources.getIdentifier("empty", "id", "android")
        // ListView shows this view in place of the list while the adapter has no rows.
        list.emptyView = bind.root.findViewById(emptyId)
        return list
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.popinfo_layout, container, false)

        // Every required child view must be present; otherwise fail with the first missing one.
        var missingId = android.R.id.empty
        if ((ViewBindings.findChildViewById(view, android.R.id.empty) as TextView?) != null) {
            missingId = android.R.id.list
            if ((ViewBindings.findChildViewById(view, android.R.id.list) as ListView?) != null) {
                missingId = R.id.popinfo_list_divider_bottom
                if (ViewBindings.findChildViewById(view, R.id.popinfo_list_divider_bottom) != null) {
                    missingId = R.id.popinfo_list_divider_header
                    if (ViewBindings.findChildViewById(view, R.id.popinfo_list_divider_header) != null) {
                        missingId = R.id.popinfo_list_layout
                        if ((ViewBindings.findChildViewById(view, R.id.popinfo_list_layout) as RelativeLayout?) != null) {
                            missingId = R.id.swipe_layout
                            val swipeLayout = ViewBindings.findChildViewById(view, R.id.swipe_layout) as SwipeRefreshLayout?
                            if (swipeLayout != null) {
                                val root = view as RelativeLayout
                                // Only the root and the swipe layout are passed in; the other
                                // checks just confirm those views exist.
                                val bind = PopinfoLayoutBinding(root, 5, swipeLayout)
                                binding = bind

                                PopinfoUiUtils.clearNotification(requireContext())

                                // This throws if activity is null or the application is not MyApp;
                                // app must be set before the pushReceived observer below uses it.
                                app = activity?.applicationContext as MyApp

                                val list = findListView()
                                listView = list
                                list.onItemClickListener = OnItemClickListener(this)

                                // Kept in the field so refresh and onDestroyView can reach the
                                // cursor the adapter was built with.
                                cursor = PopinfoUtils.getPopinfoMessageCursor(requireContext())
                                val adapter = PopinfoListAdapter(requireContext(), cursor)
                                listView?.adapter = adapter

                                bind.swipeRefresh.setOnRefreshListener(RefreshListener(8, this))

                                val owner = viewLifecycleOwner
                                // Bound to the view's lifecycle owner, not the fragment, so the
                                // observer's lifetime follows the view that refreshPopinfoList
                                // updates.
                                val cb: (Unit) -> Unit = { refreshPopinfoList() }
                                app.pushReceived.observe(owner, ActionCallback(2, cb))

                                return root
                            }
                        }
                    }
                }
            }
        }
        // Reports the missing view by its full resource name rather than its numeric id.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun refreshPopinfoList() {
        // Falls back to findListView when the cache is empty, which still needs binding; after
        // onDestroyView the !! in findListView throws.
        var list = listView
        if (list == null) {
            list = findListView()
            listView = list
        }

        // CursorAdapter.changeCursor closes the previous cursor, so only the newest one stays
        // open.
        cursor = PopinfoUtils.getPopinfoMessageCursor(requireContext())
        (list.adapter as CursorAdapter).changeCursor(cursor)

        // True as soon as one unread message exists; with 0 unread the flag and the icon are both
        // switched off.
        val hasNotifications = PopinfoUtils.getUnreadMessagesCount(requireContext()) > 0
        app.informationEnabled = hasNotifications

        // No icon update happens before onAttach sets callback; when set, it must be a MainActivity or
        // the cast throws.
        callback?.let { cb ->
            (cb as MainActivity).updateNotificationIcon(hasNotifications)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that is not a FragmentCallback fails at once rather than on the
        // first refresh.
        callback = context as? FragmentCallback ?: throw RuntimeException("$context must implement MyFragmentCallback")
    }

    override fun onDestroyView() {
        mCalled = true
        binding = null
        // A new view gets its own list, adapter and cursor.
        listView = null
        // Closed here because the adapter that used it goes away with the view.
        cursor?.close()
        cursor = null
    }
}
