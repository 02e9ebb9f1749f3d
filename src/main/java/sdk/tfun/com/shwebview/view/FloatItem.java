/*
 * Holds a float menu item's name and jump link, and only the name is readable.
 */
package sdk.tfun.com.shwebview.view;

/**
 * 悬浮菜单项: 名字和跳转链接
 */
public class FloatItem {

    private String name;
    private String jumpUrl;

    public FloatItem(String name, String jumpUrl) {
        this.name = name;
        this.jumpUrl = jumpUrl;
    }

    public String getName() {
        return name;
    }
}
