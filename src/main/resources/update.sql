REM Clear the codes that point at no code.
update service_calls set code = null where code not in (select id from codes);
update problems set code = null where code not in (select id from codes);
update changes set code = null where code not in (select id from codes);
update config_items set code = null where code not in (select id from codes);
update services set code = null where code not in (select id from codes);
update work_orders set code = null where code not in (select id from codes);
REM Add the missing foreign keys.
alter table service_calls add constraint fk_ser_code foreign key (code) references codes (id);
alter table problems add constraint fk_pro_code foreign key (code) references codes (id);
alter table changes add constraint fk_cha_code foreign key (code) references codes (id);
alter table config_items add constraint fk_cit_code foreign key (code) references codes (id);
alter table services add constraint fk_srv_code foreign key (code) references codes (id);
alter table work_orders add constraint fk_wor_code foreign key (code) references codes (id);
