package cn.com.zennotor.lib.core.view;

/**
 * Told the 1-based number of the page on view and the total count whenever a page is created.
 */
public interface ImageExplorerIndicator {
    /**
     *
     * @param position  当前是第几张图
     * @param count     图片的总数量
     */
    public void setSheet(int position,int count);



}
