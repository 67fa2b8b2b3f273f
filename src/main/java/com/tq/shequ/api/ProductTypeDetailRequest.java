/*
 * Describes the per-category product listing for a garden. buildParams sends the garden, category,
 * type, page size and lastId, without a session. parseResponse builds a ProductTypeDetailResponse,
 * or returns null if parsing throws.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各分类商品
 */
public class ProductTypeDetailRequest extends BaseRequest {
    private final String gardenId;
    //商品分类编号
    private final String productTypeId;
    private final int pageSize;
    private final String lastId;
    private final int type;

    /**
     * The constructor order (gardenId, pageSize, lastId, type, productTypeId) differs from the
     * field order, so callers must pass the category id last and the page size second.
     */
    public ProductTypeDetailRequest(String gardenId, int pageSize, String lastId, int type, String productTypeId) {
        super("/productTypeDetail");
        this.gardenId = gardenId;
        this.productTypeId = productTypeId;
        this.pageSize = pageSize;
        this.lastId = lastId;
        this.type = type;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("gardenId", gardenId);
        p.put("lastId", lastId);
        p.put("productTypeId", productTypeId);
        // type and pageSize go out as decimal strings, e.g. 0 and 20 become "0" and "20".
        p.put("type", String.valueOf(type));
        p.put("pageSize", String.valueOf(pageSize));
        return p;
    }

    public ProductTypeDetailResponse parseResponse(JSONObject json) {
        ProductTypeDetailResponse r = null;
        try {
            r = new ProductTypeDetailResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public BasicResponse parseBasicResponse(JSONObject json) {
        return parseResponse(json);
    }
}
