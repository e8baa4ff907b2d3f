/*
 * Carries only a mutable title string for a cart header.
 */
package com.zenletra.fish.http.entity.bean

class CartInvalidHeader(var title: String)
