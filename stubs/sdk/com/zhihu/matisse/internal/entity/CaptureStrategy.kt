// Stand-in for Matisse's CaptureStrategy (com.zhihu.android:matisse, not served): where a camera
// capture is written — the FileProvider authority the picture's URI is given under, and whether it
// goes to the public Pictures folder or the app's own one.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String)
