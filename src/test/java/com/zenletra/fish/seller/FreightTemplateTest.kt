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
    fun freightTemplates() {
        val editor = Robolectric.buildActivity(SetTransTempActivity::class.java).setup().get()
        editor.view<EditText>(R.id.trans_input_ed_name).setText("江浙包邮外")
        editor.view<EditText>(R.id.trans_input_ed_base_fee).setText("8")

        // A rule: Jiangsu and Zhejiang cost 5 more.
        editor.view<View>(R.id.trans_tv_add_area).performClick()
        val open = shadowOf(editor).nextStartedActivityForResult
        val areas = Robolectric.buildActivity(AddAreaTempActivity::class.java, open.intent).setup().get()
        val rows = areas.view<RecyclerView>(R.id.rv_area_list)
        waitUntil { rows.adapter?.itemCount == 10 }
        rows.rowAt(2).performClick()
        rows.rowAt(3).performClick()
        areas.view<EditText>(R.id.trans_input_ed_base_fee).setText("5")
        areas.view<View>(R.id.navigation_tv_right).performClick()
        shadowOf(editor).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(areas).resultIntent)

        editor.view<View>(R.id.navigation_tv_right).performClick()
        waitUntil { editor.isFinishing }
        assertEquals(ChooseAreaTempActivity::class.java.name, editor.started()!!.component!!.className)
        val template = backend.seller().templates.values.single()
        assertEquals(listOf(800L, "320000,330000", 500L), listOf(template.fixFreight,
                template.rules.single().addressIds.joinToString(","), template.rules.single().extraFreight))

        // The list, opened to pick a template for a product, returns it.
        val list = Robolectric.buildActivity(ChooseAreaTempActivity::class.java,
                Intent().putExtra(IntentKeys.RouterKeys.keyUseTransTemp, true)).setup().get()
        val templates = list.view<RecyclerView>(R.id.rv_area_list)
        waitUntil { templates.adapter?.itemCount == 2 }
        list.view<View>(R.id.tv_use_trans_temp).performClick()
        assertEquals(template.id, shadowOf(list).resultIntent.getLongExtra(IntentKeys.RouterKeys.templateIdKey(), 0))

        // Deleting the last template leads to making a new one.
        val manage = Robolectric.buildActivity(ChooseAreaTempActivity::class.java).setup().get()
        val manageRows = manage.view<RecyclerView>(R.id.rv_area_list)
        waitUntil { manageRows.adapter?.itemCount == 2 }
        manageRows.rowAt(0).findViewById<View>(R.id.tv_area_head_delete).performClick()
        clickInDialog("确定")
        waitUntil { manage.isFinishing }
        assertTrue(backend.seller().templates.isEmpty())
        assertEquals(SetTransTempActivity::class.java.name, manage.started()!!.component!!.className)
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
