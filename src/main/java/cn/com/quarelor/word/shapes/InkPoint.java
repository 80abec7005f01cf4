/*
 * Mutable ink sample with public fields. The copy constructor duplicates all four values, and
 * distance gives the straight-line gap between the two points' positions.
 */
package cn.com.quarelor.word.shapes;

/**
 * 笔迹上的一个点：位置、笔宽和书写速度
 */
public class InkPoint {

    public float x;
    public float y;
    public float width;
    public float velocity;

    public InkPoint() {
    }

    public InkPoint(InkPoint other) {
        x = other.x;
        y = other.y;
        width = other.width;
        velocity = other.velocity;
    }

    public float distance(InkPoint other) {
        float dx = other.x - x;
        float dy = other.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
