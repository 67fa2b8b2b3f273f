/*
 * Caches the subviews of a listitem_pre_order row so the adapter looks them up once per inflated
 * view. The private constructor leaves bind as the only way to create a holder. bind also stores
 * the holder as the view's tag, and PreOrderAdapter casts that tag back when it reuses a row.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.view.PriceView;

class PreOrderItemHolder {

    View shopPanel;
    View bottom;
    ImageView productImage;
    TextView productNumber;
    TextView productName;
    PriceView productPrice;
    PriceView productTotal;

    TextView shopName;
    PriceView freight;
    PriceView shopTotal;

    private PreOrderItemHolder() {
    }

    public static PreOrderItemHolder bind(View view) {
        PreOrderItemHolder holder = new PreOrderItemHolder();
        holder.findViews(view);
        // Without this tag, a recycled row would yield no holder in getView.
        view.setTag(holder);
        return holder;
    }

    void findViews(View view) {
        // header
        shopPanel = view.findViewById(R.id.shop_panles);
        bottom = view.findViewById(R.id.bottom);

        // content
        productImage = (ImageView) view.findViewById(R.id.product_image);
        productName = (TextView) view.findViewById(R.id.product_name);
        productPrice = (PriceView) view.findViewById(R.id.product_price);
        productNumber = (TextView) view.findViewById(R.id.product_number);
        productTotal = (PriceView) view.findViewById(R.id.product_total);

        // shop name and totals
        shopName = (TextView) view.findViewById(R.id.shop_name);
        freight = (PriceView) view.findViewById(R.id.business_freight);
        shopTotal = (PriceView) view.findViewById(R.id.shop_total);
    }
}
