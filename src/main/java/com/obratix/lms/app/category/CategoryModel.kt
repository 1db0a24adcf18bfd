package com.obratix.lms.app.category

// type picks the row kind in the sheet: "item", "loader" or "empty"; isExpanded shows its curriculums under it
class CategoryModel(var id: Int = -2,
                    var title: String? = "",
                    var thumb: String? = "",
                    var subCategory: ArrayList<SubCategoryModel> = ArrayList(),
                    var type: String? = "item",
                    var isExpanded: Boolean = false)
