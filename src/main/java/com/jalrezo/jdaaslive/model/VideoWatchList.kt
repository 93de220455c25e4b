/*
 * Describes one video entry that Gson reads from JSON, with its title, image and file paths, and
 * channel and chapter text. Every field is lateinit, so if its key is missing the field stays
 * uninitialized, and reading it throws UninitializedPropertyAccessException.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class VideoWatchList {
    @SerializedName("AppVersion")
    lateinit var AppVersion:String

    @SerializedName("PublishDate")
    lateinit var PublishDate:String

    @SerializedName("ReferenceImage")
    lateinit var ReferenceImage:String

    @SerializedName("SEODescription")
    lateinit var SEODescription:String

    @SerializedName("Title")
    lateinit var title:String

    @SerializedName("WebView")
    lateinit var WebView:String

    @SerializedName("Thumbnail")
    lateinit var thumbNail:String

    @SerializedName("PlaylistName")
    lateinit var playlistName:String

    /**
     * Bound to the PersonPhotoPath key despite its Kotlin name.
     */
    @SerializedName("PersonPhotoPath")
    lateinit var authorImagePath:String

    @SerializedName("ChannelName")
    lateinit var channelName:String

    @SerializedName("VideoID")
    lateinit var VideoID:String

    @SerializedName("VideoFilePath")
    lateinit  var videoFilePath:String

    @SerializedName("ChapterHeading")
    lateinit  var chapterHeading:String
}
