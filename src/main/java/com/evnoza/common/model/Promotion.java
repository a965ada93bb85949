package com.evnoza.common.model;

/**
 * A promotion banner. apiCall tells what a tap opens: "GetProductList" (by catId, searchkey or
 * brandid) or "GetProductDetails" (by pbinum and pilnum); a non-blank link may carry the list
 * filter as query parameters instead.
 */
public class Promotion {
    private String id;
    private String image;
    private String link;
    private String desc;
    private String apiCall;
    private String catId;
    private String searchkey;
    private String brandid;
    private String pbinum;
    private String pilnum;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getDesc() {
        return desc;
    }

    public String getApiCall() {
        return apiCall;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getSearchkey() {
        return searchkey;
    }

    public String getBrandid() {
        return brandid;
    }

    public String getPbinum() {
        return pbinum;
    }

    public String getPilnum() {
        return pilnum;
    }
}
