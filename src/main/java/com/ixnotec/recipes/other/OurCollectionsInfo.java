/*
 * Holds one row of the collection list for OurCollectionsRecyclerAdapter: type picks the layout,
 * stateText fills a header row, and icon and cState are the image resources of an app row.
 */
package com.ixnotec.recipes.other;

/**
 * One row of the collection list: an app (type 0) or the header of an install state (type 1).
 */
public class OurCollectionsInfo {

    private int icon;
    /**
     * Image resource of what a tap on the app does (install, open or update), set on the state
     * ImageView.
     */
    private int cState;
    private String packageName;
    private String link;
    private String stateText;
    /**
     * 1 means a header row; the adapter treats every other value as an app row.
     */
    private int type;

    public OurCollectionsInfo(int icon, int cState, String packageName, String link, String stateText, int type) {
        this.icon = icon;
        this.cState = cState;
        this.packageName = packageName;
        this.link = link;
        this.stateText = stateText;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public int getCState() {
        return cState;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLink() {
        return link;
    }

    public String getStateText() {
        return stateText;
    }

    public int getType() {
        return type;
    }
}
