/*
 * Binds one category cell's logo and name views and sizes the cell, making the logo an itemWidth
 * square and giving the whole cell itemWidth width with a height that wraps its content.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class CategoryCellHolder {
    ImageView logo;
    TextView nameText;
    View root;

    private CategoryCellHolder(){}

    /**
     * Both the logo and the cell must already carry layout params, since both are changed in
     * place. For itemWidth 200 the logo becomes 200x200 and the cell 200 wide.
     */
    public static CategoryCellHolder bindCell(View cell, int itemWidth){
        CategoryCellHolder holder = new CategoryCellHolder();
        holder.logo = (ImageView)cell.findViewById(R.id.product_category_logo);
        holder.nameText = (TextView)cell.findViewById(R.id.product_category_name);
        holder.root = cell;

        ViewGroup.LayoutParams params = holder.logo.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        holder.logo.setLayoutParams(params);

        params = cell.getLayoutParams();
        params.width = itemWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cell.setLayoutParams(params);
        return holder;
    }
}
