/*
 * Holds a card's nullable text and style fields, a template id and a selection flag.
 */
package com.zenletra.fish.http.entity.resp

class LiveInfoCard(
    var backgroundUrl: String?,
    var textColor: String?,
    var infoContent: String?,
    var infoTitle: String?,
    var templateId: Int

) {
    /**
     * Declared outside the constructor, so it starts false and changes only when code assigns it.
     */
    var isSelected = false
}
