-- Database, user, tables and devices of the file store; run as the MariaDB root user.
CREATE DATABASE IF NOT EXISTS WEBOFFICE DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'weboffice'@'localhost' IDENTIFIED BY 'weboffice';
GRANT ALL PRIVILEGES ON WEBOFFICE.* TO 'weboffice'@'localhost';
USE WEBOFFICE;

CREATE TABLE IF NOT EXISTS TB_DEVICE_INFO (
    uuid VARCHAR(36) NOT NULL PRIMARY KEY,
    access_live INT NOT NULL DEFAULT 0,
    description VARCHAR(255),
    name VARCHAR(64) UNIQUE,
    path VARCHAR(1024),
    linux_path VARCHAR(1024),
    state INT NOT NULL DEFAULT 1,
    type INT NOT NULL DEFAULT 0
) ENGINE = InnoDB;

CREATE TABLE IF NOT EXISTS TB_FILE_INFO (
    uuid VARCHAR(36) NOT NULL PRIMARY KEY,
    name VARCHAR(255),
    description VARCHAR(255),
    path VARCHAR(255),
    create_time DATETIME,
    state INT NOT NULL,
    type INT NOT NULL,
    device_id VARCHAR(36),
    FOREIGN KEY (device_id) REFERENCES TB_DEVICE_INFO (uuid)
) ENGINE = InnoDB;

CREATE TABLE IF NOT EXISTS TB_FILE_INFO_BODY (
    uuid VARCHAR(36) NOT NULL PRIMARY KEY,
    file_info_id VARCHAR(36),
    content LONGBLOB,
    type VARCHAR(255),
    FOREIGN KEY (file_info_id) REFERENCES TB_FILE_INFO (uuid)
) ENGINE = InnoDB;

-- Stored files go under these folders, relative to the directory the server runs in.
INSERT IGNORE INTO TB_DEVICE_INFO (uuid, name, description, path) VALUES
    (REPLACE(UUID(), '-', ''), 'weboffice', 'weboffice', 'upload/weboffice'),
    (REPLACE(UUID(), '-', ''), 'fileUpload', 'fileUpload', 'upload/fileUpload');
