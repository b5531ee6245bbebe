/*
 * Supplies the image URL that RbImageExplorer loads for each page.
 */
package cn.com.zennotor.lib.core.view;

public interface ImageExploreModel {
    public String getUrl();
}
