/*
 * Holds a list of CategoryModel under data, as passed to CategoryDelegate on success.
 */
package com.obratix.lms.app.category

class CategoryCollectionParser
{
    var data = ArrayList<CategoryModel>()
}
