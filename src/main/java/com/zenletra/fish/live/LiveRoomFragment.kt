/*
 * Shows one page of a live room: newInstance puts the UI type's ordinal, the live id and the
 * overlay flag in the arguments, and onCreateView hides the room view unless the flag is set.
 * onViewCreated then fetches the live detail, for overlay pages only, and hands the reply's live
 * and member to the view with the stored type. The host calls changeOrientation and
 * resetOrientation to hide the view and show it again.
 */
package com.zenletra.fish.live

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.LiveApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.http.entity.resp.LiveResp
import com.zenletra.fish.live.widget.LivePlayUIView
import com.zenletra.fish.live.widget.LiveUIType
import retrofit2.Call
import retrofit2.Response

/**
 * A page over a live room's video. The overlay page reads the room (live and anchor) and shows it
 * in the room view for its role; the other page is empty, so swiping to it clears the screen.
 * In landscape the overlay is hidden.
 */
class LiveRoomFragment : BaseFragment() {

    /**
     * Cleared in onDestroyView, so the fragment does not hold a destroyed view; a reply that
     * arrives after that finds null and draws nothing.
     */
    private var ui: LivePlayUIView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_live_room, container, false)
        ui = view.findViewById(R.id.live_room_ui_view)
        // A missing argument counts as false, so the page is hidden unless the caller asked for
        // the overlay.
        if (arguments?.getBoolean(KEY_OVERLAY) != true) {
            ui?.visibility = View.GONE
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments?.getBoolean(KEY_OVERLAY) == true) loadRoom()
    }

    override fun onDestroyView() {
        ui = null
        super.onDestroyView()
    }

    /**
     * Null before onCreateView and after onDestroyView, so callers must allow for no view.
     */
    fun uiView(): LivePlayUIView? = ui

    private fun loadRoom() {
        // The ordinal written by newInstance is turned back into the enum; a missing argument
        // gives 0, the first constant.
        val uiType = LiveUIType.values()[arguments?.getInt(KEY_UI_TYPE) ?: 0]
        val liveId = arguments?.getLong(KEY_LIVE_ID) ?: 0
        LiveApi.instance().getLiveDetail(Pair("liveId", liveId)).enqueue(object : ApiCallback<LiveResp>(context) {
            override fun onSuccess(call: Call<LiveResp>?, response: Response<LiveResp>?) {
                // A reply with no body or no detail leaves the view as it is.
                val room = response?.body()?.detail ?: return
                ui?.showInfo(uiType, room.live, room.member)
            }
        })
    }

    fun changeOrientation(orientation: Int) {
        // Any other orientation value, not only portrait, goes through resetOrientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ui?.visibility = View.GONE
        } else {
            resetOrientation()
        }
    }

    fun resetOrientation() {
        // Only the overlay page is shown again, so the empty page stays empty after rotating back.
        if (arguments?.getBoolean(KEY_OVERLAY) == true) ui?.visibility = View.VISIBLE
    }

    companion object {
        private const val KEY_UI_TYPE = "ui_type"
        private const val KEY_LIVE_ID = "live_id"
        private const val KEY_OVERLAY = "overlay"

        fun newInstance(uiType: LiveUIType, liveId: Long, overlay: Boolean) = LiveRoomFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_UI_TYPE, uiType.ordinal)
                putLong(KEY_LIVE_ID, liveId)
                putBoolean(KEY_OVERLAY, overlay)
            }
        }
    }
}
