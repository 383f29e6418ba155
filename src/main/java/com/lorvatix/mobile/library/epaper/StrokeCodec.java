package com.lorvatix.mobile.library.epaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹编解码接口.
 */
interface StrokeCodec {
    /**
     * 对笔迹数据进行解码.
     *
     * @param data 笔迹数据
     * @param width 宽度
     * @param height 高度
     * @return 包含解码后笔迹的BezierStroke列表
     */
    ArrayList<BezierStroke> decode(byte[] data, int width, int height);
    
    /**
     * 对笔迹进行编码.
     *
     * @param strokes 笔迹列表
     * @param canvasWidth 显示宽度（像素）
     * @param canvasHeight 显示高度（像素）
     * @return 编码后的数据
     */
    byte[] encode(List<BezierStroke> strokes, int canvasWidth, int canvasHeight);
}
