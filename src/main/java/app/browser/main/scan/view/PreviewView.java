/*
 * Draws a scanner view-finder: four dimmed rectangles around a centred square, and a green border
 * on the square. All sizes are taken from the view on each draw.
 */
package app.browser.main.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view-finder drawn over the camera preview: the outside dimmed, a framed square in the middle.
 */
public final class PreviewView extends View {
  private final Paint paint = new Paint();

  public PreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int width = getWidth();
    int height = getHeight();
    // The square is 5/8 of the shorter side: a 1080×1920 view gives side 675, left 202 and top
    // 622.
    int side = Math.min(width, height) * 5 / 8;
    int left = (width - side) / 2;
    int top = (height - side) / 2;
    int right = left + side;
    int bottom = top + side;

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0x99000000);
    // The four fills tile the area outside the square without overlap: full-width bands above and
    // below it, and side pieces between them.
    canvas.drawRect(0, 0, width, top, paint);
    canvas.drawRect(0, top, left, bottom, paint);
    canvas.drawRect(right, top, width, bottom, paint);
    canvas.drawRect(0, bottom, width, height, paint);

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4);
    paint.setColor(0xFF00C853);
    canvas.drawRect(left, top, right, bottom, paint);
  }
}
