package com.zenletra.fish

/**
 * Function types the code names as callbacks (ProductionOrderAdapter's order change, the live SKU
 * picker's choice, ProductAdapter's banner change; ActionCallback2 is in its own file).
 */
typealias ActionCallback<R> = () -> R

typealias SelectionCallback<A, B, R> = (A, B) -> R

typealias BannerCallback<A, B, R> = (A, B) -> R
