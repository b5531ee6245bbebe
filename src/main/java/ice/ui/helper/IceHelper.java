package ice.ui.helper;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.com.zennotor.lib.core.tool.LogUtils;

import ice.ui.IIceUI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The businesses of this helper as follows:</br>
 * - collect data from various views</br>
 * - fill data on [view]<br>
 * - clear the values of views<br>
 * 
 * </p>
 * Operating theory:</br>
 * Data is a instance of class M</br>
 * All we need to do is binding data between classes using reflection<br>
 * 
 * </p>
 * Proof of the theoretical feasibility:</br>
 * There is a property called "tag" in the view class.</br>
 * Every view used by this helper must implement IIceUI interface.<br>
 */
public class IceHelper {
	
	/**
	 * When true, every view that receives a value through setValue is also made VISIBLE.
	 */
	private boolean valueVisible = false;
	/**
	 * When false, a null value reaches the view as an empty string.
	 */
	private boolean allowNull = false;
	
	/**
	 * 获取布局控件中所有实现了IIceUI接口的控件</br>
	 * 获取到的IIceUI控件不包含AbslistView的数据项
	 * @param v
	 * @return
	 */
	public <T>List<T> getViews(View v, Class<T> clz) {
		// Depth first, in child order. A match is searched inside as well if it is a ViewGroup. A
		// non-matching AbsListView is not entered, so list rows are skipped. The root itself is
		// never returned, and a root that is not a ViewGroup yields an empty list.
		List<T> ices = new ArrayList<T>();
		if (v instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup)v;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				if (clz.isInstance(viewchild)) {
					ices.add((T)viewchild);
					if (viewchild instanceof ViewGroup) {
						ices.addAll(getViews(viewchild, clz));
					}
				} else if ( !(viewchild instanceof AbsListView) && viewchild instanceof ViewGroup ){
					ices.addAll(getViews(viewchild, clz));
				}
			}
		}
		return ices;
	}
	
	/**
	 * 获取布局中所有控件的值</br>
	 * 
	 * @param v
	 * @return
	 */
	public ContentValues getContentValues(View v) {
		if (v == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		List<IIceUI> ices = getViews(v, IIceUI.class);
		for (IIceUI _ice : ices) {
			String k = _ice.getKey();
			String _v = _ice.getValue();
			// Views with an empty key are skipped. With a duplicate key, the view later in tree
			// order wins. For the views shown here an untagged view yields the key "null" and is
			// kept.
			if (!TextUtils.isEmpty(k)) {
			values.put(k, _v);
			}
		}
		LogUtils.e("ice get values", values.toString());
		return values;
	}

	/**
	 * 获取布局中所有控件的值</br>
	 * 
	 * @param v
	 * @return
	 */
	public Bundle getValuesToBundle(View v) {
		if (v == null) {
			return null;
		}
		Bundle values = new Bundle();
		List<IIceUI> ices = getViews(v, IIceUI.class);
		for (IIceUI _ice : ices) {
			String k = _ice.getKey();
			String _v = _ice.getValue();
			if (!TextUtils.isEmpty(k)) {
			values.putString(k, _v);
			}
		}
		LogUtils.e("ice get values", values.toString());
		return values;
	}

	/**
	 * 获取布局中所有控件的值</br>
	 * 
	 * @param v
	 * @return
	 */
	public JSONObject getJSONValues(View v) {
		if (v == null) {
			return null;
		}
		JSONObject values = new JSONObject();
		List<IIceUI> ices = getViews(v, IIceUI.class);
		for (IIceUI _ice : ices) {
			String k = _ice.getKey();
			String _v = _ice.getValue();
			if (!TextUtils.isEmpty(k)) {
				try {
					values.put(k, _v);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtils.e("ice get values", values.toString());
		return values;
	}
	
	/**
	 * 获取布局中所有控件的值，并放在一个M(Model)中</br>
	 * 依赖反射的方法</br>
	 * 从布局控件中取出数据并按控件的键放入M的同名字段中<br>
	 * 
	 * @param view
	 * @param clz
	 * @return
	 */
	public <M> M getValuesToModel(View view, Class<M> clz) {
		M m = null;
		try {
			// Needs an accessible no-argument constructor on clz.
			m = clz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		List<IIceUI> ices = getViews(view, IIceUI.class);
		for (IIceUI _ice : ices) {
			String k = _ice.getKey();
			String v = _ice.getValue();
			Field field = null;
			try {
				if (!TextUtils.isEmpty(k)) {
					// Only fields declared on clz itself are found, not inherited ones. Keys
					// without such a field are logged and skipped.
					field = clz.getDeclaredField(k);
					field.setAccessible(true);
					field.set(m, v);
				}
			} catch (IllegalArgumentException e) {
				// The String did not fit the field's type, so the text is parsed and stored as an
				// int instead. Text that is no int, or a field that takes no int, skips the field.
				LogUtils.e(getClass().getSimpleName(), "IllegalArgumentException--key: " + k+", value: "+v);
				// the field is not a String, try it as an int
				try {
					field.setInt(m, Integer.parseInt(v));
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return m;
	}
	
	public void setMViewValues(View view, ContentValues values) {
		LogUtils.e("ice set values", values.toString());
		List<IIceUI> ices = getViews(view, IIceUI.class);
		for(IIceUI v:ices) {
			String k = v.getKey();
			// Only views whose key is present are updated; the others keep their current values.
			if (values.containsKey(k)) {
				setValue(v, values.getAsString(k));
			}
		}
	}
	
	public void setMViewValues(View view, Bundle values) {
		LogUtils.e("ice set values", values.toString());
		List<IIceUI> ices = getViews(view, IIceUI.class);
		for(IIceUI v:ices) {
			String k = v.getKey();
			if (values.containsKey(k)) {
				setValue(v, values.getString(k));
			}
		}
	}
	
	/**
	 * 将M(Model)中的值赋给控件显示
	 * 依赖反射的方法</br>
	 * 此方法使用在view有数据变化时，比如从服务器下载后将数据显示的view上<br>
	 * 
	 * @param view
	 * @param model
	 */
	public void setMViewValues(View view, Object model) {
		// A null model leaves every view unchanged.
		if (model == null) {
			return;
		}
		List<IIceUI> ices = getViews(view, IIceUI.class);
		Class<? extends Object> clz = model.getClass();
		for(IIceUI v : ices) {
			String k = v.getKey();
			try {
				if ( !TextUtils.isEmpty(k) ) {
				Field field = clz.getDeclaredField(k);
				field.setAccessible(true);
				setValue(v, getValue(field, model));
				}
			} catch (Exception e) {
				LogUtils.v("setMViewValues", "field exception: "+k );
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Null field values return at once and skip any Convertor mapping. A value with no matching
	 * key is returned as it is. Example: with "0=a,1=b", 1 becomes "b" and 5 stays "5".
	 */
	private String getValue(Field field, Object model) {
		String result = null;
		try {
			Object val = field.get(model);
			if (val == null) {
				return null;
			}
			result = String.valueOf(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (field.isAnnotationPresent(Convertor.class)) {
			Convertor convertor = field.getAnnotation(Convertor.class);
			Map<String, String> map = getConvertMap(convertor);
			if (map.containsKey(result)) {
				result = map.get(result);
			}
		}
		return result;
	}
	
	/**
	 * Splitting is literal, so spaces stay part of keys and values, and a repeated key keeps its
	 * last pair. In "k=a=b" only "a" is kept. A pair without a value, such as "k" or "k=", throws
	 * and ends parsing, keeping the pairs read before it.
	 */
	private Map<String,String> getConvertMap(Convertor convertor){
		String exp = convertor.value();
		Map<String, String> map = new HashMap<String, String>();
		String[] exps = exp.split(",");
		try {
			for (String e : exps) {
				String[] kv = e.split("=");
				map.put(kv[0], kv[1]);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	private void setValue(IIceUI iceUI, String value) {
		// null becomes "" unless allowNull is set.
		value = !allowNull&&value==null?"":value;
		iceUI.setValue(value);
		
		if (valueVisible) {
			((View)iceUI).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 清除布局中所有控件的值
	 * 
	 * @param view
	 */
	public void clear(View view) {
		List<IIceUI> ices = getViews(view, IIceUI.class);
		for(IIceUI v : ices) {
			v.clear();
		}
	}
	
	public boolean isValueVisible() {
		return valueVisible;
	}
	
	public void setValueVisible(boolean valueVisible) {
		this.valueVisible = valueVisible;
	}
	
	public boolean isAllowNull() {
		return allowNull;
	}
	
	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}
}
