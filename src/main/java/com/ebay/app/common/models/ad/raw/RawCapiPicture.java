/*
 * Simple XML mapping for a picture: each link child becomes a RawCapiPictureLink holding a size
 * name from rel and a URL from href, and getLinks hands out the list so callers can pick a size or
 * add links.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A picture in the XML API: one link per size, named by the link's rel.
 *
 * Looks like: {@code <pic:picture><pic:link rel="normal" href="https://..."/></pic:picture>}
 */
@Root(name = "picture", strict = false)
@Namespace(reference = Namespaces.PICTURE, prefix = Namespaces.Prefix.PICTURE)
public class RawCapiPicture {

    @ElementList(entry = "link", inline = true, required = false)
    @Namespace(reference = Namespaces.PICTURE, prefix = Namespaces.Prefix.PICTURE)
    private List<RawCapiPictureLink> links;

    /**
     * Creates and stores the list when reading found no links, so the result is never null and
     * additions to it stay with the picture.
     */
    public List<RawCapiPictureLink> getLinks() {
        if (links == null) {
            links = new ArrayList<>();
        }
        return links;
    }

    /**
     * One size of the picture.
     */
    @Root(name = "link", strict = false)
    public static class RawCapiPictureLink {

        @Attribute(name = "rel", required = false)
        private String relSize;

        @Attribute(name = "href", required = false)
        private String urlHref;

        public RawCapiPictureLink() {
        }

        /**
         * The two-argument constructor builds a link to add through getLinks; the empty one is for
         * reading.
         */
        public RawCapiPictureLink(String relSize, String urlHref) {
            this.relSize = relSize;
            this.urlHref = urlHref;
        }

        public String getRelSize() {
            return relSize;
        }

        public String getUrlHref() {
            return urlHref;
        }
    }
}
