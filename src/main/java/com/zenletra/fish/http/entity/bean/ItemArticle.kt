/*
 * Wraps a changeable reference to a non-null list of contextPics strings.
 */
package com.zenletra.fish.http.entity.bean

class ItemArticle(var contextPics: List<String>) {

}
