/*
 * Holds a mutable, initially empty list of SubCategoryModel entries.
 */
package com.obratix.lms.app.category

class SubCategoryCollectionParser
{
    var data = ArrayList<SubCategoryModel>()
}
