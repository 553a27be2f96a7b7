/*
 * Contract for a test: whether the user is in any group, and its label.
 */
package com.ebay.app.abTesting

interface AbTest {
    fun isInAnyTestGroup(): Boolean
    fun abLabel(): String
}
