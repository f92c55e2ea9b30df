/*
 * Owns the app's single xUtils DbUtils handle and a helper that adds table columns. getDb opens
 * the database on first use and returns the same handle afterwards, so the OperDb classes here all
 * share one database. updateDb compares a bean class's fields with the columns of its existing
 * table. Missing String fields are added as TEXT columns, and missing int, long or boolean fields
 * as INTEGER columns; fields of other types get no column.
 */
package com.synoria.db;

import android.database.Cursor;

import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtilDao {
	private static DbUtils db;
	// 更新监听器
	private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {
		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		}
	};
	
	public static DbUtils getDb() throws DbException {
		// The handle is built only once, from the application instance, and then reused by every
		// later call.
		if (db == null) {
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(
					SynoriaApplication.getInstance());
			config.setDbUpgradeListener(dbUpgradeListener);
			config.setDbName("synoria.db");
			config.setDbVersion(1);
			db = DbUtils.create(config);
			// Allowing transactions lets the library wrap its writes, such as saving a whole list,
			// in transactions.
			db.configAllowTransaction(true);
		}
		return db;
	}
	
	// Adds columns for fields that the existing table of the given class lacks
	public synchronized static void updateDb(DbUtils dbUtils,String srcPath,String clsName,boolean isParent){
		try {
			// srcPath is the package and clsName is the simple name; for example,
			// com.synoria.map.bean plus CartBean loads com.synoria.map.bean.CartBean.
			java.lang.Class cls = java.lang.Class.forName(srcPath + "." + clsName);
			if(!dbUtils.tableIsExist(cls)){
				return;
			}
			Field[] f = null;
			List<String> dbFildsList = new ArrayList<String>();
			// For example, com.synoria.map.bean.CartBean maps to the table
			// com_synoria_map_bean_CartBean.
			String tableName = cls.getName().replace(".",
					"_");
			
			
			String sql = "select * from " + tableName;
			Debuglog.i("cursor", tableName + " 1");
			// Only the column names are needed from this query, so the cursor is closed as soon as
			// they are copied.
			Cursor cursor = dbUtils.execQuery(sql);
			int columnCount;
			columnCount = cursor.getColumnCount();
			for(int i=0;i<columnCount;i++){
				   String column = cursor.getColumnName(i);
				   dbFildsList.add(column);
			}
			cursor.close();
			// With isParent set, the superclass's own declared fields are checked first, using the
			// same type rules as the loop below.
			if(isParent){
				f = null;
				java.lang.Class supperClass = cls.getSuperclass();
				if(supperClass != null){
					f = supperClass.getDeclaredFields();
				}
				if(f != null){
					for(int i=0;i<f.length;i++){
						String fildName = f[i].getName();
						// serialVersionUID is a serialization constant, not data, so it gets no
						// column.
						if(fildName.equals("serialVersionUID")){
							continue;
						}
						String fildType = f[i].getType().toString();
						if(!dbFildsList.contains(fildName)){
							// Each ALTER runs in its own try, so a failed column is logged and the
							// remaining fields are still added.
							try {
								 if(fildType.equals("class java.lang.String")){
									 dbUtils.execNonQuery("alter table "+ tableName +" add "+ fildName +" TEXT ");
								 }else if(fildType.equals("int") || fildType.equals("long") || fildType.equals("boolean")){
									 dbUtils.execNonQuery("alter table "+ tableName +" add "+ fildName +" INTEGER ");
								 }		
							} catch (Exception e) {
								Debuglog.i("cursor", clsName + " 2 " + e.toString());
							}		
						}
					}
				}
			}
			f = null;
			f = cls.getDeclaredFields();
			for(int i=0;i<f.length;i++){
				String fildName = f[i].getName();
				if(fildName.equals("serialVersionUID")){
					continue;
				}
				String fildType = f[i].getType().toString();
				
				if(!dbFildsList.contains(fildName)){
					try {
						 if(fildType.equals("class java.lang.String")){
							 dbUtils.execNonQuery("alter table "+ tableName +" add "+ fildName +" TEXT ");
						 }else if(fildType.equals("int") || fildType.equals("long") || fildType.equals("boolean")){
							 dbUtils.execNonQuery("alter table "+ tableName +" add "+ fildName +" INTEGER ");
						 }
					} catch (Exception e) {
						Debuglog.i("cursor", clsName + " 3 " + e.toString());
					}	
				}
			}
			
		} catch (Exception e) {
			// Failures before the field loops, such as an unknown class name, end the method after
			// logging with marker 1; markers 2 and 3 show which loop a column failure came from.
			Debuglog.i("cursor",  clsName + " 1 " + e.toString());
		}
	}
}
