/*
 * Exercises the seller's freight templates: the template list, the editor and the area rule
 * picker. openShop runs before each test; it adds a member, opens a shop for them and signs in, so
 * me.shopId is set. Fees are typed in yuan and stored as cents. Each rule pairs province ids with
 * an extra fee. The editor receives a rule as province ids, names and a fee in the picker's result
 * intent.
 */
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
import com.zenletra.stub.SellerRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Freight templates: the list (use, edit, delete), the editor and its area rule picker. */
class FreightTemplateTest : AppTest() {

    /**
     * Set in openShop before every test.
     */
    private lateinit var me: Member

    @Before
    fun openShop() {
        me = backend.addMember("13800000000")
        backend.seller().openShop(me)
        signIn(me)
    }

    /** The list returns the template to use, opens it for editing, and after the last delete leads to a new one. */
    @Test
    fun freightTemplateList() {
        // Put straight into the backend's template map, so the list finds it without going through
        // the editor.
        val template = SellerRoutes.Template(backend.newId(), me.shopId!!, "江浙加价", 800, 1,
                listOf(SellerRoutes.AreaRule(listOf("320000", "330000"), 500)))
        backend.seller().templates[template.id] = template
        val list = Robolectric.buildActivity(ChooseAreaTempActivity::class.java,
                Intent().putExtra(IntentKeys.RouterKeys.keyUseTransTemp, true)).setup().get()
        val rows = list.view<RecyclerView>(R.id.rv_area_list)
        // The single template yields two adapter items; row 0 carries the edit and delete buttons
        // used below.
        waitUntil { rows.adapter?.itemCount == 2 }
        // Opened with the use flag, the list puts the template's id into its result intent when
        // use is tapped.
        list.view<View>(R.id.tv_use_trans_temp).performClick()
        assertEquals(template.id, shadowOf(list).resultIntent.getLongExtra(IntentKeys.RouterKeys.templateIdKey(), 0))

        val manage = Robolectric.buildActivity(ChooseAreaTempActivity::class.java).setup().get()
        val manageRows = manage.view<RecyclerView>(R.id.rv_area_list)
        waitUntil { manageRows.adapter?.itemCount == 2 }
        // Without the use flag, the list manages templates: edit starts the editor with the
        // template id.
        manageRows.rowAt(0).findViewById<View>(R.id.tv_area_head_edit).performClick()
        assertEquals(template.id, manage.started()!!.getLongExtra(IntentKeys.RouterKeys.idKey, 0))
        manageRows.rowAt(0).findViewById<View>(R.id.tv_area_head_delete).performClick()
        // Deleting the only template empties the backend's map, closes the list and starts the
        // editor for a new template.
        clickInDialog("确定")
        waitUntil { manage.isFinishing }
        assertTrue(backend.seller().templates.isEmpty())
        assertEquals(SetTransTempActivity::class.java.name, manage.started()!!.component!!.className)
    }

    /** Fills the editor with a name, a base fee and one rule as the area picker returns it, saves, and waits for it to close. */
    private fun saveTemplate(name: String, baseFee: String, provinceIds: ArrayList<String>, provinceNames: ArrayList<String>,
                             moreFee: String): SetTransTempActivity {
        val editor = Robolectric.buildActivity(SetTransTempActivity::class.java).setup().get()
        editor.view<EditText>(R.id.trans_input_ed_name).setText(name)
        editor.view<EditText>(R.id.trans_input_ed_base_fee).setText(baseFee)
        editor.view<View>(R.id.trans_tv_add_area).performClick()
        // The editor asked for an area rule for a result; the answer is delivered by hand with
        // province ids, names and the extra fee, as the picker would return them.
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                .putStringArrayListExtra(IntentKeys.RouterKeys.provinceIdsKey, provinceIds)
                .putStringArrayListExtra(IntentKeys.RouterKeys.provinceNamesKey, provinceNames)
                .putExtra(IntentKeys.RouterKeys.moreFeeKey, moreFee))
        // The right-hand navigation button saves the template.
        editor.view<View>(R.id.navigation_tv_right).performClick()
        waitUntil { editor.isFinishing }
        return editor
    }

    /** Name, base fee and a rule the picker returned are saved, then the list opens. */
    @Test
    fun freightTemplateEditor() {
        val editor = saveTemplate("江浙加价", "8", arrayListOf("320000", "330000"), arrayListOf("江苏省", "浙江省"), "5")
        // After saving, the editor starts the list screen.
        assertEquals(ChooseAreaTempActivity::class.java.name, editor.started()!!.component!!.className)
        val template = backend.seller().templates.values.single()
        // The name, 8 yuan as 800 cents, both province ids in order, and 5 yuan as 500 cents.
        assertEquals(listOf("江浙加价", 800L, "320000,330000", 500L), listOf(template.name, template.fixFreight,
                template.rules.single().addressIds.joinToString(","), template.rules.single().extraFreight))
    }

    /** Fees in yuan are saved as whole cents: 1.17 and 0.29 are not cut to 116 and 28. */
    @Test
    fun feesKeepTheirCents() {
        saveTemplate("零头", "1.17", arrayListOf("320000"), arrayListOf("江苏省"), "0.29")
        val template = backend.seller().templates.values.single()
        // Expecting 117 and 29 rules out truncation: in doubles, 1.17 × 100 is 116.99999999999999
        // and 0.29 × 100 is 28.999999999999996.
        assertEquals(listOf(117L, 29L), listOf(template.fixFreight, template.rules.single().extraFreight))
    }

    /** Provinces already used elsewhere can't be picked; the picked ones and the fee go back. */
    @Test
    fun areaRulePicker() {
        // 310000 is passed in as already used by another rule.
        val areas = Robolectric.buildActivity(AddAreaTempActivity::class.java, Intent()
                .putStringArrayListExtra(IntentKeys.RouterKeys.keyProvinceIdList, arrayListOf("310000"))).setup().get()
        val rows = areas.view<RecyclerView>(R.id.rv_area_list)
        // Ten province rows are awaited before rows 1 to 3 are tapped.
        waitUntil { rows.adapter?.itemCount == 10 }
        (1..3).forEach { rows.rowAt(it).performClick() }
        areas.view<EditText>(R.id.trans_input_ed_base_fee).setText("5")
        // Confirming sets the result and finishes the picker.
        areas.view<View>(R.id.navigation_tv_right).performClick()
        val result = shadowOf(areas).resultIntent
        // Three rows were tapped but only two ids come back, so one tap did not select its
        // province; the fee comes back as the typed string.
        assertEquals(listOf("320000", "330000"), result.getStringArrayListExtra(IntentKeys.RouterKeys.keyProvinceIdList))
        assertEquals("5", result.getStringExtra(IntentKeys.RouterKeys.keyBaseFee))
        assertTrue(areas.isFinishing)
    }

    @Test
    fun templateNeedsAName() {
        val editor = Robolectric.buildActivity(SetTransTempActivity::class.java).setup().get()
        editor.view<EditText>(R.id.trans_input_ed_base_fee).setText("8")
        // With only a base fee filled in, saving stops at the name check and nothing reaches the
        // backend.
        editor.view<View>(R.id.navigation_tv_right).performClick()
        assertEquals("请输入模板名称", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.seller().templates.isEmpty())
    }
}
