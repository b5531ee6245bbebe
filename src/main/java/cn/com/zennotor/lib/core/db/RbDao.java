/*
 * Wraps an ORMLite Dao with Long ids for one entity type M, obtained once in the constructor from
 * the shared ORMDatabaseHelper. Every data method catches SQLException, prints it and returns a
 * neutral value instead: 0 for counts, null for single results and statuses, and an empty list for
 * queries. Subclasses must bind M directly in their extends clause so the entity class can be read
 * back by reflection.
 */
package cn.com.zennotor.lib.core.db;

import android.content.Context;
import android.os.Bundle;

import cn.com.zennotor.lib.core.model.RbBean;
import cn.com.zennotor.lib.core.tool.LogUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 封装了RbDao层，默认需要一个_id字段做为主键
 * 
 * 
 */
public class RbDao<M extends RbBean> {

	public static final String KEY_ID = "_id";
    public static String TAG = null;
    
	protected Dao<M, Long> dao;
	protected Context mContext;

	@SuppressWarnings("unchecked")
    public RbDao(Context context) {
		super();
		TAG = getClass().getSimpleName();
		ORMDatabaseHelper dbHelper = ORMDatabaseHelper.getHelper(context);
		mContext = context;
		try {
			// If the helper cannot produce a Dao, the SQLException is wrapped and rethrown, so
			// construction fails instead of leaving dao null.
			Class<M> tClass = getClassByGenericArgument();
			dao = dbHelper.getDao(tClass);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 取得M的Class
	 * 
	 * @return
	 */
	protected Class<M> getClassByGenericArgument() {
		// Reads the first type argument of the direct superclass: for class UserDao extends
		// RbDao<User> this yields User.class. An RbDao created without such a subclass has a plain
		// Class as superclass, and the ParameterizedType cast throws.
		Type mySuperClass = getClass().getGenericSuperclass();
		return (Class<M>) ((ParameterizedType) mySuperClass)
				.getActualTypeArguments()[0];
	}

	/**
	 * 创建
	 * 
	 * @param bean
	 * @return
	 */
	public int create(M bean) {
		try {
			return dao.create(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 批量创建
	 * 
	 * @param beans
	 * @return
	 */
	public int create(List<M> beans) {
		// Inserts one by one and stops at the first result other than 1, returning that result; an
		// empty list returns 0. E.g. with three beans where the second insert fails, the loop ends
		// there and returns 0 without trying the third.
		int i = 0;
		for (M bean : beans) {
			i = create(bean);
			if (i != 1) {
				break;
			}
		}
		return i;
	}

	/**
	 * 根据对象的id更新数据
	 * 
	 * @param bean
	 * @return
	 */
	public int update(M bean) {
		try {
			return dao.update(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据对象的_id创建或更新
	 * 
	 * @param bean
	 * @return
	 */
	public CreateOrUpdateStatus save(M bean) {
		try {
			return dao.createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据传入的key和value查询，然后再把查询到的记录进行创建或更新
	 * 
	 * @param key
	 *            用于查询判断的key
	 * @param bean
	 *            需要创建或更新的数据对象
	 * @return
	 */
	public CreateOrUpdateStatus save(M bean, String key) {
		// Looks up an existing row whose key column equals this bean's value for that key and
		// copies its _id onto the bean, so createOrUpdate updates that row instead of inserting a
		// duplicate; with no match the bean's own _id is kept.
		M b = querySingle(key, bean.getValue(key));
		if (b != null) {
			bean.set_id(b.get_id());
		}
		return save(bean);
	}

	/**
	 * 批量删除数据
	 * 
	 * @param beans
	 */
	public void delete(Collection<M> beans) {
		try {
			dao.delete(beans);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据id删除数据
	 * 
	 * @param bean
	 * @return
	 */
	public int delete(M bean) {
		try {
			return dao.delete(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据id删除数据
	 * 
	 * @param id
	 * @return
	 */
	public int delete(long id) {
		try {
			return dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据指定key和value查询单笔数据，无记录返回null
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public M querySingle(String key, final Object value) {
		List<M> beans = query(key, value);
		if (beans.size() > 0) {
			return beans.get(0);
		}
		return null;
	}

	/**
	 * 根据指定key和value查询数据，无记录返回空的集合对象
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public List<M> query(String key, final Object value) {
		List<M> beans = new ArrayList<>();
		try {
			beans = dao.queryForEq(key, value);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * 根据Bundle里的key和value集合查询数据，无记录返回空的集合对象
	 * 
	 * @param values
	 * @return
	 */
	public List<M> query(final Bundle values) {
		// Joins one equality test per Bundle entry with AND, e.g. keys name and age give name = ?
		// AND age = ?; the AND is added only while another key follows, so none dangles after the
		// last clause.
		List<M> beans = new ArrayList<>();
		Set<String> keys = values.keySet();
		QueryBuilder<M, Long> qb = dao.queryBuilder();
		Where<M, Long> where = qb.where();
		Iterator<String> i = keys.iterator();
		try {
			while (i.hasNext()) {
				String key = i.next();
				Object value = values.get(key);
				LogUtils.v("dao.query", "key: " + key + ", value: " + value);
				where.eq(key, value);
				if (i.hasNext()) {
					where.and();
				}
			}
			PreparedQuery<M> pq = qb.prepare();
			beans = dao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * 根据查询参数查询
	 * 
	 * @param preparedQuery
	 * @return
	 */
	public List<M> query(final PreparedQuery<M> preparedQuery) {
		List<M> beans = new ArrayList<>();
		try {
			beans = dao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * 获取所有的记录
	 * 
	 * @param asc
	 * @return
	 */
	public List<M> queryAll(boolean asc) {
		List<M> beans = new ArrayList<>();
		try {
			QueryBuilder<M, Long> qb = dao.queryBuilder();
			// Ordered by the _id primary key, ascending when asc is true.
			qb.orderBy(KEY_ID, asc);
			beans = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

}
