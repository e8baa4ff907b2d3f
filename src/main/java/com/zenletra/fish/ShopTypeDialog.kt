package com.zenletra.fish

import android.content.Context
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.WGActionSheet
import com.zenletra.fish.http.entity.resp.SellerResp

/**
 * The two shop types of an application, 个人店 and 个体工商户店, as a bottom sheet. A tap reports
 * the type chosen; cancel reports nothing.
 */
class ShopTypeDialog(context: Context, private val listener: OnShopTypeSelectedListener) {

    private val sheet = WGActionSheet(context)

    interface OnShopTypeSelectedListener {
        fun onPersonal()
        fun onBusiness()
    }

    fun show() {
        val types = arrayOf(SellerResp.ShopType.PERSONAL.title, SellerResp.ShopType.BUSINESS.title)
        sheet.setItems(types, SwitchCallbacks.OnToggleListener { index, _ ->
            if (index == 0) listener.onPersonal() else listener.onBusiness()
        }, "选择店铺类型").show()
    }
}
