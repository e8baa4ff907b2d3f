/*
 * Holds a shop response as nested holders: an optional home that carries the shop info, an
 * optional material and a list of modules.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ShopInfo
import com.zenletra.fish.http.entity.bean.ShopMode
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.http.entity.bean.ShopStuff

class ShopResp(val shopHome: ShopHome?) {
    /**
     * Pairs an optional product list with its required mode.
     */
    class ShopModule(var shopItemList:List<ShopProd>?, var shopMode: ShopMode)
    class ShopHome(val shopInfo: ShopInfo,val shopMaterial: ShopStuff?, var shopModeList: List<ShopModule>?)
}
