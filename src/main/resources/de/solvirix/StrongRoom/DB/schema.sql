-- StrongRoom database, PostgreSQL. Fingerprints are in the form of CryptoBackend.formatFPR,
-- keys, encrypted data and signatures are armored text.
CREATE TABLE signingkey (serial bigint PRIMARY KEY, pubkey text NOT NULL, sign_mkey text);
CREATE TABLE publickey (fpr varchar(64) PRIMARY KEY, pubkey text NOT NULL, sign_skey text);
CREATE TABLE rolekey (fpr varchar(64) PRIMARY KEY, pubkey text NOT NULL, enckey text NOT NULL);
CREATE TABLE role (id bigint PRIMARY KEY, rkey_fpr varchar(64) NOT NULL REFERENCES rolekey (fpr), name varchar(255) NOT NULL,
	description text, readonly boolean NOT NULL DEFAULT false, hidden boolean NOT NULL DEFAULT false, sign_skey text);
CREATE TABLE userrole (ukey_fpr varchar(64) NOT NULL, role_id bigint NOT NULL REFERENCES role (id), rkey_fpr varchar(64) NOT NULL,
	sign_skey text, sign_rkey text, PRIMARY KEY (ukey_fpr, role_id));
CREATE TABLE customer (id bigint PRIMARY KEY, name varchar(255) NOT NULL);
CREATE TABLE cryptoentry (id bigint PRIMARY KEY, customer_id bigint NOT NULL REFERENCES customer (id), subject varchar(255) NOT NULL,
	description text, role_id bigint NOT NULL REFERENCES role (id), rkey_fpr varchar(64) NOT NULL, exportable boolean,
	readonly boolean, hidden boolean, ukey_fpr varchar(64), sign_rkey text, sign_ukey text);
CREATE TABLE cryptodata (ce_id bigint NOT NULL REFERENCES cryptoentry (id), tstamp timestamp NOT NULL, enc_data text NOT NULL,
	ukey_fpr varchar(64), sign_rkey text, sign_ukey text, PRIMARY KEY (ce_id, tstamp));
