/*
 * Holds the protocol, host, port, path, API version and credential list for one service.
 * Hand-written equals, hashCode and toString cover all six fields, so two instances built from the
 * same values compare equal. Endpoint relies on this when it compares its capiConfig.
 */
package com.ebay.core.networking.api

class CapiConfig(
    val protocol: Endpoint.Protocol,
    val host: String,
    val port: Int,
    val path: String,
    val apiVersion: String,
    val apiCredentials: List<ApiErrorDetail>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is CapiConfig) {
            if (protocol == other.protocol
                && host == other.host
                && port == other.port
                && path == other.path
                && apiVersion == other.apiVersion
                && apiCredentials == other.apiCredentials
            ) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var hash: Int = protocol.hashCode()
        hash = 31 * hash + host.hashCode()
        // The port is already an Int, so it is added as is; multiplying by 31 at each step makes
        // field order count.
        hash = 31 * hash + port
        hash = 31 * hash + path.hashCode()
        hash = 31 * hash + apiVersion.hashCode()
        hash = 31 * hash + apiCredentials.hashCode()

        return hash
    }

    override fun toString(): String {
        return "CapiConfig(protocol=$protocol, host=$host, port=$port, " +
                "path=$path, apiVersion=$apiVersion, apiCredentials=$apiCredentials)"
    }
}
