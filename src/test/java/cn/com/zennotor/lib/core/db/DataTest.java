/*
 * Robolectric tests for the local data layer. They cover DAO create, update, save by key, query
 * and delete, and clearing and upgrading tables in ORMDatabaseHelper. They check that a table
 * which cannot be created leaves the stored version unchanged, and that CacheManager clears caches
 * and prunes listeners that were collected. They also show what each SingletonManager clearing
 * level keeps in the preference stores. tearDown restores the static database version to 1 and
 * resets shared state after every test, so a test that raises the version leaves no trace in the
 * next.
 */
package cn.com.zennotor.lib.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.List;

import cn.com.zennotor.lib.core.cache.CacheManager;
import cn.com.zennotor.lib.core.cache.OnCacheListener;
import cn.com.zennotor.lib.core.cache.RbCache;
import cn.com.zennotor.lib.core.cache.SingletonManager;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.config.RbSystemCleanableStore;
import cn.com.zennotor.lib.core.config.RbSystemStore;
import cn.com.zennotor.lib.core.model.RbBean;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.config.SystemCleanableStore;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.model.MeLoginDao;
import cn.com.zennotor.party.model.AdBean;
import cn.com.zennotor.party.model.AdDao;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @After
    public void tearDown() throws Exception {
        // Tests that call addTable for an upgrade or setVersion(2) raise this static value; it is
        // put back so later tests open at version 1.
        ReflectionHelpers.setStaticField(ORMDatabaseHelper.class, "dataBaseVersion", 1);
        TestSupport.reset();
    }

    private static MeLoginBean user(String mobile, String token) {
        // Gson fills the private mobile and token fields from single-quoted JSON; the values are
        // pasted in raw, so they must not contain a quote.
        return new Gson().fromJson("{mobile:'" + mobile + "',token:'" + token + "'}", MeLoginBean.class);
    }

    private static AdBean ad(String url, int mode) {
        AdBean bean = new AdBean();
        bean.setUrl(url);
        bean.setMode(mode);
        return bean;
    }

    @Test
    public void daoCreateUpdateSaveByKeyQueryDelete() {
        MeLoginDao users = new MeLoginDao(App.get());
        MeLoginBean first = user("1", "a");
        // create returns the row count, 1, and gives first its id, which the check below relies
        // on.
        assertEquals(1, users.create(first));
        users.create(user("2", "b"));
        // save by key updates the row holding that mobile instead of adding one
        users.save(user("1", "c"), "mobile");
        assertEquals(2, users.queryAll(true).size());
        MeLoginBean saved = users.querySingle("mobile", "1");
        assertEquals("c", saved.getToken());
        // The id is unchanged, which shows save updated the existing row rather than deleting it
        // and inserting a new one.
        assertEquals(first.get_id(), saved.get_id());
        // No row holds mobile 3, so save adds one, and queryAll(false) lists that new row first.
        users.save(user("3", "d"), "mobile");
        assertEquals("3", users.queryAll(false).get(0).getMobile());
        // querySingle returns null when nothing matches, rather than throwing.
        assertNull(users.querySingle("mobile", "9"));

        AdDao ads = new AdDao(App.get());
        AdBean a = ad("u1", 1);
        ads.create(a);
        ads.create(ad("u2", 1));
        ads.create(ad("u3", 2));
        a.setUrl("v1");
        // update returns the number of rows changed.
        assertEquals(1, ads.update(a));
        assertEquals(a.get_id(), ads.querySingle("url", "v1").get_id());
        Bundle where = new Bundle();
        where.putString("url", "u2");
        where.putInt("mode", 1);
        // Each Bundle entry is a column condition and all of them must hold: url u2 with mode 1
        // finds its row, but the same url with mode 2 finds none.
        assertEquals(1, ads.query(where).size());
        where.putInt("mode", 2);
        assertEquals(0, ads.query(where).size());
        assertEquals(1, ads.delete(a));
        // Rows can be deleted by bean, by id or by list, and each form returns the rows removed.
        assertEquals(1, ads.delete(ads.querySingle("url", "u3").get_id()));
        ads.delete(ads.queryAll(true));
        assertEquals(0, ads.queryAll(true).size());
    }

    private static long count(SQLiteDatabase db, String table) {
        // Counts are read with raw SQL so the check does not go through the DAOs; ORMLite names a
        // table after its class in lower case when no name is given.
        Cursor c = db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void tablesUpgradeAndClearSystemCache() {
        ORMDatabaseHelper helper = ORMDatabaseHelper.getHelper(App.get());
        SQLiteDatabase db = helper.getWritableDatabase();
        MeLoginDao users = new MeLoginDao(App.get());
        AdDao ads = new AdDao(App.get());
        users.create(user("1", "a"));
        ads.create(ad("u", 2));
        assertEquals(1, count(db, "meloginbean"));
        assertEquals(1, count(db, "adbean"));

        // only StoreClearable tables are emptied
        helper.clearSystemCache();
        assertEquals(1, users.queryAll(true).size());
        assertEquals(0, ads.queryAll(true).size());

        ads.create(ad("u", 2));
        // An upgrade between equal versions leaves adbean's row alone.
        helper.onUpgrade(db, helper.getConnectionSource(), 1, 1);
        assertEquals(1, count(db, "adbean"));
        // isUpgrade true drops and recreates; false keeps the rows
        helper.addTable(AdBean.class, true);
        // Going from 1 to 2 with AdBean marked for upgrade empties adbean, while meloginbean, not
        // marked, keeps its row.
        helper.onUpgrade(db, helper.getConnectionSource(), 1, 2);
        assertEquals(0, count(db, "adbean"));
        assertEquals(1, count(db, "meloginbean"));
        ads.create(ad("w", 2));
        // The recreated table works again: the newest mode-2 ad is the one just added.
        assertEquals("w", ads.getLastAdBean(2).getUrl());
    }

    /** A bean whose column SQLite cannot make. */
    public static class BrokenBean extends RbBean {
        @DatabaseField(columnDefinition = "TEXT DEFAULT")
        String name;
    }

    private static int openAndFail(ORMDatabaseHelper helper) {
        helper.addTable(BrokenBean.class, true);
        try {
            // Opening builds every registered table, and BrokenBean's column makes that throw.
            // fail raises an Error, not a RuntimeException, so the catch below cannot swallow it.
            helper.getWritableDatabase();
            fail("the table error was swallowed");
        } catch (RuntimeException expected) {
        }
        // Reopens the file with plain SQLite, outside the helper, to read the version that was
        // actually stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(App.get().getDatabasePath(App.get().getPackageName() + ".db").getPath(), null, 0);
        int version = db.getVersion();
        db.close();
        return version;
    }

    /** A table that cannot be made fails the open, so the version stays and the next open tries again. */
    @Test
    public void tableErrorsLeaveTheVersionUncommitted() {
        // On a new database the failed open commits nothing, so the version is 0.
        assertEquals(0, openAndFail(new ORMDatabaseHelper(App.get())));
        // A fresh helper without BrokenBean opens cleanly and stores version 1.
        new ORMDatabaseHelper(App.get()).getWritableDatabase().close();
        ORMDatabaseHelper.setVersion(2);
        // With version 2 requested, the failing open again commits nothing and version 1 stays.
        assertEquals(1, openAndFail(new ORMDatabaseHelper(App.get())));
    }

    @Test
    public void cachesClearAndPrune() {
        RbCache.<String>get().put("k", "v");
        DaoCache.get().put("d", new AdDao(App.get()));
        assertEquals("v", RbCache.<String>get().get("k"));
        // One clearCache empties both the generic cache and the DAO cache.
        CacheManager.get().clearCache();
        assertNull(RbCache.<String>get().get("k"));
        assertNull(DaoCache.get().get("d"));

        // The private listener list is read by reflection, so the test can watch its size change.
        List<?> listeners = ReflectionHelpers.getField(CacheManager.get(), "mCacheListeners");
        OnCacheListener gone = new OnCacheListener() {
            @Override
            public void onClear() {
            }
        };
        CacheManager.get().registerOnCacheListener(gone);
        int size = listeners.size();
        WeakReference<Object> probe = new WeakReference<Object>(gone);
        // This drops the only strong reference, so only the list still points at the listener.
        gone = null;
        // One gc call does not promise collection, so the loop retries up to 50 times until the
        // weak reference is cleared.
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
        }
        CacheManager.get().clearCache();
        // clearCache drops the entry whose listener was collected, leaving one fewer.
        assertEquals(size - 1, listeners.size());
    }

    @Test
    public void singletonLevelsAndStoreDefaults() {
        App app = App.get();
        RbFavoriteSetting fav = RbFavoriteSetting.get(app);
        // Defaults before anything is written: text zoom 100, 2G/3G image loading on, no ignored
        // version.
        assertEquals(100, fav.getWebViewTextZoom());
        assertTrue(fav.isLoadImageModeBy2G3G());
        assertEquals("", fav.getIgnoreVersion());
        RbSystemStore sys = RbSystemStore.get(app);
        assertTrue(sys.isFirstLaunch());
        assertFalse(sys.isWebViewTextZoomSettingShowed());
        assertNull(sys.getInstalledVersion());
        assertTrue(SystemCleanableStore.get(app).isFirstLauncher());

        fav.setIgnoreVersion("2.0");
        fav.setWebViewTextZoom(120);
        sys.setFirstLaunch(false);
        sys.setInstalledVersion("1.0.0");
        SystemCleanableStore.get(app).setFirstLauncher(false);
        RbSystemCleanableStore cleanable = RbSystemCleanableStore.get(app);
        // The store's private preferences are reached by reflection to write a key it does not
        // manage, then check whether clearing wipes it.
        SharedPreferences cleanablePrefs = ReflectionHelpers.getField(cleanable, "preferences");
        cleanablePrefs.edit().putString("x", "1").apply();

        // the cache clearing level: cleanable stores wiped, the ignored version forgotten
        SingletonManager.get().clearSingletons(SingletonManager.PERSISTENT_SECOND);
        fav = RbFavoriteSetting.get(app);
        // The favorites store survives with its zoom of 120, but the ignored version goes back to
        // empty.
        assertEquals("", fav.getIgnoreVersion());
        assertEquals(120, fav.getWebViewTextZoom());
        assertFalse(cleanablePrefs.contains("x"));
        // The cleared file lost its isFirstLauncher key, so the getter falls back to true and the
        // guide would show again.
        assertTrue(SystemCleanableStore.get(app).isFirstLauncher());
        // RbSystemStore keeps both its values at this level.
        assertFalse(RbSystemStore.get(app).isFirstLaunch());
        assertEquals("1.0.0", RbSystemStore.get(app).getInstalledVersion());

        fav.setIgnoreVersion("3.0");
        cleanable = RbSystemCleanableStore.get(app);
        cleanablePrefs.edit().putString("x", "1").apply();
        // PERSISTENT_FIRST is the lighter level; the checks below show what it leaves alone.
        SingletonManager.get().clearSingletons(SingletonManager.PERSISTENT_FIRST);
        // The same favorites instance is returned and keeps 3.0.
        assertSame(fav, RbFavoriteSetting.get(app));
        assertEquals("3.0", fav.getIgnoreVersion());
        assertTrue(cleanablePrefs.contains("x"));
        // The cleanable store keeps its data at this level but is still released, so get returns a
        // new instance.
        assertNotSame(cleanable, RbSystemCleanableStore.get(app));
    }
}
