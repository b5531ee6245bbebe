package ice.ui.helper;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据转化</br>
 * 在model中定义了fidld后，有时需要将该field对应的值转化成另外一个值，这时可以用此注解来标注</br>
 * 注解的值的语法如下：</BR>
 * 
 *  <p>
 *  key1=value1,key2=value2</br>
 *  其中，key和value各自为任意字符串。
 *  “=”与“,”必须为半角字符，“=”与“,”两边都不可以有空格。
 *  <p>
 *  例子如下：</br>
 *  <p>
 *  
 * @Convertor("0=已升学,1=复读生,2=留级生,3=旁听生,9=其他学生")
 * private String type;
 * 
 * <p>
 * 此语句表示，如果type的值为0，则赋值的时候，type=已升学</br>
 * 如果type的值为1，则赋值的时候，type=复读生</br>
 * 如果type的值为2，则赋值的时候，type=留级生</br>
 * 如果type的值为3，则赋值的时候，type=旁听生</br>
 * 如果type的值为9，则赋值的时候，type=其他学生</br>
 */
@Documented //表示是否将我们的注解信息添加在java doc中 
@Target(ElementType.FIELD) //表示该注解的作用目标，这里是 成员变量
@Retention(RetentionPolicy.RUNTIME) //表示注解要保留多久 这里是 运行时
public @interface Convertor {
	
	/**
	 * 语法格式：</br>
	 * key=value,key=value</br>
	 * </BR>
	 * 例子如下：</br>
	 * <p>
	 * 0=已升学,1=复读生,2=留级生,3=旁听生,9=其他学生</br>
	 * 
	 * “=”左边为key，右边为value；key-value之间左右为直接相连，不能含有空格
	 * 
	 * key-value之间用“=”连接
	 * 多个key-value彼此之间用“,”连接
	 * 
	 */
	public String value();
}
