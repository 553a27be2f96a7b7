/*
 * Marker interface: a RepositoryListener for UserProfile values that adds no members.
 */
package com.ebay.app.common.profile;

import com.ebay.app.userAccount.models.UserProfile;

public interface UserProfileStore extends RepositoryListener<UserProfile> {
}
