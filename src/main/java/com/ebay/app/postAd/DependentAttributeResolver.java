/*
 * Declares one lookup that maps an attribute to a related attribute.
 */
package com.ebay.app.postAd;

import com.ebay.app.common.models.AttributeData;

public interface DependentAttributeResolver {

    AttributeData findDependentParent(AttributeData attribute);
}
