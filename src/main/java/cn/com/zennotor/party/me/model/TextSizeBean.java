/*
 * Holds one text size choice: a display label, the size value, and whether it is the selected
 * option. The no-argument constructor leaves the label null, the size zero and the choice
 * unchecked.
 */
package cn.com.zennotor.party.me.model;

import cn.com.zennotor.lib.core.model.RbBean;

public class TextSizeBean extends RbBean {
  public TextSizeBean() {

  }

  private String label;
  private float textSize;
  private boolean isChecked;

  public TextSizeBean(String label, float textSize) {
    this.label = label;
    this.textSize = textSize;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public float getTextSize() {
    return textSize;
  }

  public void setTextSize(float textSize) {
    this.textSize = textSize;
  }

  public boolean isChecked() {
    return isChecked;
  }

  public void setChecked(boolean checked) {
    isChecked = checked;
  }
}
