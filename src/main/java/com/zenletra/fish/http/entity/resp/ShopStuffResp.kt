/*
 * Wraps one optional ShopStuff, exposed under the name shopMaterial.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ShopStuff

class ShopStuffResp(val shopMaterial: ShopStuff?)
