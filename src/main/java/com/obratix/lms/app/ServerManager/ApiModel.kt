/*
 * An empty class handed, possibly null, as the second argument of callBackApi's JSON callback.
 */
package com.obratix.lms.app.ServerManager

class ApiModel
