/*
 * Wraps another configurer and forwards each of the five getters to it unchanged, so callers can
 * hold the wrapper in place of the wrapped one.
 */
package cn.quarelor.data_nantong.fragment;

public class ActionBarConfigurerProxy implements ActionBarConfigurer {

    /**
     * Not null-checked; a null passed to the constructor fails on the first getter call.
     */
    private ActionBarConfigurer mProxy;
    
    public ActionBarConfigurerProxy(ActionBarConfigurer proxy) {
        mProxy = proxy;
    }
    
    @Override
    public String getRightText() {
        return mProxy.getRightText();
    }

    @Override
    public int getRightDrawableId() {
        return mProxy.getRightDrawableId();
    }

    @Override
    public String getLeftText() {
        return mProxy.getLeftText();
    }

    @Override
    public int getLeftDrawableId() {
        return mProxy.getLeftDrawableId();
    }

    @Override
    public String getTitle() {
        return mProxy.getTitle();
    }

}
