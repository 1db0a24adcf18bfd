/*
 * Callbacks for graph and graph-detail outcomes: success hooks get a GraphCollectionParser,
 * failure hooks get a message string, and didEmpty gets nothing.
 */
package com.obratix.lms.app.child.graph

interface GraphDelegate {

    fun didGetGraphSuccess(response: GraphCollectionParser)

    fun didGetGraphFail(msg: String)

    fun didGetGraphDetailSuccess(response: GraphCollectionParser)

    fun didGetGraphDetailFail(msg: String)

    fun didEmpty()

}
