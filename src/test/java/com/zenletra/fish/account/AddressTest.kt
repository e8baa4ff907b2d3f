/*
 * Tests the address book of a signed-in member: AddressListActivity in manage and pick modes, and
 * AddressActivity for adding an address and for editing a saved one. Addresses are put straight
 * into the backend and loaded into AccountManager first. Each assertion then checks the backend's
 * store, AccountManager's cached list or the screen's result intent, since the screens change the
 * data only through server answers. The region picker is reached by touching the region field, and
 * its NumberPicker wheels are found by walking the dialog's views.
 */
package com.zenletra.fish.account

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.LocationHelper
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.mine.AddressActivity
import com.zenletra.fish.mine.AddressListActivity
import com.zenletra.stub.Member
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AddressTest : AppTest() {

    /**
     * Waiting for both names in this order pins row 0 to 张三, the default, and row 1 to 李四 for the
     * tests that use rows by position.
     */
    private fun withAddresses(): Member {
        val me = signIn()
        backend.account().addAddress(me.userId, "张三", "13800000001", "江苏省", "南京市", "玄武区", "中山路1号", default = true)
        backend.account().addAddress(me.userId, "李四", "13800000002", "浙江省", "杭州市", "西湖区", "文三路2号")
        AccountManager.loadAddresses(null)
        waitUntil { AccountManager.addresses.map { it.name } == listOf("张三", "李四") }
        return me
    }

    /**
     * The operation extra selects the list's mode, manage or pick.
     */
    private fun list(mode: Int) = Robolectric.buildActivity(AddressListActivity::class.java,
            Intent().putExtra(UriRouter.getOperationKey(), mode)).setup().get()

    /** Opens the region picker as a touch on the region field does, once the region file is read. */
    private fun AddressActivity.openRegionPicker(): android.app.Dialog {
        val field = view<TextView>(R.id.addr_tv_address)
        // The touch is sent again on each pass because the picker only opens once the region file
        // has been read, and earlier touches show no dialog.
        waitUntil {
            field.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        return ShadowDialog.getLatestDialog()
    }

    private fun android.app.Dialog.wheels(): List<NumberPicker> {
        val found = ArrayList<NumberPicker>()
        // Depth-first walk, so the wheels come back in the order they appear in the view tree.
        fun walk(v: View) {
            if (v is NumberPicker) found.add(v) else if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window!!.decorView)
        return found
    }

    @Test
    fun addressListManageAndPick() {
        val me = withAddresses()
        val screen = list(AddressListActivity.getManageMode())
        val rows = screen.view<RecyclerView>(R.id.addr_recycler_view)
        // Makes 李四 the default; the backend marks a default address with defaultValue 1, and
        // AccountManager's defaultAddress follows.
        rows.rowAt(1).findViewById<View>(R.id.addr_tv_default).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "设置成功" }
        assertEquals(1, backend.account().addressesOf(me.userId)[1].defaultValue)
        assertEquals("李四", AccountManager.defaultAddress?.name)

        rows.rowAt(0).findViewById<View>(R.id.addr_tv_delete).performClick()
        // Confirms the dialog that the delete button opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        // The row count is awaited rather than a toast, since the list only shrinks once the
        // reloaded addresses arrive.
        waitUntil { rows.adapter?.itemCount == 1 }
        assertEquals(listOf("李四"), backend.account().addressesOf(me.userId).map { it.name })

        val pick = list(AddressListActivity.getPickMode())
        // In pick mode a row tap finishes the screen with RESULT_OK and the address id as a
        // serializable extra.
        pick.view<RecyclerView>(R.id.addr_recycler_view).rowAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        assertEquals(backend.account().addressesOf(me.userId)[0].id,
                shadowOf(pick).resultIntent.getSerializableExtra(UriRouter.getAddressIdKey()))

        // After the earlier delete only 李四 is left, at row 0; a long press offers the delete
        // option.
        rows.rowAt(0).performLongClick()
        ShadowDialog.getLatestDialog().click("删除")
        // The screen reloads the member's addresses after the delete.
        waitUntil { AccountManager.addresses.isEmpty() }
        assertTrue(backend.account().addressesOf(me.userId).isEmpty())
    }

    @Test
    fun addAddressWithRegionPicker() {
        val me = signIn()
        val screen = Robolectric.buildActivity(AddressActivity::class.java).setup().get()
        screen.view<EditText>(R.id.addr_ed_name).setText("王五")
        screen.view<EditText>(R.id.addr_ed_phone).setText("13800000003")
        screen.view<EditText>(R.id.addr_ed_address).setText("人民路")
        // Confirming without turning any wheel takes each wheel's current entry, which the next
        // line expects to read 江苏省 南京市 玄武区.
        val picker = screen.openRegionPicker()
        picker.click("确定")
        assertEquals("江苏省 南京市 玄武区", screen.view<TextView>(R.id.addr_tv_address).text.toString())

        // 人民路 has 3 characters, under the 5-character minimum, so this save is refused with a
        // toast; 人民路100号 has 6 and passes.
        screen.view<View>(R.id.navigation_tv_right).performClick()
        assertEquals("收件地址至少5个字", ShadowToast.getTextOfLatestToast())
        screen.view<EditText>(R.id.addr_ed_address).setText("人民路100号")
        screen.view<View>(R.id.navigation_tv_right).performClick()
        // A successful save is seen as the screen finishing.
        waitUntil { screen.isFinishing }
        val saved = backend.account().addressesOf(me.userId).single()
        assertEquals(listOf("王五", "江苏省", "南京市", "玄武区", "人民路100号"),
                listOf(saved.name, saved.province, saved.city, saved.area, saved.address))
        // The result carries the new address's id as a long extra.
        assertEquals(saved.id, shadowOf(screen).resultIntent.getLongExtra(UriRouter.getAddressIdKey(), 0))
        assertEquals(1, AccountManager.addresses.size)
    }

    @Test
    fun locationForAddresses() {
        // The member is created before signIn so the address exists in the backend before the
        // app's copy of the account is made.
        val me = backend.addMember("13800000000")
        val saved = backend.account().addAddress(me.userId, "赵六", "13800000004", "江苏省", "苏州市", "姑苏区", "观前街8号")
        signIn(me)
        AccountManager.loadAddresses(null)
        waitUntil { AccountManager.addresses.map { it.addressId } == listOf(saved.id) }
        val screen = Robolectric.buildActivity(AddressActivity::class.java, Intent()
                .putExtra(UriRouter.getOperationKey(), AddressListActivity.getManageMode())
                .putExtra(UriRouter.getAddressIdKey(), saved.id)).setup().get()
        // No position can be had here: the location stays unknown and the saved address decides.
        assertNull(LocationHelper.lastLocation)
        assertEquals("江苏省 苏州市 姑苏区", screen.view<TextView>(R.id.addr_tv_address).text.toString())
        val wheels = screen.openRegionPicker().wheels()
        // With no known location the wheels are preset from the saved address, giving positions 0,
        // 1 and 1.
        assertEquals(listOf(0, 1, 1), wheels.map { it.value })
    }
}
