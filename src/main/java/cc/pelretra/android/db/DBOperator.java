/*
 * Loads the child rows of one region from the region table into Region objects, ordered by
 * region_id ascending. The query runs on the database held in AppContext.db, which must be open
 * before getregion is called. A parent with no children gives an empty list, not null.
 */
package cc.pelretra.android.db;

import android.database.Cursor;

import cc.pelretra.android.AppContext;

import java.util.ArrayList;
import java.util.List;

public class DBOperator {
	public static final String TABLE_REGION="youguess_esc_region";
	
	public static List<Region> getregion(int parentId){
		List<Region> regions=new ArrayList<Region>();
		String[] columns={"region_id","parent_id","region_name","region_type","agency_id"};
		// parentId is an int, so the concatenated clause holds only digits; parentId 3 gives "
		// parent_id  =  3".
		String where=" parent_id  =  "+parentId;
		String orderBy=" region_id asc";
		Cursor cursor=AppContext.db.query(TABLE_REGION, columns, where, null, null, null, orderBy);
		while (cursor.moveToNext()) {
			// Column indexes follow the order of the columns array above, so reordering that array
			// means changing these indexes too.
			int region_id=cursor.getInt(0);
			int parent_id=cursor.getInt(1);
			String region_name=cursor.getString(2);
			int region_type=cursor.getInt(3);
			int agency_id=cursor.getInt(4);
			Region region=new Region();
			region.setRegion(region_id);
			region.setParentId(parent_id);
			region.setRegionName(region_name);
			region.setRegionType(region_type);
			region.setAgencyId(agency_id);
			regions.add(region);
		}
		// Closes the cursor once every row has been copied, since the returned list holds no
		// reference to it.
		cursor.close();
		return regions;
	}
	
}
