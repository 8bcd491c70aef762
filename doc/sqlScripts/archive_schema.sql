-- Archive tables and the seed rows needed for a first login (user admin / admin, sysadmin).
-- mysql -uroot mm_archive < doc/sqlScripts/archive_schema.sql
-- Also loaded statement by statement by DataBaseReader.resetDatabase: every statement ends
-- with a semicolon at the end of a line, comments stand on their own lines.
-- No foreign keys: the code stores sentinels such as projectId -1 and vendor 0.

DROP TABLE IF EXISTS maps;
CREATE TABLE maps (
  mapId INT NOT NULL PRIMARY KEY,
  mapName VARCHAR(128) NOT NULL,
  mapArea VARCHAR(8) NULL,
  mapAbbrev VARCHAR(8) NULL,
  rootId VARCHAR(32) NULL,
  description VARCHAR(1024) NULL,
  nextMajorId INT NOT NULL DEFAULT 2,
  nextMajorVersionId INT NOT NULL DEFAULT 0,
  nextMinorVersionId INT NOT NULL DEFAULT 0,
  nextMajorReleaseId INT NOT NULL DEFAULT 0,
  nextMinorReleaseId INT NOT NULL DEFAULT 0,
  projectId INT NOT NULL DEFAULT -1,
  KEY maps_name (mapName, projectId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS nodes;
CREATE TABLE nodes (
  oid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id VARCHAR(32) NOT NULL,
  mapId INT NOT NULL,
  branchId INT NOT NULL,
  parentId VARCHAR(32) NULL,
  levelId INT NULL,
  genericId VARCHAR(128) NULL,
  labelId INT NOT NULL,
  vendorId INT NOT NULL DEFAULT 0,
  options TEXT NULL,
  created DATETIME NOT NULL,
  modified DATETIME NULL,
  status CHAR(1) NOT NULL,
  approved DATETIME NULL,
  rejected DATETIME NULL,
  crList TEXT NULL,
  parentOid INT NULL,
  copiedFromOid INT NULL,
  KEY nodes_map (mapId, branchId, vendorId),
  KEY nodes_id (mapId, id),
  KEY nodes_generic (genericId),
  KEY nodes_label (labelId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- label compares without case (the Search finds either); DataBaseReader.getTextId matches it exactly
DROP TABLE IF EXISTS dataDictionary;
CREATE TABLE dataDictionary (
  id INT NOT NULL,
  language VARCHAR(8) NOT NULL,
  label TEXT NOT NULL,
  PRIMARY KEY (id, language),
  KEY dd_label (label(255))
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS versionControl;
CREATE TABLE versionControl (
  vcId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mapId INT NOT NULL,
  branchId INT NULL,
  changeDate DATETIME NOT NULL,
  sourceDate DATETIME NULL,
  comment TEXT NULL,
  committer VARCHAR(64) NULL,
  version VARCHAR(32) NULL,
  releaseId VARCHAR(32) NULL,
  changeRequest VARCHAR(1024) NULL,
  vendorId INT NOT NULL DEFAULT 0,
  unapprovedCount INT NOT NULL DEFAULT 0,
  softwareVersion VARCHAR(64) NULL,
  KEY vc_map (mapId, changeDate),
  KEY vc_date (changeDate)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS branchData;
CREATE TABLE branchData (
  branchId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mapId INT NOT NULL,
  tag VARCHAR(64) NOT NULL,
  fromBranchId INT NOT NULL DEFAULT -1,
  createDate DATETIME NULL,
  latestDate DATETIME NULL,
  UNIQUE KEY branch_tag (mapId, tag)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS vendors;
CREATE TABLE vendors (
  vendorId INT NOT NULL PRIMARY KEY,
  vendorName VARCHAR(64) NOT NULL,
  vendorAbbrev VARCHAR(8) NOT NULL,
  clientId INT NULL,
  projectId INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS constants;
CREATE TABLE constants (
  name VARCHAR(64) NOT NULL PRIMARY KEY,
  value INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS clients;
CREATE TABLE clients (
  clientId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  clientName VARCHAR(128) NOT NULL,
  contactName VARCHAR(128) NULL,
  contactPhone VARCHAR(32) NULL,
  contactEmail VARCHAR(128) NULL,
  flags VARCHAR(64) NULL,
  UNIQUE KEY client_name (clientName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS projects;
CREATE TABLE projects (
  projectId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  clientId INT NOT NULL,
  projectName VARCHAR(128) NOT NULL,
  contactName VARCHAR(128) NULL,
  contactPhone VARCHAR(32) NULL,
  contactEmail VARCHAR(128) NULL,
  flags VARCHAR(64) NULL,
  KEY project_client (clientId, projectName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS projects_users;
CREATE TABLE projects_users (
  project_id INT NOT NULL,
  user_id INT NOT NULL,
  PRIMARY KEY (project_id, user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS users;
CREATE TABLE users (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  userid VARCHAR(32) NOT NULL,
  password VARCHAR(64) NULL,
  roles VARCHAR(16) NOT NULL,
  last_login DATETIME NULL,
  clientId INT NOT NULL,
  personId INT NULL,
  UNIQUE KEY user_client (userid, clientId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS person;
CREATE TABLE person (
  personId INT(11) NOT NULL AUTO_INCREMENT PRIMARY KEY,
  firstName VARCHAR(32) NULL,
  lastName VARCHAR(32) NULL,
  phone VARCHAR(16) NULL,
  email VARCHAR(128) NULL,
  notes VARCHAR(2048) NULL,
  created DATETIME NULL,
  modified DATETIME NULL,
  deleted DATETIME NULL,
  clientId INT(11) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS views;
CREATE TABLE views (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(64) NOT NULL,
  mapId INT NOT NULL,
  vendorId INT NOT NULL DEFAULT 0,
  KEY view_map (mapId, vendorId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- links.id is shared by the rows of one group, so the key is a surrogate
DROP TABLE IF EXISTS links;
CREATE TABLE links (
  linkOid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id INT NOT NULL,
  parentMapId INT NULL,
  parentId VARCHAR(32) NULL,
  viewId INT NOT NULL,
  vendorId INT NOT NULL DEFAULT 0,
  labelId INT NOT NULL,
  childMapId INT NULL,
  childId VARCHAR(32) NULL,
  created DATETIME NULL,
  KEY link_view (viewId, id),
  KEY link_id (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS selectors;
CREATE TABLE selectors (
  oid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  selector VARCHAR(64) NOT NULL,
  value VARCHAR(128) NOT NULL,
  clientId INT NOT NULL,
  KEY selector_client (clientId, selector)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Text columns stay VARCHAR: ChangeRequestFindPanel lists them through
-- information_schema with data_type = 'varchar'.
DROP TABLE IF EXISTS change_requests;
CREATE TABLE change_requests (
  oid INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id INT NOT NULL,
  status VARCHAR(64) NULL,
  version VARCHAR(32) NULL,
  term_location VARCHAR(255) NULL,
  definition VARCHAR(2048) NULL,
  comments VARCHAR(2048) NULL,
  application VARCHAR(128) NULL,
  clinical_use VARCHAR(255) NULL,
  reason VARCHAR(512) NULL,
  reference_url VARCHAR(512) NULL,
  term VARCHAR(255) NULL,
  priority VARCHAR(64) NULL,
  implementation_date DATETIME NULL,
  dissapproved_rationale VARCHAR(1024) NULL,
  content_type VARCHAR(64) NULL,
  log VARCHAR(2048) NULL,
  lead VARCHAR(64) NULL,
  created DATETIME NULL,
  modified DATETIME NULL,
  modified_by VARCHAR(32) NULL,
  item_type VARCHAR(64) NULL,
  path VARCHAR(512) NULL,
  import_date DATETIME NULL,
  export_date DATETIME NULL,
  projectId INT NOT NULL,
  UNIQUE KEY cr_id (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Seed rows

-- Read by DataBaseReader.getRequiredSoftwareVersion (softwareVersion of this admin row)
INSERT INTO versionControl (mapId, branchId, changeDate, comment, committer, vendorId, softwareVersion) VALUES (-1, 0, '2000-01-01 00:00:00', 'Archive Version 1_26a', 'admin', 0, 'Archive Version 1_26a');

-- Next id handed out by DataBaseReader.fetchAndIncrement, nextCR starts above ChangeRequest.LOCAL_CR_MIN
INSERT INTO constants (name, value) VALUES ('nextMapId', 1), ('nextVendorId', 1), ('nextLabelId', 1), ('nextLinkId', 1), ('nextCR', 100001);

INSERT INTO vendors (vendorId, vendorName, vendorAbbrev, clientId, projectId) VALUES (0, 'Veterans Affairs', 'VA', 1, 1);

INSERT INTO clients (clientId, clientName, contactName, contactPhone, contactEmail, flags) VALUES (1, 'Default Client', NULL, NULL, NULL, NULL);

INSERT INTO projects (projectId, clientId, projectName, contactName, contactPhone, contactEmail, flags) VALUES (1, 1, 'Default Project', NULL, NULL, NULL, NULL);

INSERT INTO person (personId, firstName, lastName, phone, email, notes, created, clientId) VALUES (1, 'John', 'Doe', NULL, NULL, NULL, '2000-01-01 00:00:00', 1);

INSERT INTO users (id, userid, password, roles, last_login, clientId, personId) VALUES (1, 'admin', 'admin', 'sysadmin', NULL, 1, 1);

INSERT INTO projects_users (project_id, user_id) VALUES (1, 1);

-- change request 0, which Compare and Review list first as "NONE"
INSERT INTO change_requests (id, term, projectId) VALUES (0, 'NONE', -1);
