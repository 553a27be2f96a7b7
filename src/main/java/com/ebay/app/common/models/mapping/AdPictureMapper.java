package com.ebay.app.common.models.mapping;

import com.ebay.app.common.models.AdPicture;
import com.ebay.app.common.models.AdPictureList;
import com.ebay.app.common.models.ad.raw.RawCapiPicture;
import com.ebay.app.common.models.ad.raw.RawPapiPicture;
import com.ebay.app.common.models.ad.raw.TkAdPicture;
import com.ebay.app.common.models.ad.raw.TkAdPictureLink;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps pictures between the API models, where a picture is one URL per size name, and AdPicture.
 */
public class AdPictureMapper {

    /**
     * Adds each link of the raw picture to the picture's URLs, keyed by its size name.
     */
    public void mapOnto(RawCapiPicture rawPicture, AdPicture picture) {
        if (rawPicture == null) {
            return;
        }
        for (RawCapiPicture.RawCapiPictureLink link : rawPicture.getLinks()) {
            if (link.getRelSize() != null && link.getUrlHref() != null) {
                picture.getImageUrls().put(link.getRelSize(), link.getUrlHref());
            }
        }
    }

    public RawCapiPicture mapRawCapiPicture(AdPicture picture) {
        RawCapiPicture rawPicture = new RawCapiPicture();
        for (Map.Entry<String, String> entry : picture.getImageUrls().entrySet()) {
            rawPicture.getLinks().add(new RawCapiPicture.RawCapiPictureLink(entry.getKey(), entry.getValue()));
        }
        return rawPicture;
    }

    /**
     * One AdPicture per raw picture. The JSON API's own URL of a picture is the one of its first
     * size.
     */
    public AdPictureList mapPapiPictures(List<List<RawPapiPicture>> rawPictures) {
        AdPictureList pictures = new AdPictureList();
        if (rawPictures != null) {
            for (List<RawPapiPicture> sizes : rawPictures) {
                if (sizes == null || sizes.isEmpty()) {
                    continue;
                }
                AdPicture picture = new AdPicture();
                for (RawPapiPicture size : sizes) {
                    if (size.getSize() != null && size.getUrl() != null) {
                        picture.getImageUrls().put(size.getSize(), size.getUrl());
                    }
                }
                picture.setPapiImageUrl(sizes.get(0).getUrl());
                pictures.add(picture);
            }
        }
        return pictures;
    }

    /**
     * The sizes of the picture, or null when it has none.
     */
    public List<RawPapiPicture> mapToRawPapiPictureList(AdPicture picture) {
        List<RawPapiPicture> sizes = new ArrayList<>();
        for (Map.Entry<String, String> entry : picture.getImageUrls().entrySet()) {
            sizes.add(new RawPapiPicture(entry.getKey(), entry.getValue()));
        }
        if (sizes.isEmpty() && picture.getPapiImageUrl() != null) {
            sizes.add(new RawPapiPicture(null, picture.getPapiImageUrl()));
        }
        return sizes.isEmpty() ? null : sizes;
    }

    /**
     * The pictures of the raw ad replace the current ones; an ad read without pictures keeps the
     * ones it had.
     */
    public AdPictureList mapTkAdPictures(AdPictureList current, List<TkAdPicture> rawPictures) {
        if (rawPictures == null) {
            return current != null ? current : new AdPictureList();
        }
        AdPictureList pictures = new AdPictureList();
        for (TkAdPicture rawPicture : rawPictures) {
            AdPicture picture = new AdPicture();
            if (rawPicture != null && rawPicture.getLinks() != null) {
                for (TkAdPictureLink link : rawPicture.getLinks()) {
                    if (link.getRel() != null && link.getHref() != null) {
                        picture.getImageUrls().put(link.getRel(), link.getHref());
                    }
                }
            }
            pictures.add(picture);
        }
        return pictures;
    }
}
