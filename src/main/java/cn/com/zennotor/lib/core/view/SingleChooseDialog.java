/*
 * A title-less dialog listing strings, one row each. Tapping a row marks it, reports its text to
 * OnSingleItemClickListener and closes the dialog. loadData fills the rows, and show(String)
 * passes the current choice; the adapter's convert then checks the row whose text equals that
 * value and records its index in lastSelectIndex. The item click handler uses that index to reset
 * the previously marked row's icon before marking the tapped one. Subclasses can swap the dialog
 * and row layouts, which must keep the listview, title, cancel, text and image ids.
 */
package cn.com.zennotor.lib.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zennotor.lib.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单项选择dialog
 */
public class SingleChooseDialog extends Dialog {

    private ListView listView;
    private TextView titleTextView,cancelTextView;
    private List<String> list = new ArrayList<>();
    private int lastSelectIndex = -1;
    private MAdapter adapter;
    private String value;
    private OnSingleItemClickListener singleItemClickListener;

    public SingleChooseDialog(Context context) {
        super(context);
        init();
    }

    private void init(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called from the constructor, so overrides of getContentlayout and getItemLayout run
        // before subclass fields are set.
        setContentView(getContentlayout());

        listView = findViewById(R.id.listview);
        titleTextView = findViewById(R.id.title);
        cancelTextView = findViewById(R.id.cancel);
        adapter = new MAdapter(list,getContext(), getItemLayout());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        cancelTextView.setOnClickListener(new CancelClickListener());
    }

    public void setTitle(String title){
        titleTextView.setText(title);
    }

    public void loadData(List<String> data){
        // A null list leaves the current rows in place, and an empty one clears them.
        if(data != null){
            list.clear();
            list.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    public void loadData(String[] arr){
        if(arr != null){
            // The array view is copied into the dialog's own list by the List overload.
            loadData(Arrays.asList(arr));
        }
    }

    public void show(String text){
        value = text;
        // Refreshes the rows so convert re-marks them against the new value before the dialog
        // appears. A null or unmatched value leaves every row unchecked.
        adapter.notifyDataSetChanged();
        show();
    }


    class CancelClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(lastSelectIndex != -1){
                //更新上一次选择
                View lastSelectItem = listView.getChildAt(lastSelectIndex - listView.getFirstVisiblePosition());
                if(lastSelectItem != null){
                    ImageView iv = lastSelectItem.findViewById(R.id.image);
                    iv.setImageResource(R.drawable.rb_single_uncheck);
                }
            }
            ImageView imageView = view.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.rb_single_check);
            
            if(singleItemClickListener != null){
                // The reported text is the tapped row's string, looked up by position, not the
                // value passed to show.
                singleItemClickListener.onSelect(list.get(position));
            }
            dismiss();
        }
    }

    protected int getContentlayout(){
        return R.layout.rb_single_choce_dialog;
    }

    protected int getItemLayout(){
        return R.layout.rb_single_choce_dialog_item;
    }

    class MAdapter extends SimpleAdapter<String>{

        public MAdapter(List<String> list, Context context, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(MyViewHolder holder, String item) {
            holder.setText(R.id.text, item);
            ImageView imageView = (ImageView) holder.getView(R.id.image);
            // Rows are recycled, so each bind sets the icon explicitly either way.
            if(value != null && value.equals(item)){
                imageView.setImageResource(R.drawable.rb_single_check);
                // With duplicate strings, indexOf gives the first match.
                lastSelectIndex = list.indexOf(item);
            }else{
                imageView.setImageResource(R.drawable.rb_single_uncheck);
            }

        }
    }

    public interface OnSingleItemClickListener{
        void onSelect(String value);
    }

    public void setSingleItemClickListener(OnSingleItemClickListener singleItemClickListener) {
        this.singleItemClickListener = singleItemClickListener;
    }
}
