/*
 * Maps one string to another; as a fun interface, a lambda can implement it.
 */
package com.belrevex.messageBox

fun interface StringTransformer {
    fun transform(text: String): String
}
