/*
 * One selectable recipient. The id and name are read-only here, while selected and main change as
 * the user picks the person and chooses main delivery or copy.
 */
package cn.com.quarelor.word.model;

/**
 * 可选的处理人：主送或抄送
 */
public class PersonObj {

    private String userId;
    private String userName;
    private boolean selected;
    private boolean main;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
