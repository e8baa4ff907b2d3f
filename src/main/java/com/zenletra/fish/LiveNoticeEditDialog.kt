package com.zenletra.fish

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.http.entity.bean.LiveIMType
import com.zenletra.fish.http.entity.bean.LivingInfoType
import com.zenletra.fish.http.entity.bean.WGImMsgData
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

/**
 * Edits a live room's notice. The server tells the room; before the broadcast starts the anchor is
 * in no chat group yet (prepare mode), so this room is told here.
 */
class LiveNoticeEditDialog(private val activity: Activity, private val liveId: Long) :
        LiveBottomDialog(activity, R.layout.dialog_live_notice_edit) {

    private var prepareMode = false
    private val input: EditText = content.findViewById(R.id.dialog_notice_ed)

    init {
        content.findViewById<View>(R.id.dialog_notice_tv_submit).setOnClickListener { submit() }
    }

    fun setPrepareMode(prepareMode: Boolean) {
        this.prepareMode = prepareMode
    }

    /** Whether the notice is being typed, so the room's chat bar stays down. */
    fun isInputting() = isShowing && input.hasFocus()

    private fun submit() {
        val notice = input.text.toString().trim()
        if (notice.isEmpty()) {
            ToastHelper.show(activity, "请输入公告内容")
            return
        }
        LiveApi.create().saveNotice(mapOf("liveId" to liveId, "announce" to notice)).enqueue(object : ApiCallback<Empty>(activity) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                if (prepareMode) {
                    LiveIMManager.instance().dispatch(WGImMsgData(LiveIMType.TYPE_LIVING_INFO_MODIFY.status,
                            LivingInfoType.TYPE_NOTICE.status, null, null, "", 0))
                }
                ToastHelper.show(activity, "公告已发布")
                input.setText("")
                dismiss()
            }
        })
    }
}
