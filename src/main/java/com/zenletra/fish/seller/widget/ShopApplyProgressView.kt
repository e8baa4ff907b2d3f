/*
 * Draws a four-step horizontal progress indicator for a shop application: the constructor inflates
 * a layout of four circles joined by three lines, and setStep recolours them so that every circle
 * up to the given step gets the red circle drawable and every line between two reached circles
 * gets the red colour, while the rest stay grey. The view keeps no step of its own; each call
 * looks the child views up again by id and repaints all seven of them, so calls can come in any
 * order.
 */
package com.zenletra.fish.seller.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.R

//店铺申请进度条
class ShopApplyProgressView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Both colours are resolved once, when the view is built, from the current resources;
     * reassigning these vars before setStep changes what the next call paints.
     */
    var redColor=ColorResolver.getColor(resources,R.color.wg_color_text_red)
    var greyColor=ColorResolver.getColor(resources,R.color.wg_color_text_grey_light)
    /**
     * These hold drawable resource ids, not drawables: setStep hands them to
     * setBackgroundResource, which loads the drawable on each call.
     */
    var redCircle=R.drawable.bg_red_circle
    var greyCircle=R.drawable.bg_grey_circle
    init {
        // Attaches the layout's children directly to this ConstraintLayout; every id used in
        // setStep must exist in this layout, since findViewById returns null for a missing id and
        // the chained call then fails.
        LayoutInflater.from(context).inflate(R.layout.layout_shop_apply_progress,this)
    }
    fun setStep(step:Int){
        // Only 1 to 4 are handled; any other value, such as 0 or 5, matches no branch and leaves
        // the colours from the previous call. Step n paints n circles and n-1 lines red, e.g. step
        // 3 gives circles one to three and lines one and two red, with circle four and line three
        // grey.
        when(step){
                1->{
                    this.findViewById<TextView>(R.id.shop_apply_progress_circle_one).setBackgroundResource(redCircle)
                    this.findViewById<TextView>(R.id.shop_apply_progress_circle_two).setBackgroundResource(greyCircle)
                    this.findViewById<TextView>(R.id.shop_apply_progress_circle_three).setBackgroundResource(greyCircle)
                    this.findViewById<TextView>(R.id.shop_apply_progress_circle_four).setBackgroundResource(greyCircle)
                    this.findViewById<View>(R.id.shop_apply_progress_line_one).setBackgroundColor(greyColor)
                    this.findViewById<View>(R.id.shop_apply_progress_line_two).setBackgroundColor(greyColor)
                    this.findViewById<View>(R.id.shop_apply_progress_line_three).setBackgroundColor(greyColor)
                }
            2->{
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_one).setBackgroundResource(redCircle)
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_two).setBackgroundResource(redCircle)
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_three).setBackgroundResource(greyCircle)
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_four).setBackgroundResource(greyCircle)
                this.findViewById<View>(R.id.shop_apply_progress_line_one).setBackgroundColor(redColor)
                this.findViewById<View>(R.id.shop_apply_progress_line_two).setBackgroundColor(greyColor)
                this.findViewById<View>(R.id.shop_apply_progress_line_three).setBackgroundColor(greyColor)
            }
            3->{
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_one).setBackgroundResource(redCircle)
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_two).setBackgroundResource(redCircle)
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_three).setBackgroundResource(redCircle)
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_four).setBackgroundResource(greyCircle)
                this.findViewById<View>(R.id.shop_apply_progress_line_one).setBackgroundColor(redColor)
                this.findViewById<View>(R.id.shop_apply_progress_line_two).setBackgroundColor(redColor)
                this.findViewById<View>(R.id.shop_apply_progress_line_three).setBackgroundColor(greyColor)

            }
            4->{
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_one).setBackgroundResource(redCircle)
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_two).setBackgroundResource(redCircle)
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_three).setBackgroundResource(redCircle)
                this.findViewById<TextView>(R.id.shop_apply_progress_circle_four).setBackgroundResource(redCircle)
                this.findViewById<View>(R.id.shop_apply_progress_line_one).setBackgroundColor(redColor)
                this.findViewById<View>(R.id.shop_apply_progress_line_two).setBackgroundColor(redColor)
                this.findViewById<View>(R.id.shop_apply_progress_line_three).setBackgroundColor(redColor)
            }
        }
    }
}
