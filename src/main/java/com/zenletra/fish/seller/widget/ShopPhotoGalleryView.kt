/*
 * Shows an editable grid of shop photos through a ShopPhotoAdapter and keeps the adapter's items
 * and a parallel list of image URLs in step. Styled attributes are read before initView builds the
 * grid, and the items end with a placeholder entry while there is room. Clicks come back through
 * onClick, which deletes an image or asks the listener to pick one; the caller then passes the
 * chosen URL to addImg.
 */
package com.zenletra.fish.seller.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.ShopPhotoAdapter

class ShopPhotoGalleryView(context: Context, attribute : AttributeSet?): LinearLayout(context, attribute),
    View.OnClickListener {

    private val imgUrlList: MutableList<String> = mutableListOf()//图片地址
    fun getImgUrls():List<String> = imgUrlList
    val imgUrls: List<String> @JvmName("imgUrlsValue") get() = imgUrlList

    /**
     * Marker value placed in the adapter's items as the trailing placeholder, after the real URLs.
     */
    private var ADD_ITEM:Int = 999//占位标志item
    private var desc : String = "上传图片" //图片描述
    private var descTextSize: Float = 9f//图片描述字体大小
    private var spanCount: Int = 4//列数
    private var maxImgSize : Int = 9//最大上传数量
    private var needShowMainTag : Boolean= false//是否显示首图

    private var adapter: ShopPhotoAdapter ?=null


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_shop_photo_gallery_view,this)

        val typedArray = context.obtainStyledAttributes(attribute, R.styleable.ShopPhotoGalleryView)
        desc = typedArray.getString(R.styleable.ShopPhotoGalleryView_desc)
        descTextSize = typedArray.getDimension(R.styleable.ShopPhotoGalleryView_desc_text_size, 9f)
        spanCount = typedArray.getInteger(R.styleable.ShopPhotoGalleryView_span_count, 4)
        maxImgSize = typedArray.getInteger(R.styleable.ShopPhotoGalleryView_max_img_size, 9)
        needShowMainTag = typedArray.getBoolean(R.styleable.ShopPhotoGalleryView_need_show_main_tag, false)

        typedArray.recycle()

        initView()

    }

    fun initView(){
        adapter = ShopPhotoAdapter()
        adapter?.setClickListener(this)
        adapter?.setDescription(desc,descTextSize)
        adapter?.setShowMainTag(needShowMainTag)

        val manager = GridLayoutManager(context, spanCount)
        manager.setSpanSizeLookup(adapter!!.PhotoSpanSizeLookup())
        findViewById<RecyclerView>(R.id.photo_gallery_list).adapter=adapter
        findViewById<RecyclerView>(R.id.photo_gallery_list).layoutManager=manager
        // Seeds the items with only the placeholder, so the first addImg inserts at index 0 ahead
        // of it.
        adapter?.items.let {
            it?.add(ADD_ITEM) }

    }

    override fun onClick(view: View?) {
        //上传按钮
        when(view?.id){
            (R.id.add_img_icon)-> {
                onImgChangeListener?.onAddClick()
            }

            (R.id.delete_img_icon)->{
                // The delete icon's tag carries the item position; a missing or non-Int tag falls
                // back to index 0.
                deleteImg(view?.tag as? Int?:0)
                onImgChangeListener?.onDeleteClick()
            }
        }
    }

    /**
     * 删除图片
     **/
    private fun deleteImg(position:Int){
        adapter?.apply {
            // isFull() decides whether the placeholder is appended back at the end; appending at
            // the end keeps position pointing at the same image.
            if (items.size<=maxImgSize){
                if (isFull()){
                    items?.add(ADD_ITEM)
                }
            }
            items.removeAt(position)
            notifyDataChanged()
        }
        // Item and URL indices line up because the placeholder only sits after the URLs.
        imgUrlList?.removeAt(position)
    }

    /**
     * 添加图片
     **/
    fun addImg(imgUrl: String){
        adapter?.apply {
            //如果选中图片超过最大数量，则替换最后一张
            if (items!!.size == maxImgSize) {
                items?.removeAt(items.size - 1)
                items?.add(imgUrl)
            }else {
                items?.add(items!!.size - 1, imgUrl)
            }
            notifyDataChanged()
        }
        // When the adapter replaced its last image, imgUrlList replaces its last entry too.
        if (imgUrlList.size == maxImgSize) {
            imgUrlList.removeAt(imgUrlList.size - 1)
        }
        imgUrlList?.add(imgUrl)
    }

    //图片变化监听
    interface OnImgChangeListener{
        //点击添加
        fun onAddClick()
        //删除图片
        fun onDeleteClick()
    }
    private var onImgChangeListener:OnImgChangeListener?=null
    fun setOnAddImageListener(onImgChangeListener: OnImgChangeListener){
        this.onImgChangeListener=onImgChangeListener
    }

}
