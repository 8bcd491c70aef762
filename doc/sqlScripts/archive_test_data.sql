-- Test data for Admin > Load Test Data...: replaces the maps with one committed map, "Vital Signs.mm"
-- (six nodes, area VS, abbreviation BP). Load it into a database made by archive_schema.sql.
DELETE FROM links;
DELETE FROM views;
DELETE FROM nodes;
DELETE FROM branchData;
DELETE FROM dataDictionary;
DELETE FROM maps;
DELETE FROM versionControl WHERE mapId <> -1;
REPLACE INTO `maps` (`mapId`, `mapName`, `mapArea`, `mapAbbrev`, `rootId`, `description`, `nextMajorId`, `nextMajorVersionId`, `nextMinorVersionId`, `nextMajorReleaseId`, `nextMinorReleaseId`, `projectId`) VALUES (1,'Vital Signs.mm','VS','BP',NULL,NULL,2,0,0,0,0,1);
REPLACE INTO `nodes` (`oid`, `id`, `mapId`, `branchId`, `parentId`, `levelId`, `genericId`, `labelId`, `vendorId`, `options`, `created`, `modified`, `status`, `approved`, `rejected`, `crList`, `parentOid`, `copiedFromOid`) VALUES (1,'1.1',1,1,'1.-1',0,'VS.BP.',1,0,'','2026-12-17 11:24:03',NULL,'N',NULL,NULL,NULL,-1,0);
REPLACE INTO `nodes` (`oid`, `id`, `mapId`, `branchId`, `parentId`, `levelId`, `genericId`, `labelId`, `vendorId`, `options`, `created`, `modified`, `status`, `approved`, `rejected`, `crList`, `parentOid`, `copiedFromOid`) VALUES (2,'1.2',1,1,'1.1',1,'VS.BP.01',2,0,'','2026-12-17 11:24:03',NULL,'N',NULL,NULL,NULL,1,0);
REPLACE INTO `nodes` (`oid`, `id`, `mapId`, `branchId`, `parentId`, `levelId`, `genericId`, `labelId`, `vendorId`, `options`, `created`, `modified`, `status`, `approved`, `rejected`, `crList`, `parentOid`, `copiedFromOid`) VALUES (3,'1.3',1,1,'1.2',1,'VS.BP.0101',3,0,'','2026-12-17 11:24:03',NULL,'N',NULL,NULL,NULL,2,0);
REPLACE INTO `nodes` (`oid`, `id`, `mapId`, `branchId`, `parentId`, `levelId`, `genericId`, `labelId`, `vendorId`, `options`, `created`, `modified`, `status`, `approved`, `rejected`, `crList`, `parentOid`, `copiedFromOid`) VALUES (4,'1.4',1,1,'1.2',2,'VS.BP.0102',4,0,'','2026-12-17 11:24:03',NULL,'N',NULL,NULL,NULL,2,0);
REPLACE INTO `nodes` (`oid`, `id`, `mapId`, `branchId`, `parentId`, `levelId`, `genericId`, `labelId`, `vendorId`, `options`, `created`, `modified`, `status`, `approved`, `rejected`, `crList`, `parentOid`, `copiedFromOid`) VALUES (5,'1.5',1,1,'1.1',2,'VS.BP.02',5,0,'','2026-12-17 11:24:03',NULL,'N',NULL,NULL,NULL,1,0);
REPLACE INTO `nodes` (`oid`, `id`, `mapId`, `branchId`, `parentId`, `levelId`, `genericId`, `labelId`, `vendorId`, `options`, `created`, `modified`, `status`, `approved`, `rejected`, `crList`, `parentOid`, `copiedFromOid`) VALUES (6,'1.6',1,1,'1.1',3,'VS.BP.03',6,0,'','2026-12-17 11:24:03',NULL,'N',NULL,NULL,NULL,1,0);
REPLACE INTO `dataDictionary` (`id`, `language`, `label`) VALUES (1,'en','Vital Signs');
REPLACE INTO `dataDictionary` (`id`, `language`, `label`) VALUES (2,'en','Blood Pressure');
REPLACE INTO `dataDictionary` (`id`, `language`, `label`) VALUES (3,'en','Systolic');
REPLACE INTO `dataDictionary` (`id`, `language`, `label`) VALUES (4,'en','Diastolic');
REPLACE INTO `dataDictionary` (`id`, `language`, `label`) VALUES (5,'en','Pulse');
REPLACE INTO `dataDictionary` (`id`, `language`, `label`) VALUES (6,'en','Temperature');
REPLACE INTO `versionControl` (`vcId`, `mapId`, `branchId`, `changeDate`, `sourceDate`, `comment`, `committer`, `version`, `releaseId`, `changeRequest`, `vendorId`, `unapprovedCount`, `softwareVersion`) VALUES (2,1,1,'2026-12-17 11:24:03',NULL,'first version','admin',NULL,NULL,'0',0,6,'Archive Version 1_27');
REPLACE INTO `branchData` (`branchId`, `mapId`, `tag`, `fromBranchId`, `createDate`, `latestDate`) VALUES (1,1,'HEAD',-1,'2026-12-17 11:24:03','2026-12-17 11:24:03');
REPLACE INTO `constants` (`name`, `value`) VALUES ('nextLabelId',7);
REPLACE INTO `constants` (`name`, `value`) VALUES ('nextLinkId',1);
REPLACE INTO `constants` (`name`, `value`) VALUES ('nextMapId',2);
