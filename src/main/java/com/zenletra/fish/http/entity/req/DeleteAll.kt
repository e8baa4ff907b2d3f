/*
 * Request body listing the ids to delete in one call.
 */
package com.zenletra.fish.http.entity.req

class DeleteAll(val ids: List<Long>)
