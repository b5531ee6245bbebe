/*
 * Data-access object for stored MeLoginBean records, inheriting all its behavior from RbDao.
 */
package cn.com.zennotor.party.me.model;

import android.content.Context;

import cn.com.zennotor.lib.core.db.RbDao;

public class MeLoginDao extends RbDao<MeLoginBean> {

  public MeLoginDao(Context context) {
    super(context);
  }
}
