package com.zenletra.fish.products

import android.app.Activity
import com.zenletra.fish.AppTest
import com.zenletra.fish.UriRouter
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.prod.ProductionListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DeepLinkTest : AppTest() {

    @Test
    fun productLinksOpenTheDetailAndTheCategoryList() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UriRouter.openUri(host, "fish://app?page=prodDetail&prodId=42")
        val detail = shadowOf(host).nextStartedActivity
        assertEquals(ProductionActivity::class.java.name, detail.component?.className)
        // The id in the link must arrive as a Long extra; the default of 0 would show it was
        // missing.
        assertEquals(42L, detail.getLongExtra("prodId", 0))

        UriRouter.openUri(host, "fish://app?page=prodList&categoryId=31")
        val list = shadowOf(host).nextStartedActivity
        assertEquals(ProductionListActivity::class.java.name, list.component?.className)
        assertEquals(31L, list.getLongExtra("categoryId", 0))
    }
}
