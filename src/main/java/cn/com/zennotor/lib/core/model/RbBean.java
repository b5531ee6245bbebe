/*
 * Base class for stored entities. It supplies the generated _id key that ORMLite maps to the
 * RbDao.KEY_ID column, a lookup of any field by name through reflection, a shallow clone, and a
 * toString that turns the whole object into JSON with Gson.
 */
package cn.com.zennotor.lib.core.model;

import cn.com.zennotor.lib.core.db.RbDao;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;

/**
 * 所有数据实体的父类，提供ORM使用的主键_id
 */
public class RbBean implements Cloneable {

    @DatabaseField(generatedId = true, columnName = RbDao.KEY_ID)
    private long _id;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * 通过反射读取字段的值，从本类一直找到父类
     *
     * @param key 字段名
     * @return 字段的值；没有该字段时返回null
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key) {
        Class<?> clz = getClass();
        // Walks up the class hierarchy because getDeclaredField sees only the fields declared in
        // one class. A subclass asking for "_id" misses in its own class and finds it here in
        // RbBean.
        while (clz != null) {
            try {
                Field field = clz.getDeclaredField(key);
                field.setAccessible(true);
                // The cast to T is not checked at this point. A wrong T fails only later, where
                // the caller assigns the result.
                return (T) field.get(this);
            } catch (NoSuchFieldException e) {
                clz = clz.getSuperclass();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 浅拷贝
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // RbBean implements Cloneable, so this cannot happen.
            throw new AssertionError(e);
        }
    }

    /**
     * @return 实体的JSON文本
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
