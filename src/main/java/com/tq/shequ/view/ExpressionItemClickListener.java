/*
 * Inserts the text name of a tapped emoji into the panel's EditText at the cursor.
 */
package com.tq.shequ.view;

import android.view.View;
import android.widget.AdapterView;

import com.tq.shequ.util.ExpressionUtil;

class ExpressionItemClickListener implements AdapterView.OnItemClickListener {
    final EmojiPanel panel;
    private final int pageIndex;
    private final int pageSize;

    ExpressionItemClickListener(EmojiPanel panel, int pageIndex, int pageSize) {
        this.panel = panel;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Uses the same offset as the grid adapter, so the name comes from EXPRESSION_NAMES at the
        // index of the image that was shown.
        int idx = pageIndex * pageSize + position;
        String express = ExpressionUtil.EXPRESSION_NAMES[idx];
        // The name is inserted at the selection start, so any selected text stays in place rather
        // than being replaced.
        panel.editText.getEditableText().insert(panel.editText.getSelectionStart(), express);
    }
}
