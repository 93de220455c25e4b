/*
 * Binds video items to rows of layout_video_row. The host fills the list with setDataValue, and
 * each bind fills in the title, description and date, loads the image through Glide and wires the
 * row's taps to CallBack methods with that row's item. The fragment passed in is both the Glide
 * lifecycle owner and the callback target, so it must implement CallBack.
 */
package com.jalrezo.jdaaslive.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.model.VideoWatchList
import com.jalrezo.jdaaslive.ui.feeds.FeedsFragment
import com.jalrezo.jdaaslive.utilities.Constants

/**
 * Lists the feed's video items; image, share and more-link taps go to the fragment through
 * CallBack. The fragment is only touched when rows are bound.
 */
class VideoAdapter(var context: FeedsFragment) : RecyclerView.Adapter<VideoAdapter.ViewHolder>() {

    var data: ArrayList<VideoWatchList> = ArrayList()
    var mCallBack: CallBack? = context

    interface CallBack {
        fun onImageClicked(imagePath: String, title: String)
        fun onShare(news: VideoWatchList)
        fun onMoreLinkClicked(webURL: String)
        fun onAppVersionChanged()
    }

    /**
     * Copies the items into this adapter's own list, replacing the old ones. It does not notify
     * the RecyclerView, so the caller must do that for the rows to change.
     */
    fun setDataValue(data: ArrayList<VideoWatchList>) {
        this.data.clear()
        this.data.addAll(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_video_row, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val news = data[position]
        holder.tv_Title.text = news.title
        holder.tv_Description.text = news.SEODescription
        holder.tv_PublishDate.text = news.PublishDate
        // Glide.with(fragment) ties the load to that fragment's lifecycle.
        Glide.with(context)
            .load(news.ReferenceImage)
            .fitCenter()
            .into(holder.iv_Image)

        // Listeners are set on every bind because a recycled holder must capture the item it now
        // shows, not the one bound before.
        holder.iv_Image.setOnClickListener { mCallBack?.onImageClicked(news.ReferenceImage, news.title) }
        holder.im_Share.setOnClickListener { mCallBack?.onShare(news) }
        holder.tv_MoreLink.setOnClickListener { mCallBack?.onMoreLinkClicked(news.WebView) }

        // Tell the host when the item targets a different app version than the installed one
        if (Constants.version != "" && Constants.version != news.AppVersion) {
            mCallBack?.onAppVersionChanged()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_Image: ImageView = itemView.findViewById(R.id.iv_Image)
        val tv_Title: TextView = itemView.findViewById(R.id.tv_Title)
        val tv_Description: TextView = itemView.findViewById(R.id.tv_Description)
        val tv_PublishDate: TextView = itemView.findViewById(R.id.tv_PublishDate)
        val im_Share: ImageView = itemView.findViewById(R.id.im_Share)
        val tv_MoreLink: TextView = itemView.findViewById(R.id.tv_MoreLink)
    }
}
