/*
 * Makes Constants a second name for UriRouter; both names refer to one declaration.
 */
package com.zenletra.fish

typealias Constants = UriRouter
