/*
 * Holds the protocol, host, path, credential list and port of the PAPI service, with value-based
 * equals, hashCode and toString. The port defaults to 443 when omitted, so a config built without
 * a port equals one given 443 explicitly.
 */
package com.ebay.core.networking.api

class PapiConfig(
    val protocol: Endpoint.Protocol,
    val host: String,
    val path: String,
    val apiCredentials: List<ApiErrorDetail>,
    val port: Int = 443,
) {
    /**
     * Equality covers protocol, host, path, the credential list, whose order matters, and the port.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is PapiConfig) {
            if (protocol == other.protocol
                && host == other.host
                && path == other.path
                && apiCredentials == other.apiCredentials
                && port == other.port
            ) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var hash: Int = protocol.hashCode()
        hash = 31 * hash + host.hashCode()
        hash = 31 * hash + path.hashCode()
        hash = 31 * hash + apiCredentials.hashCode()
        // The port is mixed in last, matching its place in the constructor; with the default it
        // adds 443 to 31 times the running hash.
        hash = 31 * hash + port

        return hash
    }

    override fun toString(): String {
        return "PapiConfig(protocol=$protocol, host=$host, path=$path, apiCredentials=$apiCredentials, port=$port)"
    }
}
