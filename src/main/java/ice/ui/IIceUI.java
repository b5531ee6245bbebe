package ice.ui;

/**
 * Contract for views that IceHelper binds by key. The key names a model field or map entry, and
 * values always travel as strings.
 */
public interface IIceUI {
	
	/**
	 * 获取控件中的值</br>
	 * @return 控件中的值
	 */
	public String getValue();
	
	/**
	 * 给控件赋值</br>
	 * @param 控件应该被赋予的值
	 */
	public void setValue(String value);
	
	/**
	 * 获取控件对应的键</br>
	 * @return 控件对应的键
	 */
	public String getKey();
	
	/**
	 * 控件是否被污染（赋予的值与实时的值不同则为被污染）</br>
	 * @return false 控件没有被污染</br>true 控件已经被污染
	 */
	public boolean isPollute();
	
	/**
	 * 清除控件中的值
	 */
	public void clear();
	
	/**
	 * 对控件的值进行装饰，比如格式化等等
	 */
	public static interface OnSetValueListener {
		public String getValue(String value);
	}
}
