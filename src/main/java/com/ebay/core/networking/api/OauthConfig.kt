/*
 * Holds the protocol, host, port and path of the OAuth service, with value-based equals, hashCode
 * and toString over those four fields. This lets Endpoint compare and hash its oauthConfig by
 * content.
 */
package com.ebay.core.networking.api

class OauthConfig(
    val protocol: Endpoint.Protocol,
    val host: String,
    val port: Int,
    val path: String,
) {
    /**
     * The port takes part in equals, hashCode and toString.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is OauthConfig) {
            // Fields are checked in declaration order, and the first mismatch short-circuits to
            // false.
            if (protocol == other.protocol
                && host == other.host
                && port == other.port
                && path == other.path
            ) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var hash = protocol.hashCode()
        hash = 31 * hash + host.hashCode()
        hash = 31 * hash + port
        hash = 31 * hash + path.hashCode()

        return hash
    }

    override fun toString(): String {
        return "OauthConfig(protocol=$protocol, host=$host, port=$port, path=$path)"
    }
}
