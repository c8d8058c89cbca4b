/*
 * Mapper without @EnjoyTable: findById shares PersonMapper's signature but uppercases names, and
 * the other three methods each trigger one error case.
 */
package com.nornezo.boot.enjoy.mapper;

import com.nornezo.boot.enjoy.annotation.Sql;
import com.nornezo.boot.enjoy.core.EnjoyMapper;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.Date;

/**
 * 没有 @EnjoyTable 的 Mapper
 */
public interface PlainMapper extends EnjoyMapper {

    @Sql("select upper(name) as name from person where id = #para(0)")
    Record findById(int id);

    Record noAnnotation();

    @Sql("select now()")
    Date now();

    @Sql("select * from person")
    Page<Record> pageWithoutNumber();
}
