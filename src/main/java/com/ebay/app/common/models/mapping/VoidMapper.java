/*
 * Returns its input unchanged; since Void has no instances, the result is always null.
 */
package com.ebay.app.common.models.mapping;

import com.ebay.app.common.api.Mapper;

public class VoidMapper implements Mapper<Void,Void>{

    @Override
    public Void mapFromRaw(Void raw) {
        return raw;
    }
}
