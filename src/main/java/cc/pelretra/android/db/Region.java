package cc.pelretra.android.db;

/**
 * A row of the region table. toString gives the name, which is what a spinner shows.
 */
public class Region {
	private int region;
	private int parentId;
	private String regionName;
	private int regionType;
	private int agencyId;

	public int getRegion() {
		return region;
	}

	public void setRegion(int region) {
		this.region = region;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public void setRegionType(int regionType) {
		this.regionType = regionType;
	}

	public void setAgencyId(int agencyId) {
		this.agencyId = agencyId;
	}

	@Override
	public String toString() {
		return regionName;
	}
}
