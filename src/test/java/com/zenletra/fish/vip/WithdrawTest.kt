/*
 * Tests withdrawing commission. settledIncome signs in a level-10 member and records one sale with
 * status 7, so the transfer screen has a balance to show. The info form must be complete,
 * including a picked city, before saving. The first withdrawal must be signed before it is
 * applied. A confirmed withdrawal shows its tax split, opens the result screen, zeroes the balance
 * and adds a pending record. Info the backend rejects offers an editable form, and the result
 * screen closes on its own after a countdown.
 */
package com.zenletra.fish.vip

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.home.H5Activity
import com.zenletra.stub.VipRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class WithdrawTest : AppTest() {

    /**
     * The cents argument becomes the sale's commission; 10000 shows as 100.00 on the transfer
     * screen.
     */
    private fun settledIncome(cents: Long) = signInAt(10).also { me ->
        backend.vip().recordSale(me, backend.vip().invite(me, "买家"), backend.product("保湿面霜").id, 19900, cents, status = "7")
    }

    @Test
    fun withdrawalInfoForm() {
        val me = settledIncome(10000)
        // The sign key from the init config is stored here, as the launch screen would, before the
        // form saves through the backend.
        backend.useConfigSignKey()
        val transfer = Robolectric.buildActivity(TransferActivity::class.java).setup().get()
        waitUntil { transfer.view<TextView>(R.id.transfer_tv_amount).text.toString() == "100.00" }
        assertEquals("请补全信息", transfer.view<TextView>(R.id.transfer_tv_info).text.toString())
        // Applying stays disabled while the withdrawal info is missing.
        assertFalse(transfer.view<View>(R.id.transfer_tv_apply).isEnabled)
        transfer.view<View>(R.id.transfer_ly_info).performClick()

        val form = Robolectric.buildActivity(TransferInfoActivity::class.java, transfer.started()).setup().get()
        form.view<EditText>(R.id.transfer_ed_name).setText("张三")
        form.view<EditText>(R.id.transfer_ed_phone).setText("13800000000")
        form.view<EditText>(R.id.transfer_ed_id).setText("110101199001011234")
        form.view<EditText>(R.id.transfer_ed_card).setText("6222020200112233")
        form.view<EditText>(R.id.transfer_ed_bank).setText("工商银行")
        // With every text field filled, save is still disabled until a province and city are
        // picked.
        assertFalse(form.view<View>(R.id.transfer_tv_save).isEnabled)
        // The province/city picker opens once the area list is read.
        val city = form.view<TextView>(R.id.transfer_tv_city)
        // The picker opens only after the area list has loaded, so the touch is sent again on each
        // poll until a dialog is showing.
        waitUntil {
            city.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        val picker = ShadowDialog.getLatestDialog()
        // Setting the first wheel to index 1 gives the province and city asserted below once
        // confirmed.
        picker.wheels()[0].value = 1
        picker.click("确定")
        assertEquals("浙江省 杭州市", city.text.toString())
        assertTrue(form.view<View>(R.id.transfer_tv_save).isEnabled)
        form.view<View>(R.id.transfer_tv_save).performClick()
        waitUntil { form.isFinishing }
        // Saved info is stored under the member's user id. The city field holds only the city,
        // without the province.
        val saved = backend.vip().presentInfos[me.userId]!!
        assertEquals("张三", saved.name)
        assertEquals("杭州市", saved.city)
    }

    @Test
    fun withdraw() {
        val me = settledIncome(10000)
        // Info is preset here, so the apply button enables once the balance loads, without the
        // form being used.
        backend.vip().presentInfos[me.userId] = VipRoutes.PresentInfo("张三", "13800000000", "110101199001011234",
                "6222020200112233", "工商银行", "浙江省", "杭州市")
        val transfer = Robolectric.buildActivity(TransferActivity::class.java).setup().get()
        waitUntil { transfer.view<View>(R.id.transfer_tv_apply).isEnabled }

        // Not signed yet: the sign page is offered first.
        transfer.view<View>(R.id.transfer_tv_apply).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // An unsigned member gets the signing dialog first, and choosing to sign opens H5Activity
        // instead of withdrawing.
        assertEquals("首次提现需要进行签约", ShadowDialog.getLatestDialog().message())
        ShadowDialog.getLatestDialog().click("签约")
        assertEquals(H5Activity::class.java.name, transfer.started()?.component?.className)

        // The member is marked signed in the backend, so the next apply goes through to the tax
        // confirmation.
        backend.vip().sign(me)
        transfer.view<View>(R.id.transfer_tv_apply).performClick()
        waitUntil { ShadowDialog.getLatestDialog().message().startsWith("本次提现") }
        // From the 100.00 balance, 7.0 tax is deducted, leaving 93.0 actually paid: 7.0 + 93.0 =
        // 100.0.
        assertEquals("本次提现需要扣除税费：7.0元，实际提现金额为：93.0元", ShadowDialog.getLatestDialog().message())
        ShadowDialog.getLatestDialog().click("确定")
        waitUntil { transfer.started()?.component?.className == TransferResultActivity::class.java.name }
        // The withdrawal is recorded at the full 10000 cents, not at the net amount.
        assertEquals(listOf(10000L), backend.vip().withdrawals.map { it.amount })
        // The balance reloads to zero after the withdrawal.
        waitUntil { transfer.view<TextView>(R.id.transfer_tv_amount).text.toString() == "0.00" }

        transfer.view<View>(R.id.transfer_tv_record).performClick()
        val records = Robolectric.buildActivity(TransferRecordActivity::class.java, transfer.started()).setup().get()
        val list = records.view<RecyclerView>(R.id.transfer_recycler_view)
        waitUntil { list.count() == 1 }
        // The record lists the gross amount, still under review.
        assertEquals("￥100.00", list.rowAt(0).findViewById<TextView>(R.id.item_tv_amount).text.toString())
        assertEquals("审核中", list.rowAt(0).findViewById<TextView>(R.id.item_tv_status).text.toString())
    }

    @Test
    fun wrongInfoOffersToEditIt() {
        val me = settledIncome(5000)
        backend.vip().sign(me)
        // An ID number of only four characters is stored, and the backend rejects it when the
        // withdrawal is attempted.
        backend.vip().presentInfos[me.userId] = VipRoutes.PresentInfo("张三", "13800000000", "1101",
                "6222020200112233", "工商银行", "浙江省", "杭州市")
        val transfer = Robolectric.buildActivity(TransferActivity::class.java).setup().get()
        waitUntil { transfer.view<View>(R.id.transfer_tv_apply).isEnabled }
        transfer.view<View>(R.id.transfer_tv_apply).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().click("确定")
        waitUntil { ShadowDialog.getLatestDialog().message() == "提现信息有误，请修改后重试" }
        ShadowDialog.getLatestDialog().click("去修改")
        // Choosing to edit starts TransferInfoActivity directly, not for a result.
        val form = transfer.started()!!
        assertEquals(TransferInfoActivity::class.java.name, form.component?.className)
        // No withdrawal is under way, so the info opens for editing.
        assertTrue(form.getBooleanExtra(TransferInfoActivity.getExtraKey(), false))
        // The rejected attempt leaves no withdrawal recorded.
        assertTrue(backend.vip().withdrawals.isEmpty())
    }

    @Test
    fun resultScreensCloseAfterTheirCountdown() {
        val result = Robolectric.buildActivity(TransferResultActivity::class.java).setup().get()
        // Advancing the main looper by 1.1 seconds runs one countdown tick, so the label drops to
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("返回 （2）", result.view<TextView>(R.id.transfer_tv_back).text.toString())
        // A further three seconds run the countdown out, and the screen finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(result.isFinishing)
    }
}
