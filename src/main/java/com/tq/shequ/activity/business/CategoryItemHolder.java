/*
 * Builds the holder for one list row of three category cells, binding each cell at the same width.
 * The holder is stored as the row's tag, so a recycled row gets its views back without new
 * lookups.
 */
package com.tq.shequ.activity.business;

import android.view.View;

import com.tq.shequ.R;

/**
 * 获取商品大类列表项访问器
 */
class CategoryItemHolder {
    CategoryCellHolder firstItem;
    CategoryCellHolder secondItem;
    CategoryCellHolder thirdItem;

    private CategoryItemHolder(){}

    public static CategoryItemHolder bindHolder(View root, int itemWidth){
        CategoryItemHolder holder = new CategoryItemHolder();
        holder.firstItem = CategoryCellHolder.bindCell(root.findViewById(R.id.item_first), itemWidth);
        holder.secondItem = CategoryCellHolder.bindCell(root.findViewById(R.id.item_second), itemWidth);
        holder.thirdItem = CategoryCellHolder.bindCell(root.findViewById(R.id.item_third), itemWidth);
        root.setTag(holder);
        return holder;
    }
}
