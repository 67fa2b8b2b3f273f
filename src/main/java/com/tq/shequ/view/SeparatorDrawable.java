/*
 * Background for a WheelView that draws two horizontal lines across viewWidth at the y values from
 * getSelectionLines, the top and bottom of the middle row; with itemHeight 60 and offset 1 they
 * sit at 60 and 120.
 */
package com.tq.shequ.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class SeparatorDrawable extends Drawable {
  final WheelView wheelView;

  SeparatorDrawable( WheelView wheelView) {
    this.wheelView = wheelView;
  }

  public void draw( Canvas canvas) {
    canvas.drawLine(0.0F, this.wheelView.getSelectionLines()[0], wheelView.viewWidth, this.wheelView.getSelectionLines()[0], this.wheelView.linePaint);
    canvas.drawLine(0.0F, this.wheelView.getSelectionLines()[1], this.wheelView.viewWidth, this.wheelView.getSelectionLines()[1], this.wheelView.linePaint);
  }

  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }

  public void setAlpha( int alpha) {
  }

  public void setColorFilter( ColorFilter colorFilter) {
  }
}
