/*
 * Gson-mapped paging values, CurrentIndex and PageSize, together with a Short PortalID.
 */
package com.jalrezo.jdaaslive.model

import com.google.gson.annotations.SerializedName

class VideoWatch {
    @SerializedName("CurrentIndex")
    var currentIndex:Int= 0

    @SerializedName("PageSize")
    var pageSize:Int = 0

    @SerializedName("PortalID")
    var portalID:Short = 0
}
