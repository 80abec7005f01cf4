/*
 * One palette color with a checked flag. The color is fixed at construction, while the flag
 * changes as the selection moves.
 */
package cn.com.quarelor.word.model;

/**
 * 画笔调色板的一种颜色
 */
public class ColorModel {

    private final int color;
    private boolean checked;

    public ColorModel(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
