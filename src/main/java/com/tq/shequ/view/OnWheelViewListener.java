package com.tq.shequ.view;

/**
 * Delivered through WheelView.notifyItemSelected; subtract getOffset() to index the list given to
 * setItems.
 */
public interface OnWheelViewListener {
  /**
   * 滚动停止后的选中回调
   * 
   * @param selectedIndex
   *            选中项的下标(含偏移)
   * @param selectedItem
   *            选中的内容
   */
  public abstract void onItemSelected(int selectedIndex, String selectedItem);
}
