CREATE TABLE youguess_esc_region (
	region_id INTEGER PRIMARY KEY,
	parent_id INTEGER NOT NULL DEFAULT 0,
	region_name TEXT NOT NULL,
	region_type INTEGER NOT NULL DEFAULT 2,
	agency_id INTEGER NOT NULL DEFAULT 0
)
