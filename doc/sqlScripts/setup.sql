-- Creates the Archive databases and accounts. Run as root, repeatable:
--   mysql -uroot < doc/sqlScripts/setup.sql
-- then load the tables:
--   mysql -uroot mm_archive < doc/sqlScripts/archive_schema.sql

CREATE DATABASE IF NOT EXISTS mm_archive CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS mm_log CHARACTER SET utf8mb4;
-- named by MelmeRenArchiverSpellChecker (archive-db.example:3306/mm_test)
CREATE DATABASE IF NOT EXISTS mm_test CHARACTER SET utf8mb4;

-- Audit log written by melmeren.database.Message.post
CREATE TABLE IF NOT EXISTS mm_log.messages (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  created DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  level VARCHAR(32),
  db VARCHAR(64),
  macAddress VARCHAR(255),
  owner VARCHAR(255),
  localIp VARCHAR(255),
  ip VARCHAR(255),
  userId VARCHAR(255),
  project VARCHAR(255),
  role VARCHAR(32),
  message TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Application account (DataBaseReader defaults)
CREATE OR REPLACE USER 'archive'@'localhost' IDENTIFIED BY 'archive';
CREATE OR REPLACE USER 'archive'@'127.0.0.1' IDENTIFIED BY 'archive';
GRANT ALL PRIVILEGES ON mm_archive.* TO 'archive'@'localhost';
GRANT ALL PRIVILEGES ON mm_archive.* TO 'archive'@'127.0.0.1';
GRANT ALL PRIVILEGES ON mm_test.* TO 'archive'@'localhost';
GRANT ALL PRIVILEGES ON mm_test.* TO 'archive'@'127.0.0.1';
GRANT INSERT ON mm_log.* TO 'archive'@'localhost';
GRANT INSERT ON mm_log.* TO 'archive'@'127.0.0.1';

-- Log account hard-coded in Message.java
CREATE OR REPLACE USER 'melmeren'@'localhost' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE OR REPLACE USER 'melmeren'@'127.0.0.1' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
GRANT INSERT, SELECT ON mm_log.* TO 'melmeren'@'localhost';
GRANT INSERT, SELECT ON mm_log.* TO 'melmeren'@'127.0.0.1';
