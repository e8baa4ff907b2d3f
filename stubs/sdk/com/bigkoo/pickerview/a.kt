// Stand-in for Android-PickerView (com.bigkoo:pickerview, not served): `a` is the short name some
// screens use for OptionsPickerView (its show() is `e()`).
package com.bigkoo.pickerview

typealias a<T> = OptionsPickerView<T>
