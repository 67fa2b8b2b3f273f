/*
 * Lays out the categories three to a row, so row p shows categories 3p, 3p+1 and 3p+2 and hides
 * cells past the end of the list. A tap on a cell opens the product list for that category. The
 * adapter reads the category list and cell width directly from the activity, so
 * notifyDataSetChanged must follow any change to that list.
 */
package com.tq.shequ.activity.business;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.ProductType;
import com.tq.shequ.util.UrlUtils;

class ProductCategoryAdapter extends BaseAdapter implements View.OnClickListener {
    final ProductCategoryActivity activity;

    public ProductCategoryAdapter(ProductCategoryActivity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Rounds up. 7 categories give (7+2)/3 = 3 rows, the last holding one cell; a null or
        // empty list gives 0 rows.
        return activity.categories == null ? 0 : (activity.categories.size() + 2) / 3;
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
        CategoryItemHolder holder = null;
        // A new row is inflated and bound once; a recycled row gets its holder back through the
        // tag set in bindHolder.
        if (convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_product_category, null);
            holder = CategoryItemHolder.bindHolder(convertView, activity.itemWidth);
        } else {
            holder = (CategoryItemHolder)convertView.getTag();
        }


        // The first cell always has data, because getCount yields only rows whose first index is
        // inside the list.
        final ProductType firstType = (ProductType)activity.categories.get(position * 3);
        holder.firstItem.nameText.setText(firstType.getTypeName());
        ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(firstType.getImage() == null ? null : firstType.getImage().getPath()), holder.firstItem.logo);
        // The cell keeps its absolute index in the category list under R.id.position, and onClick
        // reads it back.
        holder.firstItem.root.setTag(R.id.position, position * 3);
        holder.firstItem.root.setOnClickListener(this);

        if (activity.categories.size() > position * 3 + 1){
            // Visibility is set again because a recycled row may have hidden this cell while
            // showing a shorter last row.
            holder.secondItem.root.setVisibility(View.VISIBLE);
            final ProductType secondType = (ProductType)activity.categories.get(position * 3 + 1);
            holder.secondItem.nameText.setText(secondType.getTypeName());
            ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(secondType.getImage() == null ? null : secondType.getImage().getPath()), holder.secondItem.logo);
            holder.secondItem.root.setTag(R.id.position, position * 3 + 1);
            holder.secondItem.root.setOnClickListener(this);
        } else {
            // If the second slot is past the end, the third is too, so both are hidden. For
            // example, with 7 categories row 2 holds only index 6, because 7 > 7 fails. INVISIBLE
            // still reserves their space in the row.
            holder.secondItem.root.setVisibility(View.INVISIBLE);
            holder.thirdItem.root.setVisibility(View.INVISIBLE);
        }

        if (activity.categories.size() > position * 3 + 2){
            holder.thirdItem.root.setVisibility(View.VISIBLE);
            final ProductType thirdType = (ProductType)activity.categories.get(position * 3 + 2);
            holder.thirdItem.nameText.setText(thirdType.getTypeName());
            //image is null, display null
            if(thirdType.getImage() == null){
                ImageLoader.getInstance().displayImage(null, holder.thirdItem.logo);
            }else {
                ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(thirdType.getImage().getPath()), holder.thirdItem.logo);
            }
            holder.thirdItem.root.setTag(R.id.position, position * 3 + 2);
            holder.thirdItem.root.setOnClickListener(this);
        } else {
            holder.thirdItem.root.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the absolute list index, so the third cell of row 1 carries 5.
        int position = (Integer)v.getTag(R.id.position);
        Log.i("debug", "position:" + position);
        final ProductType productType = (ProductType)activity.categories.get(position);
        ProductListActivity.start(activity, productType.getId());
    }
}
