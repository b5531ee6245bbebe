/*
 * A list adapter that binds each RbBean in a list to an inflated item layout through IceHelper.
 * getView reuses or inflates the row and lets an optional OnConvertViewListener swap in a
 * converted bean. It then either fills every keyed IIceUI in the row or, when showKey is set,
 * writes one bean value into a single control. Last, it passes the row to convertView.
 */
package ice.ui.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.zennotor.lib.core.model.RbBean;

import ice.ui.IIceUI;

import java.util.List;

public class MListAdapter extends BaseAdapter {
	
	private List<? extends RbBean> list;
	private Context mContext;
	private int itemLayoutId;
	private String showKey;
	/**
	 * -1 means no id was given, so the row root itself becomes the target control.
	 */
	private int showRid = -1;
	
	/**
	 * One helper serves all rows, and its valueVisible flag is reset from this adapter on each
	 * bind.
	 */
	IceHelper iceHelper = new IceHelper();
	private OnConvertViewListener onConvertViewListener;
	
	/**
	 * 赋值时是否将控件设为可见
	 */
	private boolean valueVisible = false;
	
	public MListAdapter(Context context, List<? extends RbBean> list, int itemLayoutId) {
		this.list = list;
		this.mContext = context;
		this.itemLayoutId = itemLayoutId;
	}
	
	/**
	 * 如果使用该构造方法，只将showKey对应的值显示在数据项的根控件上
	 * 
	 * @param context
	 * @param list
	 * @param itemLayoutId
	 * @param showKey
	 */
	public MListAdapter(Context context, List<? extends RbBean> list, int itemLayoutId, String showKey) {
		this.list = list;
		this.mContext = context;
		this.itemLayoutId = itemLayoutId;
		this.showKey = showKey;
	}
	
	
	/**
	 * 如果使用该构造方法，只将showKey对应的值显示在showRid对应的IIceUI控件上
	 * 
	 * @param context
	 * @param list
	 * @param itemLayoutId
	 * @param showKey
	 * @param showRid
	 */
	public MListAdapter(Context context, List<? extends RbBean> list, int itemLayoutId, String showKey, int showRid) {
		this.list = list;
		this.mContext = context;
		this.itemLayoutId = itemLayoutId;
		this.showKey = showKey;
		this.showRid = showRid;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		View view;
		if (convertView == null) {
			// With a null parent, the layout attributes on the item root are not applied.
			view = LayoutInflater.from(mContext).inflate(itemLayoutId, null);
		} else {
			view = convertView;
		}
		
		//确定显示的值
		RbBean model = list.get(position);
		if ( onConvertViewListener != null ) {
			// The listener receives model.clone(). A null result keeps the list's bean, and any
			// other result is bound in its place.
			RbBean obj = (RbBean) onConvertViewListener.convertData(model.clone());
			if ( obj != null ) {
				model = obj;
			}
		}
		
		// Without showKey, the whole row is filled by matching control keys to the bean's declared
		// fields through reflection.
		if ( showKey == null ) {
			iceHelper.setValueVisible(valueVisible);
			iceHelper.setMViewValues(view, model);
		} else {
			IIceUI ice;
			if ( showRid == -1 ) {
				// The row root must implement IIceUI here, or the cast throws.
				ice = (IIceUI) view;
			} else {
				ice = (IIceUI) view.findViewById(showRid);
			}
			// findViewById gives null when the id is not in the row, and then nothing is set.
			if ( ice != null ) {
				ice.setValue(model.getValue(showKey));
			}
		}
		
		// This runs after binding with the possibly converted bean, so it can overwrite what was
		// written above.
		if (onConvertViewListener != null) {
			onConvertViewListener.convertView(position, view, parentView, model);
		}
		return view;
	}
	
	public static interface OnConvertViewListener<T> {
		public void convertView(int position, View view, ViewGroup parent, T model);
		public T convertData(T model);
	}
	
	public OnConvertViewListener getOnConvertViewListener() {
		return onConvertViewListener;
	}

	public void setOnConvertViewListener(OnConvertViewListener onConvertViewListener) {
		this.onConvertViewListener = onConvertViewListener;
	}


	public boolean isValueVisible() {
		return valueVisible;
	}


	public void setValueVisible(boolean valueVisible) {
		this.valueVisible = valueVisible;
	}
	
}
