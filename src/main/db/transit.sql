-- The transit database that TranslinkDatabase opens from assets/databases/transit (version 2).
-- A small made-up data set for downtown Vancouver; the build turns it into the asset with sqlite3.
PRAGMA user_version = 2;
CREATE TABLE routes (_id INTEGER PRIMARY KEY, route_short_name TEXT, route_long_name TEXT, starred INTEGER DEFAULT 0);
CREATE TABLE stops (_id INTEGER PRIMARY KEY, stop_code TEXT, stop_name TEXT, stop_desc TEXT, stop_lat REAL, stop_lon REAL, starred INTEGER DEFAULT 0);
INSERT INTO routes VALUES
 (1, '003', 'Main/Downtown', 0),
 (2, '004', 'Powell/Downtown/UBC', 0),
 (3, '005', 'Robson/Downtown', 0),
 (4, '014', 'Hastings/UBC', 0),
 (5, '044', 'UBC/Downtown', 0),
 (6, '099', 'Commercial-Broadway/UBC (B-Line)', 1);
INSERT INTO stops VALUES
 (1, '50001', 'W Hastings St @ Granville St -', 'W Hastings St @ Granville St', 49.28508, -123.11301, 0),
 (2, '50002', 'Granville St @ W Georgia St', 'Granville St @ W Georgia St', 49.2829, -123.1177, 0),
 (3, '50003', 'Burrard Stn Bay 2 -', 'Burrard Stn Bay 2', 49.2856, -123.1201, 1),
 (4, '50004', 'W Pender St @ Seymour St', 'W Pender St @ Seymour St', 49.2837, -123.115, 0),
 (5, '50005', 'Robson St @ Burrard St', 'Robson St @ Burrard St', 49.284, -123.123, 0),
 (6, '50006', 'Davie St @ Granville St', 'Davie St @ Granville St', 49.2777, -123.1265, 0),
 (7, '50007', 'Cambie St @ W Pender St', 'Cambie St @ W Pender St', 49.2812, -123.1109, 0),
 (8, '50008', 'Main St-Science World Stn -', 'Main St-Science World Stn', 49.273, -123.1004, 0),
 (9, '50009', 'E Broadway @ Commercial Dr -', 'E Broadway @ Commercial Dr', 49.2624, -123.069, 0),
 (10, '50010', 'UBC Exchange Bay 7', 'UBC Exchange Bay 7', 49.2671, -123.2474, 0);
