/*
 * Gson model of a response with result, message and a nested data object.
 */
package com.obratix.lms.app.virtual_class

import com.google.gson.annotations.SerializedName

/**
 * The explicit SerializedName keys keep the JSON mapping stable if a property is renamed.
 */
data class ClassModel(
    @SerializedName("data")
    var `data`: Data,
    @SerializedName("message")
    var message: String,
    @SerializedName("result")
    var result: String
) {
    data class Data(
        @SerializedName("path")
        var path: String
    )
}
