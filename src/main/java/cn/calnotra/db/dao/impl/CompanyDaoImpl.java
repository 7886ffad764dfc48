/*
 * Keeps company data in t_company: insert writes fourteen columns, update rewrites six of them in
 * the row with the same enter_id, and search reads a row back through CompanyMapper. delete
 * empties the table, and all SQL goes through the inherited sqliteTemplate.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.CompanyDao;

public class CompanyDaoImpl extends BaseDao implements CompanyDao {

	/**
	 * Column names here match the ones CompanyMapper reads, so each value written comes back in
	 * the same field.
	 */
	private ContentValues companyToValues(CompanyBean companyBean){
		
		ContentValues cv = new ContentValues();
		cv.put("address", companyBean.address);
		cv.put("id", companyBean.id);
		cv.put("domain", companyBean.domain);
		cv.put("enter_id", companyBean.enter_id);
		cv.put("name", companyBean.name);
		cv.put("short_name", companyBean.short_name);
		cv.put("nbr", companyBean.nbr);
		cv.put("post_no", companyBean.post_no);
		cv.put("ver", companyBean.ver);
		cv.put("tdbs", companyBean.tdbs);
		cv.put("link_man", companyBean.link_man);
		cv.put("tel_no", companyBean.tel_no);
		cv.put("fax_no", companyBean.fax_no);
		cv.put("email", companyBean.email);
		
		return cv;
	}

	@Override
	public boolean delete() {

		Query query = new Query();
		query.from("t_company", null);
		// Deletes every company row; the boolean is the template's delete result.
		return sqliteTemplate.delete(query);
	}

	@Override
	public void update(CompanyBean companyBean) {

		Query query = new Query();
		// Matches on enter_id and writes only the companyPartToValues columns, so address, id,
		// nbr, post_no, ver, tdbs and fax_no keep their stored values.
		query.from("t_company", null).where("enter_id = ?", companyBean.enter_id);
		query.values(companyPartToValues(companyBean));
		sqliteTemplate.update(query);
	}
	
	private ContentValues companyPartToValues(CompanyBean companyBean){
		
		ContentValues cv = new ContentValues();
		cv.put("domain", companyBean.domain);
		cv.put("name", companyBean.name);
		cv.put("short_name", companyBean.short_name);
		cv.put("link_man", companyBean.link_man);
		cv.put("tel_no", companyBean.tel_no);
		cv.put("email", companyBean.email);
		
		return cv;
	}

	@Override
	public void insert(CompanyBean companyBean) {

		Query query = new Query();

		// Uses insert, not replace, with all fourteen columns from companyToValues.
		query.into("t_company").values(companyToValues(companyBean));
		sqliteTemplate.insert(query);
		
	}

	@Override
	public CompanyBean search() {

		Query query = new Query();
		// No condition is set, so search returns whichever row queryForObject takes from the
		// table; with a single stored company that is the only row.
		query.from("t_company", null);

		return sqliteTemplate.queryForObject(query, new CompanyMapper());
	}

    private static final class CompanyMapper implements RowMapper<CompanyBean> {

        @Override
        public CompanyBean mapRow(Cursor cursor, int rowNum) {

        	CompanyBean companyBean = new CompanyBean();
            // A null or empty cursor yields a CompanyBean with every field at its default rather
            // than null; every column read by name must be present in the result.
            if(cursor != null&&cursor.getCount()>0){
            	
            	companyBean.address = cursor.getString(cursor.getColumnIndex("address"));
            	companyBean.domain = cursor.getString(cursor.getColumnIndex("domain"));
            	companyBean.enter_id = cursor.getInt(cursor.getColumnIndex("enter_id"));
            	companyBean.id = cursor.getInt(cursor.getColumnIndex("id"));
            	companyBean.short_name = cursor.getString(cursor.getColumnIndex("short_name"));
            	companyBean.name = cursor.getString(cursor.getColumnIndex("name"));
            	companyBean.nbr = cursor.getString(cursor.getColumnIndex("nbr"));
            	companyBean.post_no = cursor.getString(cursor.getColumnIndex("post_no"));
            	companyBean.short_name = cursor.getString(cursor.getColumnIndex("short_name"));
            	companyBean.tdbs = cursor.getString(cursor.getColumnIndex("tdbs"));
            	companyBean.ver = cursor.getString(cursor.getColumnIndex("ver"));
            	companyBean.fax_no = cursor.getString(cursor.getColumnIndex("fax_no"));
            	companyBean.tel_no = cursor.getString(cursor.getColumnIndex("tel_no"));
            	companyBean.email = cursor.getString(cursor.getColumnIndex("email"));
            	companyBean.link_man = cursor.getString(cursor.getColumnIndex("link_man"));
            }
            return companyBean;
        }
    }
}
