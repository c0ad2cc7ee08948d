REM Items whose custom code points at no code, one select per item type.
select ser.id, ser.code from service_calls ser where ser.code not in (select id from codes);
select pro.id, pro.code from problems pro where pro.code not in (select id from codes);
select cha.id, cha.code from changes cha where cha.code not in (select id from codes);
select cit.id, cit.code from config_items cit where cit.code not in (select id from codes);
select srv.id, srv.code from services srv where srv.code not in (select id from codes);
select wor.id, wor.code from work_orders wor where wor.code not in (select id from codes);
