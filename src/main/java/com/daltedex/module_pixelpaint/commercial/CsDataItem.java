/*
 * Plain holder for one ad source entry, pairing a platform code and placement id with a style
 * string and a priority.
 */
package com.daltedex.module_pixelpaint.commercial;

public class CsDataItem {
    public String style;
    public String placementId;
    public int priority;
    public int platform;

    public CsDataItem(int platform, String style, String placementId, int priority) {
        this.platform = platform;
        this.style = style;
        this.placementId = placementId;
        this.priority = priority;
    }
}
