/*
 * Shows the signed-in user's shopping cart and lets them change quantities, select items, delete
 * them and send selected items on to an order preview. Lifecycle callbacks reload the cart from
 * OrderApi, and applyCartList hands the result to CartAdapter. Every selection or quantity change
 * ends in updateTotal, which recomputes the price line and the two select-all icons. Edit mode
 * swaps the settle bar for a delete bar with a slide animation and clears all selections on each
 * switch. Network callbacks check viewReady before touching views, because the root view is cached
 * and answers can arrive after the view is destroyed.
 */
package com.zenletra.fish.order

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGActionSheet
import com.zenletra.fish.CartAdapter
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.DpConverter
import com.zenletra.fish.OrderApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.http.entity.bean.CartInfo
import com.zenletra.fish.http.entity.req.DeleteAll
import com.zenletra.fish.http.entity.req.PreOrder
import com.zenletra.fish.http.entity.req.PreOrderInfo
import com.zenletra.fish.http.entity.resp.CartListResp
import com.zenletra.fish.http.entity.resp.OrderPreResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.network.base.Empty

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as click and long-click listener both for its own bars and for the adapter's rows. Views
 * whose tag is a CartInfo are treated as cart rows.
 */
class CartFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Inflated once and returned again whenever this fragment instance recreates its view.
     */
    private var rootView: View? = null

    /**
     * Set true at the end of setupViews and false in onDestroyView. onResume, the visibility hint
     * and network answers read it to decide whether requireView() may be called.
     */
    private var viewReady: Boolean = false

    /**
     * Replaced by a new adapter each time setupViews runs. It holds the item list that totals,
     * settle and delete requests read from.
     */
    private var cartAdapter: CartAdapter? = null


    /**
     * Mirrors the select-all icons. toggleAllSelected flips it, and updateTotalPrice rewrites it
     * from the actual row selection.
     */
    private var allSelected = false
    /**
     * True while the delete bar is shown. In this mode disabled rows also count for selection and
     * totals.
     */
    private var editing = false
    private var firstLoad = true

    companion object {
        fun newInstance() = CartFragment()

        // The names MainPagerAdapter and ShopCartActivity use for newInstance.
        fun create() = newInstance()
        val factory: Companion get() = this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The first inflation is kept so a recreated view returns the same tree. A View can have
        // only one parent, so the following detach from the old container is needed, or adding it
        // to the new container would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cart, container, false)
        }
        (rootView?.parent as? ViewGroup)?.removeView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs first so the adapter exists and viewReady is true by the time the cart
        // answer arrives.
        setupViews()
        loadCart(true)
    }

    override fun onResume() {
        super.onResume()
        // Skipped before the first onViewCreated and after onDestroyView, when there are no views
        // to fill; onViewCreated does the first load itself.
        if (viewReady) {
            loadCart(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so callbacks still in flight return before requireView(), which would throw
        // without a view.
        viewReady = false
    }

    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        // Each time the page becomes visible again, edit mode is left, which also clears
        // selections and slides the settle bar back.
        if (visible && viewReady) {
            setLightStatusBar(true)
            if (editing) toggleEditMode()
        }
    }

    override fun onClick(v: View?) {
        val context = this.activity ?: return
        // Branches are tried in order. The row's select, minus and plus buttons match only when
        // tagged with a CartInfo, and they must be checked before the last branch, which opens the
        // product page for any other tagged view.
        when {
            v?.id == R.id.navigation_iv_left -> HomeActivity.start(context, UriRouter.getHomePage())
            v?.id == R.id.navigation_tv_right -> toggleEditMode()
            // This view and cart_tv_delete_all below flip the same allSelected state, then
            // recompute totals and icons.
            v?.id == R.id.cart_tv_all -> {
                toggleAllSelected()
                updateTotal()
            }
            v?.id == R.id.cart_tv_settle -> goToSettle()
            v?.id == R.id.cart_tv_delete_all -> {
                toggleAllSelected()
                updateTotal()
            }
            v?.id == R.id.cart_tv_delete -> deleteSelected()
            v?.id == R.id.item_tv_btn -> HomeActivity.start(context, UriRouter.getHomePage())
            v?.id == R.id.item_iv_select && v.tag is CartInfo -> {
                cartAdapter?.toggleSelected((v.tag as CartInfo).cartId)
                updateTotal()
            }
            // The delta is -1 or +1; changeQuantity refuses to drop below a count of one.
            v?.id == R.id.item_count_minus && v.tag is CartInfo -> changeQuantity(v.tag as CartInfo, -1)
            v?.id == R.id.item_count_plus && v.tag is CartInfo -> changeQuantity(v.tag as CartInfo, +1)
            v?.tag is CartInfo -> ProductionActivity.launch(context, (v?.tag as CartInfo).itemId)
        }

    }

    override fun onLongClick(v: View?): Boolean {
        val context = this.activity ?: return false
        // Only cart rows get the action sheet and consume the long press. Other views return false
        // so normal handling continues.
        return if (v?.tag is CartInfo) {
            WGActionSheet(context)
                .setButtons(
                    arrayOf("删除"),
                    object : SwitchCallbacks.OnToggleListener {
                        override fun onToggle(nowOn: Int, on: Boolean) {
                            // The listener ignores which button was chosen; with a single button,
                            // any choice deletes this row's cart entry.
                            deleteItem((v.tag as CartInfo).cartId)
                        }
                    },
                    "确认删除", WGActionSheet.Type.Warning
                ).show()
            true
        } else {
            false
        }
    }

    override fun onLoad() {
        super.onLoad()
        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
        // Stops the pull-to-refresh spinner and recomputes totals for whatever the adapter now
        // holds.
        swipe.isRefreshing = false
        updateTotal()
    }

    /**
     * Wires the navigation bar, bottom bars, list and pull-to-refresh to this fragment. It runs on
     * every onViewCreated because the adapter and listeners are created anew, and it marks
     * viewReady only at its end.
     */
    private fun setupViews() {
        adjustTitle(
            requireView().findViewById<LinearLayout>(R.id.navigation), requireView().findViewById<RelativeLayout>(R.id.navigation_rl)
        )
        val title = requireView().findViewById<TextView>(R.id.navigation_title)
        title.text = "购物车"
        requireView().findViewById<ImageView>(R.id.navigation_iv_left).setImageResource(R.drawable.ic_nav_msg)
        requireView().findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        val right = requireView().findViewById<TextView>(R.id.navigation_tv_right)
        right.text = "编辑"
        requireView().findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.cart_tv_all).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.cart_tv_settle).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.cart_tv_delete_all).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.cart_tv_delete).setOnClickListener(this)
        // A new adapter starts empty; its items come from the loadCart that onViewCreated runs
        // next.
        cartAdapter = CartAdapter()
        cartAdapter?.setItemClickListener(this)
        cartAdapter?.setItemLongClickListener(this)
        val lm = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.cart_recycler_view).layoutManager = lm
        requireView().findViewById<RecyclerView>(R.id.cart_recycler_view).adapter = cartAdapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setColorSchemeResources(R.color.wg_color_black_main)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                // Logged out, loadCart asks nothing and onLoad never stops the spinner, so it is
                // not left on.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = AccountManager.isLoggedIn()
                loadCart(true)
            }
        })
        viewReady = true
    }

    /** Reloads the cart (ShopCartActivity's name for loadCart). */
    fun refresh(bgLoad: Boolean) = loadCart(bgLoad)

    /**
     * Does nothing when logged out, or while the base class still has a load or refresh pending,
     * so overlapping requests are not stacked. bgLoad picks requestLoad over requestRefresh. The
     * calls inside this fragment pass true, and refresh passes its argument through.
     */
    private fun loadCart(bgLoad: Boolean) {
        if (!AccountManager.isLoggedIn()) return
        if (pendingLoad || pendingRefresh) return
        if (bgLoad) requestLoad() else requestRefresh()
        OrderApi.service().queryCart(Empty)
            .enqueue(object : CommonCallback<CartListResp>(activity) {
                override fun onSuccess(call: Call<CartListResp>?, response: Response<CartListResp>?) {
                    // The answer is dropped if the view went away. A missing body or list leaves
                    // the current items in place.
                    if (!viewReady) return
                    response?.body()?.list?.let {
                        applyCartList(it)
                    }
                }

                // runPending is called from onFinished whether or not the body was used.
                override fun onFinished() {
                    runPending()
                }
            })
    }

    /**
     * Only enabled, selected rows go to the preview, as sku and count pairs; selected disabled
     * rows are left out. The same list is handed to SettleActivity together with the server's
     * preview.
     */
    private fun goToSettle() {
        val preOders = ArrayList<PreOrderInfo>()
        cartAdapter?.items?.forEach {
            if (it.enabled && it.isSelected) {
                preOders.add(PreOrderInfo(it.skuId, it.count))
            }
        }

        if (preOders.isEmpty()) {
            ToastUtils.showText(activity, "您还没有选择宝贝哦")
        } else {
            OrderApi.service()
                .previewOrder(PreOrder(preOders))
                .enqueue(object : CommonCallback<OrderPreResp>(activity) {
                    override fun onSuccess(
                        call: Call<OrderPreResp>?, response: Response<OrderPreResp>?
                    ) {
                        // A null preview opens nothing, and no screen starts if the activity is
                        // already gone.
                        response?.body()?.previewOrder?.let {
                            activity?.let { it1 -> SettleActivity.launcher.launch(it1, it, preOders) }
                        }
                    }
                })
        }
    }

    /**
     * Removes the row locally only after the server confirms, so a failed request keeps it on
     * screen.
     */
    private fun deleteItem(cartId: Long) {
        OrderApi
            .service()
            .deleteCartItem("id" to cartId)
            .enqueue(object : CommonCallback<Empty>(activity) {
                override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                    cartAdapter?.removeItem(cartId)
                    // The answer can arrive after the view is destroyed; the totals need requireView().
                    if (!viewReady) return
                    updateTotal()
                    updateEmptyState()
                }
            })
    }

    /**
     * anim is the count delta from onClick, -1 or +1. A minus tap on a row at count 1 stops here
     * with a toast and sends no request.
     */
    private fun changeQuantity(cartInfo: CartInfo, anim: Int) {
        if (anim < 0 && cartInfo.count == 1) {
            ToastUtils.showText(activity, "不能再减了")
            return
        }
        // The new absolute count is sent, not the delta: count 3 with +1 sends amount 4 and type
        // edit.
        val amount = cartInfo.count + anim
        val params = linkedMapOf("itemSkuId" to cartInfo.skuId, "amount" to amount, "type" to "edit")
        OrderApi.service()
            .saveCartItem(params)
            .enqueue(object : CommonCallback<Empty>(activity) {
                override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                    // The local count changes only after the server accepts it, to the amount sent,
                    // so two quick taps that send the same amount count once. A failed request
                    // leaves the display unchanged.
                    cartAdapter?.items?.firstOrNull { it.cartId == cartInfo.cartId }
                            ?.let { cartAdapter?.changeCount(it.cartId, amount - it.count) }
                    if (!viewReady) return
                    updateTotal()
                }
            })
    }


    /**
     * Takes every selected row, disabled ones too (unlike goToSettle), and sends all their cart
     * ids in one request.
     */
    private fun deleteSelected() {
        val cartIds = ArrayList<Long>()
        cartAdapter?.items?.forEach {
            if (it.isSelected) {
                cartIds.add(it.cartId)
            }
        }
        if (cartIds.isEmpty()) {
            ToastUtils.showText(activity, "您还没有选择宝贝哦")
        } else {
            val req = DeleteAll(cartIds)
            OrderApi.service()
                .deleteCartItems(req)
                .enqueue(object : CommonCallback<Empty>(activity) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        // After the bulk delete, the whole cart is reloaded rather than edited
                        // locally; the list, empty state and cart count come from that reload.
                        loadCart(true)
                    }
                })
        }
    }

    /**
     * Entries without a cart object are skipped. Each entry's enabled flag and sku text (empty
     * when there is no sku) are copied onto its CartInfo before the adapter's list is replaced.
     */
    private fun applyCartList(list: List<CartListResp.CartListInfo>) {
        val cartList = ArrayList<CartInfo>()
        list.forEach {
            val cartInfo = it.cart
            if (cartInfo != null) {
                cartInfo.enabled = it.enabled
                cartInfo.skuValue = it.itemSku?.skuValue ?: ""
                cartList.add(cartInfo)
            }
        }
        cartAdapter?.replaceItems(cartList)
        updateEmptyState()
    }

    /**
     * An empty list hides the edit button and both bottom bars. Otherwise the edit button and the
     * bar for the current mode are shown, and the other bar is left to animateBottomBar. A null
     * adapter takes the non-empty branch. HomeActivity, when it is the host, is asked to refresh
     * its cart count.
     */
    private fun updateEmptyState() {
        val items = cartAdapter?.items
        if (items != null && items.isEmpty()) {
            requireView().findViewById<TextView>(R.id.navigation_tv_right).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cart_ly_settle).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.cart_ly_delete).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.navigation_tv_right).visibility = View.VISIBLE
            if (editing) {
                requireView().findViewById<LinearLayout>(R.id.cart_ly_delete).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cart_ly_settle).visibility = View.VISIBLE
            }
        }
        (activity as? HomeActivity)?.refreshCartCount()
    }

    private fun toggleEditMode() {
        // Each switch clears selections, recomputes totals (which count disabled rows while
        // editing), slides the bars and swaps the right button label.
        editing = !editing
        cartAdapter?.setEditMode(editing)
        // forced to true so that the toggle below clears every selection
        allSelected = true
        toggleAllSelected()
        updateTotal()
        animateBottomBar(editing)
        if (editing) {
            requireView().findViewById<TextView>(R.id.navigation_tv_right).text = "完成"
        } else {
            requireView().findViewById<TextView>(R.id.navigation_tv_right).text = "编辑"
        }
    }

    /**
     * Totals are kept as Long and divided by 100 only in updateTotalPrice. Example with editing
     * off: an enabled, selected row with count 2 and marketPrice 1500 adds 3000, and any enabled
     * unselected row makes isAllSelected false. Disabled rows outside edit mode neither add to the
     * totals nor clear the flag.
     */
    private fun updateTotal() {
        var total = 0L
        var memberTotal = 0L
        var isAllSelected = true
        cartAdapter?.items?.forEach {
            // disabled items only count while editing
            if (it.enabled || editing) {
                if (it.isSelected) {
                    total += it.count * it.marketPrice
                    memberTotal += it.count * it.memberPrice
                } else {
                    isAllSelected = false
                }
            }
        }
        val cartItems = cartAdapter?.items
        // Without this, an empty list, or a list with only disabled rows outside edit mode, would
        // leave isAllSelected true because no row cleared it, and the icons would show checked.
        if (cartItems != null && cartItems.isEmpty()) {
            isAllSelected = false
        } else if (cartAdapter?.items?.filter { it.enabled }?.isNullOrEmpty() == true && !editing) {
            isAllSelected = false
        }
        updateTotalPrice(total, memberTotal, isAllSelected)
    }

    private fun updateTotalPrice(total: Long, memberTotal: Long, isAllSelected: Boolean) {
        // Gold members see the member-price total, everyone else the market-price total. Both are
        // divided by 100 as float before formatting, so 3000 becomes 30.0, and a currency sign is
        // prefixed.
        if (AccountManager.isGoldMember()) {
            requireView().findViewById<TextView>(R.id.cart_tv_price).text = "\uffe5${PriceFormatter.getDefaultFormatter().format(memberTotal / 100.0f)}"
        } else {
            requireView().findViewById<TextView>(R.id.cart_tv_price).text = "\uffe5${PriceFormatter.getDefaultFormatter().format(total / 100.0f)}"
        }
        // Storing the derived state keeps allSelected in step with the rows, so the next
        // toggleAllSelected flips from what the icons show.
        allSelected = isAllSelected
        updateSelectAllIcons()
    }

    /**
     * Slides the outgoing bar down by 56 dp, then slides the incoming bar up from that offset. The
     * set's 400 ms duration applies to each child, so the swap takes 800 ms. Visibilities are
     * switched only as the second animation starts, after the first bar has slid down.
     */
    private fun animateBottomBar(showDelete: Boolean) {
        val offset = DpConverter.dpToPx(56, activity)
        if (showDelete) {
            val animHide = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.cart_ly_settle), "translationY", 0.0f, offset.toFloat())
            val animShow = ObjectAnimator.ofFloat(requireView().findViewById<LinearLayout>(R.id.cart_ly_delete), "translationY", offset.toFloat(), 0f)
            animShow.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    requireView().findViewById<ConstraintLayout>(R.id.cart_ly_settle).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.cart_ly_delete).visibility = View.VISIBLE

                }
            })
            val animSetXY = AnimatorSet()
            animSetXY.interpolator = DecelerateInterpolator()
            animSetXY.playSequentially(animHide, animShow)
            animSetXY.duration = 400
            animSetXY.start()
        } else {
            val animDeleteHide = ObjectAnimator.ofFloat(requireView().findViewById<LinearLayout>(R.id.cart_ly_delete), "translationY", 0.0f, offset.toFloat())
            val animSettleShow = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.cart_ly_settle), "translationY", offset.toFloat(), 0f)
            animSettleShow.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    requireView().findViewById<LinearLayout>(R.id.cart_ly_delete).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.cart_ly_settle).visibility = View.VISIBLE
                }
            })
            val animSetXY = AnimatorSet()
            animSetXY.interpolator = DecelerateInterpolator()
            animSetXY.playSequentially(animDeleteHide, animSettleShow)
            animSetXY.duration = 400
            animSetXY.start()
        }
    }

    /**
     * Flips the flag and applies it to every row through the adapter. Callers run updateTotal
     * afterwards, which may set the flag again from the rows.
     */
    private fun toggleAllSelected() {
        allSelected = !allSelected
        cartAdapter?.selectAll(allSelected)
    }

    /**
     * Both select-all views get the same icon, whichever bar is showing.
     */
    private fun updateSelectAllIcons() {
        if (allSelected) {
            requireView().findViewById<TextView>(R.id.cart_tv_all).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.cart_tv_delete_all).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0)
        } else {
            requireView().findViewById<TextView>(R.id.cart_tv_all).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_unselected, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.cart_tv_delete_all).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_unselected, 0, 0, 0)
        }
    }
}
