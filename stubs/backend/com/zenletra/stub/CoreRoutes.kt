// Stand-in backend: start-up endpoints (config, token login, logout, cart count, update check).
package com.zenletra.stub

class CoreRoutes : Routes() {

    /** What init.json answers; tests change it to try maintenance and the link prefixes. */
    class Config(port: Int) {
        var cdnHost = "cdn1.example,cdn2.example"
        var expireDate = 1800L
        var flagPrefix = "http://127.0.0.1:$port/flags/"
        var signKey = "sign-key"
        var maintainStatus = false
        var announcement: String? = null
        var inviterUrl: String? = "http://127.0.0.1:$port/h5/invite"
        var shopUrl: String? = "http://127.0.0.1:$port/h5/shop"
    }

    /** The newest app version the update check knows. */
    class Release {
        var version = ""
        var forceUpdate = false
        var size = 0L
        var installUrl = ""
        var updateDescription = ""
    }

    override fun register(backend: Backend) {
        val config = Config(backend.port)
        val release = Release()
        backend.extras["config"] = config
        backend.extras["release"] = release

        backend.post("doc/initapi/init.json") { mapOf("baseInfo" to config) }

        backend.post("member/auth/getUserInfoByToken") { req ->
            val m = backend.sessions[req.str("token") ?: ""]?.let { backend.members[it] }
                    ?: throw ApiError("CE-005", "登录已过期")
            mapOf("member" to (backend.extras["account"] as AccountRoutes).view(m))
        }

        backend.post("member/login/logout") { req ->
            backend.logout(req.token)
            null
        }

        backend.post("doc/api/common/auth/memberShoppingCart/countShoppingCartNum.json") { req ->
            val m = backend.member(req)
            mapOf("count" to backend.cartCount(m.userId))
        }

        backend.post("doc/initapi/updateAndroid.json") { req ->
            val current = req.str("version") ?: ""
            val newer = release.version.isNotEmpty() && compareVersions(release.version, current) > 0
            mapOf("hasUpdate" to newer, "forceUpdate" to (newer && release.forceUpdate), "size" to release.size,
                    "version" to release.version, "installUrl" to release.installUrl,
                    "updateDescription" to release.updateDescription)
        }
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d
        }
        return 0
    }
}
