-- Stand-in for the demo database server that DBQuery's defaults name: load it into a local MariaDB
-- (mariadb < stubs/demo-database.sql) and point the URL at jdbc:mysql://127.0.0.1:3306/NoteTakerDemo.
-- It can be loaded more than once.
CREATE DATABASE IF NOT EXISTS NoteTakerDemo;
CREATE TABLE IF NOT EXISTS NoteTakerDemo.animals (name VARCHAR(32) PRIMARY KEY, kind VARCHAR(32), legs INT);
REPLACE INTO NoteTakerDemo.animals VALUES ('Bella', 'dog', 4), ('Tweety', 'bird', 2), ('Nemo', 'fish', 0), ('Charlotte', 'spider', 8);
CREATE USER IF NOT EXISTS 'demouser'@'localhost' IDENTIFIED BY '<db-password>';
GRANT SELECT ON NoteTakerDemo.* TO 'demouser'@'localhost';
