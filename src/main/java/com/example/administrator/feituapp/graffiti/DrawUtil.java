/*
 * Static helpers that GraffitiView calls while drawing: numbered lines with their length, angles
 * with their value, and the length text built from the stored pixel spacing. showAngle and
 * NUMBERLINE are shared static state, so every view that draws at the same time uses one counter
 * and one flag.
 */
package com.example.administrator.feituapp.graffiti;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.example.administrator.feituapp.utils.SPUtils;

/**
 * 涂鸦绘制的工具方法。坐标都是图片像素坐标，画布已由GraffitiView缩放平移好。
 */
public class DrawUtil {

    /**
     * 正在画的角是否显示度数。选测角工具时置为false，角画完后置为true。
     */
    public static boolean showAngle = true;

    /**
     * 本次绘制已画的直线条数，用来给直线编号，每次重绘前清零。
     */
    public static int NUMBERLINE = 0;

    /**
     * 适应屏幕(缩放为1)时，屏幕上1dp对应的图片像素数。
     */
    private static float sGraffitiPixelUnit = 1;

    public static float getGraffitiPixelUnit() {
        return sGraffitiPixelUnit;
    }

    /**
     * GraffitiView.initCanvas sets this to screen density divided by its fit scale; for example,
     * density 3 and fit 1.5 give 2.
     */
    static void setGraffitiPixelUnit(float unit) {
        sGraffitiPixelUnit = unit;
    }

    /**
     * 画直线，并在终点旁写上编号和长度
     *
     * @param swapSpacing 图片转了90或270度时为true，行列像素间距互换
     */
    static void drawLine(Canvas canvas, float sx, float sy, float ex, float ey, boolean swapSpacing, Paint paint, Paint textPaint) {
        canvas.drawLine(sx, sy, ex, ey, paint);
        // The counter goes up before the text is drawn, so the first line of a frame is labelled
        // 1.
        NUMBERLINE++;
        canvas.drawText(NUMBERLINE + ": " + getLengthText(ex - sx, ey - sy, swapSpacing), ex + textPaint.getTextSize() / 2, ey, textPaint);
    }

    /**
     * 画角：(ax,ay)-(vx,vy)为第一条边，(vx,vy)为顶点，(bx,by)为第二条边的端点
     */
    static void drawAngle(Canvas canvas, float ax, float ay, float vx, float vy, float bx, float by, boolean showValue, Paint paint, Paint textPaint) {
        canvas.drawLine(ax, ay, vx, vy, paint);
        canvas.drawLine(vx, vy, bx, by, paint);
        if (showValue) {
            canvas.drawText(String.format("%.1f°", computeAngle(vx, vy, ax, ay, bx, by)), vx + textPaint.getTextSize() / 2, vy - textPaint.getTextSize() / 2, textPaint);
        }
    }

    /**
     * 计算顶点(vx,vy)处两条边的夹角，0到180度
     */
    static float computeAngle(float vx, float vy, float ax, float ay, float bx, float by) {
        // The difference between the two side directions can exceed 180 degrees. For example,
        // sides at 135 and -135 degrees differ by 270, which the next step folds to 90.
        double degree = Math.abs(Math.toDegrees(Math.atan2(ay - vy, ax - vx) - Math.atan2(by - vy, bx - vx)));
        if (degree > 180) {
            degree = 360 - degree;
        }
        return (float) degree;
    }

    /**
     * 长度文字。有像素间距(SPUtils中的"Pixel"，格式为"行间距\列间距")时以mm显示，否则以像素显示。
     */
    static String getLengthText(float dx, float dy, boolean swapSpacing) {
        String pixel = (String) SPUtils.get("Pixel", "");
        if (!TextUtils.isEmpty(pixel)) {
            try {
                // The pattern splits on a single backslash, so "0.5\0.4" gives row spacing 0.5 and
                // column spacing 0.4; a single value is used for both.
                String[] spacing = pixel.split("\\\\");
                float row = Float.parseFloat(spacing[0].trim());
                float column = spacing.length > 1 ? Float.parseFloat(spacing[1].trim()) : row;
                if (swapSpacing) {
                    float temp = row;
                    row = column;
                    column = temp;
                }
                // Horizontal distance uses column spacing and vertical distance uses row spacing.
                // For example, dx 100, dy 0 with "0.5\0.4" gives 40.00mm, or 50.00mm when swapped.
                return String.format("%.2fmm", Math.hypot(dx * column, dy * row));
            } catch (NumberFormatException e) {
                // 间距无法解析时按像素显示
            }
        }
        return String.format("%.0fpx", Math.hypot(dx, dy));
    }
}
