-- Stand-in database for the application server: the codes and the items whose custom code field points at them.
create table codes (id bigint primary key, name varchar(80));
create table service_calls (id integer primary key, code bigint);
create table problems (id integer primary key, code bigint);
create table changes (id integer primary key, code bigint);
create table config_items (id integer primary key, code bigint);
create table services (id integer primary key, code bigint);
create table work_orders (id integer primary key, code bigint);
