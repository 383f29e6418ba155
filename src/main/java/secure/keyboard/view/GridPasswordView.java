/*
 * Draws a password field as a row of equal cells on top of SipEditText, with one masked character
 * centred in each cell. The grid path is active only once initGrid has created the paint; until
 * then onDraw, onPreDraw and setPasswordMaxLength behave as in the parent. On each draw, onDraw
 * reads the measured size, derives the cell sizes through measureCells, strokes the border and
 * dividers, and records each cell's bounds in boxes. drawCharacters then paints one character per
 * box. initGrid ties the maximum input length to the cell count and turns off the preview of the
 * last character.
 */
package secure.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;

import app.keyboard.DisplayUtil;

/**
 * 网格样式的密码输入框
 */
@SuppressWarnings("ALL")
public class GridPasswordView extends SipEditText {

    //出现在网格内的数字数量
    private int gridNumber = 6;

    //字体大小
    private int textSize = 30;

    //这是每个单元格的像素数
    private int cellHeight, cellWidth;

    //控件的宽度和高度
    private int viewWidth, viewHeight;

    //这是画笔
    private Paint paint;

    //控件的界限
    private RectF borderRect;

    //这是每个单元格的边界
    private Rect[] boxes;

    //这个是网格的颜色
    private int gridColor = Color.BLACK;

    //这是出现在网格内的字体的颜色
    private int nodeColor = Color.BLACK;

    //定义线的宽度
    private int gridRimWidth = 3;

    //定义椭圆形矩形的水平半径
    private int cornerRadiusX = 0;

    //定义椭圆形矩形的垂直半径
    private int cornerRadiusY = 0;

    //是否完成初始化
    private boolean isPaintPrepared() {
        return paint != null;
    }

    //默认情况下，密文字符才是'•'
    private  String encryptShowedCharacter = "•";

    public GridPasswordView(Context context) {
        super(context);
    }

    //计算单元格尺寸
    private void measureCells() {

        //非法网格编号已更改为默认值
        if (gridNumber < 5 || gridNumber > 10) {
            // Counts outside 5 to 10 fall back to 6, the same rule setGridNumber applies, so a
            // count of 12 draws six cells.
            gridNumber = 6;
        }

        //计算每个网格单元格的长度和高度
        cellWidth = (viewWidth - gridRimWidth) / gridNumber;
        // The rim width is taken off once before dividing, and integer division drops any
        // remainder. For example, width 603, rim 3 and six cells give (603 - 3) / 6 = 100 pixels
        // per cell. Each cell uses the full view height.
        cellHeight = viewHeight;
    }

    //绘制密码
    private void drawCharacters(Canvas canvas) {

        //获取文本值，逐个字符绘制
        String text = getText().toString();
        // The loop indexes boxes by character position. It relies on onDraw calling it only after
        // the boxes were filled and only when the text is no longer than gridNumber.
        for (int i = 0; i < text.length() ;i++) {

            //在每个网格中获取一个矩形
            Rect rect = boxes[i];

            //需要绘制的字符
            String character = String.valueOf(text.charAt(i));
            if (character.equals("•")) {
                character = encryptShowedCharacter;
            }

            //计算每个字符的垂直坐标以保证居中
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // top is negative and bottom positive, so this centres the glyph's extent on the box.
            // For example, top -40 and bottom 10 give centerY + 20 - 5 = centerY + 15.
            int y = (int)(rect.centerY() - (fontMetrics.top / 2) - (fontMetrics.bottom / 2));

            //绘制字符
            canvas.drawText(character, rect.centerX(), y, paint);
        }
    }

    //初始化画笔和网格
    protected final void initGrid() {
        setBackgroundDrawable(null);
        paint = new Paint();
        borderRect = new RectF();

        //定义盒子数组
        boxes = new Rect[gridNumber];

        //在这个网格视图中，最大密码长度等于网格数
        super.setPasswordMaxLength(gridNumber);

        //网格视图中不显示最后输入字符的明文
        keyboard.getSettings().setLastCharacterShown(false);
    }

    //获取网格数
    protected int getGridNumber() {
        return gridNumber;
    }

    @Override
    public void clear() {
        if (getInputLength() == 0) {
            return;
        }
        super.clear();
        if (isPaintPrepared()) {
            invalidate();
        }
    }

    //在此网格视图中绘制密码属性
    @Override
    protected void onDraw(Canvas canvas) {

        if (isPaintPrepared()) {

            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();

            boolean canRenderGrid = true;
            if (viewWidth != 0 && viewHeight != 0) {
                // Cell sizes are recomputed whenever the field is empty. Otherwise they are
                // recomputed only while cellWidth is still 0, so typed characters keep the cells
                // measured before input started.
                if (getText().length() <= 0) {
                    measureCells();
                    clear();
                } else if (cellWidth == 0) {
                    measureCells();
                }
            } else {
                canRenderGrid = false;
            }

            if (canRenderGrid) {
                // When the view is narrower than gridNumber plus the rim, cellWidth is 0 and the
                // border, dividers and box bounds are all skipped.
                if (cellWidth != 0&& cellHeight != 0) {
                    //画笔有抗锯齿效果
                    paint.setColor(gridColor);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeWidth(gridRimWidth);
                    paint.setAntiAlias(true);
                    paint.setColor(gridColor);
                    paint.setStyle(Paint.Style.STROKE);

                    //首先，网格的边框
                    borderRect.left = gridRimWidth;
                    // The border is inset by the rim width, so the stroke, which is centred on the
                    // path, stays inside the view.
                    borderRect.top = gridRimWidth;
                    borderRect.right = viewWidth - gridRimWidth;
                    borderRect.bottom = viewHeight - gridRimWidth;
                    canvas.drawRoundRect(borderRect, cornerRadiusX, cornerRadiusY, paint);

                    //然后画网线
                    for (int i = 0; i < gridNumber; i++) {
                        // Cell i starts at rim + cellWidth * i, e.g. x = 203 for cell 2 with rim 3
                        // and 100-pixel cells. Dividers start from the second cell because the
                        // border is the first edge. Each box is inset by half the rim on both
                        // sides, so cell 0 spans x 4 to 101.
                        int startX = (gridRimWidth + cellWidth * i);
                        if (i != 0) {
                            canvas.drawLine(startX, gridRimWidth,
                                    startX, viewHeight - gridRimWidth, paint);
                        }

                        //然后为每个单元格设置边框
                        boxes[i] = new Rect((int)(startX + gridRimWidth * 0.5F),
                                gridRimWidth, (int)(startX + cellWidth - gridRimWidth * 0.5F),
                                viewHeight - gridRimWidth);
                    }
                }

                //设置好Grid然后设置FontStyle
                paint.setTextSize(DisplayUtil.dpToPxInt(getContext(), textSize));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(nodeColor);
                paint.setStyle(Paint.Style.FILL);

                // Characters are drawn only when there is text and it fits into the boxes.
                if (getInputLength() <= gridNumber && getText().length() > 0) {
                    drawCharacters(canvas);
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    //如果画笔准备就绪，设置为是
    @Override
    public boolean onPreDraw() {
        if (isPaintPrepared()) {
            return true;
        }
        return super.onPreDraw();
    }


    //恢复状态后重新计算网格并清空输入
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (isPaintPrepared()) {
            measureCells();
            clear();
        }
    }

    //设置默认密码显示字符
    protected void setEncryptShowedCharacter(String character) {
        encryptShowedCharacter = character;
        invalidate();
    }

    //设置网线颜色属性
    protected void setGridColor(int color) {
        gridColor = color;
        invalidate();
    }

    //设置网格数属性
    protected void setGridNumber(int number) {
        // Values outside 5 to 10 become 6. initGrid then reallocates boxes and pins the maximum
        // length to the new count, so setGridNumber(8) allows eight characters.
        gridNumber = (number < 5 || number > 10) ? 6 : number;
        initGrid();
    }

    //设置网线宽度属性
    protected void setGridRimWidth(int width) {
        gridRimWidth = width;
        invalidate();
    }

    //设置节点颜色属性
    protected void setNodeColor(int color) {
        nodeColor = color;
        invalidate();
    }

    //设置密码最大长度
    @Override
    public void setPasswordMaxLength(int length) {
        // In grid mode the requested length is ignored and the cell count is used instead, keeping
        // the maximum equal to the number of boxes.
        if (isPaintPrepared()) {
            super.setPasswordMaxLength(getGridNumber());
        } else {
            super.setPasswordMaxLength(length);
        }
    }

    //设置文本大小
    protected void setTextSize(int size) {
        textSize = size;
        invalidate();
    }
}
