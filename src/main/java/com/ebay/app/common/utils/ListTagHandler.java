package com.ebay.app.common.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * This class is required because Android's core HTML handling does not support ordered lists or bullet points.
 * These tags are stripped out of the HTML without anything being added.
 * The class implements the Html.TagHandler interface and is notified of all HTML tags as they are encountered
 *
 * Getting it to work requires two steps:-
 *
 * Substitute all list tags (UL, OL, LI) with custom tags (ULECGREPLACEMENT, OLECGREPLACEMENT and LIECGREPLACEMENT). This will stop core implementation from removing them
 * Trap these tag names and add the necessary visuals
 *
 * e.g.
 *
 * <ul>
 * <li>One</li>
 * <li>Two</li>
 * </ul>
 * Would be formatted as follows
 *
 * • One
 * • Two
 *
 * <ol>
 * <li>One</li>
 * <li>Two</li>
 * </ol>
 * Would be formatted as follows
 *
 * 1. One
 * 2. Two
 */

public class ListTagHandler implements Html.TagHandler {

    private static final String TAG = "ag";
    int itemIndex;
    boolean ordered;

    /**
     * A null tag is treated as empty and ignored. Names are lowercased, so matching is
     * case-insensitive. One flag and one counter are shared, so nested lists are not tracked
     * separately.
     */
    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
        String currentTag;
        if (tag == null) {
            currentTag = "";
        } else {
            currentTag = tag;
        }
        currentTag = currentTag.toLowerCase();
        switch(currentTag) {
            case "ul" :
            case "ulecgreplacement" : // Tags are built in the substitute function.
                if (!opening) {
                    output.append("\n");
                }
                ordered = false;
                break;
            case "ol" :
            case "olecgreplacement" :
                if (!opening) {
                    output.append("\n");
                    ordered = false;
                } else {
                    ordered = true;
                }
                // Numbering restarts at 1 both when an ordered list opens and when it closes.
                itemIndex = 1;
                break;
            case "li" :
            case "liecgreplacement" :
                if (opening) {
                    if (ordered) {
                        // Each item starts on a new line. For example, the third item of an
                        // ordered list gets "\n3. ".
                        output.append("\n").append(Integer.toString( itemIndex++ ) ).append( ". " );
                    } else {
                        output.append( "\n\u2022 " );
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matching is case-sensitive and allows no attributes, so only lowercase bare tags such as "<
     * ul >" are replaced. "<UL>" and "<ul class=x>" pass through unchanged.
     */
    public String normalizeTags(String html) {
        // Convert UL/OL/LI to ULECGREPLACEMENT/OLECGREPLACEMENT/LIECGREPLACEMENT so their content isn't stripped out by the standard Html handler
        // Spaces inside the tags are allowed
        return html.replaceAll("< *ul *>", "<ulecgreplacement>")
                .replaceAll("< */ *ul *>", "</ulecgreplacement>")
                .replaceAll("< *ol *>", "<olecgreplacement>")
                .replaceAll("< */ *ol *>", "</olecgreplacement>")
                .replaceAll("< *li *>", "<liecgreplacement>")
                .replaceAll("< */ *li *>", "</liecgreplacement>");
    }
}
