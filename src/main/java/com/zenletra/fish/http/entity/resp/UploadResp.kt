/*
 * Response holder with a single nullable path string.
 */
package com.zenletra.fish.http.entity.resp

class UploadResp(val path: String?)
