/*
 * Picks a watchlist backend by login state: the remote manager when logged in, otherwise a
 * FavoritesManager. Both are static and created on first need, so every provider instance shares
 * them.
 */
package com.ebay.app.favorites.data.managers;

import com.ebay.app.userAccount.UserAccountManager;

public class WatchlistManagerProvider {

    private static FavoritesManager localManager;
    private static RemoteWatchlistManager remoteManager;

    private UserAccountManager userAccount;

    public WatchlistManagerProvider(UserAccountManager userAccount) {
        this.userAccount = userAccount;
    }

    public WatchlistManager getManager() {
        // Login state is checked on each call, so the returned backend changes after logging in or
        // out.
        if (userAccount.isLoggedIn()) {
            if (remoteManager == null) {
                remoteManager = new RemoteWatchlistManager(UserAccountManager.getInstance());
            }
            return remoteManager;

        } else {
            if (localManager == null) {
                localManager = new FavoritesManager();
            }
            return localManager;
        }
    }

}
