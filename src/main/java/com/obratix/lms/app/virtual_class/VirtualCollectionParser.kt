/*
 * Mutable holder that wraps a list of virtualResponseModel items and starts out empty.
 */
package com.obratix.lms.app.virtual_class

class VirtualCollectionParser {
    var data = ArrayList<virtualResponseModel>()

}
