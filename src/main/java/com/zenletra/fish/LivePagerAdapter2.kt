package com.zenletra.fish

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenletra.fish.live.LiveRoomFragment
import com.zenletra.fish.live.widget.LivePlayUIView
import com.zenletra.fish.live.widget.LiveUIType

/**
 * The pages over a live room's video: the room overlay (head, chat, bottom bar) and, swiped to, a
 * clear page that leaves the video alone.
 */
class LivePagerAdapter2(fm: FragmentManager, private val uiType: LiveUIType, private val liveId: Long) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var current: LiveRoomFragment? = null
    private var overlay: LiveRoomFragment? = null

    override fun getCount() = 2

    override fun getItem(position: Int): Fragment = LiveRoomFragment.newInstance(uiType, liveId, position == 0)

    override fun setPrimaryItem(container: android.view.ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        current = item as? LiveRoomFragment
    }

    override fun instantiateItem(container: android.view.ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (position == 0) overlay = fragment as? LiveRoomFragment
        return fragment
    }

    fun currentFragment(): LiveRoomFragment? = current

    /** The overlay page's room view, whose chat list shows the messages. */
    val chatView: LivePlayUIView?
        get() = overlay?.uiView()
}
