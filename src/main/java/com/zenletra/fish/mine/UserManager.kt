package com.zenletra.fish.mine

/**
 * Same members as UserSession, plus the forms that reach UserSession itself.
 */
object UserManager : AccountSession() {
    val UserSession @JvmName("userSessionObject") get() = com.zenletra.fish.mine.UserSession
    val userSession get() = UserSession
    val session @JvmName("session") get() = UserSession
    val current get() = getAccount()

    fun getSession() = getAccount()
}
