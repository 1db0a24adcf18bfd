package com.obratix.lms.app.category

/**
 * Category screen results: top-level categories, failure and empty, plus sub-category results and
 * failures tagged with an index.
 */
interface CategoryDelegate {
    fun didGetCategorySuccess(response: CategoryCollectionParser)
    fun didGetCategoryFail(msg: String)
    fun didEmpty()
    fun didGetSubCategorySuccess(response: SubCategoryCollectionParser, index: Int)
    fun didSubGetCategoryFail(msg: String, index: Int)
    fun didSubCategoryEmpty()
}
