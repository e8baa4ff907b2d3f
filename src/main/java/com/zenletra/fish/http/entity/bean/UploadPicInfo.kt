/*
 * Carries the path of an uploaded picture as a single immutable value.
 */
package com.zenletra.fish.http.entity.bean

class UploadPicInfo(val path: String)
