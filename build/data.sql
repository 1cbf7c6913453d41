-- The local database the app copies from its assets on first run (DatabaseHelper, "data.db").
-- Make it with: python3 -c "import sqlite3;sqlite3.connect('src/main/assets/data.db').executescript(open('build/data.sql').read())"
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- row 1: id_user, token, name, lat x1e6, lng x1e6; row 2: (unused), language, slow mode, counters
CREATE TABLE tb_a (id TEXT PRIMARY KEY, a TEXT, b TEXT, c TEXT, d TEXT, e TEXT);
INSERT INTO tb_a VALUES ('1', '0', '0', '0', '0', '0');
INSERT INTO tb_a VALUES ('2', '0', '0', '0', '0', '0');
-- subscribed drivers
CREATE TABLE tb_b (id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT);
-- settings cache and image versions, by key (rows are only ever updated)
CREATE TABLE tb_c (id TEXT PRIMARY KEY, a TEXT);
INSERT INTO tb_c VALUES ('1000', ''), ('1004', ''), ('1005', ''), ('2004', ''), ('2005', ''), ('2006', '');
INSERT INTO tb_c VALUES ('2007', 'Fill in the destination');
INSERT INTO tb_c VALUES ('2008', 'Fill in the destination detail');
INSERT INTO tb_c VALUES ('2030', 'Choose the rental time');
INSERT INTO tb_c VALUES ('1', '0'), ('2', '0'), ('3', '0');
-- saved places (name "" = search history)
CREATE TABLE tb_e (id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b TEXT, c TEXT, d TEXT);
PRAGMA user_version = 2;
