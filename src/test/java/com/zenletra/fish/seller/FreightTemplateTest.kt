package com.zenletra.fish.seller

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.seller.transport.AddAreaTempActivity
import com.zenletra.fish.seller.transport.ChooseAreaTempActivity
import com.zenletra.fish.seller.transport.SetTransTempActivity
import com.zenletra.stub.Member
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 7: freight templates: the editor with its area rules, the list, use and delete. */
class FreightTemplateTest : AppTest() {

    private lateinit var me: Member

    @Before
    fun openShop() {
        me = backend.addMember("13800000000")
        backend.seller().openShop(me)
        signIn(me)
    }

    @Test
    fun templateNeedsAName() {
        val editor = Robolectric.buildActivity(SetTransTempActivity::class.java).setup().get()
        editor.view<EditText>(R.id.trans_input_ed_base_fee).setText("8")
        editor.view<View>(R.id.navigation_tv_right).performClick()
        assertEquals("请输入模板名称", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.seller().templates.isEmpty())
    }
}
