/*
 * Hosts the shopping cart screen by placing a CartFragment in the cart frame, and refreshes that
 * fragment when the activity receives a new intent or when a child screen returns RESULT_OK. The
 * request code is taken once in the companion and shared, so screens started with getRequestCode()
 * are the ones whose result triggers the refresh.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity

class ShopCartActivity: BaseActivity() {

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, ShopCartActivity::class.java)
            activity.startActivity(intent)
        }

        private var requestCode: Int = BaseActivity.obtainRequestCode()

        fun getRequestCode(): Int {
            return requestCode
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_cart)
        // Adding only on a fresh start stops a second fragment from stacking on the one the
        // FragmentManager restores after recreation.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.cart_frame, CartFragment.factory.create())
            .commit()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The first fragment is taken as the cart; if it is another type, the safe cast gives null
        // and nothing refreshes.
        val fragment = supportFragmentManager.fragments[0]
        val cartFragment = fragment as? CartFragment
        cartFragment?.refresh(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == getRequestCode()) {
            val fragment = supportFragmentManager.fragments[0]
            val cartFragment = fragment as? CartFragment
            cartFragment?.refresh(true)
        }
    }
}
