/*
 * Extends RadioGroup to keep a single selection among Checkable children that are not
 * RadioButtons, such as RbRadioButton. It records the selected child id in selectedId and flips
 * the old and new children itself inside check.
 */
package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RadioGroup;

public class RbRadioGroup extends RadioGroup {

    /**
     * -1 means nothing is selected yet.
     */
    private int selectedId = -1;
    public RbRadioGroup(Context context) {
        super(context);
    }

    public RbRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void check(int id) {
        super.check(id);
        // Checking the id that is already selected does nothing beyond the superclass call.
        if(selectedId != id){

            if(selectedId != -1){
                Checkable lastItem = (Checkable) findViewById(selectedId);
                if(lastItem != null){
                    lastItem.setChecked(false);
                }
            }

            selectedId = id;
            Checkable currentItem = (Checkable) findViewById(id);
            if(currentItem != null){
                currentItem.setChecked(true);
            }
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Only moves the recorded id and changes no child's checked state; the next check with another
     * id unchecks the child with this id.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }
}
