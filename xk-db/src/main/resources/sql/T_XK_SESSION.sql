-- MariaDB table of the keypad sessions (XKRepositoryImp, ConstantsForRepository)
CREATE TABLE IF NOT EXISTS T_XK_SESSION (
	session_id	VARCHAR(64)	NOT NULL PRIMARY KEY,
	session_key	VARCHAR(2048),
	enc_alg		INT,
	client_cert	TEXT,
	xk_type		VARCHAR(32),
	xk_index	VARCHAR(1024),
	status		INT,
	auth_data	VARCHAR(256),
	time_stamp	TIMESTAMP	NOT NULL DEFAULT CURRENT_TIMESTAMP,
	private_key	INT,
	mod_key		INT
);
