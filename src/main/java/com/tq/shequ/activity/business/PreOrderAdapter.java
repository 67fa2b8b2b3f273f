/*
 * Renders the order-preview list from activity.items, one CartItem per row, grouped by merchant
 * name. Group edges are found by comparing each row's merchant name with its neighbours, so items
 * of one merchant must sit next to each other in the list. The first row of a group shows the shop
 * header, and the last row shows the freight and shop-total footer. Those amounts come from the
 * activity's getShopFreight and getPackingFee. Row views are recycled through a PreOrderItemHolder
 * kept in each view's tag.
 */
package com.tq.shequ.activity.business;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Merchant;
import com.tq.shequ.util.UrlUtils;

class PreOrderAdapter extends BaseAdapter implements View.OnClickListener {
    final PreOrderActivity activity;

    public PreOrderAdapter(PreOrderActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when the row starts a merchant group: position 0, or the previous item's
     * merchant name differs. For merchants A, A, B this gives true, false, true.
     */
    private boolean isSameShopAsPrevious(String shopid, int pos) {
        if (pos - 1 < 0 || !(((CartItem) activity.items.get(pos - 1)).getMerchantName().equals(shopid))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the row ends a merchant group: the last position, or the next item's
     * merchant name differs. For A, A, B this gives false, true, true.
     */
    private boolean isSameShopAsNext(String shopid, int pos) {
        if (pos + 1 >= activity.items.size() || !(((CartItem) activity.items.get(pos + 1)).getMerchantName()
                .equals((shopid)))) {
            return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return activity.items == null ? 0 : activity.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreOrderItemHolder holder = null;
        View view = null;
        // New rows get a holder bound and stored as the view's tag, and recycled rows read that
        // tag back. Every convertView must therefore have been created in this branch.
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_pre_order, null);
            holder = PreOrderItemHolder.bind(view);
        } else {
            view = convertView;
            holder = (PreOrderItemHolder) view.getTag();
        }

        CartItem cartItem = (CartItem) activity.items.get(position);

        // Items without an image still go through displayImage with a null URI, so a recycled
        // ImageView is updated according to displayOptions instead of keeping the earlier row's
        // picture.
        if (cartItem.getImage() == null) {
            ImageLoader.getInstance().displayImage(null, holder.productImage, activity.displayOptions);
        } else {
            ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(cartItem.getImage().getPath()),
                    holder.productImage, activity.displayOptions);
        }

        holder.productNumber.setText(String.format(activity.getString(R.string.product_number_format),
                cartItem.getQuantity()));
        holder.productName.setText(cartItem.getProductName());
        holder.productPrice.setPrice(cartItem.getPrivilegePrice());
        // The row total is the unit privilege price times the quantity, e.g. 12.5 × 2 = 25.
        double productTotal = cartItem.getPrivilegePrice() * cartItem.getQuantity();
        
        holder.productTotal.setPrice(productTotal);

        // The header appears only on a group's first row, with the name taken from the Merchant
        // that findMerchant returns for this merchant name.
        if (isSameShopAsPrevious(cartItem.getMerchantName(), position)) {
            holder.shopPanel.setVisibility(View.VISIBLE);
            Merchant merchant = activity.findMerchant(cartItem.getMerchantName());
            holder.shopName.setText(merchant.getMerchantName());
        } else {
            holder.shopPanel.setVisibility(View.GONE);
        }

        // The freight footer appears only on the last row of each group. The shop total is the
        // freight plus the shop's items (getPackingFee without freight), e.g. 5 + 25 = 30.
        if (isSameShopAsNext(cartItem.getMerchantName(), position)) {
            holder.bottom.setVisibility(View.VISIBLE);
            double freight = activity.getShopFreight(cartItem.getMerchantName());
            holder.freight.setPrice(freight);
            holder.shopTotal.setPrice(freight + activity.getPackingFee(cartItem.getMerchantName(),false));
        } else {
            holder.bottom.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {

    }
}
