CREATE TABLE IF NOT EXISTS tenant(name VARCHAR(64) PRIMARY KEY);
MERGE INTO tenant KEY(name) VALUES ('alpha'), ('beta');
