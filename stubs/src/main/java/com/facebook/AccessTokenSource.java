/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, app events, app links). A plain
 * stand-in for a sign-in service: it reaches no network and shows no login dialog, so a login
 * never succeeds on its own (each attempt ends as cancelled, unless a test has the next one answered
 * as an account's), Graph requests answer only that account's e-mail, app events are recorded
 * nowhere and no deferred app link is ever found.
 */
package com.facebook;

public enum AccessTokenSource {
    CLIENT_TOKEN
}
