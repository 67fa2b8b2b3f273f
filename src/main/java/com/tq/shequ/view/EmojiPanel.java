/*
 * Builds a paged emoji keyboard. create binds the pager, the indicator layout and the target
 * EditText, then setup splits the expression image ids into grid pages of at most 7 columns by 3
 * rows, adds one dot indicator per page and wires up the pager. Each page's grid adapter and item
 * listener map a cell to index pageIndex * pageSize + position. The helper classes reach editText
 * and indicatorLayout through their panel reference. Calling setup again rebuilds the pages and
 * the indicators.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tq.shequ.R;
import com.tq.shequ.util.ExpressionUtil;

import java.util.ArrayList;

/**
 * 表情面板
 */
public class EmojiPanel {
	    
	private Context context;
	private int[] expressions;
	
	private ViewPager viewPager;
	
	RelativeLayout indicatorLayout;
	EditText editText;
	
	private EmojiPanel() {
		// The resource ids are loaded once per panel and shared by every page adapter.
		expressions = ExpressionUtil.getExpressionResIds();
	}

	private View createPage(int pageIndex, int colNum, int pageSize) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.expression_gridview, null);

		GridView gv = (GridView) root.findViewById(R.id.gv_express);
		gv.setNumColumns(colNum);
		
		gv.setAdapter(new ExpressionGridAdapter(this, pageIndex, pageSize, expressions, inflater));
		gv.setOnItemClickListener(new ExpressionItemClickListener(this, pageIndex, pageSize));
		
		return root;
	}
	
	public static EmojiPanel create(Context context, View rootView, EditText editText) {
		EmojiPanel panel = new EmojiPanel();
		panel.bindViews(context, rootView, editText);
		
		return panel;
	}
	
	public void setup() {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int exprSize = resources.getDimensionPixelSize(R.dimen.input_expression_size);
		// The column count is how many expression cells fit across the screen, capped at 7. For
		// example, 1080 px width with 120 px cells gives 9, which is capped to 7, making 21 cells
		// per page.
		int fitColumns = metrics.widthPixels / exprSize;
		
		final int colNum = fitColumns > 7 ? 7 : fitColumns;
		final int pageSize = colNum * 3;
		
		int pageNum = 0;
		// The page count is the ceiling of 23 over pageSize. With pageSize 21, 23 % 21 is 2, so 23
		// / 21 + 1 gives 2 pages.
		if (23 % pageSize == 0) {
			pageNum = 23 / pageSize;
		} else {
			pageNum = 23 / pageSize + 1;
		}
		
		final ArrayList views = new ArrayList();
		for (int i = 0; i < pageNum; i++) {
			views.add(createPage(i, colNum, pageSize));
		}
		
		// Clearing first keeps indicator ids 1 to pageNum unique when setup runs again.
		indicatorLayout.removeAllViews();
		
		for (int i = 0; i < pageNum; i++) {
			ImageView iv = new ImageView(context);
			// Ids start at 1 so each dot can refer to the previous one by id i. Only the first dot
			// gets d2, which matches IndicatorPageChangeListener starting at page 0.
			iv.setId(i + 1);
			
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.d2);
			} else {
				iv.setBackgroundResource(R.drawable.d1);
			}
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.default_spacing);
			// The horizontal margins are half the bottom spacing, so adjacent dots sit one full
			// spacing apart.
			layoutParams.leftMargin = layoutParams.bottomMargin / 2;
			layoutParams.rightMargin = layoutParams.bottomMargin / 2;
			
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			
			// align with the previous indicator, whose id is i
			if (i != 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_TOP, i);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, i);
			}
			
			indicatorLayout.addView(iv, layoutParams);
		}

		viewPager.setAdapter(new ExpressionPagerAdapter(this, views));
		viewPager.setOnPageChangeListener(new IndicatorPageChangeListener(this));
	}
	
	public void bindViews(Context context, View rootView, EditText editText) {
		this.indicatorLayout = (RelativeLayout)rootView.findViewById(R.id.sort);
		this.viewPager = (ViewPager)rootView.findViewById(R.id.pager);
		
		this.context = context;
		this.editText = editText;

		// setup runs here because it needs the context, pager and indicator layout that this
		// method has just assigned.
		setup();
	}
}
