/*
 * Runs a live-stream search screen in two roles. An instance started without a keyword is the
 * entry page: it shows saved search history and server hot words, and each search from it opens a
 * new instance of this activity carrying that keyword. An instance started with a keyword runs the
 * search and shows results in two tabs, a two-column grid of live rooms and a list of anchors,
 * which share one RecyclerView. Each tab pages on its own, with a page counter, a loading flag and
 * a request counter; responses from a request that has since been superseded are dropped. History
 * is stored as a JSON string list in SharedPreferences, newest first, with at most ten entries.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zenletra.common.glide.GlideLoader
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.AnchorListAdapter
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.DimenUtil
import com.zenletra.fish.GenericType
import com.zenletra.fish.LiveApi
import com.zenletra.fish.LiveListAdapter
import com.zenletra.fish.R
import com.zenletra.fish.UserPrefs
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.AnchorInfo
import com.zenletra.fish.http.entity.bean.HotWords
import com.zenletra.fish.http.entity.bean.LiveListInfo
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.push.WGRouter
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.inflate
import kotlinx.android.synthetic.main.activity_search_live.*
import retrofit2.Call
import retrofit2.Response

/**
 * Handles clicks on the toolbar, on history and hot-word tags, and on result items, and handles
 * the keyboard's search action.
 */
class LiveSearchActivity : BaseActivity(), View.OnClickListener, TextView.OnEditorActionListener {

    companion object {
        /**
         * The keyword goes in under WGRouter.KEY_TAB_NAME. onCreate reads it back, and an empty
         * keyword makes the new instance an entry page rather than a results page.
         */
        fun launch(activity: Activity, keyword: String = "") {
            val intent = Intent(activity, LiveSearchActivity::class.java)
            intent.putExtra(WGRouter.KEY_TAB_NAME, keyword)
            activity.startActivity(intent)
        }
    }

    private var liveAdapter: LiveListAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var anchorAdapter: AnchorListAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * When true, the anchor list is attached to the RecyclerView and scrolling pages anchors; when
     * false, the live grid is attached and scrolling pages live rooms.
     */
    private var anchorMode = false
    /**
     * Stays true only for an instance opened without a keyword. search() and showSearchHistory()
     * branch on it.
     */
    private var standalone = true
    private var keyword = ""
    /**
     * The next page to request. It is reset to 1 on each new search and incremented only after a
     * page arrives.
     */
    private var livePage = 1
    private var hasMoreLives = false
    private var loadingLives = false
    /**
     * Incremented on each live request. A callback compares its captured value with this field to
     * tell whether it is still the latest request.
     */
    private var liveRequest = 0
    private var anchorPage = 1
    private var hasMoreAnchors = false
    private var loadingAnchors = false
    private var anchorRequest = 0

    private val maxHistorySize = 10
    private var prefs: SharedPreferences? = null
    private var gson: Gson? = null
    /**
     * Kept in sync with SharedPreferences through loadSearchHistory() and saveSearchHistory().
     * Index 0 is the most recent keyword.
     */
    private val searchHistory = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_live)

        // The keyword must be read before initViews() and loadSearchHistory(), because the branch
        // below and showSearchHistory() depend on what it sets.
        keyword = intent.getStringExtra(WGRouter.KEY_TAB_NAME)
        prefs = UserPrefs.prefs(UserPrefs.prefsName())
        gson = Gson()

        initViews()

        loadSearchHistory()

        // A results instance fills the box and searches at once, and it never shows history. An
        // entry page focuses the input and fetches hot words instead.
        if (keyword.isNotEmpty()) {
            standalone = false
            fillSearchText(keyword)
            search(keyword)
        } else {
            search_ed.requestFocus()
            loadHotWords()
        }
    }

    /**
     * Reloads history when the user returns from a results instance, which may have added keywords
     * to the shared preference.
     */
    override fun onRestart() {
        super.onRestart()
        loadSearchHistory()
    }

    private fun initViews() {
        setHorizontalPadding(search_ll, search_ll, DimenUtil.dp(50))
        search_iv_back.setOnClickListener(this)
        search_tv_search.setOnClickListener(this)
        search_iv_clean.setOnClickListener(this)
        search_tv_live.setOnClickListener(this)
        search_tv_anchor.setOnClickListener(this)
        search_iv_close.setOnClickListener(this)

        search_ed.setOnEditorActionListener(this)

        anchorAdapter = AnchorListAdapter()
        anchorAdapter?.setOnClickListener(this)
        linearLayoutManager = LinearLayoutManager(this)

        liveAdapter = LiveListAdapter()
        liveAdapter?.setOnClickListener(this)
        gridLayoutManager = GridLayoutManager(this, 2)
        // Both layout managers are created once and swapped by updateRecyclerAdapter(), so each
        // tab keeps its own adapter data across tab switches.
        gridLayoutManager?.spanSizeLookup = liveAdapter!!.SpanLookup()

        updateRecyclerAdapter()
        // Every scroll event checks only the visible tab for more pages. The loading flags stop
        // these repeated calls from stacking requests.
        search_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (anchorMode) {
                    loadMoreAnchors()
                } else {
                    loadMoreLives()
                }
            }
        })
    }

    // 加载更多主播
    private fun loadMoreAnchors() {
        // Works when called before any layout, because the null fallbacks make both counts 0 and
        // the size check then fails.
        val lastVisible = linearLayoutManager?.findLastVisibleItemPosition() ?: 0
        val totalItem = linearLayoutManager?.itemCount ?: 0
        if (!hasMoreAnchors) return
        // With 20 items and the last visible at position 16, the gap is 4, so the next page loads.
        // A list of fewer than 4 items never triggers paging from here.
        if (totalItem - lastVisible <= 4 && totalItem >= 4) {
            loadAnchors(keyword)
        }
    }

    // 加载更多直播间
    private fun loadMoreLives() {
        val lastVisible = gridLayoutManager?.findLastVisibleItemPosition() ?: 0
        val visibleCount = gridLayoutManager?.childCount ?: 0
        val totalItem = gridLayoutManager?.itemCount ?: 0
        // Stays false until a live page arrives. After that it remains true while each page is
        // non-empty.
        if (!hasMoreLives) return
        // totalItem > visibleCount additionally requires that the grid holds more items than are
        // currently laid out on screen.
        if (totalItem - lastVisible <= 4 && totalItem > visibleCount
            && totalItem >= 4) {
            loadLives(keyword)
        }
    }

    /**
     * Returns early when the wanted adapter is already attached, so repeated tab clicks don't
     * reset the scroll position.
     */
    private fun updateRecyclerAdapter() {
        if (anchorMode) {
            if (search_recycler_view.adapter is AnchorListAdapter) return
            search_recycler_view.adapter = anchorAdapter
            search_recycler_view.layoutManager = linearLayoutManager
        } else {
            if (search_recycler_view.adapter is LiveListAdapter) return
            search_recycler_view.adapter = liveAdapter
            search_recycler_view.layoutManager = gridLayoutManager
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME search key is consumed. Returning false for other actions leaves them to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch()
            return true
        }
        return false
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.search_iv_back) {
            finish()
        } else if (v?.id == R.id.search_tv_search) {
            submitSearch()
        } else if (v?.id == R.id.search_iv_clean) {
            // The empty list is saved as well, so loadSearchHistory() on restart does not bring
            // the old entries back.
            searchHistory.clear()
            saveSearchHistory()
            showSearchHistory()
            ToastHelper.Toaster.show(this, "已清空搜索历史")
        } else if (v?.id == R.id.search_tv_live) {
            switchTab(false)
        } else if (v?.id == R.id.search_tv_anchor) {
            switchTab(true)
        } else if (v?.id == R.id.search_iv_close) {
            search_ed.text.clear()
        } else if (v?.id == R.id.item_search_tag && v.tag is String) {
            val tag = v.tag as String
            fillSearchText(tag)
            search(tag)
        } else if (v?.tag is AnchorInfo) {
            val anchor = v.tag as AnchorInfo
            // An anchor who is currently live opens that live room. Otherwise the anchor's own
            // list page opens.
            if (anchor.liveStatus == LiveStatus.LIVE.status) {
                LivePlayActivity.start(this, anchor.livingLiveId)
            } else {
                LiveAnchorListActivity.start(this, anchor.anchorId, anchor.anchorName)
            }
        } else if (v?.tag is LiveListInfo) {
            val live = v.tag as LiveListInfo
            // A live room with a playback URL opens the replay screen. Without one, it opens the
            // live player.
            if (live.playbackUrl.isNullOrEmpty()) {
                LivePlayActivity.start(this, live.liveId)
            } else {
                LiveReplayActivity.start(this, live.liveId)
            }
        } else if (v?.tag is HotWords) {
            val tag = (v.tag as? HotWords)?.hotWord ?: return

            fillSearchText(tag)
            search(tag)
        }
    }

    private fun loadSearchHistory() {
        val history = prefs?.getString(UserPrefs.searchHistoryKey(), "")
        if (history.isNullOrEmpty()) return
        // An empty or missing stored value leaves the in-memory list and the views untouched. A
        // parse that yields null does the same.
        gson?.fromJson<List<String>>(history, object : GenericType<List<String>>() {}.type)?.let {
            searchHistory.clear()
            searchHistory.addAll(it)
            showSearchHistory()
        }
    }

    /**
     * The parameter shadows the field, so the field is updated through this.anchorMode. The red
     * text and the visible underline mark the selected tab.
     */
    private fun switchTab(anchorMode: Boolean) {
        this.anchorMode = anchorMode
        if (anchorMode) {
            search_tv_anchor_line.visibility = View.VISIBLE
            search_tv_anchor.setTextColor(ColorResolver.resolve(this, R.color.wg_color_text_red))
            search_tv_live_line.visibility = View.GONE
            search_tv_live.setTextColor(ColorResolver.resolve(this, R.color.wg_color_text_black))
        } else {
            search_tv_live_line.visibility = View.VISIBLE
            search_tv_live.setTextColor(ColorResolver.resolve(this, R.color.wg_color_text_red))
            search_tv_anchor_line.visibility = View.GONE
            search_tv_anchor.setTextColor(ColorResolver.resolve(this, R.color.wg_color_text_black))
        }
        updateRecyclerAdapter()
    }

    private fun submitSearch() {
        // Empty input falls back to the hint, which showHotWords() sets to the first hot word.
        // When both are empty, the user only gets a toast.
        val text = search_ed.text?.toString()?.trim() ?: ""
        val hint = search_ed.hint?.toString()?.trim() ?: ""
        search_ed.setSelection(text.length)
        if (text.isNotEmpty()) {
            search(text)
        } else if (hint.isNotEmpty()) {
            search(hint)
        } else {
            ToastHelper.Toaster.show(this, "请输入搜索内容")
        }
    }

    private fun search(keyword: String) {
        hideKeyboard()
        // On the entry page nothing is searched here. The box is cleared and a new results
        // instance is started; that instance records the keyword in history.
        if (standalone) {
            search_ed.setText("")
            launch(this, keyword)
            return
        }
        // A keyword already in the list is not moved to the front. For example, searching "a" with
        // history [b, a] leaves it as [b, a].
        if (!searchHistory.contains(keyword)) {
            // 将最新的搜索内容插入到首位
            searchHistory.add(0, keyword)
            if (searchHistory.size > maxHistorySize) {
                // 移除尾部的数据，保证列表中最多有10条记录
                searchHistory.removeAt(maxHistorySize)
            }
            saveSearchHistory()
        }
        // Resetting both pages to 1 makes the next responses replace the adapter data through
        // setData instead of appending to it.
        livePage = 1
        anchorPage = 1
        this.keyword = keyword
        showSearchResults()
        // Clearing the flag lets a new search start even while an older page is still loading. The
        // request counter then drops the older response, and the older onFinish leaves the flag
        // alone.
        loadingAnchors = false
        loadAnchors(keyword)
        loadingLives = false
        loadLives(keyword)
    }

    private fun loadHotWords() {
        // Only entry pages call this, and an empty response body shows nothing.
        LiveApi.service().hotWords("type" to 2L)
            .enqueue(object : ApiCallback<CommonList<HotWords>>(this) {
                override fun onSuccess(call: Call<CommonList<HotWords>>?,
                                       response: Response<CommonList<HotWords>>?) {
                    val hotWordList = response?.body()?.list ?: return
                    showHotWords(hotWordList)
                }
            })
    }

    private fun loadLives(keyword: String) {
        if (loadingLives) return
        loadingLives = true
        // The value is captured in this local so that the callbacks can check it against the field
        // after other requests have started.
        val request = ++liveRequest
        val options = mutableMapOf<String, Any>()
        options["page"] = livePage
        options["searchValue"] = keyword
        options["originType"] = "3"
        LiveApi.service()
            .searchLives(options)
            .enqueue(object : ApiCallback<CommonList<LiveListInfo>>(this) {
                override fun onSuccess(call: Call<CommonList<LiveListInfo>>?,
                                       response: Response<CommonList<LiveListInfo>>?) {
                    // Drops a response when a newer search has started a later request since this
                    // one.
                    if (request != liveRequest) return
                    response?.body()?.list?.let { liveList ->
                        if (livePage == 1) {
                            liveAdapter?.setData(liveList)
                        } else {
                            liveAdapter?.addData(liveList)
                        }
                        // Paging continues until the server returns an empty page, so the last
                        // request for a keyword always comes back empty.
                        hasMoreLives = liveList.isNotEmpty()
                        ++livePage
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Only the latest request may clear the flag. Otherwise a stale callback could
                    // let a second, overlapping request for the current search start.
                    if (request == liveRequest) loadingLives = false
                }
            })
    }

    private fun loadAnchors(keyword: String) {
        if (loadingAnchors) return
        loadingAnchors = true
        val request = ++anchorRequest
        val options = mutableMapOf<String, Any>()
        options["page"] = anchorPage
        options["searchValue"] = keyword
        LiveApi.service().searchAnchors(options).enqueue(object : ApiCallback<CommonList<AnchorInfo>>(this) {
            // Set only when a page was applied, so that onFinish pages again only after real
            // progress.
            private var loaded = false

            override fun onSuccess(call: Call<CommonList<AnchorInfo>>?, response: Response<CommonList<AnchorInfo>>?) {
                if (request != anchorRequest) return
                response?.body()?.list?.let { anchorList ->
                    if (anchorPage == 1) {
                        anchorAdapter?.setData(anchorList)
                    } else {
                        anchorAdapter?.addData(anchorList)
                    }
                    hasMoreAnchors = anchorList.isNotEmpty()
                    ++anchorPage
                    loaded = true
                }
            }

            override fun onFinish() {
                super.onFinish()
                if (request != anchorRequest) return
                loadingAnchors = false
                // Checks straight away whether the list still ends within 4 items of the screen,
                // so short pages keep loading without waiting for a scroll.
                if (loaded) loadMoreAnchors()
            }
        })
    }

    private fun saveSearchHistory() {
        // apply() writes the list to disk asynchronously. The in-memory list is the one that
        // counts for this instance.
        prefs?.edit()
            ?.putString(UserPrefs.searchHistoryKey(), gson?.toJson(searchHistory))
            ?.apply()
    }

    private fun hideKeyboard() {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(search_ed.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun showSearchHistory() {
        // Results instances never show history, even when the list is not empty. The flex box is
        // rebuilt from scratch so that cleared or reordered entries are not duplicated.
        if (searchHistory.isEmpty() || !standalone) {
            search_ly_history.visibility = View.GONE
            search_history_flex_box.visibility = View.GONE
            return
        }
        search_ly_history.visibility = View.VISIBLE
        search_history_flex_box.visibility = View.VISIBLE
        search_history_flex_box.removeAllViews()
        for (s in searchHistory) {
            val v = search_history_flex_box.inflate(R.layout.item_search_tag)
            v.findViewById<TextView>(R.id.item_search_tv_tag).text = s
            v.findViewById<View>(R.id.item_search_tv_icon).visibility = View.GONE
            v.tag = s
            v.setOnClickListener(this)
            search_history_flex_box.addView(v)
        }
    }

    private fun showHotWords(hotWordList: List<HotWords>) {
        search_tv_label.visibility = View.VISIBLE
        search_hot_flex_box.visibility = View.VISIBLE
        // This first hot word becomes the fallback keyword that submitSearch() uses when the box
        // is empty.
        search_ed.hint = hotWordList.firstOrNull()?.hotWord ?: ""
        for (hotWords in hotWordList) {
            val v = search_hot_flex_box.inflate(R.layout.item_search_tag)
            v.findViewById<TextView>(R.id.item_search_tv_tag).text = hotWords.hotWord ?: ""
            v.findViewById<View>(R.id.item_search_tv_icon).visibility = View.GONE
            v.findViewById<View>(R.id.item_search_tv_icon_img).visibility = View.GONE
            // A word with an image URL shows the image badge. Otherwise a text badge is tinted
            // with tagColor(), but only when tagWord is present.
            if (hotWords.wordUrl.isNullOrEmpty()) {
                hotWords.tagWord?.let { tagWord ->
                    (v.findViewById<TextView>(R.id.item_search_tv_icon)).apply {
                        text = tagWord
                        (background as? GradientDrawable)?.setColor(Color.parseColor(hotWords.tagColor()))
                        v.findViewById<View>(R.id.item_search_tv_icon).visibility = View.VISIBLE
                    }
                }
            } else {
                GlideLoader.load(this,
                    ImageUrlBuilder.appendImageRealWidth(hotWords.wordUrl, ImageUrlBuilder.defaultWidth()),
                    v.findViewById<ImageView>(R.id.item_search_tv_icon_img))
                v.findViewById<View>(R.id.item_search_tv_icon_img).visibility = View.VISIBLE
            }
            // The HotWords object is kept as the tag, so onClick can search its hotWord.
            v.tag = hotWords
            v.setOnClickListener(this)
            search_hot_flex_box.addView(v)
        }
    }

    /**
     * Moves the cursor to the end of the text that was just set.
     */
    private fun fillSearchText(text: String) {
        search_ed.setText(text)
        search_ed.setSelection(text.length)
    }

    /**
     * Hides the history and hot-word sections and shows the tabs and the result list. search()
     * calls it before the first page has arrived.
     */
    private fun showSearchResults() {
        search_ly_history.visibility = View.GONE
        search_history_flex_box.visibility = View.GONE
        search_tv_label.visibility = View.GONE
        search_hot_flex_box.visibility = View.GONE
        search_recycler_view.visibility = View.VISIBLE
        search_ly_tab.visibility = View.VISIBLE
    }
}
