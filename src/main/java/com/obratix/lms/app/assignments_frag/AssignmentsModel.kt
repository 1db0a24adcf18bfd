/*
 * Holds the decoded response of the assignment schedule request, with Gson filling each field from
 * the JSON key named in its annotation. The top-level object carries the list of entries plus the
 * server's message and result strings. Each entry is also Parcelable, so it can be placed in
 * Intents or Bundles, and its write and create methods must keep the same field order.
 */
package com.obratix.lms.app.assignments_frag

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by their annotated keys, so renaming a Kotlin property is safe but
 * changing an annotation string changes which JSON key is read.
 */
data class AssignmentsModel(
        @SerializedName("data")
        var `data`: List<Data>,
        @SerializedName("message")
        var message: String,
        @SerializedName("result")
        var result: String
) {
    data class Data(
            @SerializedName("avatar")
            var avatar: String,
            @SerializedName("category")
            var category: Int,
            @SerializedName("fullname")
            var fullname: String,
            @SerializedName("homeworks_without_date_count")
            var homeworksWithoutDateCount: Int,
            @SerializedName("id")
            var id: Int,
            @SerializedName("lessons_without_date_count")
            var lessonsWithoutDateCount: Int,
            @SerializedName("name_category")
            var nameCategory: String,
            @SerializedName("quiz_without_date_count")
            var quizWithoutDateCount: Int,
            @SerializedName("teacher_id")
            var teacherId: Int,
            @SerializedName("vc_without_date_count")
            var vcWithoutDateCount: Int
    ):Parcelable {

        /**
         * Writes the ten fields in a fixed order that createFromParcel reads back in the same
         * sequence, so adding or reordering a field means changing both methods together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(avatar)
            parcel.writeInt(category)
            parcel.writeString(fullname)
            parcel.writeInt(homeworksWithoutDateCount)
            parcel.writeInt(id)
            parcel.writeInt(lessonsWithoutDateCount)
            parcel.writeString(nameCategory)
            parcel.writeInt(quizWithoutDateCount)
            parcel.writeInt(teacherId)
            parcel.writeInt(vcWithoutDateCount)
        }

        /**
         * Zero means the parcel holds no special objects such as file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The Parcelable framework looks this companion up by the name CREATOR to rebuild entries.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Each readString() is forced non-null, so a string field written as null makes
                // this throw when the parcel is read.
                return Data(
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt())
            }

            /**
             * Gives the framework an array of the requested size, all null, for it to fill.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}
