-- The framework's own tables (PostgreSQL). Safe to load again.
CREATE TABLE IF NOT EXISTS file_transfer_progress (
    file_transfer_progress_id serial PRIMARY KEY,
    file_transfer_key varchar(128),
    file_key varchar(128),
    full_file_name varchar(512),
    temp_file_name varchar(512),
    file_size bigint,
    transfered_size bigint,
    transfer_percent numeric(10, 4),
    is_upload boolean,
    status int DEFAULT 0,
    start_transfer_time timestamp,
    end_transfer_time timestamp,
    request_user_id int,
    request_company_id int,
    request_workplace_id int,
    project_id int,
    request_mac_address varchar(64),
    request_ip_address varchar(64),
    request_public_address varchar(64),
    request_machine_name varchar(128),
    request_processor_name varchar(128)
);

CREATE TABLE IF NOT EXISTS column_domains (
    select_id varchar(64) NOT NULL,
    table_name varchar(64),
    key_column varchar(64),
    value_column varchar(256),
    condition_column varchar(64),
    additional_condition varchar(512),
    is_basic_data boolean DEFAULT false,
    load_on_startup boolean DEFAULT false,
    application_id int DEFAULT 0
);
