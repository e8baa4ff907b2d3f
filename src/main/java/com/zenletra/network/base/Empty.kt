/*
 * Declares a single stateless instance with no members.
 */
package com.zenletra.network.base

object Empty
