/*
 * Test mapper on the person table covering each way a method can give its SQL. @Sql methods use
 * #para(0) for the first argument or #para(name) for a key of the @Para Kv; @Namespace methods
 * name a template in person.sql; @QueryType(-1) methods use ? placeholders bound to the arguments
 * in order. @PageNumber and @PageSize mark the paging arguments, which are not bound into the SQL.
 */
package com.nornezo.boot.enjoy.mapper;

import com.nornezo.boot.enjoy.annotation.EnjoyTable;
import com.nornezo.boot.enjoy.annotation.Namespace;
import com.nornezo.boot.enjoy.annotation.PageNumber;
import com.nornezo.boot.enjoy.annotation.PageSize;
import com.nornezo.boot.enjoy.annotation.Para;
import com.nornezo.boot.enjoy.annotation.QueryType;
import com.nornezo.boot.enjoy.annotation.Sql;
import com.nornezo.boot.enjoy.core.EnjoyMapper;
import com.jfinal.kit.Kv;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.plugin.activerecord.SqlPara;

import java.util.List;

@EnjoyTable(name = "person")
public interface PersonMapper extends EnjoyMapper {

    @Sql("select * from person where id = #para(0)")
    Record findById(int id);

    @Sql("select * from person where age >= #para(age)")
    @Sql(" order by id")
    List<Record> findByAge(@Para Kv kv);

    @Sql("select name from person order by id")
    List<String> names();

    @Sql("select count(*) from person")
    long count();

    @Sql("select count(*) from person where age > #para(0)")
    int countOlder(int age);

    @Sql("select count(*) > 0 from person where name = #para(0)")
    boolean exists(String name);

    @Sql("select name from person where id = #para(0)")
    String nameOf(int id);

    @Sql("select * from person where id = #para(0)")
    SqlPara sqlOf(int id);

    @Sql("select * from person order by id")
    Page<Record> page(@PageNumber int pageNumber, @PageSize int pageSize);

    @Namespace("person.byId")
    Record byId(int id);

    @Namespace("person.byAge")
    List<Record> byAge(@Para Kv kv);

    @Namespace("person.byAge")
    Page<Record> pageByAge(@Para Kv kv, @PageNumber int pageNumber, @PageSize int pageSize);

    /**
     * -1 selects plain ? placeholders, filled by min then max.
     */
    @QueryType(-1)
    @Sql("select * from person where age > ? and age < ? order by id")
    List<Record> between(int min, int max);

    @QueryType(-1)
    @Sql("select name from person where id = ?")
    String nameById(int id);

    @QueryType(-1)
    @Sql("select * from person where age > ? order by id")
    Page<Record> pageOlder(int age, @PageNumber int pageNumber, @PageSize int pageSize);
}
