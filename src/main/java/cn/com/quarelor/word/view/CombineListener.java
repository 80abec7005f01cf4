package cn.com.quarelor.word.view;

/**
 * Callbacks for text selection and editing. The setters report the style of the combined text, and
 * combine requests a refresh.
 */
public interface CombineListener {
	/**
	 * 绘制正在选择的文本。
	 * 
	 * @param startX
	 *            ：选择文本块开始x轴。
	 * @param endX
	 *            ：选择文本块结束x轴。
	 * @param startY
	 *            ：选择文本块开始y轴。
	 * @param endY
	 *            ：选择文本块结束y轴。
	 * @param selectedText
	 */
	public void showText(int startX, int endX, int startY, int endY, float[] selectedText);

	/**
	 * 文本发生改编
	 */
	public void editChange(int pageIndex, int selectionStart, int startX, int endX);

	/**
	 * 合并后的字体大小
	 * 
	 * @param textSize
	 */
	public void setTextSize(float textSize);

	/**
	 * 合并后的字体颜色
	 * 
	 * @param tempTextColor
	 */
	public void setTextColor(int tempTextColor);

	/**
	 * 合并后的字体类型
	 */
	public void setTextBold(boolean bold);

	/**
	 * 需要刷新
	 */
	public void combine();

}
