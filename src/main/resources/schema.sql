CREATE TABLE IF NOT EXISTS account (
    account_id varchar(100),
    op_flag varchar(100),
    head_img varchar(255),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS unit (
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS unit_dept (
    dept_id varchar(100),
    dept_name varchar(255),
    dept_lead varchar(100),
    org_leave_id varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_info (
    account_id varchar(100),
    user_name varchar(255),
    dept_id varchar(100),
    lead_leave varchar(100),
    lead_id varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_level (
    level_id varchar(100),
    level_name varchar(255),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS bpm_business (
    sql_str text,
    db_source_id varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS bpm_flow (
    flow_id varchar(100),
    flow_name varchar(255),
    form_id varchar(100),
    flow_cache varchar(100),
    auto_style varchar(100),
    print_field text,
    doc_num_rule text,
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS bpm_form (
    form_id varchar(100),
    form_title varchar(255),
    table_name varchar(255),
    html_code longtext,
    style text,
    script text,
    mobile_html_code longtext,
    mobile_style text,
    mobile_script text,
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS bpm_list (
    id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
    run_id varchar(100),
    flow_id varchar(100),
    flow_title varchar(255),
    create_user varchar(100),
    create_time varchar(100),
    end_time varchar(100),
    attach text,
    del_flag varchar(100),
    status varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS bpm_process (
    process_id varchar(100),
    flow_id varchar(100),
    prcs_name varchar(255),
    hide_field text,
    writer_field text,
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS bpm_run_process (
    run_process_id varchar(100),
    run_id varchar(100),
    process_id varchar(100),
    account_id varchar(100),
    create_user varchar(100),
    op_flag varchar(100),
    status varchar(100),
    create_time varchar(100),
    rec_time varchar(100),
    end_time varchar(100),
    send_id varchar(100),
    idea_text text,
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_child_process (
    process_id varchar(100),
    data_mapping text,
    child_flow_id varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_entrust (
    entrust_id varchar(100),
    flow_id varchar(100),
    account_id varchar(100),
    to_account_id varchar(100),
    begin_time varchar(100),
    end_time varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_flow (
    flow_id varchar(100),
    flow_name varchar(255),
    flow_type varchar(100),
    sort_id varchar(100),
    form_id varchar(100),
    flow_cache varchar(100),
    auto_style varchar(100),
    print_field text,
    manage_user text,
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_form (
    form_id varchar(100),
    form_title varchar(255),
    sort_id varchar(100),
    table_name varchar(255),
    html_code longtext,
    style text,
    script text,
    mobile_html_code longtext,
    mobile_style text,
    mobile_script text,
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_form_version (
    version_id varchar(100),
    form_id varchar(100),
    form_title varchar(255),
    html_code longtext,
    create_time varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_list (
    id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
    run_id varchar(100),
    flow_id varchar(100),
    flow_title varchar(255),
    create_user varchar(100),
    create_time varchar(100),
    end_time varchar(100),
    op_user text,
    del_flag varchar(100),
    status varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_list_file (
    file_id varchar(100),
    run_id varchar(100),
    flow_id varchar(100),
    sort_id varchar(100),
    filing_user varchar(100),
    create_time varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_number (
    number_id varchar(100),
    title varchar(255),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_plugins_register (
    plugins_id varchar(100),
    pack_name varchar(255),
    class_name varchar(255),
    method varchar(100),
    status varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_process (
    process_id varchar(100),
    flow_id varchar(100),
    prcs_name varchar(255),
    prcs_type varchar(100),
    next_prcs text,
    op_rule varchar(100),
    user_priv text,
    dept_priv text,
    leave_priv text,
    auto_user_model varchar(100),
    s_prcs_auto text,
    hide_field text,
    writer_field text,
    child_table_priv text,
    before_class varchar(255),
    before_param varchar(255),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_run_log (
    log_id varchar(100),
    run_id varchar(100),
    flow_id varchar(100),
    log_type varchar(100),
    remark varchar(255),
    create_user varchar(100),
    create_time varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_run_process (
    run_process_id varchar(100),
    run_id varchar(100),
    process_id varchar(100),
    account_id varchar(100),
    create_user varchar(100),
    op_flag varchar(100),
    status varchar(100),
    create_time varchar(100),
    rec_time varchar(100),
    end_time varchar(100),
    send_id varchar(100),
    idea_text text,
    gather_parent_id varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_send_to (
    send_to_id varchar(100),
    run_id varchar(100),
    account_id varchar(100),
    status varchar(100),
    create_user varchar(100),
    create_time varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_sort (
    sort_id varchar(100),
    sort_name varchar(255),
    level_id varchar(100),
    sort_no int,
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS document_template (
    template_id varchar(100),
    title varchar(255),
    flow_id varchar(100),
    attach text,
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS attach (
    attach_id varchar(100),
    old_name varchar(255),
    new_name varchar(255),
    ext_name varchar(100),
    file_size bigint,
    path varchar(255),
    up_time varchar(100),
    del_flag varchar(100),
    modules varchar(100),
    create_account varchar(100),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sms_config (
    must_checked text,
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_db_source (
    db_source_id varchar(100),
    db_source_type varchar(100),
    db_link varchar(255),
    db_user_name varchar(255),
    db_pass_word varchar(255),
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_org_config (
    org_id varchar(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS msg_record (
    id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
    org_id varchar(100),
    module varchar(100),
    channels varchar(100),
    title varchar(255),
    content text,
    send_time varchar(100),
    account_id varchar(100),
    from_account_id varchar(100),
    form_user_name varchar(255),
    redirect_url varchar(255),
    other_field varchar(255),
    read_status varchar(100) DEFAULT '0'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
