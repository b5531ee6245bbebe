package cn.com.zennotor.lib.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.zennotor.lib.core.model.RbBean;
import cn.com.zennotor.lib.core.model.StoreClearable;
import cn.com.zennotor.lib.core.tool.LogUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * ORMDatabaseHelper
 */
public class ORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * default database version
     */
    private static int dataBaseVersion = 1;

    /**
     * singleton of ORMDatabaseHelper
     */
    private static ORMDatabaseHelper instance;

    private OrmDaoCache daoCache;

    /**
     * @param context
     *            with context
     */
    public ORMDatabaseHelper(final Context context) {
        super(context, context.getPackageName() + ".db", null, dataBaseVersion);
        daoCache = OrmDaoCache.get();
    }

    /**
     * with sqLite database and connectionSource with create table for sqLite
     * 
     * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase,
     *      com.j256.ormlite.support.ConnectionSource)
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,
            ConnectionSource connectionSource) {
        try {
            Set<Class<? extends RbBean>> set = tableClasses.keySet();
            for (Class<? extends RbBean> clz : set) {
                TableUtils.createTable(connectionSource, clz);
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
            // rethrown so that SQLite rolls back and the database is not marked as created
            throw new RuntimeException(e);
        }

    }

    /**
     * with sqLite database and connectionSource and old version and new version;
     * on different version, tables marked for upgrade are dropped and recreated,
     * the others are created if not exist
     * 
     * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
     *      com.j256.ormlite.support.ConnectionSource, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
            ConnectionSource connectionSource, int oldVersion, int newVersion) {
        
        if (oldVersion != newVersion) {
            try {
                
                Set<Class<? extends RbBean>> set = tableClasses.keySet();
                for (Class<? extends RbBean> clz : set) {
                    boolean isUpgrade = tableClasses.get(clz);
                    if (isUpgrade) {
                        TableUtils.dropTable(connectionSource, clz, true);
                        TableUtils.createTable(connectionSource, clz);
                    } else {
                        TableUtils.createTableIfNotExists(connectionSource, clz);
                    }
                }
                
            } catch (SQLException e) {
                e.printStackTrace();
                // rethrown so that SQLite rolls back and the new version is not committed
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * create method getHelper
     * 
     * @param context
     * @return HelperDatabase
     */
    public static synchronized ORMDatabaseHelper getHelper(final Context context) {
        if (instance == null) {
            instance = new ORMDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * 获取Dao
     * @param clazz
     * @return
     * @throws SQLException
     * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#getDao(java.lang.Class)
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getName();
        dao = daoCache.get(className);
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    /**
     * set database version
     * 
     * @param version
     */
    public static void setVersion(final int version) {
        if (version > dataBaseVersion) {
            dataBaseVersion = version;
        }
    }

    private Map<Class<? extends RbBean>, Boolean> tableClasses = new HashMap<Class<? extends RbBean>, Boolean>();


    public void addTable(Class<? extends RbBean> tableClz, boolean isUpgrade) {
        tableClasses.put(tableClz, isUpgrade);

    }
    
    @Override
    public void close() {
        super.close();
        daoCache.onClear();
    }

    /**
     * 清除所有系统缓存
     */
    public void clearSystemCache() {
        Iterator<Class<? extends RbBean>> i = tableClasses.keySet().iterator();
        while (i.hasNext()) {
            Class clz = i.next();
            if (StoreClearable.class.isAssignableFrom(clz)) {
                clearTable(clz);
            }
        }
    }
    
    public void clearTable(Class<? extends RbBean> tableClz) {
        LogUtils.v(ORMDatabaseHelper.class.getSimpleName(), "clear table: " + tableClz.getSimpleName());
        try {
            Dao dao = getDao(tableClz);
            DeleteBuilder db = dao.deleteBuilder();
            db.where().ge(RbDao.KEY_ID, -1);
            dao.delete(db.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
}
