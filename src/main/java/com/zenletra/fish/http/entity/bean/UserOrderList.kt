/*
 * Wraps a list of user orders in a single mutable property.
 */
package com.zenletra.fish.http.entity.bean

class UserOrderList (var list: List<UserOrder>)
