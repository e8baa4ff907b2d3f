// Stand-in for Tencent LiteAV's com.tencent.rtmp.ui.TXCloudVideoView (LiteAVSDK_Professional; its
// native libraries can't load here): the view a pusher previews its camera in and a player renders
// a stream in. Here it is a plain frame that shows no video.
package com.tencent.rtmp.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TXCloudVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
