package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RadioGroup;

public class RbRadioGroup extends RadioGroup {

    /**
     * Holds the checked child's view id, not a position. -1 means no child is selected.
     */
    private int selectedIndex = -1;
    public RbRadioGroup(Context context) {
        super(context);
    }

    public RbRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void check(int id) {
        // The base RadioGroup keeps its own checked id as well.
        super.check(id);
        if(selectedIndex != id){

            if(selectedIndex != -1){
                Checkable lastItem = (Checkable) findViewById(selectedIndex);
                if(lastItem != null){
                    lastItem.setChecked(false);
                }
            }

            selectedIndex = id;
            Checkable currentItem = (Checkable) findViewById(id);
            if(currentItem != null){
                currentItem.setChecked(true);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only the stored id changes here. No child's checked state is touched.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
