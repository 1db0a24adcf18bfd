/*
 * Holds a schedule response parsed with Gson through the SerializedName keys: a wrapper with a
 * message, a result and a list of Data entries, where each entry carries subject details plus
 * lists of homework, lessons, quizzes and vc items. Data and its three nested item types implement
 * Parcelable so that entries can be passed between Android components. Each writeToParcel writes
 * its fields in a fixed order and the matching Parcel constructor reads them back in exactly that
 * order, so a field must be added, removed or reordered on both sides at once. Nullable numbers
 * are written as a 1/0 presence flag followed by the value only when present, and lists are
 * written as a count followed by each element.
 */
package com.obratix.lms.app.schoolSchedule_Frag

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.obratix.lms.app.virtual_class.virtualResponseModel

/**
 * Only the inner Data entries are Parcelable; this wrapper has no parcel support, so it cannot be
 * put into a Parcel as a whole.
 */
data class SchoolScheduleModel(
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
        @SerializedName("color_subject")
        var colorSubject: String,
        @SerializedName("cover_subject")
        var coverSubject: String,
        @SerializedName("fullname")
        var fullname: String,
        @SerializedName("homeworks")
        var homeworks: List<Homework>,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("lessons")
        var lessons: List<Lesson>,
        @SerializedName("name_category")
        var nameCategory: String,
        @SerializedName("path_book")
        var pathBook: String,
        @SerializedName("quiz")
        var quiz: List<Quiz>,
        @SerializedName("teacher_id")
        var teacherId: Int,
        @SerializedName("vc")
        var vc: List<virtualResponseModel>
    ) : Parcelable {
        /**
         * Reads in the same order writeToParcel writes. Each List(parcel.readInt()) first reads
         * the count, then runs the lambda that many times, and each run consumes the next element.
         * The `!!` calls throw NullPointerException if the matching string was written as null, so
         * these string fields must be non-null when written.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            List(parcel.readInt()) { Homework.CREATOR.createFromParcel(parcel) },
            if (parcel.readInt() != 0) parcel.readInt() else null,
            List(parcel.readInt()) { Lesson.CREATOR.createFromParcel(parcel) },
            parcel.readString()!!,
            parcel.readString()!!,
            List(parcel.readInt()) { Quiz.CREATOR.createFromParcel(parcel) },
            parcel.readInt(),
            List(parcel.readInt()) { parcel.readSerializable() as virtualResponseModel }
        ) {
        }

        /**
         * flags is not used here, and the nested items are always written with 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(avatar)
            parcel.writeInt(category)
            parcel.writeString(colorSubject)
            parcel.writeString(coverSubject)
            parcel.writeString(fullname)
            parcel.writeInt(homeworks.size)
            homeworks.forEach {
                it.writeToParcel(parcel, 0)
            }
            // Example: id = 7 writes 1 then 7, while a null id writes only 0. The constructor
            // reads the flag and reads the value only when the flag is nonzero, which keeps the
            // two sides aligned.
            if (id != null) {
                parcel.writeInt(1)
                id?.let { parcel.writeInt(it) }

            } else
                parcel.writeInt(0)

            // Two lessons write 2 followed by each lesson's eight fields, one lesson after the
            // other. The constructor's count-driven List rebuilds them in the same order.
            parcel.writeInt(lessons.size)
            lessons.forEach {
                it.writeToParcel(parcel, 0)
            }
            parcel.writeString(nameCategory)
            parcel.writeString(pathBook)
            parcel.writeInt(quiz.size)
            quiz.forEach {
                it.writeToParcel(parcel, 0)
            }
            parcel.writeInt(teacherId)
            // writeSerializable is used for vc items instead of the Parcelable path, so
            // virtualResponseModel must be Serializable. The constructor casts each value back
            // with readSerializable.
            parcel.writeInt(vc.size)
            vc.forEach {
                parcel.writeSerializable(it)
            }

        }

        /**
         * Returns 0 because no field holds a file descriptor or another special object that needs
         * flagging.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Every field may be null, so each numeric field carries its own presence flag in the
         * parcel. Homework is also Serializable, so it can travel through both mechanisms.
         */
        data class Homework(
            @SerializedName("avg")
            var avg: Double?,
            @SerializedName("category")
            var category: Int?,
            @SerializedName("count_media")
            var countMedia: Int?,
            @SerializedName("id")
            var id: Int?,
            @SerializedName("level")
            var level: Int?,
            @SerializedName("path")
            var path: String?,
            @SerializedName("thumbnail")
            var thumbnail: String?,
            @SerializedName("title")
            var title: String?
        ) : Parcelable, java.io.Serializable {
            /**
             * Five flag-guarded reads come first (avg, category, countMedia, id, level), then
             * three strings. The strings are read without `!!`, so a null path, thumbnail or title
             * comes back as null.
             */
            constructor(parcel: Parcel) : this(
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            /**
             * Example: avg = 4.5 and category = null write 1, 4.5, then 0. Every later field
             * therefore shifts by whether each earlier value was present, which the constructor
             * mirrors.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                if (avg != null) {
                    parcel.writeInt(1)
                    parcel.writeDouble(avg!!)
                } else
                    parcel.writeInt(0)

                if (category != null) {
                    parcel.writeInt(1)
                    category?.let { parcel.writeInt(it) }
                } else
                    parcel.writeInt(0)
                if (countMedia != null) {
                    parcel.writeInt(1)
                    countMedia?.let { parcel.writeInt(it) }
                } else
                    parcel.writeInt(0)
                if (id != null) {
                    parcel.writeInt(1)
                    id?.let { parcel.writeInt(it) }
                } else
                    parcel.writeInt(0)
                if (level != null) {
                    parcel.writeInt(1)
                    level?.let { parcel.writeInt(it) }
                } else
                    parcel.writeInt(0)
                // writeString accepts null, so no presence flag is needed for the strings.
                parcel.writeString(path)
                parcel.writeString(thumbnail)
                parcel.writeString(title)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Data's constructor calls this directly as Homework.CREATOR.createFromParcel to
             * rebuild each list element. newArray returns an array of the requested size filled
             * with nulls.
             */
            companion object CREATOR : Parcelable.Creator<Homework> {
                override fun createFromParcel(parcel: Parcel): Homework {
                    return Homework(parcel)
                }

                override fun newArray(size: Int): Array<Homework?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * All fields are non-null, so the parcel layout has no presence flags: one double, four
         * ints, then three strings.
         */
        data class Lesson(
            @SerializedName("avg")
            var avg: Double,
            @SerializedName("category")
            var category: Int,
            @SerializedName("count_media")
            var countMedia: Int,
            @SerializedName("id")
            var id: Int,
            @SerializedName("level")
            var level: Int,
            @SerializedName("path")
            var path: String,
            @SerializedName("thumbnail")
            var thumbnail: String,
            @SerializedName("title")
            var title: String
        ) : Parcelable, java.io.Serializable {
            /**
             * Field order must match writeToParcel below. A null string in the parcel makes the
             * `!!` throw.
             */
            constructor(parcel: Parcel) : this(
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            ) {
            }

            /**
             * The write order is avg, category, countMedia, id, level, path, thumbnail, title, the
             * same order the constructor reads.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeDouble(avg)
                parcel.writeInt(category)
                parcel.writeInt(countMedia)
                parcel.writeInt(id)
                parcel.writeInt(level)
                parcel.writeString(path)
                parcel.writeString(thumbnail)
                parcel.writeString(title)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Lesson> {
                override fun createFromParcel(parcel: Parcel): Lesson {
                    return Lesson(parcel)
                }

                override fun newArray(size: Int): Array<Lesson?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Has the same fields and the same parcel layout as Homework, with each nullable number
         * guarded by a 1/0 flag.
         */
        data class Quiz(
            @SerializedName("avg")
            var avg: Double?,
            @SerializedName("category")
            var category: Int?,
            @SerializedName("count_media")
            var countMedia: Int?,
            @SerializedName("id")
            var id: Int?,
            @SerializedName("level")
            var level: Int?,
            @SerializedName("path")
            var path: String?,
            @SerializedName("thumbnail")
            var thumbnail: String?,
            @SerializedName("title")
            var title: String?
        ) : Parcelable, java.io.Serializable {
            /**
             * Mirrors Quiz.writeToParcel: five flag-guarded numbers, then three strings that may
             * be null.
             */
            constructor(parcel: Parcel) : this(
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            /**
             * Example: id = null and level = 3 write 0 for id, then 1 and 3 for level. Omitting a
             * flag here would misalign every field read after it.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                if (avg != null) {
                    parcel.writeInt(1)
                    parcel.writeDouble(avg!!)
                } else
                    parcel.writeInt(0)
                if (category != null) {
                    parcel.writeInt(1)
                    category?.let { parcel.writeInt(it) }
                } else
                    parcel.writeInt(0)
                if (countMedia != null) {
                    parcel.writeInt(1)
                    countMedia?.let { parcel.writeInt(it) }
                } else
                    parcel.writeInt(0)
                if (id != null) {
                    parcel.writeInt(1)
                    id?.let { parcel.writeInt(it) }
                } else
                    parcel.writeInt(0)
                if (level != null) {
                    parcel.writeInt(1)
                    level?.let { parcel.writeInt(it) }
                } else
                    parcel.writeInt(0)
                parcel.writeString(path)
                parcel.writeString(thumbnail)
                parcel.writeString(title)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Used by Data's constructor as Quiz.CREATOR.createFromParcel for each quiz in the
             * count-prefixed list.
             */
            companion object CREATOR : Parcelable.Creator<Quiz> {
                override fun createFromParcel(parcel: Parcel): Quiz {
                    return Quiz(parcel)
                }

                override fun newArray(size: Int): Array<Quiz?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The companion is named CREATOR so that it is exposed as the static CREATOR field that
         * the Parcelable mechanism looks up when it rebuilds a Data from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}
