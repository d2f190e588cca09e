/*
 * A serializable point tagged with an integer id. Negative constants reserve built-in roles, and
 * TYPE_CUSTOM is where custom types begin. The int coordinates are stored in PointF's float
 * fields.
 */
package cn.garlavik.ezfilter.extra.sticker.model;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * 锚点（控制点）
 */
public class AnchorPoint extends PointF implements Serializable {

    /**
     * 非内置类型
     */
    public static final int TYPE_NONE = -1;

    /**
     * 起点
     */
    public static final int TYPE_START = -2;

    /**
     * 终点
     */
    public static final int TYPE_END = -3;

    /**
     * 中心
     */
    public static final int TYPE_CENTER = -4;

    /**
     * 自定义类型起始值
     */
    public static final int TYPE_CUSTOM = -5;

    /**
     * Serial Version UID
     */
    public static final long serialVersionUID = 1L;

    /**
     * The constructors without an id leave it at 0, which is none of the TYPE constants.
     */
    public int id;

    public AnchorPoint() {
    }

    public AnchorPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public AnchorPoint(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "AnchorPoint{" +
                "id=" + id +
                ", x=" + x +
                ", y=" + y +
                '}';
    }
}
