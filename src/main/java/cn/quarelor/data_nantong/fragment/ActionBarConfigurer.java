/*
 * Supplies a screen's title and its left and right text or drawable ids; fragments hand one out
 * through the nested factory.
 */
package cn.quarelor.data_nantong.fragment;

public interface ActionBarConfigurer {
    public interface ActionBarConfigurerFactory {
        public ActionBarConfigurer getActionBarConfigurer();
    }

    public String getTitle();

    public String getRightText();

    public int getRightDrawableId();

    public String getLeftText();

    public int getLeftDrawableId();
}
