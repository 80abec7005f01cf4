/*
 * Supplies a current scale factor as a float.
 */
package cn.com.quarelor.word.listener;

public interface ScaleListener {

	public float getScale();
}
