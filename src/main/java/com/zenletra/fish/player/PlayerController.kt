package com.zenletra.fish.player

/**
 * The overlay that controls a [VideoPlayer], and its timing settings.
 */
interface PlayerController {

    object Settings {
        /** How long the controller stays up after a tap, in ms. */
        fun showDelay(): Long = 3000L

        /** How long the volume and brightness panels stay up after a key press, in ms. */
        fun hideDelay(): Long = 1000L

        /** How far a swipe across the whole width seeks, in ms. */
        fun seekFactor(): Long = 90_000L

        fun animDuration(): Long = 300L
    }
}
