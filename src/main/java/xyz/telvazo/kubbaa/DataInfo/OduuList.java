/*
 * Holder for one stored news item as the news list uses it. Every value is a String stored as
 * given, and unset fields read as null.
 */
package xyz.telvazo.kubbaa.DataInfo;

/**
 * One stored news item as the news list shows it.
 */
public class OduuList {
    private String header;
    private String imageUrl;
    /**
     * The time is kept as text, so any conversion to milliseconds happens in the caller before a
     * helper such as getTimeAgo can use it.
     */
    private String oduuTime;
    private String readStat;
    private String category;
    private String od_id;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOduuTime() {
        return oduuTime;
    }

    public void setOduuTime(String oduuTime) {
        this.oduuTime = oduuTime;
    }

    public void setReadStat(String readStat) {
        this.readStat = readStat;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The category is stored as the raw tag. CommonMethods.defLangCat can map a known tag to its
     * display name and returns any other tag unchanged.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public String getOd_id() {
        return od_id;
    }

    public void setOd_id(String od_id) {
        this.od_id = od_id;
    }
}
