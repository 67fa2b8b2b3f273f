/*
 * Describes a product search within a garden. buildParams sends the garden, importStr, category,
 * type, page number and page size. parseResponse builds a SearchProductResponse, or returns null
 * if parsing throws JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商品
 */
public class SearchProductRequest extends BaseRequest {
    private final String gardenId;
    //商品分类编号
    private final String productTypeId;
    private final int pageSize;
    private final int pageNo;
    private final String importStr;
    private final int type;
    /**
     * Note the constructor order (gardenId, importStr, pageSize, pageNo, productTypeId, type).
     * pageSize precedes pageNo, and both are ints, so swapping them still compiles.
     */
    public SearchProductRequest(String gardenId, String importStr, int pageSize, int pageNo, String productTypeId, int type) {
        super("/searchProduct");
        this.gardenId = gardenId;
        this.productTypeId = productTypeId;
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.importStr = importStr;
        this.type = type;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("gardenId", gardenId);
        // Paging here uses a page number rather than the lastId value that
        // ProductTypeDetailRequest sends. Both ints are sent as decimal strings, e.g. page 2
        // becomes "2".
        p.put("pageNo", String.valueOf(pageNo));
        p.put("productTypeId", productTypeId);
        p.put("importStr", importStr);
        p.put("type", String.valueOf(type));
        p.put("pageSize", String.valueOf(pageSize));
        return p;
    }

    public SearchProductResponse parseResponse(JSONObject json) {
        SearchProductResponse r = null;
        try {
            r = new SearchProductResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public BasicResponse parseBasicResponse(JSONObject json) {
        return parseResponse(json);
    }
}
