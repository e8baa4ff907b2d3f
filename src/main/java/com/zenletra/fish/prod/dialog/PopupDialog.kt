package com.zenletra.fish.prod.dialog

/**
 * Base of the pop-up panels of this package: a panel is shown and dismissed by its owner.
 */
abstract class PopupDialog {

    abstract fun show()

    abstract fun dismiss()
}
